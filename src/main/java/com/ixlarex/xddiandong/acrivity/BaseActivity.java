/*
 * Base for the app's screens. A subclass that calls super.onCreate gets a broadcast receiver for
 * device data and state, a status bar coloured by setupStatusBar, a titleBarHeight in pixels, and
 * forwarding of volume keys to the Bluetooth lock. DataReceiver turns the two device broadcasts
 * into calls to onDeviceData and onDeviceState. Those hooks are empty here, so only a subclass
 * that overrides them reacts. The receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.ixlarex.xddiandong.acrivity;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.DensityUtil;
import com.ixlarex.xddiandong.utils.StatusBarUtil;

import app.ble.LockCommands;

public class BaseActivity extends FragmentActivity {
    public int titleBarHeight;

    /**
     * onCreate sets this to the most recently created BaseActivity. requestAllFilesAccess and
     * onKeyDown read it, so it is null until a first screen has been created.
     */
    public static Context appContext;
    public static void requestAllFilesAccess(FragmentActivity activity) {
        // Does nothing below Android 11 (API 30). From that version it opens the settings page for
        // this package and falls back to the general all-files access list if no activity handles
        // that page.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + appContext.getPackageName());
            intent.setData(uri);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                activity.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
        }
    }

    public boolean isPhoneBusy() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Busy means a call is in progress (off-hook) or the phone is ringing; an idle line
        // returns false.
        return TelephonyManager.CALL_STATE_OFFHOOK == tm.getCallState() || TelephonyManager.CALL_STATE_RINGING == tm.getCallState();
    }

    protected DataReceiver receiver;

    public void onDeviceState(int state) {
    }

    public void onDeviceData(byte[] data) {
    }

    protected void setupStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.xiaodao_backgroud), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new DataReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction("com.tuner168.bodyguards.connect.DATA");
        intentFilter.addAction("com.tuner168.bodyguards.connect.STATE");

        // From Android 13 (API 33) the flagged form is used, and RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts away from this receiver.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        appContext = this;
        titleBarHeight = DensityUtil.dip2px(this, 80.0F);
        setupStatusBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not stay registered after the
        // activity is destroyed.
        unregisterReceiver(receiver);
    }

    class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.tuner168.bodyguards.connect.DATA":
                    byte[] data = intent.getByteArrayExtra("data");
                    onDeviceData(data);
                    break;
                case "com.tuner168.bodyguards.connect.STATE":
                    // A missing state extra is reported as 0, and a missing data extra reaches
                    // onDeviceData as null.
                    int state = intent.getIntExtra("state", 0);
                    onDeviceState(state);
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String bleState = BleHelper.getValue(BaseActivity.appContext, "");
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // A command is sent only when the stored value is exactly "true". Volume down is
                // also held back while isPhoneBusy reports a call or ringing.
                if (bleState.equals("true")) {
                    MainActivity.bleManager.sendCommand(LockCommands.VOLUME_UP, true);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (bleState.equals("true") && !isPhoneBusy()) {
                    MainActivity.bleManager.sendCommand(LockCommands.VOLUME_DOWN,true);
                }
                break;
            default:
        }

        // Every key is passed on to super.onKeyDown, whether or not a command was sent.
        return super.onKeyDown(keyCode, event);
    }
}
