/*
 * Manages one BLE connection through a service taken from a binder, and initBleService must run
 * first because connect, disconnect and getRssi return early while bleService is null. Callbacks
 * in gattCallback store the address and GATT on connect, then either enable notifications directly
 * or run DiscoveryTask, which steps through notification, device info, firmware read and a
 * one-time encrypted handshake. Data notified on characteristic 1002 is decrypted with AesCodec
 * and rebroadcast, while commands go out through sendMessage to characteristic 1001 and
 * ReactionTask repeats an empty command every 200 ms. Connection state is shared through
 * BleHelper's static fields.
 */
package app.ble;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ble.ble.BleService;
import app.core.net.config.AppConstants;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class BleManager implements app.core.net.ble.BleClient {
    /**
     * Created on the first getInstance call and never replaced, so the context passed that first
     * time is the one used for notifications and broadcasts.
     */
    private static BleManager instance;//单例
    public BleService bleService;//ble实例
    private BluetoothGatt gatt;

    /**
     * Set only when a connection succeeds and not cleared by disconnect or clearGatt, so
     * disconnect and the reconnect in the error callback keep targeting the last device.
     */
    private String address;//连接地址
    private Context context;
    private AesCodec packetCodec = new AesCodec();//加解密
    private boolean reactionEnabled = true;
    private NotificationManager notificationManager = null;
    boolean channelCreated = false;
    private Timer reactionTimer;//反应任务定时器（每次只留一个）

    private BleManager(Context context) {
        this.context = context;
    }

    public static BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param service
     */
    public void initBleService(IBinder service) {
        // The binder must be the service's a_2 type or the cast throws; gattCallback is handed
        // over here and the returned service is kept for every later call.
        BleService.a_2 binder = (BleService.a_2) service;
        this.bleService = binder.a(gattCallback);
        this.bleService.z();
        this.bleService.G(false);
        this.bleService.H(1);
        this.bleService.F(5000);
        Log.e("LeProxy", "initBleService() - mBleService=" + this.bleService);
    }

    /**
     * 连接 目标设备（不自动重连）
     *
     * @param address
     * @return
     */
    public boolean connect(final String address) {
        if (this.bleService != null) {
            boolean connecting = this.bleService.n(address, false);
            Log.e("LeProxy", "connect() - " + address + " " + connecting);
            return connecting;
        }
        return false;
    }

    /**
     * 连接 目标设备（是否自动重连）
     *
     * @param address
     * @return
     */
    public boolean connectAuto(final String address, boolean autoConnect) {
        if (this.bleService != null) {
            Log.e("LeProxy", "connect() - " + address + ", autoConnect=" + autoConnect);
            return this.bleService.n(address, autoConnect);
        }
        return false;
    }

    /**
     * 断开连接目标设备
     * 先断开目标设备,然后释放资源
     */
    public void disconnect() {
        // Does nothing until a connection has stored an address; isConnected is cleared and the
        // GATT dropped immediately rather than waiting for the disconnect callback.
        if (this.address != null && this.bleService != null) {
            Log.e("LeProxy", "disconnect() - " + this.address);
            this.bleService.D(this.address, false);// 断开连接
            this.bleService.q(this.address);// 释放资源
            BleHelper.isConnected = false;
            clearGatt();
        }
    }

    /**
     * 获取信号
     *
     * @return
     */
    public int getRssi() {
        // Returns 0 when no service or no address has been stored yet.
        if (this.bleService == null || this.address == null) {
            Log.e("LeProxy", "mBleService=" + this.bleService + ", mAddress=" + this.address);
            return 0;
        }
        return this.bleService.w(this.address);
    }

    /**
     * 启动前台通知
     */
    public void startForeground() {
        Notification notification;
        if (this.bleService != null) {
            // Android O and later need a channel-backed notification for a foreground service; the
            // id 1 is always used, so repeated calls replace the same notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = buildForegroundNotification();
            } else {
                notification = new Notification();
            }
            this.bleService.startForeground(1, notification);
        }
    }

    /**
     * 添加通知包
     *
     * @return
     */
    private Notification buildForegroundNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The manager and the channel are created lazily and once per instance; the channel id
            // is the package name, and the builder below must use the same id.
            if (this.notificationManager == null) {
                this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String pkgName = this.context.getPackageName();
            if (!this.channelCreated) {
                NotificationChannel channel = new NotificationChannel(pkgName, "BLE_CONNECT", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.setShowBadge(true);
                this.notificationManager.createNotificationChannel(channel);
                this.channelCreated = true;
            }
            builder = new Notification.Builder(this.context, pkgName);
        } else {
            builder = new Notification.Builder(this.context);
        }

        return builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle("蓝牙正在连接").setContentText("正在后台运行").setWhen(System.currentTimeMillis()).build();
    }

    /**
     * 获取固件版本
     *
     * @return
     */
    private boolean readFirmwareVersion() {
        if (this.gatt == null) {
            Log.e("LeProxy", "readFwVersion() - mGatt == null");
            return false;
        }
        // A successful read comes back through callback c, which rebroadcasts it; hasCustomService
        // records whether this service exists and is set before the characteristic check.
        BluetoothGattService gattService = this.gatt.getService(UUID.fromString("933d87bd-63d6-14ab-e911-f312d435317e"));
        if (gattService == null) {
            Log.e("LeProxy", "readFwVersion() - No service: 933d87bd-63d6-14ab-e911-f312d435317e");
            MyApplication.hasCustomService = false;
            return false;
        }
        MyApplication.hasCustomService = true;
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString("953d87bd-63d6-14ab-e911-f312d435317e"));
        if (gattCharacteristic == null) {
            Log.e("LeProxy", "readFwVersion() - No characteristic: 953d87bd-63d6-14ab-e911-f312d435317e");
            return false;
        }
        return this.gatt.readCharacteristic(gattCharacteristic);
    }

    /**
     * 释放资源
     * @param address
     */
    private final void releaseDevice(String address) {
        if (this.bleService != null) {
            this.bleService.C(address);
        }
    }

    /**
     * BLE 回调
     */
    private final com.ble.ble.a_2 gattCallback = new  com.ble.ble.a_2() {

        /**
         * 连接成功
         * @param address
         */
        @Override
        public void f(String address) {
            Log.i("LeProxy", "onConnected() - " + address);
            // BleHelper.lastAddress is what AesCodec.buildKey parses, so the encryption key
            // follows the device that just connected.
            BleManager.this.address = address;
            BleHelper.lastAddress = address;
            // Every read, write and notify method needs this GATT handle and returns false while
            // it is null.
            BleManager.this.gatt = BleManager.this.bleService.u(address);
            BleHelper.isConnected = true;
            BleHelper.broadcastState("com.tuner168.bodyguards.connect.STATE", 1, BleManager.this.context);//广播状态
        }
        /**
         * 连接失败
         * @param address
         * @param error
         */
        @Override
        public void g(String address, int error, int newState) {
            Log.w("LeProxy", "onConnectionError() - status = " + error);//连接失败
            BleHelper.isConnected = false;
            BleManager.this.clearGatt();//清除缓存
            BleHelper.broadcastState("com.tuner168.bodyguards.connect.STATE", 0, BleManager.this.context);//广播状态
            // Because address is never reset, every error after a first connection schedules a
            // fresh one-shot Timer that calls connect one second later, repeating for as long as
            // errors repeat.
            if (BleManager.this.address != null) {//判断是否已经连接
                new Timer().schedule(new TimerTask() {//重新连接
                    @Override
                    public void run() {
                        BleManager.this.connect(BleManager.this.address);//重新连接
                    }
                }, 1000L);
            }
        }
        /**
         * 连接断开
         * @param address
         */
        @Override
        public void j(String address) {
            Log.e("LeProxy", "onDisconnected() - " + address);
            // Dropping the GATT after releasing makes later sendMessage and enableNotify calls
            // stop at their null-GATT check.
            BleManager.this.releaseDevice(address);
            BleManager.this.clearGatt();//清除缓存的GATT
            BleHelper.isConnected = false;
            BleHelper.broadcastState("com.tuner168.bodyguards.connect.STATE", 0, BleManager.this.context);//广播状态
        }

        /**
         * 服务发现
         * @param address
         */
        @Override
        public void o(String address) {
            Log.i("LeProxy", "onServicesDiscovered() - " + address + " " + !BleHelper.serviceReady);
            // When BleHelper.serviceReady is false, notification is enabled at once; otherwise
            // DiscoveryTask runs every 500 ms and does one step per tick.
            if (!BleHelper.serviceReady) {
                BleManager.this.enableNotifications(BleManager.this.gatt);//使能通知
            } else {
                new Timer().schedule(new DiscoveryTask(), 500L, 500L);
            }
        }
        /**
         * 收到数据
         * @param address
         * @param characteristic
         */
        @Override
        public void a(String address, BluetoothGattCharacteristic characteristic) {
            String uuid = characteristic.getUuid().toString();
            System.out.println("uuidStr  " +uuid);
            String value = com.ble.api.a_2.a(characteristic.getValue());
            // Routing is by the full UUID string: 1002 is decrypted and broadcast as bytes, 1004
            // is logged decrypted but broadcast as the raw characteristic, and anything else is
            // broadcast with its address.
            if (uuid.equals("00001002-0000-1000-8000-00805f9b34fb")) {
                byte[] bytes = characteristic.getValue();
                // Null or empty values are dropped, but a failed decrypt yields null, and that
                // null is still logged and broadcast.
                if (bytes != null && bytes.length > 0) {
                    byte[] decrypted = AesCodec.decrypt(bytes);
                    BleHelper.logBytes("LeProxy", uuid.substring(4, 8) + "<--1002", decrypted);
                    BleHelper.broadcastData("com.tuner168.bodyguards.connect.DATA", decrypted, BleManager.this.context);
                }
            } else if (uuid.equals("00001004-0000-1000-8000-00805f9b34fb")) {
                BleHelper.logBytes("LeProxy", "<--1004---", AesCodec.decrypt(characteristic.getValue()));
                BleHelper.broadcastCharacteristic(AppConstants.ACTION_CHARACTERISTIC_1004, characteristic, BleManager.this.context);
            } else {
                Log.d("LeProxy", uuid + " <-- " + value);
                BleHelper.broadcastCharacteristicWithAddress(address, "com.tuner168.bodyguards.ACTION_CHARACTERISTIC_CHANGED", characteristic, BleManager.this.context);
            }
        }
        /**
         * 读取数据回调
         * @param address
         * @param characteristic
         * @param status
         */
        @Override
        public void c(String address, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            // Only successful reads with a non-empty value are broadcast, so the results of
            // readDeviceInfo and readFirmwareVersion both arrive under the READ action.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("LeProxy", "uuid1: " + uuid);
                byte[] value = characteristic.getValue();
                if (value != null && value.length > 0) {
                    BleHelper.logBytes("LeProxy", "Read<--", value);
                    BleHelper.broadcastCharacteristicWithAddress(address, "com.tuner168.bodyguards.ACTION_CHARACTERISTIC_READ", characteristic, BleManager.this.context);
                }
            } else {
                Log.e("LeProxy", "onCharacteristicRead() - " + uuid + " status = " + status);
            }
        }

        @Override
        public void d(String address, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            // For "00001001-0000-..." characters 4 to 8 give "1001", which is used only in the log
            // text.
            String uuidShort = uuid.substring(4, 8);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] decrypted;
                byte[] value = characteristic.getValue();
                String message;
                // Writes to 1001 carry ciphertext from sendMessage, so it is decrypted here to log
                // the plain command; if decryption fails, nothing is logged.
                if (uuid.equals("00001001-0000-1000-8000-00805f9b34fb")) {
                    decrypted = packetCodec.decrypt(value);
                    if (decrypted == null) {
                        return;
                    }
                    message = "onCharacteristicWrite() - uuid:0x" + uuidShort + " [" + com.ble.api.a_2.a(decrypted) + "] " + com.ble.api.a_2.a(value);
                } else {
                    message = "onCharacteristicWrite() - uuid:0x" + uuidShort + " [" + com.ble.api.a_2.a(value) + "]";
                }
                Log.i("LeProxy", message);
                return;
            }
            Log.e("LeProxy", "onCharacteristicWrite() - uuid:0x" + uuid + " status = " + status);
        }

        @Override
        public void m(String address, int rssi, int status) {
            super.m(address, rssi, status);
        }

        @Override
        public void e(String address) {
            // Only the cached GATT is dropped here; the address and BleHelper flags are left
            // unchanged.
            clearGatt();
        }
    };

    /**
     * 启用服务中的通知特征。
     * @param gatt
     * @return
     */
    public boolean enableNotifications(BluetoothGatt gatt) {
        String error;
        if (gatt == null) {
            error = "notify gatt == null";
        } else {
            BluetoothGattService service = gatt.getService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"));
            if (service != null) {
                // Notification is switched on for characteristic 1002 only, and this call's result
                // is what the method returns.
                boolean result = gatt.setCharacteristicNotification(service.getCharacteristic(UUID.fromString("00001002-0000-1000-8000-00805f9b34fb")), true);
                // Any earlier timer is cancelled before the new one starts immediately with a 200
                // ms period, so repeated service discovery never leaves two ReactionTasks running.
                if (this.reactionTimer != null) {
                    this.reactionTimer.cancel();
                }
                this.reactionTimer = new Timer();
                this.reactionTimer.schedule(new ReactionTask(), 0L, 200L);
                return result;
            }
            error = "notify service == null";
        }
        Log.e("LeProxy", error);
        return false;
    }

    /**
     * 读取设备信息。
     * @return
     */
    boolean readDeviceInfo() {
        String error = "readFwVersion() - ";
        if (this.gatt == null) {
            error = error + "mGatt == null";
        } else {
            BluetoothGattService service = this.gatt.getService(UUID.fromString("00001100-0000-1000-8000-00805f9b34fb"));
            if (service == null) {
                error = error + "No service: 00001100-0000-1000-8000-00805f9b34fb";
            } else {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
                if (characteristic != null) {
                    // The value comes back through callback c, in the same way as the firmware
                    // read.
                    return this.gatt.readCharacteristic(characteristic);
                }
                error = error + "No characteristic: 00001101-0000-1000-8000-00805f9b34fb";
            }
        }
        Log.e("LeProxy", error);
        return false;
    }



    /**
     * 发现服务
     * 当连接成功之后,你要去发现并打开连接通道
     */
    private class DiscoveryTask extends TimerTask {

        /**
         * Advances after every tick: 0 enables notify, 1 reads device info and broadcasts state
         * 12, 2 reads firmware and starts the handshake, 3 cancels; with a 500 ms period it stops
         * 2 s after being scheduled.
         */
        int step = 0;

        private DiscoveryTask() {
        }


        public void run() {
            switch (this.step) {
                case 0:
                    BleManager.this.enableNotify("00001002-0000-1000-8000-00805f9b34fb", true);//开通通知
                    break;
                case 1:
                    BleManager.this.readDeviceInfo();//读取设备信息
                    Log.i("LeProxy", "onServicesDiscovered() - send broadcast");
                    BleHelper.broadcastState("com.tuner168.bodyguards.connect.STATE", 12, BleManager.this.context);//发送广播到上层界面
                    break;
                case 2:
                    BleManager.this.readFirmwareVersion();//请求获取固件版本（上一步的读取完成之后）
                    // SendTask is scheduled once, without a period, so the handshake is written a
                    // single time, 200 ms after the firmware read was requested.
                    new Timer().schedule(new SendTask(), 200L);//延时发送消息
                    break;
                default:
                    cancel();//任务执行结束
                    break;
            }
            this.step++;
        }
    }

    /**
     * 消息发送任务
     */
    private class SendTask extends TimerTask {
        private SendTask() {
        }

        @Override
        public void run() {
            if (BleManager.this.bleService == null) {
                Log.e("LeProxy", "onServicesDiscovered() - cancel send timer");
                cancel();// 终止定时器安排的任务
            } else {
                // With addHead false, magicHeader is encrypted as it is and must already be a
                // whole number of 16-byte blocks.
                BleManager.this.sendMessage(LockCommands.magicHeader, false);//加密发送（不加包头）
            }
        }
    }

    /**
     * 反应任务
     */
    private class ReactionTask extends TimerTask {
        private ReactionTask() {
        }

        @Override
        public void run() {
            // The task cancels itself only when the service is gone; while disconnected or not
            // writing, ticks do nothing but keep firing.
            if (BleManager.this.bleService == null) {
                Log.e("LeProxy", "onServicesDiscovered() - cancel send timer");
                cancel();
            } else if (BleHelper.isConnected && BleHelper.writing) {
                String reaction = BleHelper.getStringPref(MyApplication.getAppContext(), "reaction");
                // The preference counts as on when it is the empty string or "true";
                // LockCommands.empty is then packed by buildPacket into one block before
                // encryption.
                if (("".equals(reaction) || "true".equals(reaction)) && BleManager.this.reactionEnabled) {
                    BleManager.this.sendMessage(LockCommands.empty, true);
                }
            }
        }
    }


    /**
     * 发送消息
     * @param message
     * @param addHead 是否添加前缀
     * @return
     */
    public boolean sendMessage(byte[] message, boolean addHead) {
        try {
            // Needs a cached GATT and a non-empty message. Missing pieces return false, and any
            // exception, such as an oversized payload thrown by AesCodec.buildPacket, is caught
            // and also returns false.
            if (this.gatt != null && message != null && message.length != 0) {
                // 获取GATT服务的UUID
                UUID serviceUuid = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
                BluetoothGattService service = this.gatt.getService(serviceUuid);
                if (service == null) {
                    Log.e("LeProxy", "sendMessage() - No service: " + serviceUuid);
                    return false;
                }
                UUID characteristicUuid = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
                if (characteristic == null) {
                    Log.e("LeProxy", "sendMessage() - No characteristic: " + characteristicUuid);
                    return false;
                }
                // The write uses no response, so the boolean only says whether the write was
                // started; callback d logs the outcome later.
                characteristic.setValue(AesCodec.encrypt(message, addHead));
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                return this.gatt.writeCharacteristic(characteristic);
            }
            Log.e("LeProxy", "sendMessage() - mGatt == null || message == null || message.length == 0");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Forwards unchanged to sendMessage, as writeCommand does.
     */
    public boolean sendCommand(byte[] message, boolean addHead) {
        return sendMessage(message, addHead);
    }

    public boolean writeCommand(byte[] message, boolean addHead) {
        return sendMessage(message, addHead);
    }

    public void release() {
        disconnect();
    }

    /**
     * 使能通知
     * @return
     */
    public boolean enableNotify(String uuid, boolean enabled) {
        BluetoothGattCharacteristic characteristic;
        if (this.gatt == null) {
            Log.e("LeProxy", "notify() -  mGatt == null");
            return false;
        }

        BluetoothGattService service = this.gatt.getService(UUID.fromString("00001000-0000-1000-8000-00805f9b34fb"));
        if (service == null) {
            Log.e("LeProxy", "notify() - No service: 00001000-0000-1000-8000-00805f9b34fb");
            return false;
        }
        // uuid must be a full UUID string or fromString throws, and it is looked up only inside
        // service 1000.
        characteristic = service.getCharacteristic(UUID.fromString(uuid));
        if (characteristic == null) {
            Log.e("LeProxy", "notify() - No characteristic: " + uuid);
            return false;
        }
        return this.bleService.E(this.gatt, characteristic, enabled);
    }

    /**
     * 清除缓存
     */
    private void clearGatt() {
        // After this, sendMessage, enableNotify, readDeviceInfo and readFirmwareVersion return
        // false until the connect callback stores a new GATT.
        if (this.gatt != null) {
            this.gatt = null;
        }
    }




}
