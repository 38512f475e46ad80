/*
 * Defines the broadcast action strings the app sends and listens for, each made by adding a name
 * to one shared prefix. Each alias holds exactly the same string as its group's first name. A
 * sender using any alias therefore reaches the same receivers, and a receiver that registers
 * several aliases still matches only one action.
 */
package app.core.net.config;

/**
 * 广播 action。
 * 同一个广播的几个名字指向同一个值（后面的名字引用第一个）。
 */
public final class AppConstants {

    /**
     * Changing this prefix changes every action at once, so senders and receivers stay matched as
     * long as both use these constants.
     */
    private static final String PREFIX = "com.ixlarex.xddiandong.action.";

    // ---- 登录失效（服务器 result = "-1"，state 1） ----
    public static final String ACTION_LOGIN_EXPIRED = PREFIX + "LOGIN_EXPIRED";
    /**
     * Six aliases follow for the login-expiry action; MainActivity registers all of them, but
     * together they add only one action string.
     */
    public static final String ACTION_SESSION_EXPIRED = ACTION_LOGIN_EXPIRED;
    public static final String STATE_ACTION = ACTION_LOGIN_EXPIRED;
    public static final String RELOGIN_ACTION = ACTION_LOGIN_EXPIRED;
    public static final String ACTION_STATE = ACTION_LOGIN_EXPIRED;
    public static final String LOGIN_EXPIRED = ACTION_LOGIN_EXPIRED;
    public static final String invalidResultState = ACTION_LOGIN_EXPIRED;

    // ---- 绑定状态改变（state 1） ----
    public static final String ACTION_BINDING_CHANGED = PREFIX + "BINDING_CHANGED";
    /**
     * BIND_STATE_KEY, BIND_STATE and BLE_STATE_ACTION all equal ACTION_BINDING_CHANGED, so any of
     * them can send or match that broadcast.
     */
    public static final String BIND_STATE_KEY = ACTION_BINDING_CHANGED;
    public static final String BIND_STATE = ACTION_BINDING_CHANGED;
    public static final String BLE_STATE_ACTION = ACTION_BINDING_CHANGED;

    // ---- 首页 / 车辆 ----
    public static final String ACTION_CAR_SWITCHED = PREFIX + "CAR_SWITCHED";
    public static final String ACTION_CAR_CHANGED = PREFIX + "CAR_CHANGED";
    public static final String ACTION_NAME_CHANGED = PREFIX + "NAME_CHANGED";
    public static final String ACTION_HOME_UPDATE = PREFIX + "HOME_UPDATE";
    public static final String ACTION_VEHICLE_INFO = PREFIX + "VEHICLE_INFO";
    public static final String ACTION_VEHICLE_STATUS = PREFIX + "VEHICLE_STATUS";
    public static final String ACTION_NO_GPS_DEVICE = PREFIX + "NO_GPS_DEVICE";
    public static final String ACTION_CONTROL_DENIED = PREFIX + "CONTROL_DENIED";

    // ---- 定位（extras latitude / longitude） ----
    public static final String LOCATION_ACTION = PREFIX + "LOCATION";

    // ---- 固件升级结果（state 1 失败，2 成功） ----
    public static final String ACTION_UPDATE_STATE = PREFIX + "UPDATE_STATE";
    /**
     * BloothState and stateAction hold the same firmware-update result action as
     * ACTION_UPDATE_STATE.
     */
    public static final String BloothState = ACTION_UPDATE_STATE;
    public static final String stateAction = ACTION_UPDATE_STATE;

    // ---- 蓝牙特征值 1004 数据 ----
    public static final String ACTION_CHARACTERISTIC_1004 = PREFIX + "CHARACTERISTIC_1004";

    private AppConstants() {
    }
}
