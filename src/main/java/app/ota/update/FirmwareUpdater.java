/*
 * Runs a firmware update in two stages: it downloads an image over HTTP into a local file, then
 * streams a firmware file to a Bluetooth LE device block by block. startDownload probes the
 * length, DownloadTask and DownloadCallback fetch the bytes, and a done message on progressHandler
 * makes toastHandler connect to the device whose address came in as fileTag; a successful
 * connection calls startUpdate. startUpdate sends a size frame and answers each offset request the
 * device notifies with one CRC-checked block, while writePacket serialises writes through
 * writeReady. One shared instance holds all this state, so its fields are reused across runs.
 */
package app.ota.update;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.oad.fastble.data.BleDevice;
import com.ixlarex.xddiandong.utils.AdManager;

import app.core.ota.config.AppConstants;
import app.core.ota.update.ble.BleManager;
import app.core.ota.update.ble.UpdateProgressDialog;
import app.core.ota.update.ble.callback.ConnectCallback;
import app.core.ota.update.ble.callback.MtuCallback;
import app.core.ota.update.ble.callback.NotifyCallback;
import app.core.ota.update.ble.callback.WriteCallback;
import app.core.ota.update.ble.exception.BleException;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class FirmwareUpdater {
    /**
     * getInstance creates the instance on the first call with that call's context and ignores the
     * context of every later call.
     */
    public static FirmwareUpdater instance = null;
    private UpdateProgressDialog progressDialog;

    /**
     * Set from arg1 of a code 1 message on toastHandler; here it is only logged.
     */
    public static int fileVersion = 0;

    Context context;

    private FirmwareUpdater(Context context) {
        this.context = context;
    }

    public static synchronized FirmwareUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new FirmwareUpdater(context);
        }
        return instance;
    }

    /**
     * Block size in bytes, used both to cut the file and in the size frame, where it takes two
     * bytes, so it must stay below 65536.
     */
    public int blockSize = 8192;

    /**
     * startUpdate replaces this buffer with readFile's array; fileLength is then that array's
     * length and must fit in three bytes (at most 16777215) to go into the size frame.
     */
    byte[] fileBytes = new byte[500000];
    int fileLength = 0;

    /**
     * writeCount counts writePacket calls and is only logged. writeReady is volatile because the
     * write callbacks set it on another thread while writePacket polls it.
     */
    public int writeCount = 0;
    public volatile boolean writeReady = true;

    /**
     * Static and shared by every download; when it is true, DownloadCallback stops reading and
     * reports code 3.
     */
    static boolean cancelled;

    /**
     * Both the resume offset and the running byte count: startDownload sets it from the file, and
     * DownloadCallback seeks to it and adds to it.
     */
    long downloadedBytes = 0;
    /**
     * The size the server reports, used as the progress divisor and to tell a finished download
     * from a failed one.
     */
    long contentLength;

    /**
     * Bound to the main looper, so messages sent from OkHttp's thread are handled on the UI
     * thread.
     */
    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 || msg.what == 1) {
                // Percent done: for example, 250000 of 500000 bytes gives 50; contentLength must
                // be nonzero here.
                long total = msg.getData().getLong("current") * 100 / contentLength;
                if (msg.what == 1) {
                    Log.i("", "");
                    // Completion hands over to the Bluetooth stage: code 2 on toastHandler carries
                    // fileTag in its bundle, and case 2 reads that back as the device address.
                    FirmwareUpdater.this.sendMessage(2, 0, fileTag);
                    return;
                }
            }
            Log.i("", "");
        }
    };
    /**
     * Set by startDownload; DownloadTask reads its length for the Range header, and
     * DownloadCallback writes into it.
     */
    File downloadFile;
    String fileTag;
    Activity activity;

    public void showProgress() {
        progressDialog = new UpdateProgressDialog(context, R.style.Custom_Progress);
        progressDialog.show();
    }

    /**
     * Shows a loading indicator, then, on a background thread, compares any existing file with the
     * server's size to choose between resuming and starting over, and runs DownloadTask on that
     * same thread to enqueue the request.
     */
    public void startDownload(String url, String fileTag, Activity activity) {
        AdManager.showLoading("", activity);
        this.activity = activity;
        this.fileTag = fileTag;


        downloadFile = new File(Environment.getExternalStorageDirectory(), "");
        // The length probe opens a network connection, which Android does not allow on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlDownload = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlDownload.openConnection();
                    contentLength = connection.getContentLength();
                    if (downloadFile.exists()) {
                        // A file at least as long as the server copy is recreated empty; a shorter
                        // one is resumed, so 120000 saved bytes of 300000 give downloadedBytes
                        // 120000.
                        if (downloadFile.length() >= contentLength) {
                            downloadFile.delete();
                            downloadFile.createNewFile();
                            downloadedBytes = 0;
                        } else {
                            downloadedBytes = downloadFile.length();
                        }
                    } else {
                        downloadFile.createNewFile();
                        downloadedBytes = 0;
                    }
                } catch (Exception e) {
                    // Errors while preparing are only printed; the download is still started
                    // below.
                    e.printStackTrace();
                }
                // 文件准备好之后再下载：下载从文件当前长度续传
                new DownloadTask(FirmwareUpdater.this, url, fileTag, activity).run();
            }
        }).start();
    }

    /**
     * Created without a looper, so it binds to the looper of the thread that built the instance;
     * messages are skipped while that thread is interrupted.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle;
            String content;
            if (!Thread.currentThread().isInterrupted()) {
                bundle = msg.getData();
                switch (msg.what) {
                    case -1:
                        Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                        break;
                    // Code 2 ends the download stage: it reads the device address from the bundle,
                    // configures BleManager (one retry after 5 s, a 20 s connect timeout, a 5 s
                    // operation timeout) and connects.
                    case 2:
                        AdManager.dismissLoading();
                        content = bundle.getString("");
                        BluetoothAdapter bluetoothAdapter = MyApplication.getBluetoothAdapter();
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(content);
                        BleManager.getInstance().init(activity.getApplication());
                        BleManager bleManager = BleManager.getInstance();
                        bleManager.enableLog(true);
                        bleManager.setConnectRetry(1, 5000);
                        bleManager.setConnectTimeout(20000);
                        bleManager.setOperateTimeout(5000);
                        connectDevice(new BleDevice(device));
                        Toast.makeText(context, "正在更新文件", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        fileVersion = msg.arg1;
                        Log.i("已为您加载了：", fileVersion + "");
                        break;
                    // Code 4 shows the bundle's "content" string; the MTU and notify failure paths
                    // use it.
                    case 4:
                        content = bundle.getString("content");
                        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * On success the connection starts the upload through the shared instance; any disconnect
     * closes the progress dialog.
     */
    private void connectDevice(BleDevice bleDevice) {

        BleManager.getInstance().connect(bleDevice, new ConnectCallback() {

            @Override
            public void onScanStart() {
            }

            @Override
            public void onConnectFailure(BleDevice bleDevice, BleException exception) {
                Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
                Log.d("", "");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.d("", "onConnectSuccess: ");
                FirmwareUpdater.getInstance(activity).startUpdate(bleDevice);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Log.d("", "onDisConnected: ");
                FirmwareUpdater.getInstance(activity).dismissProgress();

            }
        });

    }

    /**
     * CRC16的一种实现
     *
     * @return CRC16编码
     */
    public static int crc16(byte[] data) {
        // Reflected CRC-16 with polynomial 0xA001 and a zero start value (CRC-16/ARC): each byte
        // is XORed into the low bits, then eight shift steps XOR in the polynomial whenever the
        // bit shifted out was 1. The result always lies in 0..0xFFFF, and empty input gives 0.
        int crc = 0x0000;
        int polynomial = 0xA001;
        byte b;
        boolean c15;
        for (byte aData : data) {
            b = aData;
            // Masking turns the signed byte into 0..255, so a negative byte cannot set the high
            // bits.
            crc ^= (int) b & 0x00FF;
            for (int j = 0; j < 8; j++) {
                c15 = (crc & 0x0001) == 1;
                crc >>= 1;
                if (c15) {
                    crc ^= polynomial;
                }
            }
        }

        return crc;
    }

    /**
     * Reads the whole file into an array sized from its length with one read call, and returns
     * null on any exception, which makes startUpdate stop.
     */
    private byte[] readFile(String fileName) {


        try {
            Log.d("", fileName);
            File file = new File(fileName);
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int ignored = in.read(buffer);
            in.close();
            String s = new String(buffer, "UTF-8");
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("", "没有找到指定文件");
            return null;
        }
    }

    /**
     * Set by startUpdate and used by the notification handler to address each reply write.
     */
    BleDevice device;

    BluetoothGattCharacteristic characteristic;

    /**
     * 发送Message
     *
     * @param what   MessageWhat
     * @param arg1   参数1
     * @param string 参数
     */

    private void sendMessage(int what, int arg1, String string) {
        // Wraps what, arg1 and the string (stored in the bundle) into a message for toastHandler.
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        Bundle bundle = new Bundle();
        bundle.putString("", string);
        message.setData(bundle);
        toastHandler.sendMessage(message);
    }

    /**
     * showProgress must have run first, because progressDialog is created only there.
     */
    public void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * Sends the firmware to a connected device: it opens the progress dialog, finds the update
     * service and characteristic, sets the MTU, sends the size frame and then serves blocks in
     * reply to notifications.
     */
    public void startUpdate(BleDevice bleDevice) {

        showProgress();
        device = bleDevice;
        BluetoothGatt gatt = BleManager.getInstance().getBluetoothGatt(device);

        // If the device lacks the update service, the dialog closes and nothing is sent.
        BluetoothGattService service = gatt.getService(UUID.fromString(""));

        if (service == null) {
            Log.e("", "readFwVersion() - No service: 933d87bd-63d6-14ab-e911-f312d435317e");
            dismissProgress();
            return;
        }
        characteristic = service.getCharacteristic(UUID.fromString(""));


        // Requests a 216-byte MTU; on success the packet size becomes mtu minus 3 (the ATT
        // header), so each packet fits one write.
        BleManager.getInstance().requestMtu(device, 216, new MtuCallback() {

            @Override
            public void onMtuChanged(int mtu) {
                Log.d("", "" + String.valueOf(mtu));
                Log.i("", "" + String.valueOf(mtu));
                BleManager.getInstance().setPacketSize(mtu - 3);
            }

            @Override
            public void onMtuFailure(final BleException exception) {
                Log.i("", "");
                // An MTU failure shows a toast through case 4 and closes the dialog, but the
                // method still goes on below.
                Message message = toastHandler.obtainMessage(4);
                Bundle bundle = new Bundle();
                bundle.putString("content", "");
                message.setData(bundle);
                message.sendToTarget();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

        try {
            // Pauses 300 ms between the asynchronous MTU request and reading and sending the file.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        Log.i("", "" + "/storage/emulated/0/examplebrand.bin");
        fileBytes = readFile("/storage/emulated/0/examplebrand.bin");
        if (fileBytes == null) {
            dismissProgress();
            return;
        }
        fileLength = fileBytes.length;
        Log.d("", String.valueOf(fileLength));
        // Size frame: bytes 0 and 1 stay zero, bytes 2 to 4 hold the file length big-endian, and
        // bytes 5 and 6 hold the block size. For example, 100000 bytes (0x0186A0) with 8192
        // (0x2000) gives 00 00 01 86 A0 20 00.
        byte[] sizeFrame = new byte[7];
        //文件长度16进制
        sizeFrame[2] = (byte) (fileLength >> 16);
        sizeFrame[3] = (byte) (fileLength >> 8);
        sizeFrame[4] = (byte) (fileLength);
        //每块的大小，
        sizeFrame[5] = (byte) (blockSize >> 8);
        sizeFrame[6] = (byte) (blockSize);

        // Ceiling division: 100000 bytes give 12 + 1 = 13 blocks, while 16384 bytes drop from 3 to
        // 2 because the remainder is 0. The count is only logged.
        int blockCount = fileLength / blockSize + 1;
        if (fileLength % blockSize == 0) {
            blockCount = blockCount - 1;
        }
        Log.i("", "" + String.valueOf(blockCount) + "");
        writePacket(sizeFrame, device);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }




        // Each notification is a command from the device, handled on a new thread so that
        // writePacket's waiting does not block the callback; the bytes are read from
        // characteristic, not from the data argument.
        BleManager.getInstance().enableNotify(device, characteristic.getService().getUuid().toString(), characteristic.getUuid().toString(), new NotifyCallback() {
            @Override
            public void onCharacteristicChanged(final byte[] data) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // FF 01 02 only logs that the file is too large and waits 1.5 s.
                        if (characteristic.getValue()[0] == (byte) 0xFF && characteristic.getValue()[1] == (byte) 0x01 && characteristic.getValue()[2] == (byte) 0x2) {
                            Log.i("", "文件大小过大，无法完成下载！自动断连");
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // FF 04 reports the result: status 0 broadcasts state 2 and any other
                        // status broadcasts state 1, both only when progressDialog exists.
                        if (characteristic.getValue()[0] == (byte) 0xFF && characteristic.getValue()[1] == (byte) 0x04) {
                            if (characteristic.getValue()[2] == 0) {
                                Log.d("", "success");
                                Log.i("", "");
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("state", 2);
                                    intent.setAction(AppConstants.ACTION_UPDATE_STATE);
                                    context.sendBroadcast(intent);
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("state", 1);
                                    intent.setAction(AppConstants.ACTION_UPDATE_STATE);
                                    context.sendBroadcast(intent);
                                }
                                Log.i("", "");
                                Log.i("", "" + String.valueOf(characteristic.getValue()[2]));
                            }

                        }
                        // FF 03 with FE at index 5 requests data: bytes 2 to 4 form a big-endian
                        // 24-bit offset, so 00 40 00 is 16384.
                        if (characteristic.getValue()[0] == (byte) 0xFF && characteristic.getValue()[1] == (byte) 0x03 && characteristic.getValue()[5] == (byte) 0xFE) {
                            int offset = (characteristic.getValue()[2] & 0x0ff) * 256 * 256 + (characteristic.getValue()[3] & 0x0ff) * 256 + (characteristic.getValue()[4] & 0x0ff);
                            Log.d("", "offset：" + String.valueOf(offset));
                            if (offset < fileLength) {
                                int everyLength = blockSize;
                                // The last block is shorter: with fileLength 20000 and offset
                                // 16384, 3616 bytes are sent.
                                if (fileLength - offset <= everyLength) {
                                    everyLength = fileLength - offset;
                                }
                                byte[] everyBlockBytes = new byte[everyLength];
                                for (int i = 0; i < everyLength; i++) {
                                    everyBlockBytes[i] = fileBytes[offset + i];
                                }
                                Log.d("", "" + String.valueOf(crc16(everyBlockBytes)));

                                int crc = crc16(everyBlockBytes);
                                // Block frame: bytes 0 and 1 are zero, bytes 2-3 hold the block
                                // index and bytes 4-5 the CRC, both big-endian, followed by the
                                // data and the trailer FE FF; a 3616-byte block gives a 3624-byte
                                // frame.
                                byte[] headBytes = new byte[6];
                                // 6-byte header, block data, 2-byte trailer
                                byte[] infoBytes = new byte[6 + everyLength + 2];

                                // Divides the offset by blockSize, so offset 16384 gives index 2;
                                // the same index drives the progress bar below.
                                int blockIndex = offset / blockSize;

                                headBytes[2] = (byte) (blockIndex >> 8);
                                headBytes[3] = (byte) (blockIndex);
                                headBytes[4] = (byte) (crc >> 8);
                                headBytes[5] = (byte) (crc);
                                for (int i = 0; i < infoBytes.length - 2; i++) {
                                    if (i < 6) {
                                        infoBytes[i] = headBytes[i];
                                    } else {
                                        infoBytes[i] = everyBlockBytes[i - 6];
                                    }
                                }
                                infoBytes[infoBytes.length - 2] = (byte) 0xfe;
                                infoBytes[infoBytes.length - 1] = (byte) 0xff;
                                writePacket(infoBytes, device);
                                Log.i("", "" + String.valueOf(blockIndex) + "");
                                progressDialog.setProgress(blockIndex);
                            } else {
                                // An offset at or past the end of the file is answered with an
                                // empty write.
                                writePacket(new byte[]{}, device);
                            }

                        }
                    }
                }).start();
            }

            // Closes the dialog, shows a toast through case 4, waits 500 ms and then disconnects.
            @Override
            public void onNotifyFailure(final BleException exception) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("", "notify faliure: " + exception.toString());
                        Log.i("", "连接出现问题，请15秒后重试");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            Message message = toastHandler.obtainMessage(4);
                            Bundle bundle = new Bundle();
                            bundle.putString("content", "连接出现问题，请15秒后重试");
                            message.setData(bundle);
                            message.sendToTarget();
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BleManager.getInstance().disconnect(device);
                    }
                }).start();

            }

            @Override
            public void onNotifySuccess() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("", "notify success");
                    }
                }).start();
            }
        });
    }

    /**
     * 发送数据
     *
     * @param data   数据
     * @param device 设备
     */
    public synchronized void writePacket(byte[] data, BleDevice device) {
        // Synchronized, so only one caller waits at a time: writeReady stays false until the
        // callback reports the last part written or a failure, and the next call polls in 10 ms
        // steps until then. An interrupt while waiting returns without sending the packet.
        writeCount++;
        // 上一包写完（成功或失败）之前等着，不丢包
        while (!writeReady) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        writeReady = false;

        BleManager.getInstance().writeData(
                device,
                "",
                "",
                data,
                true,
                false,
                0,
                new WriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        Log.d("", String.valueOf(System.currentTimeMillis()) + " : write success current " + String.valueOf(current) + " total " + String.valueOf(total));
                        // A write reported in parts keeps writeReady false until the final part,
                        // where current equals total.
                        writeReady = total == current;
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        Log.d("", String.valueOf(System.currentTimeMillis()) + " : write fail " + exception.toString());
                        // A failure also frees the next write; the failed packet is not resent
                        // here.
                        writeReady = true;
                    }
                });
        Log.d("", String.valueOf(System.currentTimeMillis()) + " : write count=" + String.valueOf(writeCount));
    }
}
