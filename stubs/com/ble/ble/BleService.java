// Stand-in for the BLE library's BleService: a plain bound service that hands connect, notify and RSSI on to
// Android's own BluetoothAdapter/BluetoothGatt (one gatt per address) and forwards the gatt events to the
// registered com.ble.ble.a_2 callback.
package com.ble.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BleService extends Service {
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final a_2 binder = new a_2();
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    private final Map<String, Integer> rssis = new ConcurrentHashMap<>();
    private volatile com.ble.ble.a_2 callback = new com.ble.ble.a_2();

    // Set through G/H/F; the library's meaning of them is not known and nothing here reads them.
    private boolean optionG;
    private int optionH;
    private int optionF;

    public class a_2 extends Binder {
        public BleService a(com.ble.ble.a_2 cb) {
            callback = cb;
            return BleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Init: true when the device has Bluetooth. */
    public boolean z() {
        return adapter() != null;
    }

    public void G(boolean value) {
        optionG = value;
    }

    public void H(int value) {
        optionH = value;
    }

    public void F(int value) {
        optionF = value;
    }

    /** Connect; true when a gatt was made. An earlier gatt for the address is closed first. */
    public boolean n(String address, boolean autoConnect) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || address == null) {
            return false;
        }
        q(address);
        try {
            BluetoothGatt gatt = adapter.getRemoteDevice(address).connectGatt(this, autoConnect, gattCallback);
            if (gatt == null) {
                return false;
            }
            gatts.put(address, gatt);
            return true;
        } catch (IllegalArgumentException | SecurityException e) {
            return false;
        }
    }

    /** Disconnect (the gatt is kept until q or C). */
    public void D(String address, boolean unused) {
        BluetoothGatt gatt = u(address);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Close the gatt and forget it. */
    public void q(String address) {
        BluetoothGatt gatt = address == null ? null : gatts.remove(address);
        if (gatt != null) {
            gatt.close();
        }
    }

    /** Release everything kept for the address. */
    public void C(String address) {
        q(address);
        if (address != null) {
            rssis.remove(address);
        }
    }

    /** The last RSSI read (0 before any); also asks for a fresh reading. */
    public int w(String address) {
        BluetoothGatt gatt = u(address);
        if (gatt != null) {
            gatt.readRemoteRssi();
        }
        Integer rssi = address == null ? null : rssis.get(address);
        return rssi == null ? 0 : rssi;
    }

    public BluetoothGatt u(String address) {
        return address == null ? null : gatts.get(address);
    }

    /** Turn notifications on or off, writing the Client Characteristic Configuration descriptor when present. */
    public boolean E(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null || characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                callback.g(address, status, newState);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                callback.f(address);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                callback.j(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            callback.o(gatt.getDevice().getAddress());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            callback.a(gatt.getDevice().getAddress(), characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.c(gatt.getDevice().getAddress(), characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            callback.d(gatt.getDevice().getAddress(), characteristic, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            String address = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                rssis.put(address, rssi);
            }
            callback.m(address, rssi, status);
        }
    };
}
