/*
 * Screen showing the current device's package. onCreate shows the device name and loads the car
 * image from MyApplication, then loadPackageInfo posts the IMEI and member id. On result "1" the
 * callback writes OFF_TIME, REMAIN_TIME and "unuse" into their text views. Any other result shows
 * the server message, and a network failure shows a toast. The Recharge view opens
 * RechargeActivity, and left() closes the screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.ToastUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐查询
 */
public class PackageQueryActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView mTitle;

    @Bind(R.id.Days)
    TextView Days;

    @Bind(R.id.Number_pieces)
    TextView Number_pieces;

    @Bind(R.id.time_days)
    TextView time_days;

    @Bind(R.id.device_name)
    TextView device_name;

    @Bind(R.id.car_image)
    ImageView car_image;

    /**
     * These are filled only from a successful query response. Until one arrives, the strings are
     * null and remainDays is 0.
     */
    String activationTime;
    String offTime;
    String remainTime;
    double remainDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_query);
        ButterKnife.bind(this);
        mTitle.setText("");
        device_name.setText(MyApplication.deviceName);

        // Picasso loads the image asynchronously. If loading fails, the car_default_error drawable
        // is shown in car_image instead.
        RequestCreator rc = Picasso.get()
                .load(MyApplication.carImageUrl);
        rc.error(R.mipmap.car_default_error);
        rc.into(car_image);

        // The query runs after ButterKnife.bind because its callback writes into the bound text
        // views.
        loadPackageInfo();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.Recharge)
    void Recharge() {
        Intent intent = new Intent(this,RechargeActivity.class);
        startActivity(intent);
    }

    private void loadPackageInfo(){
        HttpClient.post(ApiUrls.QUERY_PACKAGE, buildQueryParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(s + "");
                try{
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // Only "1" fills the views. Otherwise the layout's own text stays and the
                    // server message is shown.
                    if(result.equals("1")){
                        activationTime = jsonObject.getString("ACTIVATION_TIME");
                        offTime = jsonObject.getString("OFF_TIME");
                        remainTime = jsonObject.getString("REMAIN_TIME");
                        time_days.setText(offTime + "");
                        Days.setText(remainTime);
                        // REMAIN_TIME must parse as a number, for example "30" becomes 30.0.
                        // Otherwise parseDouble throws NumberFormatException. Days has already
                        // been set from the raw string before this parse.
                        remainDays = Double.parseDouble(remainTime);

                        String Number_piece = jsonObject.getString("unuse");
                        Number_pieces.setText(Number_piece);
                    }else{
                        ToastUtils.showToast(PackageQueryActivity.this,jsonObject.getString("message"));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The query is keyed by the device IMEI and member id, both read from MyApplication when the
     * request is built.
     */
    public Map<String,String> buildQueryParams(){
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", MyApplication.imei);
        params.put("MEMBER_ID", MyApplication.memberId);
        return params;
    }
}
