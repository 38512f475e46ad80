/*
 * Answers Bluetooth pairing requests without user input. For a device that is not yet bonded, it
 * reads the PIN stored under "pin_code", applies it and confirms pairing through
 * BluetoothPairingHelper. It then aborts the ordered broadcast so that lower-priority receivers
 * never get the request.
 */
package com.ixlarex.xddiandong.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.BluetoothPairingHelper;
import com.ixlarex.xddiandong.utils.ToastUtils;

public class BluetoothConnectReceiver extends BroadcastReceiver {

    public BluetoothConnectReceiver() {
        BluetoothAdapter.getDefaultAdapter();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Devices that are already bonded fall through untouched, so the broadcast keeps
            // propagating to other receivers.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                try {
                    // Any exception from the preference read or the pairing calls lands in the
                    // empty catch, so pairing is not confirmed and the broadcast is not aborted.
                    String pinCode = BleHelper.getStringPref(MyApplication.getAppContext(), "pin_code");
                    BluetoothPairingHelper.applyPin(device.getClass(), device, pinCode);
                    System.out.println("配对信息===>>>>好像成功了~" + pinCode);
                    ToastUtils.showToast(MyApplication.getAppContext(), "配对成功");
                    //1.确认配对
                    BluetoothPairingHelper.confirmPairing(device.getClass(), device, true);
                    //2.终止有序广播
                    abortBroadcast();
                } catch (Exception e) {
                }
            }

        }

    }
}
