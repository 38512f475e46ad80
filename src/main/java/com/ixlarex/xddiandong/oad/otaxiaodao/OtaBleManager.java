/*
 * Keeps one shared object that OTA screens use to reach the current vehicle over BleManager's
 * existing link. The constructor registers a receiver on the application context. That receiver
 * re-sends BleManager's state, notify and read broadcasts under OTA action names. getInstance
 * creates the object once and asks BleManager to connect when there is no link and no earlier
 * successful request. Writes, MTU requests and reads go straight to the BluetoothGatt reached
 * through bleManager.bleService. They return false when that gatt or the 00001000 service is
 * missing.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;

import java.util.UUID;

import app.ble.BleManager;

/**
 * OTA 升级用的蓝牙通道：套在 app.ble.BleManager（当前车辆的蓝牙连接）外面。
 * 升级帧不经 BleManager 的加密，原样写入；设备的应答仍是 00001002 上的加密通知（16 字节）。
 * 把 BleManager 的广播（connect.STATE / connect.DATA / 特征读取）换成 OTA 界面读取的动作名和 extra 再发一次：
 * 连接状态 extra "SPORT_STATE"（2 = 已连接，其余同 BleManager 的 state），通知数据 extra "data"，读取数据 extra "data_read"。
 * ArwOtaActivity 用本类的名字，xiaodaolswActivity 用 BleGattManager 的名字，两者是同一个实例。
 */
public class OtaBleManager {
    private static OtaBleManager instance;
    public static boolean otaFinished = false;
    public static boolean notifying = false;

    public final String ACTION_CONNECT_STATE = "com.ixlarex.xddiandong.ota.CONNECT_STATE";
    public final String ACTION_DATA = "com.ixlarex.xddiandong.ota.DATA";
    /**
     * These aliases hold the same strings as ACTION_CONNECT_STATE and ACTION_DATA, so a filter on
     * either name gets the same broadcasts.
     */
    public final String actionSportState = ACTION_CONNECT_STATE;
    public final String actionDataNotify = ACTION_DATA;
    public final String actionDataRead = "com.ixlarex.xddiandong.ota.DATA_READ";

    private Context context;
    private BleManager bleManager;
    /**
     * Holds the result of the last connect call. True blocks further connects in getInstance until
     * disconnect clears it; false lets the next getInstance call retry.
     */
    private boolean connectRequested;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent out = new Intent();
            // The filter registers exactly three actions, so the default branch handles the
            // characteristic-read action.
            switch (intent.getAction()) {
                case "com.tuner168.bodyguards.connect.STATE":
                    out.setAction(ACTION_CONNECT_STATE);
                    int state = intent.getIntExtra("state", 0);
                    // Example: state 1 is sent as 2, 0 stays 0, and any other value passes through
                    // unchanged.
                    out.putExtra("SPORT_STATE", state == 1 ? 2 : state);
                    break;
                case "com.tuner168.bodyguards.connect.DATA":
                    out.setAction(ACTION_DATA);
                    out.putExtra("data", intent.getByteArrayExtra("data"));
                    break;
                default:
                    out.setAction(actionDataRead);
                    out.putExtra("data_read", intent.getByteArrayExtra("com.tuner168.bodyguards.connect.EXTRA_DATA"));
                    break;
            }
            context.sendBroadcast(out);
        }
    };

    OtaBleManager(Context context) {
        // The application context keeps this long-lived singleton and its receiver from holding an
        // Activity.
        this.context = context.getApplicationContext();
        bleManager = BleManager.getInstance(this.context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tuner168.bodyguards.connect.STATE");
        filter.addAction("com.tuner168.bodyguards.connect.DATA");
        filter.addAction("com.tuner168.bodyguards.ACTION_CHARACTERISTIC_READ");
        this.context.registerReceiver(receiver, filter);
    }

    /** 未连接时连接当前车辆 */
    public static OtaBleManager getInstance(Context context) {
        if (instance == null) {
            // The instance is created as BleGattManager so the cast in BleGattManager.getInstance
            // succeeds for callers of either class.
            instance = new BleGattManager(context);
        }
        if (!BleHelper.isConnected && !instance.connectRequested && !TextUtils.isEmpty(MyApplication.deviceAddress)) {
            instance.connectRequested = instance.bleManager.connect(MyApplication.deviceAddress);
        }
        return instance;
    }

    /** 升级帧原样写到 00001001（不加密：AES 只收 16 字节的整数倍，升级帧长短不一） */
    public boolean writeData(byte[] data, boolean addHead) {
        BluetoothGatt gatt = getGatt();
        BluetoothGattService service = gatt == null ? null : gatt.getService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"));
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001001-0000-1000-8000-00805f9b34fb"));
        characteristic.setValue(data);
        // A no-response write does not wait for the device to acknowledge it; true only means
        // Android accepted the write.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return gatt.writeCharacteristic(characteristic);
    }

    public boolean writeCommand(byte[] data, boolean addHead) {
        return writeData(data, addHead);
    }

    public boolean requestMtu(int mtu) {
        BluetoothGatt gatt = getGatt();
        // The negotiated MTU is reported through the GATT callback, not here; true only means the
        // request was started.
        return gatt != null && gatt.requestMtu(mtu);
    }

    public boolean setMtu(int mtu) {
        return requestMtu(mtu);
    }

    /** 读取设备的数据特征 1002，结果以 actionDataRead 广播 */
    public boolean requestRead() {
        BluetoothGatt gatt = getGatt();
        if (gatt == null) {
            return false;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"));
        // The value comes back through BleManager's characteristic-read broadcast, which the
        // receiver above re-sends as actionDataRead.
        return service != null && gatt.readCharacteristic(service.getCharacteristic(UUID.fromString("00001002-0000-1000-8000-00805f9b34fb")));
    }

    public void disconnect() {
        // Clearing the flag lets the next getInstance call connect again.
        connectRequested = false;
        bleManager.disconnect();
    }

    private BluetoothGatt getGatt() {
        // Until BleManager has its service there is no gatt, so writeData, writeCommand,
        // requestMtu, setMtu and requestRead all return false.
        if (bleManager.bleService == null) {
            return null;
        }
        return bleManager.bleService.u(MyApplication.deviceAddress);
    }
}
