package com.ixlarex.xddiandong;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ble.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import app.ble.AesCodec;

import static org.robolectric.Shadows.shadowOf;

/**
 * A vehicle's Bluetooth lock, played through Robolectric's Bluetooth shadows (tests and start command): it takes the
 * app's AES frames on 00001001, keeps its state and answers on 00001002 with the handshake echo carrying its lockId,
 * then status (C6: bit 7 running, bit 6 armed), version (C7: seat) and info (C5: bit 7 PIN, low bits battery) frames.
 * It is the vehicle's controller too: frames whose length is not a multiple of 16 are firmware upgrade frames, of the
 * ARW protocol (EC ..) or the XiaoDao one (hash, header, sectors read back as FF, verify); it answers them in 16-byte
 * AES frames on 00001002 and keeps the image it got.
 */
public final class LockStandIn {
    static final UUID SERVICE = uuid("1000"), WRITE = uuid("1001"), NOTIFY = uuid("1002");

    private static final Map<String, LockStandIn> locks = new HashMap<>();
    private static Application ofApp;

    public final String address;
    public final byte[] lockId = {0x12, 0x34};
    /** Every frame the app wrote, decrypted. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
    public boolean armed, running, seatOpen, pinOn;
    public String pin = "";
    public int battery = 80;
    /** The firmware image received over the air, the MTU asked for, and whether the image passed its check. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public int mtu;
    public boolean upgraded;
    private final byte[] hash = new byte[32];
    private int imageLength, sectorLeft;

    private BluetoothGattCallback app;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    private LockStandIn(String address) {
        this.address = address;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * What Android gives the app for Bluetooth and Robolectric does not: the BLE library's service bound when the app
     * binds it, and the "nearby devices" permissions (granted as a targetSdk 30 app gets them).
     */
    public static void systemBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent()));
    }

    /** The lock at this address, in reach from now on: it answers the app's connections to it. */
    public static synchronized LockStandIn at(String address) {
        if (ofApp != RuntimeEnvironment.getApplication()) {
            locks.clear();
            ofApp = RuntimeEnvironment.getApplication();
        }
        LockStandIn lock = locks.get(address);
        if (lock == null) {
            lock = new LockStandIn(address);
            locks.put(address, lock);
            BluetoothDevice device = device(address);
            shadowOf(device).setName("XIAODAO");
            shadowOf(device).setGattConnectionInterceptor(lock::attach);
            for (BluetoothGatt g : shadowOf(device).getBluetoothGatts()) {
                if (!shadowOf(g).isClosed()) {
                    lock.attach(g);
                }
            }
        }
        return lock;
    }

    public static BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** The phone is paired with the lock and linked to it (classic Bluetooth), as after the pairing dialog. */
    public void pairWithPhone() {
        BluetoothDevice device = device(address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
    }

    private void attach(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, 0);
        service.addCharacteristic(n);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(n);
        BluetoothGattCallback app = shadow.getGattCallback();
        // the app's events pass on; what it writes to 00001001 reaches the lock
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(gatt, c, status);
                if (WRITE.equals(c.getUuid()) && c.getValue().length % 16 != 0) {
                    upgrade(c.getValue(), n);
                } else if (WRITE.equals(c.getUuid())) {
                    received(AesCodec.decrypt(c.getValue()));
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                synchronized (LockStandIn.this) { // a frame notified from another thread meanwhile leaves the value read
                    app.onCharacteristicRead(gatt, c, status);
                }
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int value, int status) {
                mtu = value;
            }
        });
        // the lock answers the connection a moment later, then reports every 2 s
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (!shadow.isClosed()) {
                synchronized (this) {
                    gatt = g;
                    notify = n;
                    this.app = app;
                }
                shadow.notifyConnection(address);
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!shadow.isClosed() && shadow.isConnected()) {
                            report();
                            main.postDelayed(this, 2000);
                        }
                    }
                }, 2000);
            }
        });
    }

    private void received(byte[] f) {
        if (f == null) {
            return;
        }
        frames.add(f);
        if ((f[0] & 0xFF) == 0xC3 && f[1] == 0x5A && (f[2] & 0xFF) == 0xA5 && (f[3] & 0xFF) == 0xC3) {
            byte[] hello = f.clone();
            hello[4] = lockId[0];
            hello[5] = lockId[1];
            send(hello);
            report();
            return;
        }
        // a command: C3 <len> <C3 opcode argument...> ... <lockId> in bytes 14-15
        if (f.length != 16 || f[14] != lockId[0] || f[15] != lockId[1]) {
            return;
        }
        int arg = f[4];
        switch (f[3]) {
            case 0x01:
                armed = arg == 1;
                running = false;
                break;
            case 0x02:
                running = true;
                armed = false;
                break;
            case 0x03:
                running = arg == 0 ? false : running;
                break;
            case 0x04:
                seatOpen = true;
                break;
            case 0x0A:
                pinOn = arg == 1;
                break;
            case 0x14:
                pin = String.format("%02d%02d%02d", f[4], f[5], f[6]);
                pinOn = true;
                break;
            default:
                break;
        }
        report();
    }

    private void upgrade(byte[] f, BluetoothGattCharacteristic n) {
        if ((f[0] & 0xFF) == 0xEC) {
            int type = f[1] & 0xFF;
            if (type == 0xFB) {
                firmware.reset();
            } else if (type == 0xF5) {
                firmware.write(f, 8, f.length - 10);
            } else if (type == 0xFD) {
                CRC32 crc = new CRC32();
                crc.update(firmware.toByteArray());
                upgraded = crc.getValue() == (ByteBuffer.wrap(f, 4, 4).getInt() & 0xFFFFFFFFL);
            }
            send(Arrays.copyOf(new byte[]{(byte) 0xEC, (byte) type, (byte) (type == 0xFB ? 6 : 2), 0, (byte) (upgraded || type != 0xFD ? 0 : 1)}, 16));
        } else if (sectorLeft > 0) {
            int len = Math.min(sectorLeft, f.length - 1);
            firmware.write(f, 1, len);
            sectorLeft -= len;
            synchronized (this) {
                n.setValue(new byte[]{(byte) (sectorLeft == 0 ? 0xFF : 0)});
            }
        } else if (f[0] == 1) {
            System.arraycopy(f, 2, hash, f[1] * 16, 16);
        } else if (f[0] == 2) {
            imageLength = ByteBuffer.wrap(f, 5, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            firmware.reset();
            send(Arrays.copyOf(new byte[]{3, 0}, 16));
        } else if (f[0] == 4) {
            sectorLeft = 4096;
        } else if (f[0] == 5) {
            try {
                byte[] image = Arrays.copyOf(firmware.toByteArray(), imageLength);
                upgraded = Arrays.equals(hash, MessageDigest.getInstance("SHA-256").digest(image));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            send(Arrays.copyOf(new byte[]{6, (byte) (upgraded ? 0 : 1)}, 16));
        }
    }

    /** Status, version and info frames of the lock's present state. */
    public void report() {
        send(new byte[]{(byte) 0xC3, 0x0E, (byte) 0xC6, (byte) (armed ? 1 : 0), (byte) battery, (byte) (seatOpen ? 1 : 0),
                (byte) ((running ? 0x80 : 0) | (armed ? 0x40 : 0)), 0, 0, 48, 3, 0, 0, 0, lockId[0], lockId[1]});
        send(new byte[]{(byte) 0xC3, 0x0E, (byte) 0xC7, (byte) (seatOpen ? 0x40 : 0), 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, lockId[0], lockId[1]});
        send(new byte[]{(byte) 0xC3, 0x0E, (byte) 0xC5, 0, (byte) ((pinOn ? 0x80 : 0) | battery), 1, 1, 16, 0, 42, 0, 0, 1, 0,
                lockId[0], lockId[1]});
    }

    /** A frame from the lock: encrypted and notified on 00001002 when the app is connected. */
    public void send(byte[] plain) {
        BluetoothGatt g;
        BluetoothGattCharacteristic n;
        BluetoothGattCallback app;
        synchronized (this) {
            g = gatt;
            n = notify;
            app = this.app;
        }
        if (g == null || !shadowOf(g).isConnected() || app == null) {
            return;
        }
        byte[] value = AesCodec.encrypt(plain, false);
        // one frame at a time, whichever thread sends it; the value a read gets (a sector's FF) stays after it
        synchronized (this) {
            byte[] kept = n.getValue();
            n.setValue(value);
            app.onCharacteristicChanged(g, n, value);
            n.setValue(kept);
        }
    }
}
