/*
 * Runs the service home screen: it shows the nearest service site's name, working time, address
 * and distance, opens other screens, offers a call popup and starts navigation. onCreateView binds
 * the views, registers locationReceiver, and for a logged-in member starts a one-shot AMap fix and
 * LocationService. Each fix stores city, district and coordinates, which buildRequestParams sends
 * through fetchSiteInfo, and the reply fills the TextViews. A navigate tap sets navigateRequested
 * before locating, so the next site reply opens navigation; any reply, failed request or failed
 * fix clears the flag. The call buttons set callType before showing the popup, and the popup
 * chooses between phone and fallbackPhone from it.
 */
package com.ixlarex.xddiandong.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.acrivity.AfterSalesActivity;
import com.ixlarex.xddiandong.acrivity.RechargeActivity;
import com.ixlarex.xddiandong.acrivity.CommonProbleActivity;
import com.ixlarex.xddiandong.acrivity.FeedbackListActivity;
import com.ixlarex.xddiandong.acrivity.FunctionVideoActivity;
import com.ixlarex.xddiandong.acrivity.InstructionsActivity;
import com.ixlarex.xddiandong.acrivity.PackageQueryActivity;
import com.ixlarex.xddiandong.acrivity.ServiceNetWorkActivity;
import com.ixlarex.xddiandong.acrivity.ShopActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.service.LocationService;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment {
    @Bind(R.id.network_name)
    TextView network_name;
    @Bind(R.id.date)
    TextView date;
    @Bind(R.id.network_address_name)
    TextView network_address_name;
    @Bind(R.id.network_address_location)
    TextView network_address_location;
    @Bind(R.id.view_status)
    View view_status;
    private LinearLayout popupParent;//popupwindow的父视图
    private PopupWindow popupWindow;
    private View popupView;// 加载popupwindow的布局
    /**
     * Set only from a successful site reply. call_phone refuses to open the popup while this is
     * null or empty.
     */
    String phone;
    /**
     * This is the number shown and dialled when callType is "2", which is what make_a_call sets.
     */
    String fallbackPhone="";
    /**
     * The site's coordinates are kept as the strings from the reply. They are parsed to double
     * only when a navigation is pending.
     */
    String siteLatitude;
    String siteLongitude;
    /**
     * Holds the device coordinates from the last successful fix; they stay null until one arrives.
     * They serve as request parameters and as the navigation origin.
     */
    String longitude;
    String latitude;
    String city,district;
    /**
     * startLocation replaces this with a new client on every call.
     */
    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;
    /**
     * Set by a navigate tap. It tells fetchSiteInfo's reply to open navigation instead of only
     * refreshing the views.
     */
    boolean navigateRequested = false;

    /**
     * Returns true only when fine location, coarse location and foreground service are all
     * granted. Otherwise it shows a dialog whose button requests just the missing permissions with
     * request code 3, and it returns false. The caller then returns, so the navigate tap has to be
     * repeated once the permissions are granted.
     */
    private boolean checkLocationPermission() {
        List<String> perms = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) perms.add(Manifest.permission.FOREGROUND_SERVICE);
        if (perms.isEmpty()) return true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage("APP被禁止访问定位权限，将不能正常使用服务网点功能，如果需要使用，请授权呼叫定位权限");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // perms is the list built above and is captured by the listener, so only the
                // permissions that were missing at check time are requested.
                androidx.core.app.ActivityCompat.requestPermissions(getActivity(), perms.toArray(new String[perms.size()]), 3);
            }
        });
        builder.setPositiveButtonIcon(getActivity().getDrawable(android.R.drawable.checkbox_on_background));
        builder.show();
        return false;
    }
    String callType;
    /**
     * Dials directly with ACTION_CALL, which needs CALL_PHONE. The popup's call button checks that
     * permission before calling this. If the permission is revoked in between, the catch prints
     * the SecurityException and the fragment keeps running. callType "1" dials phone and any other
     * value dials fallbackPhone, which matches the label set in showCallPopup.
     */
    private void callPhone() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(callType.equals("1") ? Uri.parse("" + phone) : Uri.parse("" + fallbackPhone));
            startActivity(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes both coordinate pairs and the city from the last fix to NavigationUtils.
     */
    private void navigate(double fromLat, double fromLng, double toLat, double toLng) {
        NavigationUtils.openNavigation(getActivity(), fromLat, fromLng, "",
                toLat, toLng, "", city);
    }
    /**
     * Re-signs the authorization header from SessionSigner before each request, then sends the
     * last fix's city, district and coordinates. In the reply, result "1" fills the views, "-2"
     * changes nothing, and any other result shows the server's message as a toast.
     */
    private void fetchSiteInfo() {
        // 设置默认请求头
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.request(ApiUrls.SERVICE_SITE_URL, buildRequestParams(),
                new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onSuccess(String body) {
                        System.out.println("" + body);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // getString and getInt throw JSONException when a key is absent. The
                            // catch below prints it, so any views not yet updated keep their
                            // previous text.
                            String result = jsonObject.getString("result");
                            if (result.equals("1")) {
                                JSONObject siteObject = jsonObject.getJSONObject("site");
                                String siteName = siteObject.getString("siteName");
                                String location = siteObject.getString("location");
                                siteLatitude = siteObject.getString("latitude");
                                siteLongitude = siteObject.getString("longitude");
                                String workTime = siteObject.getString("workTime");
                                phone = siteObject.getString("phone");
                                int distance = siteObject.getInt("distance");

                                network_name.setText(siteName);
                                date.setText(workTime);
                                network_address_name.setText(location);
                                // For 1000 and above, the distance is divided by 1000 and rounded
                                // to one decimal. For example, 1234 gives 1.234f, and
                                // Math.round(12.34) is 12, so 12 / 10f shows "1.2". Values below
                                // 1000 are shown as the raw integer, such as 850.
                                if (distance >= 1000) {
                                    float kilometres = distance / 1000.0f;
                                    network_address_location.setText("" + (Math.round(kilometres * 10)) / 10f + "");
                                } else {
                                    network_address_location.setText("" + distance + "");
                                }
                                // Navigation runs only when this reply follows a navigate tap. It
                                // goes from the fix that triggered the request to the site just
                                // parsed.
                                if (navigateRequested) {
                                    navigate(Double.parseDouble(latitude), Double.parseDouble(longitude),
                                            Double.parseDouble(siteLatitude), Double.parseDouble(siteLongitude));
                                    navigateRequested = false;
                                }
                            } else if (result.equals("-2")) {

                            } else {
                                ToastUtils.showToast(getActivity(), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Clearing the flag here also covers the "-2", error-message and
                        // parse-failure paths. A later automatic refresh, such as one from the
                        // location broadcast, then cannot start navigation.
                        navigateRequested = false;
                    }

                    @Override
                    public void onFailure(HttpResponse response, Exception exception) {
                        // A failed request also drops the pending navigation, so the user must tap
                        // navigate again to retry.
                        navigateRequested = false;
                        Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        //获取status_bar_height_资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Builds a fresh popup from popupwindow_tle each time a call button is tapped. The dismiss
     * listener sets window alpha back to 1, undoing the 0.4 dim from showCallPopup when the popup
     * closes by an outside touch or Back. A focusable popup with outside touch and a background
     * drawable can be closed by tapping outside it.
     */
    private void initPopupWindow() {
        // 获取popupwindow布局视图
        popupView = getActivity().getLayoutInflater().inflate(
                R.layout.popupwindow_tle, null);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow关闭的事件，当PopupWindow关闭的时候，下面代码执行让背景重新变回原来的颜色
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Matches only AppConstants.LOCATION_ACTION, which is also the one action locationReceiver
     * checks.
     */
    private IntentFilter buildReceiverFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.LOCATION_ACTION);
        return filter;
    }

    /**
     * Needs initPopupWindow to have run first, since it uses popupWindow and popupView. It dims
     * the activity window to 40% alpha, sets the number label by the same callType rule that
     * callPhone dials with, and shows the popup.
     */
    private void showCallPopup() {
        // 0x000000 has a zero alpha byte, so this drawable is fully transparent. It replaces the
        // BitmapDrawable set in initPopupWindow.
        ColorDrawable cd = new ColorDrawable(0x000000);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(cd);
        // 背景变暗
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        //引用后对应加一个点击事件
        TextView cannel = popupView.findViewById(R.id.cannel);
        TextView call = popupView.findViewById(R.id.call);
        call.setText("" + (callType.equals("1") ? phone : fallbackPhone));
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE, the dialog requests it with request code 1 and nothing is
                // dialled. The user then has to tap call again after granting it.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("");
                    builder.setMessage("APP被禁止访问呼叫电话，将不能正常使用打电话功能，如果需要使用，请授权呼叫电话权限");
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            androidx.core.app.ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                    });
                    builder.setPositiveButtonIcon(getActivity().getDrawable(android.R.drawable.checkbox_on_background));
                    builder.show();
                }else {
                    callPhone();
                }
            }
        });// 设置按钮监听
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style); // 设置动画
        // 设置好参数之后再show
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { //7.0以下
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
            popupWindow.update();
        }else { //7.0以上
            popupWindow.showAtLocation(popupParent, Gravity.BOTTOM, 0, 0);
        }
    }

    @OnClick(R.id.instructions_relative)//使用说明
    void instructions_relative() {
        startActivity(new Intent(getActivity(), InstructionsActivity.class));
    }
    @OnClick(R.id.query_linear)//查询
    void query_linear() {
        startActivity(new Intent(getActivity(), PackageQueryActivity.class));
    }
    @OnClick(R.id.Recharge_linear)//充值购买
    void Recharge_linear() {
        startActivity(new Intent(getActivity(), RechargeActivity.class));
    }
    /**
     * This handler ends in a toast whether or not MyApplication.deviceId is set; it starts no
     * activity.
     */
    @OnClick(R.id.Failure_repair_relative)//故障报修
    void Failure_repair_relative() {
        if (MyApplication.deviceId == null || MyApplication.deviceId.equals("")) {
            ToastUtils.showToast(context, "");
        } else {
            ToastUtils.showToast(context, "");
        }
    }
    /**
     * The feedback list opens only for a logged-in member. A null or empty memberId shows a toast
     * instead.
     */
    @OnClick(R.id.feedback_relative)//意见反馈
    void feedback_relative() {
        if (MyApplication.memberId == null || MyApplication.memberId.equals("")) {
            ToastUtils.showToast(context, "未登录无法使用此功能");
        } else {
            startActivity(new Intent(getActivity(), FeedbackListActivity.class));
        }
    }
    @OnClick(R.id.shop_relative)//商城
    void shop_relative() {
        startActivity(new Intent(getActivity(), ShopActivity.class));
    }
    /**
     * callType "2" makes the popup show and dial fallbackPhone. Unlike call_phone, this does not
     * check a number before opening.
     */
    @OnClick(R.id.make_a_call)//呼叫电话
    void make_a_call() {
        callType = "2";
        initPopupWindow();
        showCallPopup();
    }
    @OnClick(R.id.common_problem_relative)//常见问题
    void common_problem_relative() {
        startActivity(new Intent(getActivity(), CommonProbleActivity.class));
    }
    @OnClick(R.id.network_relative)//服务网点
    void network_relative() {
        startActivity(new Intent(getActivity(), ServiceNetWorkActivity.class));
    }
    @OnClick(R.id.functional_display_relative)//功能展示
    void functional_display_relative() {
        startActivity(new Intent(getActivity(), FunctionVideoActivity.class));
    }
    @OnClick(R.id.after_sale_relative)//售后点
    void after_sale_relative() {
        startActivity(new Intent(getActivity(), AfterSalesActivity.class));
    }
    /**
     * The popup opens only after a site reply has supplied phone. callType "1" ties both the label
     * and the dial to that number.
     */
    @OnClick(R.id.call_phone)//拨打电话
    void call_phone() {
        if (phone != null && !phone.equals("")) {
            callType = "1";
            initPopupWindow();
            showCallPopup();
        } else {
            ToastUtils.showToast(getActivity(), "未获取到电话");
        }
    }
    /**
     * The permission check comes first. Setting the flag before locating lets the chain
     * onLocationChanged, then fetchSiteInfo, then navigate finish the job.
     */
    @OnClick(R.id.navigation_here_linear)//开始导航
    void navigation_here_linear() {
        if (!checkLocationPermission()) return;
        // Cleared by the next site reply, or by a failed fix.
        navigateRequested = true;
        startLocation();
    }
    /**
     * Creates a new AMapLocationClient on every call. If construction throws, it returns without
     * locating, and navigateRequested keeps whatever value it had. Battery-saving mode with
     * once-location set asks for a single fix delivered to locationListener.
     */
    public void startLocation() {
        try {
            locationClient = new AMapLocationClient(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }
    //声明定位回调监听器
    public AMapLocationListener locationListener = new AMapLocationListener() {
        // A null location is ignored and leaves navigateRequested unchanged. An error code of 0
        // means success: it stores the coordinates, city and district that buildRequestParams
        // reads, then requests the nearest site.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析aMapLocation获取相应内容。
                    //获取位置类型（参考类型）
                    double locationType = aMapLocation.getLocationType();
                    //纬度
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    //经度
                    longitude = String.valueOf(aMapLocation.getLongitude());
                    //城市、区县
                    city = aMapLocation.getCity();
                    district = aMapLocation.getDistrict();
                    String address = aMapLocation.getAddress();//地址
                    Log.i("", "locationType:" + locationType + ",latitude:" + latitude + " " + address);
                    //调服务网点接口
                    locationClient.stopLocation();
                    fetchSiteInfo();
                } else {
                    //定位失败
                    navigateRequested = false;
                    // The flag was cleared just above because a failed fix makes no site request.
                    // The AMap error code and info are only logged, and the user sees no message.
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };
    /**
     * Reads the fields written by the last successful fix. Before any fix they are null, and
     * HashMap stores those null values as they are.
     */
    public Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("city", city);
        params.put("district", district);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        return params;
    }

    /**
     * Each LOCATION_ACTION broadcast starts a fresh one-shot fix and so a new site request. If
     * navigateRequested is still true when that reply arrives, it will navigate.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppConstants.LOCATION_ACTION)) {
                startLocation();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(locationReceiver);
    }

    /**
     * Sizes the spacer view to the status bar height and colours it. On Lollipop and above,
     * content is laid out behind a transparent status bar, so the spacer's colour fills that area.
     * It uses RelativeLayout.LayoutParams, so the spacer's parent is expected to be a
     * RelativeLayout.
     */
    public void applyStatusBarStyle(View view_status, int colorId) {
        view_status.setLayoutParams(new
                RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(getActivity())));
        view_status.setBackgroundColor(getResources().getColor(colorId));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * ButterKnife.bind has to run before applyStatusBarStyle, because view_status is null until
     * then. The receiver is registered for every user. The first fix and LocationService start
     * only when memberId is non-null and non-empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, null);
        ButterKnife.bind(this, view);
        // popupParent is the anchor view that showCallPopup passes to showAtLocation.
        popupParent = view.findViewById(R.id.popwindows);
        applyStatusBarStyle(view_status, R.color.xiaodao_backgroud);
        getActivity().registerReceiver(locationReceiver, buildReceiverFilter());
        if (MyApplication.memberId != null && !MyApplication.memberId.equals("")) {
            startLocation();
            getActivity().startService(new Intent(getActivity(), LocationService.class));
        }
        return view;
    }
}
