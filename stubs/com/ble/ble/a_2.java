// Stand-in for the BLE library's connection callback (shortened name): BleService calls these; each does nothing
// unless overridden.
package com.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class a_2 {
    /** Connected. */
    public void f(String address) {
    }

    /** Connection error (status is not GATT_SUCCESS). */
    public void g(String address, int status, int newState) {
    }

    /** Disconnected. */
    public void j(String address) {
    }

    /** Services discovered. */
    public void o(String address) {
    }

    /** Notification: the characteristic holds the new value. */
    public void a(String address, BluetoothGattCharacteristic characteristic) {
    }

    /** Read done. */
    public void c(String address, BluetoothGattCharacteristic characteristic, int status) {
    }

    /** Write done. */
    public void d(String address, BluetoothGattCharacteristic characteristic, int status) {
    }

    /** Remote RSSI read. */
    public void m(String address, int rssi, int status) {
    }

    public void e(String address) {
    }
}
