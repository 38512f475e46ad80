/*
 * Groups static helpers for the Bluetooth side of the app: connection flags kept as public static
 * fields, hex logging of byte arrays, typed reads and writes of one private SharedPreferences file
 * named "bodyguards", and wrappers that turn states, raw bytes or GATT characteristic values into
 * broadcast Intents. The short aliases in the middle only forward to the longer methods, so either
 * name reaches the same preference keys and extras. Receivers must use the same extra keys:
 * "state", "data", or the EXTRA_DATA, EXTRA_UUID and EXTRA_ADDRESS strings.
 */
package com.ixlarex.xddiandong.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ble.api.EncodeUtil;

public class BleHelper {
    public static boolean connected = false;
    public static boolean scanning = false;
    public static int sendInterval = 2000;
    public static String lastAddress = null;
    public static boolean isSending = true;
    public static boolean autoConnect = true;
    public static int firstSendDelay = 200;
    public static boolean writing = false;
    public static boolean isConnected = false;
    public static boolean logEnabled = true;
    public static boolean serviceReady = true;
    /**
     * Prints each byte as two lowercase hex digits plus a space after the title, e.g. {0x0A,
     * (byte) 0xFF} logs "0a ff ". A null array logs only the title, at debug rather than info
     * level.
     */
    public static void logBytes(String tag, String title, byte[] bts) {
        if (bts == null) {
            Log.d(tag, "" + title);
        }else{
            StringBuffer sb = new StringBuffer();
            int i;
            for (i = 0; i < bts.length; i++) {
                // Masking with 0xff turns negative bytes into 0 to 255, so (byte) 0xFF prints as
                // ff instead of a sign-extended ffffffff.
                int currentByte = bts[i] & 0xff;
                // Values 0 to 15 give one hex digit, so a leading 0 keeps every byte two
                // characters wide.
                if (currentByte <= 0x0f) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(currentByte));
                sb.append(" ");
            }
            Log.i(tag, title + sb.toString());
        }
    }

    public static int getIntPref(Context context, String key) {
        int value;
        SharedPreferences pre = context.getSharedPreferences("bodyguards", context.MODE_PRIVATE);
        // A missing key returns -1, so callers cannot tell it apart from a stored -1.
        value = pre.getInt(key, -1);
        return value;
    }

    public static String getStringPref(Context context, String key) {
        String value = "";
        SharedPreferences pre = context.getSharedPreferences("bodyguards", context.MODE_PRIVATE);
        // A missing key gives an empty string.
        value = pre.getString(key, "");

        if ("address".equals(key)) {

        }
        return value;
    }

    public static String getStringPrefOrDefault(Context context, String key, String defaultValue) {
        String value = defaultValue;
        SharedPreferences pre = context.getSharedPreferences("bodyguards", context.MODE_PRIVATE);
        // Same read as getStringPref, but a missing key yields the caller's default instead of an
        // empty string.
        value = pre.getString(key, defaultValue);

        if ("address".equals(key)) {

        }
        return value;
    }
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences pre = context.getSharedPreferences("bodyguards", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks until the file is saved; its boolean result is
        // ignored here.
        editor.commit();

    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences pre = context.getSharedPreferences("bodyguards", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.commit();
        // Only the "address" key is additionally logged at error level with the saved value.
        if ("address".equals(key)) {
            Log.e(".utils.Parameter", "savaToSharedStr() - mac: " + value);
        }
    }

    public static int getInt(Context context, String key) { return getIntPref(context, key); }
    public static void putInt(Context context, String key, int value) { putIntPref(context, key, value); }
    public static String getString(Context context, String key) { return getStringPref(context, key); }
    public static String getValue(Context context, String key) { return getStringPref(context, key); }
    public static void putString(Context context, String key, String value) { putStringPref(context, key, value); }
    public static void sendBroadcast(String action, int state, Context context) { broadcastState(action, state, context); }
    public static void handleExpired(String action, int state, Context context) { broadcastState(action, state, context); }
    public static void sendDataBroadcast(String action, byte[] datas, Context context) { broadcastData(action, datas, context); }

    public static void broadcastState(String action, int state, Context context) {
        // An empty or null action sends nothing.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("state", state);
        context.sendBroadcast(intent);
    }

    public static void broadcastCharacteristic(final String action, BluetoothGattCharacteristic characteristic, Context context) {
        // The raw characteristic value passes through EncodeUtil.decodeMessage, and that result,
        // not the raw bytes, goes out under EXTRA_DATA together with the characteristic's UUID
        // string.
        byte[] datas = characteristic.getValue();
        EncodeUtil util = new EncodeUtil();
        byte[] decodeDatas = util.decodeMessage(datas);
        final Intent intent = new Intent();
        intent.setAction(action);

        intent.putExtra("com.tuner168.bodyguards.connect.EXTRA_DATA", decodeDatas);
        intent.putExtra("com.tuner168.bodyguards.connect.EXTRA_UUID", characteristic.getUuid().toString());
        context.sendBroadcast(intent);
    }

    public static void broadcastData(final String action, final byte[] datas, Context context) {
        final Intent intent = new Intent();
        intent.setAction(action);
        // Bytes go under the plain "data" key, not the EXTRA_DATA key used by the characteristic
        // broadcasts.
        intent.putExtra("data",datas);
        context.sendBroadcast(intent);
    }

    public static void broadcastCharacteristicWithAddress(final String address, String action, BluetoothGattCharacteristic characteristic, Context context) {
        //提供的参数 UUID
        byte[] datas = characteristic.getValue();
        final Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("com.tuner168.bodyguards.connect.EXTRA_ADDRESS", address);
        // Unlike broadcastCharacteristic, this sends the characteristic value undecoded and adds
        // the device address.
        intent.putExtra("com.tuner168.bodyguards.connect.EXTRA_DATA", datas);
        intent.putExtra("com.tuner168.bodyguards.connect.EXTRA_UUID", characteristic.getUuid().toString());
        context.sendBroadcast(intent);
    }
}
