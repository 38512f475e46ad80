/*
 * Holds app-wide login, vehicle and Bluetooth state in static fields that other classes read and
 * write directly. On start it saves the application context and reloads five values from stored
 * preferences. Every other field starts at its declared default on each launch.
 */
package com.ixlarex.xddiandong.appliction;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.ixlarex.xddiandong.utils.BleHelper;

import app.core.net.api.ApiUrls;

/**
 * 全局状态：登录信息、当前车辆、蓝牙状态。
 * 所有字段都是静态的；String 字段都不为 null（默认 ""）。
 */
public class MyApplication extends Application {
    private static Context context;

    // 登录
    public static String memberId = "";
    public static String sessionId = "";

    // 当前车辆
    public static String imei = "";
    public static String frameNumber = "";
    public static String deviceAddress = "";
    public static String carName = "";
    public static String role = "";
    public static String carImage = "";
    public static String bindingState = "";
    public static String gpsNumber = "";
    public static String userType = "";
    public static String vehicleType = "";
    public static String userRole = "";
    public static String unbindPermission = "";
    public static String currentFrameNumber = "";
    public static String deviceName = "";
    public static String carImageUrl = "";
    public static String vehicleInfoId = "";
    public static String headPictureUrl = "";
    public static String deviceId = "";
    public static String extraParam = "";

    // 蓝牙
    public static String connectedEquipmentCode = "";
    public static String targetAddress = "";
    public static boolean bleConnected = false;
    public static boolean broadcastOtaState = false;
    public static boolean hasCustomService = false;

    // 控制权限（MainActivity 按当前车辆设置）
    public static boolean canFortify = true;
    public static boolean canStart = true;
    public static boolean powerOn = false;

    // 图片地址前缀（服务器返回的相对路径直接拼在后面）
    public static String imageBaseUrl = ApiUrls.BASE_URL + "/";
    /**
     * This value is computed once from imageBaseUrl when the class loads, so reassigning
     * imageBaseUrl later does not change it.
     */
    public static String defaultImageUrl = imageBaseUrl + "Static/Images/default.png";

    // authorization 头的前后缀（SessionSigner.buildSessionId）
    public static String sessionPrefix = "xddiandong";
    public static String sessionSuffix = "android";

    @Override
    public void onCreate() {
        super.onCreate();
        // getAppContext returns null until this line has run.
        context = getApplicationContext();
        // 与 BleHelper 同一个 prefs 文件 "bodyguards"，没有时为 ""
        memberId = BleHelper.getStringPref(this, "memberId");
        sessionId = BleHelper.getStringPref(this, "sessionId");
        imei = BleHelper.getStringPref(this, "imei");
        frameNumber = BleHelper.getStringPref(this, "frameNumber");
        // The value is stored under the key "address" but kept here as deviceAddress.
        // OtaBleManager connects to that address.
        deviceAddress = BleHelper.getStringPref(this, "address");
    }

    public static Context getAppContext() {
        return context;
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        // getDefaultAdapter returns null on a device without Bluetooth, so callers must check for
        // null.
        return BluetoothAdapter.getDefaultAdapter();
    }
}
