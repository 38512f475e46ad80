/*
 * Lets the user view and change one vehicle user's permissions, remove that vehicle user, or
 * unbind. Each of the six toggles posts its new on/off state to the permission endpoint. The
 * title-right action confirms and then deletes the vehicle user. If the target vehicle is then a
 * connected Bluetooth device, a fresh PIN is written to the lock, and a preference is polled until
 * the write is acknowledged. The code then waits for BleHelper to report a connection, submits the
 * PIN to the server and pairs. Timer threads hand each stage to messageHandler, so the UI steps
 * run on the main thread.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.BluetoothPairingHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.ble.LockCommands;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车人权限设置页面
 */
public class JurisdictionActivity extends BaseActivity {

    // 标题
    @Bind(R.id.title)
    TextView mTitle;
    // 删除用车人按钮
    @Bind(R.id.title_right)
    TextView title_right;
    // 用车人手机号与姓名
    @Bind(R.id.phone)
    TextView mPhone;
    @Bind(R.id.name)
    TextView mName;
    @Bind(R.id.name_head)
    TextView name_head;
    // 权限开关
    @Bind(R.id.BOOT)
    ToggleButton BOOT;
    @Bind(R.id.SEAT)
    ToggleButton SEAT;
    @Bind(R.id.POWR)
    ToggleButton POWER;
    @Bind(R.id.LOCATION)
    ToggleButton LOCATION;
    @Bind(R.id.TRAIL)
    ToggleButton TRAIL;
    @Bind(R.id.PROTECT)
    ToggleButton PROTECT;
    @Bind(R.id.setting_master)
    ToggleButton setting_master;
    /**
     * Comes from the Intent extra "role" and is read with role.equals, so the extra has to be
     * present; any value other than "1" also blanks title_right.
     */
    String role;
    String phoneNumber;
    // 提交给服务器的开关类型
    String controlType;
    // 提交给服务器的开关状态
    String controlState;
    // 用车人连接ID，由启动本页面的Intent传入
    String connectId;
    // 新生成的PIN码
    String pinCode;
    /**
     * Counts PinPollTask attempts: resetPin sets it to 1 before polling, and the task gives up
     * when it reaches 10.
     */
    int pinWaitCount = 1;

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * the main thread's looper. Timer tasks send it what 1 (PIN write acknowledged) or what 2
     * (Bluetooth reported connected) instead of touching the UI themselves.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    return;
                case 1:
                    // Waits one second, then checks every 200 ms until BleHelper reports a
                    // connection, at which point FlagWatchTask sends message 2.
                    new Timer().schedule(new FlagWatchTask(), 1000L, 200L);
                    return;
                case 2:
                    // Last stage of the PIN flow: the new PIN goes to the server, the loading
                    // dialog closes and the PIN is copied to the clipboard.
                    submitPin(pinCode);
                    AdManager.dismissLoading();
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", pinCode);
                    cmb.setPrimaryClip(clip);
                    if (BleHelper.isConnected) {
                        // Both preference keys receive the PIN; writing "PIN" also replaces the
                        // "true" value that PinPollTask watches for.
                        BleHelper.putStringPref(JurisdictionActivity.this, "pin_code", pinCode);
                        BleHelper.putStringPref(JurisdictionActivity.this, "PIN", pinCode);
                        //设置PIN码后进行自动配对
                        BluetoothDevice device = MyApplication.getBluetoothAdapter().getRemoteDevice(MyApplication.targetAddress);
                        try {
                            // On Android 12 and later, pairing needs BLUETOOTH_CONNECT. Without
                            // that grant, break leaves the switch and pairing is skipped, after
                            // the prefs have already been written.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(JurisdictionActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                                    != PackageManager.PERMISSION_GRANTED) {
                                break;
                            }
                            // Only an unbonded device is paired; an already bonded one is left as
                            // it is.
                            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                                BluetoothPairingHelper.pairDevice(device.getClass(), device);
                            } else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

                            }
                        } catch (Exception e) {
                            // Pairing errors are only logged, since the PIN has already been
                            // submitted by this point.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };



    // 检测目标设备是否在已配对设备中且已连接
    private boolean isTargetDeviceConnected() {
        // With no Bluetooth adapter on the device the answer is false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(JurisdictionActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // Returns true only for a bonded device that is both connected and has
        // MyApplication.targetAddress; a device that is connected but has another address is
        // skipped.
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {

            boolean isConnected = false;
            // Connection state comes from the isConnected method, found by reflection. If the
            // lookup or the call throws, that device counts as not connected.
            try {
                // 反射检测设备连接状态
                Method isConnectedMethod = device.getClass().getMethod("isConnected");
                isConnected = (boolean) isConnectedMethod.invoke(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isConnected) {
                Log.d("markTest", "device2=" + device.getAddress());
                if (MyApplication.targetAddress.equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }

    // 权限开关：向服务器提交开关类型与状态
    private void sendSwitchState() {
        // buildSwitchParams runs here, so the controlType and controlState set by the calling
        // toggle handler are captured as the request starts. This method does not call setHeader;
        // the session travels in the body as SESSION_ID.
        HttpClient.post(ApiUrls.URL_PERMISSION, buildSwitchParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(String s) {
                System.out.println(""+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Whatever the result, only the server's message is shown, and the toggle
                    // keeps the state the user gave it.
                    if (jsonObject.getString("result").equals("1")){
                        ToastUtils.showToast(JurisdictionActivity.this,jsonObject.getString("message"));
                    }else{
                        ToastUtils.showToast(JurisdictionActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * TYPE is the toggle name and STATE is "1" or "0", both read from the shared fields at call
     * time.
     */
    public Map<String,String> buildSwitchParams(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("MEMBER_ID",MyApplication.memberId);
        params.put("SESSION_ID",MyApplication.sessionId);
        params.put("IMEI",MyApplication.imei);
        params.put("CONNECT_ID",connectId);
        params.put("TYPE",controlType);
        params.put("STATE",controlState);
        return params;
    }

    // 向服务器提交新的PIN码，成功后关闭页面
    private void submitPin(String pinCode) {
        // submitPin, submitUnbind and removeDriver each set an authorization header built by
        // SessionSigner right before they post.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.URL_EDIT_PING, buildPingParams(pinCode), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println("url_editPing:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a result of "1" closes the page; any other result leaves it open with
                    // no message.
                    if (jsonObject.getString("result").equals("1")){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The PIN travels under the key "ping" next to the vehicle's frameNumber.
     */
    public Map<String,String> buildPingParams(String ping){
        Map<String,String> params = new HashMap<String,String>();
        params.put("frameNumber",MyApplication.frameNumber);
        params.put("ping",ping);
        return params;
    }

    // setting_master 开关确认后提交，成功后关闭页面
    private void submitUnbind() {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.URL_UNBIND, buildUnbindParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(""+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On "1" the page closes after the toast. Otherwise only the message shows,
                    // and setting_master stays checked.
                    if (jsonObject.getString("result").equals("1")){
                        ToastUtils.showToast(JurisdictionActivity.this,jsonObject.getString("message"));
                        finish();
                    }else{
                        ToastUtils.showToast(JurisdictionActivity.this,jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same three keys as buildDeleteParams; only the endpoint they are posted to differs.
     */
    public Map<String,String> buildUnbindParams(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("memberId",MyApplication.memberId);
        params.put("frameNumber",MyApplication.frameNumber);
        params.put("connectId",connectId);
        return params;
    }

    // 删除用车人；成功后若目标设备已连接则重新设置PIN码，否则关闭页面
    private void removeDriver() {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.URL_DELETE_USER, buildDeleteParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(""+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // On success the next step depends on Bluetooth. A connected target vehicle
                    // gets a new PIN through resetPin, and the page stays open until submitPin
                    // closes it; otherwise the page closes at once. The toast after this block
                    // runs for every parsed result, so a success shows the message twice.
                    if (jsonObject.getString("result").equals("1")){
                        ToastUtils.showToast(JurisdictionActivity.this, jsonObject.getString("message"));
                        if (isTargetDeviceConnected()) {
                            resetPin();
                        } else {
                            finish();
                        }
                    }
                    ToastUtils.showToast(JurisdictionActivity.this,jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     重新生成6位PIN码并写入车辆，之后轮询写入结果
     **/
    private void resetPin() {
        // The loading dialog opens first and is closed either by message 2 or by PinPollTask
        // giving up. The auto-lock command is written before the PIN is generated.
        AdManager.showLoading("正在重新设置PIN码", JurisdictionActivity.this);
        MainActivity.bleManager.writeCommand(LockCommands.autoLockOnCommand,true);
        // nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999, always six
        // digits; for example 23456 becomes 123456.
        pinCode = String.valueOf(new SecureRandom().nextInt(900000) + 100000);//产生6位数随机数
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The PIN command follows 200 ms after the auto-lock command, on this worker
                    // thread rather than the main thread.
                    Thread.sleep(200);
                    MainActivity.bleManager.writeCommand(LockCommands.buildPinCommand(pinCode), true);
                    // Setting zero and then incrementing leaves the count at 1 for this poll run.
                    pinWaitCount = 0;
                    pinWaitCount++;
                    // Polling starts at once and repeats every 200 ms on the Timer's own thread.
                    new Timer().schedule(new PinPollTask(), 0L, 200L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * memberId, frameNumber and connectId identify which vehicle user to delete.
     */
    public Map<String,String> buildDeleteParams(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("memberId",MyApplication.memberId);
        params.put("frameNumber",MyApplication.frameNumber);
        params.put("connectId",connectId);
        return params;
    }

    // 标题栏返回按键
    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    /**
     * 根据 role 设置界面文字，按传入的权限设六个开关，并监听 setting_master 开关
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jurisdiction);
        ButterKnife.bind(this);
        mTitle.setText("");
        // connectId is sent by the delete, unbind and permission requests, so the caller must
        // supply CONNECT_ID.
        connectId = getIntent().getStringExtra("CONNECT_ID");
        role = getIntent().getStringExtra("role");
        if (role.equals("1")) {
            name_head.setText("");
        } else {
            name_head.setText("");
            title_right.setText("");
        }
        phoneNumber = getIntent().getStringExtra("phone");
        mPhone.setText(phoneNumber);
        // Each toggle is checked only when its extra is exactly "1"; a missing extra leaves it
        // unchecked. setChecked does not trigger the click handlers, so nothing is posted on load.
        BOOT.setChecked("1".equals(getIntent().getStringExtra("BOOT")));
        SEAT.setChecked("1".equals(getIntent().getStringExtra("SEAT")));
        POWER.setChecked("1".equals(getIntent().getStringExtra("POWER")));
        LOCATION.setChecked("1".equals(getIntent().getStringExtra("LOCATION")));
        TRAIL.setChecked("1".equals(getIntent().getStringExtra("TRAIL")));
        PROTECT.setChecked("1".equals(getIntent().getStringExtra("PROTECT")));
        // Only checking setting_master asks for confirmation; unchecking it does nothing.
        // Cancelling the dialog leaves it checked.
        setting_master.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(JurisdictionActivity.this);
                    dialog.setTitle("");
                    dialog.setMessage("确实是否执行此操作");
                    dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitUnbind();
                        }
                    });
                    // 按钮文字为空时不显示按钮：给确定按钮一个图标
                    dialog.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
                    // The negative button does nothing beyond the dialog's own dismissal.
                    dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();

                }

            }
        });
    }

    // 权限开关：提交 BOOT 开关状态
    @OnClick(R.id.BOOT)
    void BOOT() {
        // The click arrives after the ToggleButton has already flipped, so isChecked is the new
        // state. The other five handlers follow the same pattern.
        if (BOOT.isChecked()) {
            controlState = "1";
        } else {
            controlState = "0";
        }
        // For example, turning BOOT on posts TYPE "BOOT" with STATE "1".
        controlType = "BOOT";
        sendSwitchState();
    }

    // 权限开关：提交 SEAT 开关状态
    @OnClick(R.id.SEAT)
    void SEAT() {
        if (SEAT.isChecked()) {
            controlState = "1";
        } else {
            controlState = "0";
        }
        controlType = "SEAT";
        sendSwitchState();
    }

    // 权限开关：提交 POWER 开关状态
    @OnClick(R.id.POWR)
    void POWER() {
        if (POWER.isChecked()) {
            controlState = "1";
        } else {
            controlState = "0";
        }
        // Sent as POWER even though the layout id is POWR.
        controlType = "POWER";
        sendSwitchState();
    }

     // 权限开关：提交 LOCATION 开关状态
    @OnClick(R.id.LOCATION)
    void LOCATION() {
        if (LOCATION.isChecked()) {
            controlState = "1";
        } else {
            controlState = "0";
        }
        controlType = "LOCATION";
        sendSwitchState();
    }

    // 权限开关：提交 TRAIL 开关状态
    @OnClick(R.id.TRAIL)
    void TRAIL() {
        if (TRAIL.isChecked()) {
            controlState = "1";
        } else {
            controlState = "0";
        }
        controlType = "TRAIL";
        sendSwitchState();
    }

     // 权限开关：提交 PROTECT 开关状态
    @OnClick(R.id.PROTECT)
    void PROTECT() {
        if (PROTECT.isChecked()) {
            controlState = "1";
        } else {
            controlState = "0";
        }
        controlType = "PROTECT";
        sendSwitchState();
    }

    // 删除用车人按钮
    @OnClick(R.id.title_right)
    void title_right() {
        // Deletion starts only from the positive button; the negative one just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("");
        dialog.setMessage("是否要删除用车人");
        dialog.setPositiveButton("", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeDriver();
            }
        });
        // 按钮文字为空时不显示按钮：给确定按钮一个图标
        dialog.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
        dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * Second stage of the PIN flow: it polls BleHelper.isConnected and, on the first true, cancels
     * itself and sends message 2. It has no attempt limit and keeps polling until the flag turns
     * true.
     */
    private class FlagWatchTask extends TimerTask {
        FlagWatchTask() {
        }

        public void run() {
            if (BleHelper.isConnected) {
                cancel();
                messageHandler.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * First stage of the PIN flow: it reads the "PIN" preference every 200 ms, and "true" means
     * the PIN write took, so it stops and sends message 1. The count starts at 1 and each miss
     * raises it. The ninth miss brings it to 10, which stops polling and closes the loading dialog
     * without submitting anything.
     */
    private class PinPollTask extends TimerTask {
        private PinPollTask() {
        }

        @Override
        public void run() {
            if (BleHelper.getStringPref(BaseActivity.appContext, "PIN").equals("true")) {
                cancel();
                messageHandler.obtainMessage(1).sendToTarget();
            } else if (++pinWaitCount == 10) {
                pinWaitCount = 0;
                cancel();
                AdManager.dismissLoading();
            }
        }
    }
}
