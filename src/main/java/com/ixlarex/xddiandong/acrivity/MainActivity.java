/*
 * Hosts the three main tabs as fragments that are added once and then shown or hidden. It also
 * holds the app-wide BleManager and keeps MyApplication's current-vehicle fields in step with the
 * server. On creation it binds the Bluetooth service and, for a logged-in member, loads the
 * vehicle list. Both the service connection and a finished vehicle load call connectBle, which
 * connects only once the service is ready and an address is known. Car-switch and binding
 * broadcasts reload the vehicle, and any login-expiry broadcast clears the login.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ble.ble.BleService;
import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.fragment.CarHomeFragment;
import com.ixlarex.xddiandong.fragment.MySettingFragment;
import com.ixlarex.xddiandong.fragment.ServiceFragment;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;

import app.ble.BleManager;
import app.ble.LockResponseParser;
import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面：车辆 / 服务 / 我的 三个页签，持有蓝牙连接，加载当前车辆。
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and shared with the fragments; it is assigned in onCreate before the fragments are
     * added and is not cleared in onDestroy.
     */
    public static BleManager bleManager;

    private Fragment carHomeFragment, serviceFragment, mySettingFragment;
    private TextView tabCar, tabService, tabMe;
    // 最近一次请求连接的蓝牙地址
    private String bleAddress = "";
    /**
     * True only when bindService succeeded, so onDestroy unbinds only a service that was actually
     * bound.
     */
    private boolean bleBound = false;

    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a binder of BleService's nested binder type is handed to the manager;
            // connectBle then tries to connect with whatever address is known so far.
            if (service instanceof BleService.a_2) {
                bleManager.initBleService(service);
                connectBle();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 碎片会直接用 MainActivity.bleManager，先创建
        bleManager = BleManager.getInstance(getApplicationContext());
        // 设置页清空 prefs 后会重启本页：prefs 里没有了就按未登录；启动页降为游客的只改内存，不恢复
        if (BleHelper.getStringPref(this, "memberId").equals("")) {
            MyApplication.memberId = "";
            MyApplication.sessionId = "";
        }
        // The last stored address is restored so connectBle can reconnect as soon as the service
        // connects, even before the vehicle list arrives.
        MyApplication.deviceAddress = BleHelper.getStringPref(this, "address");

        setContentView(R.layout.activity_main);
        tabCar = (TextView) findViewById(R.id.tab_car);
        tabService = (TextView) findViewById(R.id.tab_service);
        tabMe = (TextView) findViewById(R.id.tab_me);
        tabCar.setOnClickListener(this);
        tabService.setOnClickListener(this);
        tabMe.setOnClickListener(this);

        // 三个碎片各只添加一次，之后只显示 / 隐藏
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change or a process restore, the fragment manager already holds
        // the tagged fragments, so they are looked up instead of added again, which would stack
        // duplicate tabs.
        carHomeFragment = fm.findFragmentByTag("car");
        serviceFragment = fm.findFragmentByTag("service");
        mySettingFragment = fm.findFragmentByTag("me");
        // All three fragments are added in one transaction, so finding the car fragment means the
        // other two exist as well.
        if (carHomeFragment == null) {
            carHomeFragment = new CarHomeFragment();
            serviceFragment = new ServiceFragment();
            mySettingFragment = new MySettingFragment();
            fm.beginTransaction()
                    .add(R.id.main_content, carHomeFragment, "car")
                    .add(R.id.main_content, serviceFragment, "service")
                    .add(R.id.main_content, mySettingFragment, "me")
                    .commit();
        }
        showTab(carHomeFragment);

        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.ACTION_CAR_SWITCHED);
        // 绑定状态改变（如给当前车辆绑定了定位器）
        filter.addAction(AppConstants.ACTION_BINDING_CHANGED);
        // 登录失效的几个名字
        filter.addAction(AppConstants.ACTION_LOGIN_EXPIRED);
        // These aliases all hold the same string, so the filter matches one login-expiry action.
        filter.addAction(AppConstants.ACTION_SESSION_EXPIRED);
        filter.addAction(AppConstants.STATE_ACTION);
        filter.addAction(AppConstants.RELOGIN_ACTION);
        filter.addAction(AppConstants.ACTION_STATE);
        filter.addAction(AppConstants.LOGIN_EXPIRED);
        filter.addAction(AppConstants.invalidResultState);
        // On TIRAMISU and later the receiver is registered as not exported, so other apps cannot
        // deliver broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mainReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainReceiver, filter);
        }

        // BIND_AUTO_CREATE creates the service if needed. The connection callback arrives later,
        // so connectBle can run before or after the vehicle list loads.
        bleBound = bindService(new Intent(this, BleService.class), bleConnection, Context.BIND_AUTO_CREATE);

        // A guest with an empty member id gets no vehicle list and so no current car.
        if (!MyApplication.memberId.equals("")) {
            loadCurrentVehicle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the unconditional registration in onCreate, so the receiver is always
        // unregistered exactly once.
        unregisterReceiver(mainReceiver);
        if (bleBound) {
            unbindService(bleConnection);
            bleBound = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tabCar) {
            showTab(carHomeFragment);
        } else if (v == tabService) {
            showTab(serviceFragment);
        } else if (v == tabMe) {
            showTab(mySettingFragment);
        }
    }

    private void showTab(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .hide(carHomeFragment)
                .hide(serviceFragment)
                .hide(mySettingFragment)
                .show(fragment)
                .commit();
        // The selected tab's label gets one colour and the other two share another, so exactly one
        // label is highlighted.
        tabCar.setTextColor(fragment == carHomeFragment ? 0xFF2196F3 : 0xFF666666);
        tabService.setTextColor(fragment == serviceFragment ? 0xFF2196F3 : 0xFF666666);
        tabMe.setTextColor(fragment == mySettingFragment ? 0xFF2196F3 : 0xFF666666);
    }

    /**
     * 服务已绑定且地址有变化时连接当前车辆（先断开原来的车）
     */
    private void connectBle() {
        // Connects only when all three conditions hold: the service is bound, an address is known,
        // and it differs from the last requested one. For example, a first call with address A
        // connects without disconnecting; a later call with B disconnects A and connects B;
        // repeating B does nothing.
        if (bleManager.bleService != null && !MyApplication.deviceAddress.equals("")
                && !MyApplication.deviceAddress.equals(bleAddress)) {
            if (!bleAddress.equals("")) {
                bleManager.disconnect();
            }
            // The address is recorded before connecting, so a repeated call does not start a
            // second connection even if this one fails.
            bleAddress = MyApplication.deviceAddress;
            bleManager.connect(bleAddress);
        }
    }

    @Override
    public void onDeviceState(int state) {
        // 1 已连接，0 断开（BleManager 的状态广播）
        if (state == 1) {
            // The connection flags are set together, and the connected equipment code is taken
            // from the current device address.
            MyApplication.bleConnected = true;
            MyApplication.broadcastOtaState = true;
            MyApplication.connectedEquipmentCode = MyApplication.deviceAddress;
        } else if (state == 0) {
            MyApplication.bleConnected = false;
            MyApplication.broadcastOtaState = false;
            MyApplication.connectedEquipmentCode = "";
        }
    }

    @Override
    public void onDeviceData(byte[] data) {
        // 握手应答 C3 5A A5 C3 带 lockId，发送带包头的指令要用到
        if (data != null && data.length >= 6) {
            // readLockId runs on every frame of six bytes or more, while the info readers below
            // need the full 16-byte frame.
            LockResponseParser parser = new LockResponseParser(data, this, MyApplication.deviceAddress, this);
            parser.readLockId();
            // 锁的信息帧（C5 / C8）：序号字节最高位是 PIN 状态（低 7 位是电量），首页和设置页读 prefs "PIN"
            if (data.length >= 16 && (parser.readExtendedInfo() || parser.readDeviceInfo())) {
                // readDeviceInfo is tried only when readExtendedInfo returns false. The bit is
                // stored as the text "true" or "false": a sequence of 133 gives 133 >> 7 = 1, so
                // "true"; 100 gives 0, so "false".
                BleHelper.putStringPref(this, "PIN", String.valueOf((parser.getSequence() >> 7 & 1) == 1));
            }
        }
    }

    /**
     * 加载当前车辆：车辆列表中车架号等于 MyApplication.frameNumber 的一辆，否则第一辆。
     * 从蓝牙绑定页回来（quit="1"）时取刚绑定的那辆（蓝牙地址等于 prefs address）。
     */
    private void loadCurrentVehicle() {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.memberId);
        // The signed value is set for this request but stays in HttpClient's shared table, so
        // later requests carry it until it is set again.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.VEHICLE_LIST, params, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                System.out.println("当前车辆:" + body);
                try {
                    JSONObject json = new JSONObject(body);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        JSONArray list = json.getJSONArray("vehicleList");
                        // The intent extra chooses the match key: after Bluetooth binding the car
                        // is matched by equipment code, otherwise by frame number.
                        boolean fromBind = "1".equals(getIntent().getStringExtra("quit"));
                        JSONObject current = null;
                        for (int n = 0; n < list.length(); n++) {
                            JSONObject car = list.getJSONObject(n);
                            if (fromBind ? car.getString("equipmentCode").equals(MyApplication.deviceAddress)
                                    : car.getString("frameNumber").equals(MyApplication.frameNumber)) {
                                current = car;
                                break;
                            }
                        }
                        // For example, with cars F1 and F2 and a stored frame of F3 there is no
                        // match, so F1 becomes current. An empty list leaves current null, which
                        // clears every vehicle field.
                        if (current == null && list.length() > 0) {
                            current = list.getJSONObject(0);
                        }
                        setCurrentCar(current);
                        // Listeners are notified only after MyApplication holds the new car; the
                        // Bluetooth connection then follows the new address.
                        BleHelper.broadcastState(AppConstants.ACTION_CAR_CHANGED, 1, MainActivity.this);
                        connectBle();
                    } else if (result.equals("-1")) {
                        // A "-1" result means the login has expired. The broadcast comes back to
                        // this activity's own receiver, which clears the login; any other result
                        // is ignored.
                        BleHelper.broadcastState(AppConstants.ACTION_LOGIN_EXPIRED, 1, MainActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 填写当前车辆的各个字段；car 为 null 表示没有车辆
     */
    private void setCurrentCar(JSONObject car) throws Exception {
        // With no vehicle, every field stays an empty string, including bindingState.
        String address = "", frame = "", name = "", carRole = "", picture = "", state = "";
        if (car != null) {
            address = car.getString("equipmentCode");
            frame = car.getString("frameNumber");
            name = car.getString("deviceName");
            carRole = car.getString("role");
            picture = car.getString("pictureUrl");
            state = "1";
        }
        // 车辆列表不一定带 imei：同一辆车保留原值，换车则清空（首页随后按车架号查询 imei）
        String gps = car == null ? "" : car.optString("imei", frame.equals(MyApplication.frameNumber) ? MyApplication.imei : "");

        // Several pairs of MyApplication fields receive the same value, so screens that read
        // either name agree.
        MyApplication.deviceAddress = address;
        MyApplication.targetAddress = address;
        MyApplication.frameNumber = frame;
        MyApplication.currentFrameNumber = frame;
        MyApplication.carName = name;
        MyApplication.deviceName = name;
        MyApplication.role = carRole;
        MyApplication.userRole = carRole;
        MyApplication.userType = carRole;
        MyApplication.unbindPermission = carRole;
        MyApplication.carImage = picture;
        MyApplication.carImageUrl = picture;
        MyApplication.bindingState = state;
        MyApplication.imei = gps;
        MyApplication.gpsNumber = gps;
        // A vehicle counts as type "1" only when it has an imei, so an empty imei gives an empty
        // type.
        MyApplication.vehicleType = gps.equals("") ? "" : "1";
        // 车辆设置页的 vehicleInfoId；启动、设防的权限取服务器给本会员的 BOOT、PROTECT
        MyApplication.vehicleInfoId = car == null ? "" : car.getString("connectId");
        // Each permission is false unless its field is exactly "1", including when the field is
        // missing.
        MyApplication.canStart = car != null && "1".equals(car.optString("BOOT"));
        MyApplication.canFortify = car != null && "1".equals(car.optString("PROTECT"));
        // The stored address is what onCreate restores on the next launch to reconnect.
        BleHelper.putStringPref(this, "address", address);
        BleHelper.putStringPref(this, "frameNumber", frame);
    }

    /**
     * 登录失效：清除登录信息，去验证码登录
     */
    private void clearLogin() {
        MyApplication.memberId = "";
        MyApplication.sessionId = "";
        // Only the two login keys are removed. commit writes synchronously before the login screen
        // starts, so a restart sees the logged-out state.
        getSharedPreferences("bodyguards", MODE_PRIVATE).edit()
                .remove("memberId")
                .remove("sessionId")
                .commit();
        Intent intent = new Intent(this, VerificationCodeActivity.class);
        // CLEAR_TASK finishes every activity in the task, this one included, so pressing back
        // cannot return to the main screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first two branches match by action; every other action this filter admits is one
            // of the login-expiry aliases.
            if (AppConstants.ACTION_CAR_SWITCHED.equals(intent.getAction())) {
                // 首页换车后已断开旧车并写好新地址：连接新车，刷新当前车辆
                connectBle();
                loadCurrentVehicle();
            } else if (AppConstants.ACTION_BINDING_CHANGED.equals(intent.getAction())) {
                // 重新加载当前车辆，首页随后查询定位器
                loadCurrentVehicle();
            } else {
                // 其余都是登录失效
                clearLogin();
            }
        }
    };
}
