/*
 * Holds the server endpoint addresses as string constants, each made by appending a path to one
 * root address. The root is looked up once, when the class is loaded, so changing the property
 * later has no effect. Because that lookup is a method call, none of these strings are
 * compile-time constants; they are computed during class initialisation in declaration order, and
 * every alias must be declared after the constant it copies.
 */
package app.core.net.api;

/**
 * 服务器接口地址。
 * 同一接口的几个名字指向同一个值（后面的名字引用第一个）。
 */
public final class ApiUrls {

    /** 服务器根地址，可用系统属性 xddiandong.baseUrl 替换（无结尾斜杠） */
    public static final String BASE_URL = System.getProperty("xddiandong.baseUrl", "https://api.example/IntelligentVehicleApi");
    /**
     * Lower-case alias that holds exactly the same string as BASE_URL.
     */
    public static final String baseUrl = BASE_URL;

    // ---- 账号 / 登录 ----
    /** 发送短信验证码：phone[,type] */
    public static final String SEND_CODE = BASE_URL + "/api/sendCode";
    /**
     * Both send-code aliases come after SEND_CODE because a static initialiser cannot read a field
     * declared later; moving an alias above its target would not compile.
     */
    public static final String SEND_CODE_URL = SEND_CODE;
    public static final String sendCodeUrl = SEND_CODE;
    /** 校验短信验证码：phone,check */
    public static final String CHECK_CODE = BASE_URL + "/api/checkCode";
    /**
     * The path stays checkCode whatever the field name, so VERIFY_CODE_URL and verifyCodeUrl post
     * to the same endpoint as CHECK_CODE.
     */
    public static final String VERIFY_CODE_URL = CHECK_CODE;
    public static final String verifyCodeUrl = CHECK_CODE;
    /** 验证码登录：phone,check,phoneType */
    public static final String loginUrl = BASE_URL + "/api/codeLogin";
    /** 密码登录：password,PHONE,PHONE_TYPE */
    public static final String LOGIN_URL = BASE_URL + "/api/login";
    /** 登录前校验，返回 apiCheckMessage：phone */
    public static final String apiCheckUrl = BASE_URL + "/api/apiCheck";
    /** 设置 / 找回密码：PHONE,PASSWORD */
    public static final String FORGET_PASSWORD = BASE_URL + "/api/setPassword";
    /**
     * Setting a password and recovering a forgotten one share this single path.
     */
    public static final String SET_PASSWORD = FORGET_PASSWORD;
    /** 刷新 sessionId：memberId */
    public static final String sessionUrl = BASE_URL + "/api/session";
    /** 用户信息：MEMBER_ID,SESSION_ID */
    public static final String MEMBER_INFO_URL = BASE_URL + "/api/memberInfo";
    /** 修改昵称：memberId,type,value */
    public static final String MODIFY_NICK_NAME = BASE_URL + "/api/modifyNickName";
    /** 修改手机号：PHONE,MEMBER_ID,SESSION_ID */
    public static final String MODIFY_PHONE_URL = BASE_URL + "/api/modifyPhone";
    /** 版本检查：softwareVersionId */
    public static final String versionCheckUrl = BASE_URL + "/api/versionCheck";

    // ---- 车辆 ----
    /** 所有车的列表：memberId[,equipmentCode] / MEMBER_ID,SESSION_ID */
    public static final String VEHICLE_LIST = BASE_URL + "/api/vehicleList";
    /**
     * Both vehicle-list aliases copy VEHICLE_LIST, so changing that path changes all three names.
     */
    public static final String VEHICLE_LIST_URL = VEHICLE_LIST;
    public static final String vehicleListUrl = VEHICLE_LIST;
    /** 车辆信息：frameNumber / IMEI,MEMBER_ID,SESSION_ID */
    public static final String VEHICLE_INFO_URL = BASE_URL + "/api/vehicleInfo";
    /** 车型 / 颜色列表 */
    public static final String CAR_MODEL_LIST = BASE_URL + "/api/carModelList";
    /**
     * The model list and the colour list share one comment above but use separate paths.
     */
    public static final String CAR_COLOR_LIST = BASE_URL + "/api/carColorList";
    /** 添加 / 修改车辆信息 */
    public static final String ADD_VEHICLE_INFO = BASE_URL + "/api/addVehicleInfo";
    /**
     * Adding and updating vehicle info use different paths; this constant is not an alias of
     * ADD_VEHICLE_INFO.
     */
    public static final String UPDATE_VEHICLE_INFO = BASE_URL + "/api/updateVehicleInfo";
    /** 修改车名：memberId,deviceName,frameNumber */
    public static final String MODIFY_DEVICE_NAME = BASE_URL + "/api/modifyDeviceName";
    /** 绑定车辆 / 蓝牙 */
    public static final String BIND_VEHICLE = BASE_URL + "/api/bindVehicle";
    /**
     * Bluetooth binding has its own path, separate from BIND_VEHICLE.
     */
    public static final String BIND_BLUETOOTH = BASE_URL + "/api/bindBluetooth";
    /** 车辆设置：添加 / 是否存在 */
    public static final String ADD_VEHICLE_SETTING = BASE_URL + "/api/addVehicleSetting";
    /**
     * Pairs with ADD_VEHICLE_SETTING above: this path checks whether a vehicle setting already
     * exists.
     */
    public static final String checkVehicleSettingUrl = BASE_URL + "/api/checkVehicleSetting";
    /** 绑定 GPS 设备：frameNumber,imei */
    public static final String BIND_URL = BASE_URL + "/api/bindGps";
    /** 绑定设备：MEMBER_ID,SESSION_ID,IMEI,TYPE */
    public static final String bindDeviceUrl = BASE_URL + "/api/bindDevice";
    /** 解绑 GPS：frameNumber,imei */
    public static final String UNBIND_GPS = BASE_URL + "/api/unbindGps";
    /** 解绑用户：frameNumber,memberId[,connectId] */
    public static final String UNBIND_URL = BASE_URL + "/api/unbind";
    /**
     * URL_UNBIND holds the same string as UNBIND_URL.
     */
    public static final String URL_UNBIND = UNBIND_URL;
    /** 解绑遥控钥匙：frameNumber,bluetoothKey */
    public static final String UNBIND_REMOTE_URL = BASE_URL + "/api/unbindRemote";
    /** 修改 / 读取配对码：frameNumber[,ping] */
    public static final String EDIT_PING = BASE_URL + "/api/editPing";
    /**
     * EDIT_PING_URL and URL_EDIT_PING are both aliases of EDIT_PING.
     */
    public static final String EDIT_PING_URL = EDIT_PING;
    public static final String URL_EDIT_PING = EDIT_PING;
    /**
     * Reading the pairing code uses its own getPing path, so GET_PING_URL is not one of the
     * EDIT_PING aliases.
     */
    public static final String GET_PING_URL = BASE_URL + "/api/getPing";

    // ---- 首页控制 / 定位器 ----
    public static final String DEVICE_IMEI = BASE_URL + "/api/deviceImei";
    /**
     * Each home-control constant in this group has its own path and no alias.
     */
    public static final String CONTROL_CHECK = BASE_URL + "/api/controlCheck";
    public static final String VEHICLE_STATUS = BASE_URL + "/api/vehicleStatus";
    /** 下行指令：memberId,imei,start,instruct */
    public static final String SEND_INSTRUCT = BASE_URL + "/api/sendInstruct";
    /**
     * Hardware version and device info are queried at different paths.
     */
    public static final String GET_HARDWARE_VERSION = BASE_URL + "/api/hardwareVersion";
    public static final String GET_DEVICE_INFO = BASE_URL + "/api/deviceInfo";
    public static final String DOWNLOAD_BLUETOOTH_MODULE = BASE_URL + "/api/downloadBluetoothModule";
    public static final String QUERY_PACKAGE = BASE_URL + "/api/queryPackage";

    // ---- 联系人 / 权限 ----
    public static final String CONTACT_LIST = BASE_URL + "/api/contactList";
    /**
     * The names in this group use different prefixes and suffixes, but every constant holds a full
     * address built from BASE_URL.
     */
    public static final String ADD_CONTACT_URL = BASE_URL + "/api/addContact";
    public static final String DELETE_CONTACT = BASE_URL + "/api/deleteContact";
    /**
     * Deleting a user and deleting a contact go to different paths.
     */
    public static final String URL_DELETE_USER = BASE_URL + "/api/deleteUser";
    public static final String URL_PERMISSION = BASE_URL + "/api/permission";

    // ---- 报警 ----
    public static final String GET_ALARM_GRADE = BASE_URL + "/api/getAlarmGrade";
    /** 保存报警等级：MEMBER_ID,IMEI,SESSION_ID,PHONE_GRADE,WARNING_GRADE */
    public static final String SAVE_ALARM_GRADE = BASE_URL + "/api/saveAlarmGrade";
    /**
     * DEVICE_ALARM_URL aliases SAVE_ALARM_GRADE, so it saves both grades in one call, while
     * PHONE_GRADE and WARNING_GRADE_URL each change only one.
     */
    public static final String DEVICE_ALARM_URL = SAVE_ALARM_GRADE;
    /** 全车一键设报警等级（全车报警设置的总开关）：同上参数 */
    public static final String ALARM_MODE_URL = BASE_URL + "/api/alarmMode";
    /** 只改电话报警等级：PHONE_GRADE */
    public static final String PHONE_GRADE = BASE_URL + "/api/phoneGrade";
    /** 只改短信报警等级：WARNING_GRADE */
    public static final String WARNING_GRADE_URL = BASE_URL + "/api/warningGrade";

    // ---- 轨迹 ----
    public static final String GPS_TRAJECTORY_LIST = BASE_URL + "/api/gpsTrajectoryList";
    /**
     * GPS and Bluetooth trajectory lists use separate paths, and GPS history and the single
     * trajectory below are two more distinct paths.
     */
    public static final String BLE_TRAJECTORY_LIST = BASE_URL + "/api/bleTrajectoryList";
    public static final String GPS_HISTORY = BASE_URL + "/api/gpsHistory";
    public static final String TRAJECTORY = BASE_URL + "/api/trajectory";

    // ---- 消息 / 故障 / 反馈 ----
    /** 故障历史列表：memberId */
    public static final String FAULT_HISTORY_LIST = BASE_URL + "/api/faultList";
    /**
     * FAULT_LIST aliases the same faultList path as FAULT_HISTORY_LIST.
     */
    public static final String FAULT_LIST = FAULT_HISTORY_LIST;
    public static final String FAULT_DETAIL_URL = BASE_URL + "/api/faultDetail";
    public static final String READ_STATE = BASE_URL + "/api/readState";
    public static final String CHANGE_READ_STATE = BASE_URL + "/api/changeReadState";
    public static final String FEEDBACK_LIST = BASE_URL + "/api/feedbackList";
    public static final String FEEDBACK_SUBMIT = BASE_URL + "/api/feedback";
    public static final String SUBMIT_REPORT_URL = BASE_URL + "/api/faultReport";
    /** 上传图片（multipart：file + type） */
    public static final String UPLOAD_IMAGE = BASE_URL + "/api/uploadImage";
    /**
     * UPLOAD_IMAGE_URL is the same address as UPLOAD_IMAGE; both expect a multipart body rather
     * than a plain form.
     */
    public static final String UPLOAD_IMAGE_URL = UPLOAD_IMAGE;

    // ---- 常见问题 ----
    public static final String COMMON_PROBLEMS = BASE_URL + "/api/commonProblems";
    /**
     * Reading, adding and cancelling a like each have a separate path.
     */
    public static final String FABULOUS_STATE = BASE_URL + "/api/fabulousState";
    public static final String ADD_FABULOUS = BASE_URL + "/api/addFabulous";
    public static final String CANCEL_FABULOUS = BASE_URL + "/api/cancelFabulous";

    // ---- 服务网点 / 活动 ----
    /** 最近的网点：city,district,latitude,longitude */
    public static final String SERVICE_SITE_URL = BASE_URL + "/api/serviceSite";
    /** 网点列表 */
    public static final String SERVICE_SITE_LIST = BASE_URL + "/api/serviceSiteList";
    /**
     * The lower-case activityUrl and ACTIVITY_BY_MODEL point at different paths, activity and
     * activityList.
     */
    public static final String activityUrl = BASE_URL + "/api/activity";
    public static final String ACTIVITY_BY_MODEL = BASE_URL + "/api/activityList";

    // ---- 充值 / 支付 ----
    public static final String RECHARGE_URL = BASE_URL + "/api/recharge";
    /**
     * Recharging and listing recharge records are separate paths. The two per-provider order
     * constants below also have their own paths, apart from CREATE_ORDER.
     */
    public static final String RECHARGE_RECORD_URL = BASE_URL + "/api/rechargeRecord";
    public static final String CREATE_WECHAT_ORDER = BASE_URL + "/api/wechatOrder";
    public static final String CREATE_ALIPAY_ORDER = BASE_URL + "/api/alipayOrder";
    /** 充值下单（微信、支付宝共用）：MEMBER_ID,TYPE,IMEI,subject,body,total_amount,timestamp[,extra,spbill_create_ip] */
    public static final String CREATE_ORDER = BASE_URL + "/api/createOrder";

    /**
     * The private constructor stops the class from being instantiated; it only holds static
     * constants.
     */
    private ApiUrls() {
    }
}
