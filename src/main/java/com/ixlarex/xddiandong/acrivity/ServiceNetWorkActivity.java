/*
 * Shows a list of service sites fetched from the server, searched either by a typed keyword or by
 * the city from a one-shot AMap location fix. onCreate binds the views and hands the netWorks list
 * to the adapter. It then either asks for fine-location permission or starts locating, and the
 * location callback stores the coordinates and city, then loads sites. Every text change in the
 * search box also calls loadNetWorks, which builds its parameters from searchByKeyword, keyword,
 * city and the stored coordinates. Row buttons start navigation from the stored position or place
 * a phone call, asking for permission first when it is missing.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.NetWorkListAdapter;
import com.ixlarex.xddiandong.entity.NetWork;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.ClearEditText;
import com.ixlarex.xddiandong.utils.NavigationUtils;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNetWorkActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.liseView)
    ListView mListView;
    @Bind(R.id.edit_text)
    ClearEditText edit_text;
    /**
     * Passed to the adapter at creation. loadNetWorks clears and refills this same instance, then
     * calls notifyDataSetChanged.
     */
    private List<NetWork> netWorks=new ArrayList<>();
    NetWorkListAdapter adapter;

    String keyword;
    /**
     * latitude and longitude stay null until the first successful location fix. They are kept as
     * strings for the request map and parsed back to double for navigation.
     */
    String latitude;
    String longitude;
    /**
     * city is the search term whenever searchByKeyword is false, and it is also passed to the
     * navigation helper; district is only printed.
     */
    String city;
    /**
     * Holds the number of the row whose call button was last pressed, so callPhone can still read
     * it after the permission dialog returns.
     */
    String phone;
    String district;

    /**
     * Assigned in startLocation; it stays null if client construction throws there.
     */
    public AMapLocationClient locationClient = null;
    public AMapLocationClientOption locationOption = null;
    // true: search by the typed keyword, false: search by the located city
    boolean searchByKeyword=true;

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicenetwork);
        ButterKnife.bind(this);
        mTitle.setText("");

        adapter = new NetWorkListAdapter(this,netWorks);
        mListView.setAdapter(adapter);

        // Without fine-location permission, a dialog's positive button requests it with request
        // code 3, which onRequestPermissionsResult maps back to startLocation. If the permission
        // is never granted, sites load only when text is typed.
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    ServiceNetWorkActivity.this);
            builder.setTitle("");
            builder.setMessage("APP被禁止访问定位，将不能正常使用服务网点功能，如果需要使用，请授权定位权限");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(
                            ServiceNetWorkActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                }
            });
            builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
            builder.show();
        } else {
            startLocation();
        }

        // The adapter reports both row buttons through this single listener. Each button's list
        // position is read from the tag stored under that button's own view id.
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                switch (v.getId()) {
                    case R.id.navigation:
                        int position = (int) v.getTag(R.id.navigation);
                        // Sites can be listed by keyword before the phone has a fix.
                        if (latitude == null) {
                            ToastUtils.showToast(ServiceNetWorkActivity.this, "未获取到定位");
                            break;
                        }
                        // Navigation runs from the phone's own fix to the site's coordinates, all
                        // parsed from strings; for example, a stored latitude of "31.2" becomes
                        // 31.2.
                        navigateTo(Double.parseDouble(latitude), Double.parseDouble(longitude), Double.parseDouble(netWorks.get(position).getLatitude()),
                                Double.parseDouble(netWorks.get(position).getLongitude()));

                        break;
                    case R.id.call:
                        int callPosition = (int) v.getTag(R.id.call);
                        // The number is saved before the permission check. When permission is
                        // missing, callPhone runs later from onRequestPermissionsResult (request
                        // code 1) and reads it from this field.
                        phone= netWorks.get(callPosition).getPhone();
                        if (ContextCompat.checkSelfPermission(
                                appContext, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    ServiceNetWorkActivity.this);
                            builder.setTitle("");
                            builder.setMessage("APP被禁止访问打电话，将不能正常使用打电话功能，如果需要使用，请授权呼叫电话权限");
                            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(
                                            ServiceNetWorkActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                }
                            });
                            builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
                            builder.show();
                        } else {
                            callPhone();
                        }
                        break;
                }
            }
        });
        edit_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends a new request. An emptied box switches back to searching
                // by the located city instead of sending an empty keyword.
                keyword=s.toString();
                if(keyword.equals("")){
                    searchByKeyword=false;
                }else {
                    searchByKeyword=true;
                }
                loadNetWorks();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * ACTION_CALL requires CALL_PHONE. A SecurityException is caught and only printed, so the tap
     * then has no visible effect.
     */
    private void callPhone() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(""+ phone));
            startActivity(intent);
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    /**
     * The request codes match the two dialogs: 1 (CALL_PHONE) retries callPhone with the saved
     * number, and 3 (fine location) starts locating. A denial, or an empty result array from an
     * interrupted request, shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }else {
                    ToastUtils.showToast(ServiceNetWorkActivity.this,"");
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                }else {
                    ToastUtils.showToast(ServiceNetWorkActivity.this,"");
                }
                break;
        }
    }

    /**
     * Forwards both coordinate pairs and the phone's located city to NavigationUtils.
     */
    private void navigateTo(double slat, double slon, double elat, double elon) {
        NavigationUtils.openNavigation(this,slat,slon,"",elat,elon,"", city);
    }

    /**
     * 网络请求服务网点
     */
    private void loadNetWorks() {
        // The authorization header is set again before every request, from the value
        // SessionSigner.buildSessionId returns at that moment.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.request(ApiUrls.SERVICE_SITE_LIST, buildSearchParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse responseInfo, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println(""+response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Result codes: "1" replaces the list, "-1" broadcasts LOGIN_EXPIRED through
                    // BleHelper, "-2" is ignored, and any other value shows the server's message.
                    String result = object.getString("result");
                    if (result.equals("1")) {
                        JSONArray jsonArray=object.getJSONArray("siteList");
                        // Clearing only after getJSONArray succeeds keeps the previous results
                        // when siteList is absent or another result code comes back.
                        netWorks.clear();
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.getJSONObject(i);
                            NetWork netWork=new NetWork();
                            netWork.setSiteName(jsonObject.getString("siteName"));
                            netWork.setLocation(jsonObject.getString("location"));
                            netWork.setLatitude(jsonObject.getString("latitude"));
                            netWork.setLongitude(jsonObject.getString("longitude"));
                            netWork.setWorkTime(jsonObject.getString("workTime"));
                            netWork.setPhone(jsonObject.getString("phone"));
                            netWork.setCity(jsonObject.getString("city"));
                            netWork.setDistrict(jsonObject.getString("district"));
                            netWork.setRemark(jsonObject.getString("remark"));
                            // getString and getInt throw JSONException for a missing key, and
                            // getInt also throws for a non-numeric value. Either case ends parsing
                            // in the catch below without notifying the adapter.
                            netWork.setDistance(jsonObject.getInt("distance"));

                            netWorks.add(netWork);
                        }
                        adapter.notifyDataSetChanged();
                    }else if (result.equals("-1")) {
                        BleHelper.broadcastState(AppConstants.LOGIN_EXPIRED, 1, appContext);
                    }else if (result.equals("-2")) {
                    }else {
                        ToastUtils.showToast(ServiceNetWorkActivity.this,object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a new client on each call. If construction throws, the error is printed and locating
     * never starts.
     */
    public void startLocation() {//开始定位
        try {
            //初始化定位
            locationClient = new AMapLocationClient(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
            return;
        }
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);

        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();

        // Battery-saving mode with setOnceLocation(true) asks for a single fix, and the listener
        // also stops the client once a fix succeeds.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setOnceLocation(true);

        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Only a non-null location with error code 0 is used. It stores the coordinates as strings
     * along with the city and district, stops the client, switches to city search and loads sites.
     * Errors are only logged, so no list is requested for them.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                //errInfo是错误信息，详见错误码表。
                if(location.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    double locationType = location.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    latitude = String.valueOf(location.getLatitude());//获取纬度
                    longitude = String.valueOf(location.getLongitude());//获取经度
                    city = location.getCity();
                    district= location.getDistrict();
                    Log.i("","locationType:"+ locationType +
                            ",latitude:"+latitude+
                            " "+location.getAddress()
                    );
                    locationClient.stopLocation();
                    // Because this forces city search, a fix that arrives after the user has typed
                    // a keyword replaces the keyword results with city results.
                    searchByKeyword=false;
                    loadNetWorks();
                }else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.e("AmapError","location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());

                }
            }
        }
    };

    /**
     * The search term is keyword when searchByKeyword is true and city otherwise. latitude and
     * longitude go into the HashMap as null until a fix arrives, so a keyword search made before
     * locating sends null coordinates.
     */
    public Map<String, String> buildSearchParams(){
        Map<String, String> params = new HashMap<>();
        params.put("",searchByKeyword?keyword:city);
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        System.out.println(""+city+" "+ district +" "+latitude+" "+ longitude);
        return params;
    }
}
