/*
 * Shows the user's profile and bound-vehicle summary and routes taps to other screens.
 * onCreateView binds the fields, registers a receiver for binding and car-change broadcasts, and
 * sizes a status-bar spacer. onResume and that receiver both fetch member info and, when
 * MyApplication.imei is non-empty, vehicle info over HTTP. The results are written into the bound
 * views and into shared MyApplication fields. Vehicle loading also broadcasts a vehicle-info
 * state, or opens a car-type screen when the server reports no bound car. A bottom popup offers a
 * call to a fixed service number, gated on the CALL_PHONE permission.
 */
package com.ixlarex.xddiandong.fragment;

import android.Manifest;
import android.app.AlertDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.acrivity.AllAlarmModeActivity;
import com.ixlarex.xddiandong.acrivity.CarTypeActivity;
import com.ixlarex.xddiandong.acrivity.ChoiceCarActivity;
import com.ixlarex.xddiandong.acrivity.FailureReportingActivity;
import com.ixlarex.xddiandong.acrivity.RechargeRecordActivity;
import com.ixlarex.xddiandong.acrivity.SystemSettingsActivity;
import com.ixlarex.xddiandong.acrivity.VerificationCodeActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.CircleImageView;
import com.squareup.picasso.Picasso;

import app.core.net.config.AppConstants;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的板块
 */
public class MySettingFragment extends BaseFragment {
    /**
     * These fields are set when ButterKnife.bind runs in onCreateView. The HTTP callbacks and the
     * receiver write into them, so they are only usable while the view exists.
     */
    @Bind(R.id.city)
    TextView mCity;//用户地区
    @Bind(R.id.nick_name)
    TextView mNickName;//用户昵称
    @Bind(R.id.user_image)
    CircleImageView user_image;//用户头像
    @Bind(R.id.car_image)
    ImageView car_image;
    @Bind(R.id.device_name)
    TextView device_name;//设备名字；
    @Bind(R.id.model_name)
    TextView model_name;//车型名字
    /**
     * These are two alternate car panels. Within this class only bindChangeReceiver changes their
     * visibility: it shows the binding panel and hides the unbinding one once an IMEI is known.
     */
    @Bind(R.id.car_background_relative_unbinding)
    RelativeLayout car_background_relative_unbinding;
    @Bind(R.id.car_background_relative_binding)
    RelativeLayout car_background_relative_binding;
    /**
     * A spacer that setupStatusBar resizes to the status bar height and colors.
     */
    @Bind(R.id.view_status)
    View view_status;

    /**
     * popupWindow and popupView are replaced on every make_a_call by initPopupWindow.
     * showCallPopup reads both, so it must run after initPopupWindow.
     */
    private PopupWindow popupWindow;
    private View popupView;
    /**
     * The anchor view passed to showAtLocation. It is looked up in the fragment's own layout.
     */
    private LinearLayout popupLayout;
    /**
     * The number that dialPhone dials and that the call button displays.
     */
    String phoneNumber = "4001234567";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of fragment_mysetting are not
        // resolved against a container.
        View view = inflater.inflate(R.layout.fragment_mysetting, null);
        // Binding must come before setupStatusBar, because setupStatusBar reads view_status.
        ButterKnife.bind(this, view);
        popupLayout = (LinearLayout) view.findViewById(R.id.popwindows);
        //注册绑定状态改变的监听

        getActivity().registerReceiver(bindChangeReceiver, createIntentFilter());
        //状态栏
        setupStatusBar(view_status, R.color.xiaodao_backgroud);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This matches the registerReceiver call in onCreateView. Both run on the same activity,
        // so the receiver is registered once per view of the fragment.
        getActivity().unregisterReceiver(bindChangeReceiver);
    }

    /**
     * 一键故障报修
     */
    @OnClick(R.id.failure_reporting_relative)
    void failure_reporting_relative() {
        startActivity(new Intent(getActivity(), FailureReportingActivity.class));
    }

    /**
     * 立即充值
     */
    @OnClick(R.id.recharge_record_relative)
    void recharge_record_relative() {
        startActivity(new Intent(getActivity(), RechargeRecordActivity.class));
    }

    /**
     * 全部报警
     */
    @OnClick(R.id.all_alarmmode)
    void all_alarmmode() {
        startActivity(new Intent(getActivity(), AllAlarmModeActivity.class));
    }

    /**
     * 车设置
     */
    @OnClick(R.id.car_setting)
    void car_setting() {
        startActivity(new Intent(getActivity(), SystemSettingsActivity.class));
    }

    /**
     * 点击头像直接进入到车辆绑定页面
     */
    @OnClick(R.id.car_background_relative_binding)
    void car_background_relative() {
        startActivity(new Intent(getActivity(), ChoiceCarActivity.class));
    }

    /**
     * 点击头像直接进入到车辆绑定页面
     */
    @OnClick(R.id.car_background_relative_unbinding)
    void car_background_relative_unbinding() {
        startActivity(new Intent(getActivity(), ChoiceCarActivity.class));
    }

    /**
     * 点击昵称 是否退出到主页
     */
    @OnClick(R.id.nick_name)
    void nick_name() {
        // Only the positive button does anything: it starts VerificationCodeActivity. The negative
        // button's empty handler just lets the dialog close.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("温馨提示");
        builder.setMessage("是否要退出主界面");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //到登陆页面
                Intent intent = new Intent(getActivity(), VerificationCodeActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /***************************************************************************
     *                          联系客服
     **************************************************************************/
    @OnClick(R.id.make_a_call)
    void make_a_call() {
        //视图的设置
        initPopupWindow();
        //界面的监听事件
        showCallPopup();
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE. If the permission is missing, the
     * SecurityException is caught and only printed, so the tap has no visible effect. The call
     * button checks the permission before reaching here.
     */
    private void dialPhone() {
        try {
            Intent dialIntent = new Intent(Intent.ACTION_CALL);
            dialIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(dialIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void showCallPopup() {
        // Replaces the BitmapDrawable background set in initPopupWindow.
        ColorDrawable dw = new ColorDrawable(0000000000);
        popupWindow.setBackgroundDrawable(dw);//设置窗口透明
        //设置背景半透明
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        getActivity().getWindow().setAttributes(layoutParams);
        //取消和呼叫按钮的处理
        TextView cannel = (TextView) popupView.findViewById(R.id.cannel);
        TextView call = (TextView) popupView.findViewById(R.id.call);
        call.setText("呼叫"+" "+phoneNumber);
        cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                //恢复背景
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.alpha = 1.0f;
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
        //拨打电话 视监听权限修改
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否有打电话的权限
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //无权限的的时候 请求有
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("温馨提示");
                    dialog.setMessage("APP被禁止访问呼叫电话，将不能正常使用打电话功能，如果需要使用，请授权呼叫电话权限");
                    dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                    });
                    dialog.show();

                } else {
                    dialPhone();
                }
            }
        });
        //设置动画
        popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Below Android N the popup is shown at the bottom and then update() is called. From N on
        // it is shown at the bottom with zero offsets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            int[] location = new int[2];
            popupView.getLocationOnScreen(location);
            popupWindow.showAtLocation(popupLayout, Gravity.BOTTOM, Gravity.NO_GRAVITY, 0);
            popupWindow.update();
        } else {
            popupWindow.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initPopupWindow() {
        // A fresh popup view is inflated on every open. The window spans the full width, and its
        // height wraps the content.
        popupView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_tle, null);
        //初始化弹出视图
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //弹出视图消失时恢复背景
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getActivity().getWindow().setAttributes(layoutParams);
            }
        });
        //设置触摸的屏幕的时候可点击
        popupWindow.setFocusable(true);
        //设置点击空白处消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /************************************************************************
     *                 状态栏的高度获取
     ************************************************************************/
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension "status_bar_height" by name. getIdentifier returns 0
        // when it is absent, so the result stays 0 and the spacer collapses to zero height.
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID 0  后面是单位
        int resourceId = context.getResources().getIdentifier
                ("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    public void setupStatusBar(View view, int color) {
        // The spacer becomes full width and exactly one status bar tall. The RelativeLayout params
        // assume the spacer sits in a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(getActivity()));
        view.setLayoutParams(lp);
        view.setBackgroundColor(getResources().getColor(color));
        // From Lollipop on, content is laid out under a transparent status bar, so the colored
        // spacer is what shows behind it. On older versions the spacer is still sized and colored,
        // but the system bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getActivity().getWindow().getDecorView();

            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

            decorView.setSystemUiVisibility(option);

            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /*************************************************************************************
     *                              车辆信息
     ************************************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        //加载用户信息
        String memberId = BleHelper.getStringPref(context, "memberId");
        if (memberId != null && !memberId.equals("")) {
            loadUserInfo();
        }

        //每次回到主界面的时候先去 判断有没有车辆、
        String vehicleImei = MyApplication.imei;
        if (vehicleImei != null && !vehicleImei.equals("")) {
            //加载车辆信息
            loadVehicleInfo();
        }
    }

    /*********************************************************************
     *                 绑定下车的状态改变的监听
     *********************************************************************/
    private IntentFilter createIntentFilter() {
        // The receiver handles both actions identically.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_BINDING_CHANGED);
        // 主界面加载好当前车辆（含 imei）后发出
        filter.addAction(AppConstants.ACTION_CAR_CHANGED);
        return filter;
    }

    private final BroadcastReceiver bindChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared to both constants, and either one triggers the same reload.
            if (intent.getAction().equals(AppConstants.ACTION_BINDING_CHANGED) || intent.getAction().equals(AppConstants.ACTION_CAR_CHANGED)) {
                // Unlike onResume, this path reloads user info without checking for a stored
                // memberId.
                loadUserInfo();
                String vehicleImei = MyApplication.imei;
                if (vehicleImei != null && !vehicleImei.equals("")) {
                    car_background_relative_binding.setVisibility(View.VISIBLE);
                    car_background_relative_unbinding.setVisibility(View.GONE);
                    //加载车辆信息
                    loadVehicleInfo();
                }
            }
        }
    };

    /*******************************************************************
     *                        加载车辆信息
     *******************************************************************/
    private void loadVehicleInfo() {
        // Parameters are read from MyApplication at call time. On error only a toast appears, and
        // the views keep their previous values.
        HttpClient.request(ApiUrls.VEHICLE_INFO_URL, getVehicleParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responsestr) {
                System.out.println("获取车辆信息:" + responsestr);
                try {
                    JSONObject jsonObject = new JSONObject(responsestr);
                    String result = jsonObject.getString("result");
                    // For "1", all three keys are read before any view is touched, so a missing
                    // key throws, is caught and printed, and leaves the views unchanged. For "2",
                    // CarTypeActivity opens. Any other result does nothing.
                    if (result.equals("1")) {
                        JSONObject vehicleInfo = jsonObject.getJSONObject("vehicleinfo");
                        String modelName = vehicleInfo.getString("MODEL_NAME");
                        String imagName = vehicleInfo.getString("IMG_URL");
                        String deviceName = vehicleInfo.getString("DEVICE_NAME");
                        MyApplication.deviceName = deviceName;
                        device_name.setText(deviceName);
                        model_name.setText(modelName);
                        // The image URL is the shared base plus the returned name: a base of
                        // "img/" and a name of "car1.png" give "img/car1.png". The full URL is
                        // cached in MyApplication.carImageUrl.
                        String path = MyApplication.imageBaseUrl + imagName;
                        MyApplication.carImageUrl = path;
                        //给图片赋值
                        Picasso.get().load(path).into(car_image);
                        //发送广播 告诉车辆详情界面
                        BleHelper.broadcastState(AppConstants.ACTION_VEHICLE_INFO, 2, getActivity());
                    } else if (result.equals("2")) {
                        //如果服务器返回的的数据是2则是车辆还没有绑定了
                        Intent intent = new Intent(getActivity(), CarTypeActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<String, String> getVehicleParams() {
        // Callers only reach this after checking that imei is non-empty. memberId and sessionId
        // are sent exactly as they are currently held in MyApplication.
        Map<String, String> params = new HashMap<>();
        params.put("IMEI", MyApplication.imei);
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        System.out.println("是否存在车辆设置参数： " + "IMEI " + " " + MyApplication.imei + " " + "MEMBER_ID" + " " + MyApplication.memberId);
        return params;
    }
    /***************************************************************
     *                    获取用户信息
     **************************************************************/
    private void loadUserInfo() {
        HttpClient.request(ApiUrls.MEMBER_INFO_URL, getUserParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getActivity(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String responsestr) {
                System.out.println("获取用户信息" + responsestr);
                try {
                    JSONObject jsonObject = new JSONObject(responsestr);
                    String result = jsonObject.getString("result");
                    // On "1", city, nickname and picture name are all read before the views
                    // change. A missing key is caught and printed with nothing updated. Any other
                    // result is ignored.
                    if (result.equals("1")) {
                        JSONObject memberMessage = jsonObject.getJSONObject("MemberMessage");
                        //获取用户信息
                        String city = memberMessage.getString("CITY");
                        String nickname = memberMessage.getString("NICK_NAME");
                        String image = memberMessage.getString("HEAD_PICTURE");
                        //给一个空的实力和控件赋值
                        mCity.setText(city);
                        mCity.setVisibility(View.VISIBLE);
                        mNickName.setText(nickname);
                        //判断图片url是否是空的
                        if (!image.equals("无")) {
                            //存在图片的路径
                            String path = MyApplication.imageBaseUrl + image;
                            MyApplication.headPictureUrl = path;
                            Log.i("图片地址 ", path);
                            Picasso.get().load(path).into(user_image);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<String, String> getUserParams() {
        // Sends the same member and session ids as the vehicle request, without the IMEI.
        Map<String, String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        return params;
    }
}
