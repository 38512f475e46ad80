/*
 * Updates a device's firmware over Bluetooth. It downloads a firmware file to external storage,
 * then streams it to the device through BleGattManager in sectors, reacting to the device's
 * notifications and read replies. onCreate registers otaReceiver and calls startDownload; when
 * DownloadCallback reports completion (what 1), progressHandler sends what 2 to messageHandler,
 * which loads the file and writes two hash packets and the image header. A notification starting
 * with 3 and 0 sends sector 0 on a worker thread, each read reply starting with 0xff sends the
 * next sector, and after the last one finishCommand is written. A notification starting with 6
 * shows a result dialog, writing verifyCommand first when its second byte is 0.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.core.net.config.AppConstants;
import app.core.base.widget.dialog.OtaProgressDialog;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class xiaodaolswActivity extends AppCompatActivity {

    /**
     * Static cancel flag polled by DownloadCallback's copy loop; it is shared by every instance
     * and no code in this class assigns it.
     */
    static boolean cancelled;
    /**
     * Set from arg1 of a what-1 message on messageHandler and only logged.
     */
    public static int loadedCount = 0;
    TextView statusText;
    private OtaProgressDialog progressDialog;
    TextView titleText;
    ImageView backButton;

    /**
     * Bytes of downloadFile already written: seeded by startDownload from the partial file length,
     * advanced by DownloadCallback, and used as the seek offset and the progress value.
     */
    long downloadedBytes = 0;
    /**
     * Content length the server reports for the whole file, read in startDownload;
     * HttpURLConnection gives -1 when the length is unknown.
     */
    long totalLength;
    File downloadFile;

    /**
     * totalSectors counts sectorSize chunks in the image, packetsPerSector counts blockSize
     * packets per sector, and blockSize is the packet payload, mtuSize - 4 = 243.
     */
    int checkValue, totalSectors, packetsPerSector, blockSize;

    /**
     * Command templates sent to the device; imageHeader bytes 5–12 and verifyCommand bytes 2–4 are
     * overwritten with little-endian values before sending, and sectorCommand bytes 1–2 carry the
     * sector index.
     */
    public static byte[] imageHeader = {0x02, 0x00, (byte) 0x80, 0x05, 0x18, 0x00, 0x00, 0x00, 0x00, 0x01, 0x02, 0x00, 0x00};
    public static byte[] sectorCommand = {(byte) 0x04, (byte) 0, 0x00};
    public static byte[] finishCommand = {(byte) 0x05};
    public static byte[] verifyCommand = {(byte) 0x07, 0x07, 0x00, 0x00, 0x00, 0x00, (byte) 0x80, 0x05, 0x18, (byte) 0x00, 0x40, 0x03, 0x18, 0x00, 0x00, 0x00, 0x00, 0x00};

    /**
     * Replaced by the file contents in messageHandler, after which its length is the image length.
     */
    byte[] firmwareData = new byte[500000]; //固件数据

    /**
     * Overwritten by startDownload with downloadFile's path and by onActivityResult with a picked
     * file; messageHandler reads whichever path is current when the transfer starts.
     */
    String filePath = "/storage/emulated/0/firmware.bin";

    int imageLength = 0;
    /**
     * Each sector covers 4096 bytes of the image, e.g. a 10000-byte image gives totalSectors = 2 +
     * 1 = 3.
     */
    public int sectorSize = 4096;
    /**
     * mtuSize is the MTU requested from the device and the base of blockSize; currentSector is the
     * index of the sector being sent, reset to 0 after the last one.
     */
    int mtuSize = 247, currentSector = 0;//ATT ，MTU的值。

    /**
     * Returns a copy of oldData followed by 10000 zero bytes, so reads up to 10000 bytes past the
     * end copy zeros instead of throwing; e.g. a 9000-byte array becomes 19000 bytes.
     */
    public static byte[] expandBuffer(byte[] oldData) {
        // 创建新数组，长度为原数组长度 + 10000
        byte[] newArray = new byte[oldData.length + 10000];

        // 将原数据复制到新数组中
        System.arraycopy(oldData, 0, newArray, 0, oldData.length);

        return newArray;
    }


    /**
     * Formats each byte as two uppercase hex digits separated by single spaces, e.g. {0x04, 0x00,
     * 0x1A} gives "04 00 1A"; null or empty input returns at once.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return ""; // 返回空字符串
        }

        // 预分配 StringBuilder 的容量
        StringBuilder hexString = new StringBuilder(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // %02X on a boxed Byte prints negative values unsigned, so (byte) 0x80 gives "80"
            // rather than a sign-extended string.
            hexString.append(String.format("%02X", bytes[i])); // 转换每个字节
            if (i < bytes.length - 1) {
                hexString.append(' '); // 在每个字节之间添加空格
            }
        }
        return hexString.toString();
    }

    /**
     * Loads the file into an array sized by File.length() and returns it, or null on any
     * exception; messageHandler treats null as a missing firmware file.
     */
    private byte[] readFile(String filePath) {
        try {
            Log.d("otadbg", filePath);
            File file = new File(filePath);

            byte[] buffer = new byte[(int) file.length()];

            FileInputStream fis = new FileInputStream(file);

            fis.read(buffer);
            fis.close();

            String contentText = new String(buffer, "UTF-8");

            return buffer;

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("otadbg", "没有找到指定文件");

        }
        return null;
    }

    private final BroadcastReceiver otaReceiver = new BroadcastReceiver() {
        // Runs on the main thread for the three actions registered in createIntentFilter; it
        // starts the worker threads that send sectors and is the only code that changes
        // currentSector.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BleGattManager.getInstance(xiaodaolswActivity.this).actionSportState.equals(intent.getAction())) {
                // Only state 2 produces a toast; other states are ignored.
                if (intent.getIntExtra("SPORT_STATE", 0) == 2) {
                    Toast.makeText(xiaodaolswActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (BleGattManager.getInstance(xiaodaolswActivity.this).actionDataNotify.equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("data");

                // A notification whose first byte is 3 and second byte 0 computes the sector
                // counts and sends sector currentSector, which is 0 on a fresh run.
                if (data[0] == (byte) 0x3) {
                    if (data[1] == 0) {
                        Log.i("ota 03", "成功");
                        // Ceiling divisions: a 10000-byte image gives 10000/4096 = 2 plus 1 for
                        // the remainder, 3 sectors; with blockSize 243, 4096/243 = 16 plus 1, 17
                        // packets per sector.
                        totalSectors = imageLength / sectorSize + ((imageLength % sectorSize == 0) ? 0 : 1);
                        packetsPerSector = sectorSize / blockSize + ((sectorSize % blockSize == 0) ? 0 : 1);
                        // The sector index goes little-endian into bytes 1 and 2, e.g. sector 258
                        // gives 0x02, 0x01.
                        sectorCommand[1] = (byte) (currentSector & 0xff);
                        sectorCommand[2] = (byte) (currentSector >> 8);
                        Log.i("OTA three ", bytesToHex(sectorCommand));
                        // 扇区的包按节奏在后台线程里发送，不让主线程等；发完再读设备对扇区的确认
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BleGattManager.getInstance(xiaodaolswActivity.this).writeData(sectorCommand, false);
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // Each packet is a one-byte index followed by blockSize bytes; the
                                // last packet copies only the sector's remainder, e.g. 4096 -
                                // 243*16 = 208 bytes, and the rest of its block stays zero.
                                for (int i = 0; i < packetsPerSector; i++) {
                                    byte[] packet = new byte[blockSize + 1];
                                    byte[] block = new byte[blockSize];
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    packet[0] = (byte) (i & 0xff);
                                    // Offsets on this path have no sector term, so packets come
                                    // from the start of firmwareData.
                                    if (i != packetsPerSector - 1)
                                        System.arraycopy(firmwareData, i * blockSize, block, 0, blockSize);
                                    else {
                                        System.arraycopy(firmwareData, i * blockSize, block, 0, sectorSize - blockSize * i);
                                    }
                                    System.arraycopy(block, 0, packet, 1, blockSize);
                                    BleGattManager.getInstance(xiaodaolswActivity.this).writeCommand(packet, false);
                                }
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.i("发送的包", "总共" + totalSectors + "第 " + currentSector + "个包");
                                // The TextView is changed only on the UI thread, so the worker
                                // hands the update to runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        statusText.setText("总共" + totalSectors + "第 " + currentSector + "个包");
                                    }
                                });
                                // After all packets a read is requested; the actionDataRead branch
                                // below sends the next sector when a read reply starts with 0xff.
                                BleGattManager.getInstance(xiaodaolswActivity.this).requestRead();
                            }
                        }).start();
                        return;

                    } else {
                        Log.i("ota 03", "得到失败");
                        return;
                    }
                } else if (data[0] == (byte) 0x6) {
                    if (data[1] == 0) {
                        // The image length goes little-endian into bytes 2–4, e.g. 10000 =
                        // 0x002710 gives 0x10, 0x27, 0x00.
                        verifyCommand[2] = (byte) (imageLength & 0xff);
                        verifyCommand[3] = (byte) (imageLength >> 8);
                        verifyCommand[4] = (byte) (imageLength >> 16);
                        BleGattManager.getInstance(xiaodaolswActivity.this).writeData(verifyCommand, false);
                        Log.i("ota 06", "校验成功");
                        if (progressDialog != null) {
                            progressDialog.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(xiaodaolswActivity.this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("升级成功");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // When the app-wide flag is set, the result (2 here, 1 in the
                                    // other branch) is broadcast on AppConstants.stateAction and
                                    // the link is dropped before the activity finishes.
                                    if (MyApplication.broadcastOtaState) {
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 2);
                                        intent.setAction(AppConstants.stateAction);
                                        context.sendBroadcast(intent);

                                        BleGattManager.getInstance(xiaodaolswActivity.this).disconnect();
                                    }

                                    finish();
                                }
                            });
                            builder.show();
                        }

                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(xiaodaolswActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("升级失败，请重试");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (MyApplication.broadcastOtaState) {
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 1);
                                        intent.setAction(AppConstants.stateAction);
                                        context.sendBroadcast(intent);

                                        BleGattManager.getInstance(xiaodaolswActivity.this).disconnect();
                                    }
                                    finish();
                                }
                            });
                            builder.show();
                        }
                        Log.i("ota 06", "校验失败");
                    }
                    // Sets back the flag that messageHandler cleared before the transfer began.
                    BleGattManager.notifying = true;
                    return;
                } else {
                    return;
                }
            } else if (BleGattManager.getInstance(xiaodaolswActivity.this).actionDataRead.equals(intent.getAction())) {
                byte[] data_read = intent.getByteArrayExtra("data_read");
                // 设备确认当前扇区后发送下一个扇区
                if (data_read[0] == (byte) 0xff) {
                    // With 3 sectors, the reply after index 2 sends finishCommand instead of
                    // another sector, and the counter returns to 0 for a later run.
                    if (currentSector >= totalSectors - 1) {
                        BleGattManager.getInstance(xiaodaolswActivity.this).writeData(finishCommand, false);
                        currentSector = 0;
                        return;
                    }

                    Log.i("sector_id", currentSector + "");

                    currentSector++;//下一个

                    // The index is written on the main thread before the worker starts, so the
                    // worker sends the advanced sector number.
                    sectorCommand[1] = (byte) (currentSector & 0xff);
                    sectorCommand[2] = (byte) (currentSector >> 8);
                    Log.i("OTA three ", bytesToHex(sectorCommand));
                    // 同上：扇区在后台线程里发送，发完再读确认
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            BleGattManager.getInstance(xiaodaolswActivity.this).writeData(sectorCommand, false);
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            for (int i = 0; i < packetsPerSector; i++) {
                                byte[] packet = new byte[blockSize + 1];
                                byte[] block = new byte[blockSize];

                                // 测试延时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                packet[0] = (byte) (i & 0xff);
                                if (i != packetsPerSector - 1) {
                                    // The padded copy lets the final sector read past the image
                                    // end; the offset is i*blockSize + sectorSize*currentSector,
                                    // e.g. packet 1 of sector 2 starts at 243 + 8192 = 8435.
                                    byte[] expandedData = expandBuffer(firmwareData);
                                    System.arraycopy(expandedData, i * blockSize + sectorSize * currentSector, block, 0, blockSize);
                                } else {
                                    byte[] expandedData = expandBuffer(firmwareData);
                                    System.arraycopy(expandedData, i * blockSize + sectorSize * currentSector, block, 0, sectorSize - blockSize * i);
                                }
                                // The whole block is copied even for the short last packet, so
                                // every packet is blockSize + 1 bytes.
                                System.arraycopy(block, 0, packet, 1, blockSize);
                                Log.i("OTA 分段 ", "" + bytesToHex(packet).length());
                                BleGattManager.getInstance(xiaodaolswActivity.this).writeCommand(packet, false);
                            }
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i("发送的包", "总共" + totalSectors + "第 " + currentSector + "个包");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    statusText.setText("总共" + totalSectors + "第 " + currentSector + "个包");
                                    // Progress is reported as currentSector + 1, e.g. 3 after
                                    // sending index 2.
                                    progressDialog.updateProgress(currentSector + 1);
                                }
                            });
                            BleGattManager.getInstance(xiaodaolswActivity.this).requestRead();
                        }
                    }).start();
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    };

    Handler progressHandler = new Handler(Looper.getMainLooper()) {
        // Main-looper handler fed by DownloadCallback: what 1 posts what 2 with
        // MyApplication.deviceId to messageHandler to start the transfer, and every other message,
        // including progress, reaches the final log line.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2 || msg.what == 1) {
                Long currentSize = msg.getData().getLong("current");
                // Multiplying before dividing keeps integer division from rounding to 0, e.g.
                // 60000 of 120000 gives 6000000 / 120000 = 50.
                Long currentLength = currentSize * 100;
                currentLength = currentLength / totalLength;

                if (msg.what == 1) {
                    Log.i("OTA", " 下载完成");
                    postMessage(2, 0, MyApplication.deviceId);
                    return;
                }
            }
            Log.i("OTA", " 下载失败");
        }
    };

    private Handler messageHandler = new Handler() {
        // Created in a field initializer, so it uses the looper of the thread building the
        // activity; what 2 runs the whole transfer setup on that thread, while what 1, 4 and -1
        // only record or toast.
        @Override
        public void handleMessage(Message message) {
            // Messages are handled only while the current thread isn't interrupted; the base
            // handleMessage call runs either way.
            if (!Thread.currentThread().isInterrupted()) {
                Bundle bundle = message.getData();

                switch (message.what) {
                    case 1:
                        loadedCount = message.arg1;
                        Log.i("已为您加载了：", loadedCount + "");
                        break;
                    case 2:
                        AdManager.dismissLoading();
                        showProgressDialog();
                        Toast.makeText(xiaodaolswActivity.this, "正在更新文件", Toast.LENGTH_SHORT).show();
                        // blockSize follows the requested MTU value: 247 - 4 = 243 payload bytes
                        // per packet.
                        BleGattManager.getInstance(xiaodaolswActivity.this).setMtu(mtuSize);
                        blockSize = mtuSize - 4;
                        // Cleared for the transfer and set back to true when the notification
                        // starting with 6 arrives in otaReceiver.
                        BleGattManager.notifying = false;


                        // The whole file is read on the handler's thread, which waits until the
                        // read finishes.
                        firmwareData = readFile(filePath);
                        if (firmwareData == null) { // 固件文件没有或读不出
                            progressDialog.dismiss();
                            Toast.makeText(xiaodaolswActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // The sector count, header fields and verify fields all derive from this
                        // length.
                        imageLength = firmwareData.length;//获取 binFileLength
                        Log.i("文件内容", bytesToHex(firmwareData));
                        Log.d("otadbg", String.valueOf(imageLength));

                        // The hash is split into two 16-byte halves, so HashUtil.hash must return
                        // at least 32 bytes; each half is sent behind a two-byte prefix as an
                        // 18-byte packet.
                        byte[] hashByte = HashUtil.hash(firmwareData);
                        Log.i("哈希", bytesToHex(hashByte));

                        byte[] hashData1 = new byte[16];
                        byte[] hashData2 = new byte[16];

                        // 将 hashByte 数组中前 16 个字节复制到 hashData1 中
                        System.arraycopy(hashByte, 0, hashData1, 0, 16);

                        // 将 hashByte 数组中后 16 个字节复制到 hashData2 中;
                        System.arraycopy(hashByte, 16, hashData2, 0, 16);

                        // 创建新的 byte 数组并填充数据
                        byte[] hashDataPart1 = new byte[18];
                        byte[] hashDataPart2 = new byte[18];

                        byte[] prefix_1 = {0x01, 0x00};
                        byte[] prefix_2 = {0x01, 0x01};

                        // 将前缀复制到每个数组的前两个字节
                        System.arraycopy(prefix_1, 0, hashDataPart1, 0, prefix_1.length);
                        System.arraycopy(prefix_2, 0, hashDataPart2, 0, prefix_2.length);

                        // 将两段哈希数据复制到数组中，前两个字节保留给前缀
                        System.arraycopy(hashData1, 0, hashDataPart1, 2, hashData1.length);
                        System.arraycopy(hashData2, 0, hashDataPart2, 2, hashData2.length);

                        // 直接打印指定长度的 16 进制数
                        Log.i("哈希", bytesToHex(hashDataPart1));
                        Log.i("哈希", bytesToHex(hashDataPart2));

                        BleGattManager.getInstance(xiaodaolswActivity.this).writeData(hashDataPart1, false);
                        try {
                            // The 200 ms pauses space the hash writes apart, and the handler's
                            // thread is blocked while they sleep.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        BleGattManager.getInstance(xiaodaolswActivity.this).writeData(hashDataPart2, false);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Next, imageHeader bytes 5–8 take the image length little-endian (10000 =
                        // 0x2710 gives 10 27 00 00), and bytes 9–12 take blockSize (243 gives F3
                        // 00 00 00).
                        checkValue = imageLength + 1000;
                        // image_header
                        imageHeader[5] = (byte) (imageLength & 0xff);
                        imageHeader[6] = (byte) (imageLength >> 8);
                        imageHeader[7] = (byte) (imageLength >> 16);
                        imageHeader[8] = (byte) (imageLength >> 24);

                        imageHeader[9] = (byte) (blockSize & 0xff);
                        imageHeader[10] = (byte) (blockSize >> 8);
                        imageHeader[11] = (byte) (blockSize >> 16);
                        imageHeader[12] = (byte) (blockSize >> 24);

                        Log.i("ota ", bytesToHex(imageHeader));
                        // Writing the header ends this step; the transfer continues only when
                        // otaReceiver receives a notification starting with 3.
                        BleGattManager.getInstance(xiaodaolswActivity.this).writeData(imageHeader, false);
                        break;
                    case 4:
                        String content = bundle.getString("content");
                        Toast toast = Toast.makeText(xiaodaolswActivity.this, content, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    case -1:
                        Toast toast2 = Toast.makeText(xiaodaolswActivity.this, "下载错误", Toast.LENGTH_SHORT);
                        toast2.show();
                        break;
                }
            }
            super.handleMessage(message);
        }
    };


    /**
     * Subscribes to the three BleGattManager actions that otaReceiver tells apart; any other
     * action would reach its final else and be ignored.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BleGattManager.getInstance(this).actionSportState);
        intentFilter.addAction(BleGattManager.getInstance(this).actionDataNotify);
        intentFilter.addAction(BleGattManager.getInstance(this).actionDataRead);
        return intentFilter;
    }


    /**
     * Sends through messageHandler with content stored under "ID"; the what-2 case reads neither
     * arg1 nor the bundle.
     */
    private void postMessage(int what, int progress, String content) {
        Message message = new Message();
        message.what = what;
        message.arg1 = progress;
        Bundle bundle = new Bundle();
        bundle.putString("ID", content);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    /**
     * Creates a new non-cancelable dialog on each call; otaReceiver's final branch dismisses it
     * only when the field is set.
     */
    public void showProgressDialog() {
        progressDialog = new OtaProgressDialog(this, R.style.ProgressView);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Prepares firmware.bin in external storage on a new thread, then runs DownloadRunnable on
     * that thread, so the Range offset is read after the file is recreated or kept. onCreate calls
     * it, and DownloadCallback calls it again after an unusable response. A file at least as long
     * as the server's content length is recreated empty, e.g. a complete 120000-byte file restarts
     * at 0; a shorter one keeps its bytes, and downloadedBytes starts at its length.
     */
    public void startDownload(String url, Activity hostActivity) {
        AdManager.showLoading("下载文件", hostActivity);
        downloadFile = new File(Environment.getExternalStorageDirectory(), "firmware.bin");
        filePath = downloadFile.getPath();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlObj = new URL(url);
                    HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                    // A connection is opened here only to read the length; -1 (unknown) makes any
                    // existing file count as complete, so it is recreated.
                    totalLength = urlConnection.getContentLength();
                    long resumeFrom = 0;
                    if (downloadFile.exists()) {
                        if (downloadFile.length() >= totalLength) {
                            downloadFile.delete();
                            downloadFile.createNewFile();
                        } else {
                            resumeFrom = downloadFile.length();
                        }
                    } else {
                        downloadFile.createNewFile();
                    }
                    downloadedBytes = resumeFrom;
                } catch (Exception e) {
                    // Errors during preparation are only printed, and the download below still
                    // runs with whatever file state resulted.
                    e.printStackTrace();
                }
                // 文件准备好之后再下载：下载从文件当前长度续传
                new DownloadRunnable(xiaodaolswActivity.this, url, hostActivity).run();
            }
        });
        thread.start();
    }


    /**
     * On RESULT_OK, replaces filePath with the path resolved from the returned URI; messageHandler
     * reads filePath when the transfer starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            filePath = FileUriUtils.getPath(this, data.getData());

            Log.d("ota", "选择文件返回：" + filePath);
            Toast.makeText(xiaodaolswActivity.this,"文件路径："+ filePath,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Registers otaReceiver, then starts downloading the URL from the "downloadUrl" extra; the
     * back arrow only finishes the activity.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_xiaodao);
        StatusBarUtil.setStatusBarColor(xiaodaolswActivity.this, getResources().getColor(R.color.xiaodao_backgroud), 0);



        IntentFilter filter = createIntentFilter();
        registerReceiver(otaReceiver, filter);

        Intent intent = getIntent();
        String downloadUrl = intent.getStringExtra("downloadUrl");

        AdManager.showLoading("正在下载", this);
        startDownload(downloadUrl, this);

        Button setBinButton = (Button) findViewById(R.id.set_bin);
        statusText = (TextView) findViewById(R.id.text);
        Button startOtaButton = (Button) findViewById(R.id.start_ota);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("蓝牙升级");
        backButton = (ImageView) findViewById(R.id.title_left);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Closes the BLE link and unregisters otaReceiver, so later broadcasts no longer reach the
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleGattManager.getInstance(this).disconnect();
        unregisterReceiver(otaReceiver);
    }
}
