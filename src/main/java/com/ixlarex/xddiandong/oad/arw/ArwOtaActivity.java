/*
 * Downloads a firmware image over HTTP into a file on external storage, resuming from the file's
 * current length, then pushes it to a BLE device through OtaBleManager as a chain of request and
 * reply frames. onCreate registers the reply receiver and calls startDownload. DownloadCallback
 * reports completion to mainHandler, which posts what=2 to handler; that step reads the file and
 * sends prepareFrame. After that, each device reply in the receiver sends the next frame: the
 * start frame with the length, then 128-byte blocks, then an end frame with a CRC32. The handler
 * and the receiver share firmwareData, firmwareLength, blockIndex and packetCount.
 */
package com.ixlarex.xddiandong.oad.arw;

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

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.oad.otaxiaodao.OtaBleManager;
import com.ixlarex.xddiandong.oad.otaxiaodao.FileUriUtils;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.StatusBarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

import app.core.net.config.AppConstants;
import app.core.base.widget.dialog.OtaProgressDialog;

public class ArwOtaActivity extends AppCompatActivity {
    /**
     * Byte offset in outputFile where the next downloaded chunk is written. The startDownload
     * thread sets it from the existing file; DownloadCallback resets it to 0 on a 200 reply and
     * advances it by each chunk written.
     */
    long downloadedBytes = 0;
    private OtaProgressDialog progressDialog;//升级时显示

    public static int firmwareVersion;

    /**
     * Replaced by the array readFirmware returns once the download completes, and handler case 2
     * then sets firmwareLength to that array's length; the block frames and the CRC32 are read
     * from it.
     */
    byte[] firmwareData = new byte[500000];//要升级的二进制文件
    /**
     * Overwritten by startDownload with the download target's path and by onActivityResult with a
     * picked file's path; readFirmware reads whatever it holds when the download finishes.
     */
    String firmwarePath = "/storage/emulated/0/xiaodao.bin";//固件文件路径
    int firmwareLength = 0;//固件的长度
    /**
     * Size reported by the server in startDownload, or -1 when the server sends none; used as the
     * divisor for download progress and to judge whether an exception left the file incomplete.
     */
    long contentLength;

    public int packetCount = 0;//分包数

    /**
     * Passed to requestMtu before the first frame; separate from blockSize, which counts firmware
     * bytes per block frame.
     */
    int packetSize = 512;
    /**
     * Set to 128 when the device answers the start frame; each block frame is blockSize + 10
     * bytes, with 8 bytes before the data and 2 after it.
     */
    int blockSize;//每包数据长度
    /**
     * Index of the block most recently sent. It advances only when the device acknowledges a
     * block, so one block is in flight at a time.
     */
    int blockIndex = 0;//当前包所在索引
    /**
     * Floor of firmwareLength / 128, read only for logging and the progress dialog.
     */
    int totalBlocks;
    /**
     * Sent first, after the file is read; its bytes never change, and the device's reply to it is
     * recognised by 0xFA in byte 1.
     */
    public static byte[] prepareFrame = {(byte) 0xec, (byte) 0xfa, 0x03,
            0x02, 0x11, 0x22, 0x32, 0x68};

    /**
     * Bytes 4..7 are overwritten with firmwareLength big-endian and byte 8 with a checksum before
     * sending; because the array is static, it keeps the last length across activity instances.
     */
    public static byte[] startFrame = {(byte) 0xec,
            (byte) 0xfb, 0x05, 0x02, 0x00, 0x00, 0x00, 0x00, 0, 0x68};


    /**
     * Polled by DownloadCallback's copy loop; once it is true, the loop stops and the callback
     * reports what=3 instead of completion.
     */
    static boolean downloadCancelled = false;
    File outputFile;//要升级的二进制文件

    /**
     * Formats bytes as space-separated upper-case hex pairs, e.g. {0x0A, (byte) 0xFF} gives "0A
     * FF"; null or empty input gives "".
     */
    public static String toHexString(byte[] bytes) {
        //根据字节数组的长度定义StringBuilder初始容量
        if (bytes == null || bytes.length == 0) {

            return "";
        }
        StringBuilder hexString = new StringBuilder(bytes.length);

        //使用String.format("%02X", ...)将每一个字节转换为两个大写的Hex字符
        //每两个Hex字符之间添加一个空格
        for (int i = 0; i < bytes.length; i++) {
            hexString.append(String.format("%02X", bytes[i]));
            //在字节之间添加空格，最后一个字节后不添加空格
            if (i < bytes.length - 1) {
                hexString.append(' ');
            }
        }

        return hexString.toString();
    }

    /**
     * Sizes a buffer from File.length() and fills it with one read call. Returns null on any
     * exception, such as a missing file, and handler case 2 checks for that null.
     */
    private byte[] readFirmware(String path) {

        try {
            Log.d("zxy", path);
            File file = new File(path);//打开文件
            byte[] buffer = new byte[(int) file.length()];//获取文件大小
            FileInputStream fis = new FileInputStream(file);//创建文件流

            fis.read(buffer);//读到buffer
            fis.close();

            String str = new String(buffer, "UTF-8");//转换为utf-8格式

            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("zxy", "没有找到指定文件");
            return null;
        }
    }


    /**
     * Works as a reply-driven state machine. Byte 1 of each ACTION_DATA payload names the frame
     * being answered: 0xFA prepare, 0xFB start, 0xF5 block, 0xFD end. For 0xFA, 0xF5 and 0xFD
     * replies, a byte 4 of 0 means accepted, and an accepted reply triggers sending the following
     * frame.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (OtaBleManager.getInstance(ArwOtaActivity.this).ACTION_CONNECT_STATE.equals(intent.getAction())) {
                // State 2 is the only value handled here, with a toast; other states fall to the
                // empty default.
                int state = intent.getIntExtra("SPORT_STATE", 0);
                switch (state) {
                    case 2:
                        Toast.makeText(ArwOtaActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                        break;
                    default:

                        break;
                }
            }

            if (OtaBleManager.getInstance(ArwOtaActivity.this).ACTION_DATA.equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("data");
                // Reply to prepareFrame; when accepted, the start frame carrying the firmware
                // length is sent.
                if ((data[1] & 0xff) == 0xfa && (data[2] & 0xff) == 0x02) {

                    if ((data[4] & 0xff) == 0x00) {
                        Log.i("升级开始", "升级开始成功");

                        // Puts the length big-endian in bytes 4..7; byte 8 is the sum of bytes
                        // 1..7 kept to 8 bits. For example, length 300 (0x12C) gives 00 00 01 2C,
                        // and 0xFB+0x05+0x02+0x01+0x2C = 0x12F, so byte 8 is 0x2F.
                        startFrame[4] = (byte) (firmwareLength >> 24);

                        startFrame[5] = (byte) (firmwareLength >> 16);
                        startFrame[6] = (byte) (firmwareLength >> 8);
                        startFrame[7] = (byte) (firmwareLength & 0xff);
                        startFrame[8] = (byte) (startFrame[1] + startFrame[2] + startFrame[3] + startFrame[4] + startFrame[5] + startFrame[6] + startFrame[7]);
                        OtaBleManager.getInstance(ArwOtaActivity.this).writeData(startFrame, false);
                    } else {

                        Log.i("升级开始", "升级开始失败");
                    }

                }

                // Reply to the start frame: resets blockIndex, fixes blockSize, derives
                // packetCount, then sends block 0.
                if ((data[1] & 0xff) == 0xfb && (data[2] & 0xff) == 0x06) {
                    Log.i("升级开始", "收到固件回复发送升级第一个包");
                    blockIndex = 0;
                    blockSize = 128;
                    // Ceiling of firmwareLength / blockSize; e.g. 300 bytes make 2 full blocks
                    // plus 44 bytes, so packetCount is 3.
                    packetCount = firmwareLength / blockSize + (firmwareLength % blockSize == 0 ? 0 : 1);
                    // Bytes 0..3 are a fixed prefix, bytes 4..7 hold the block's byte offset
                    // big-endian and the data starts at byte 8; the last two bytes are the
                    // checksum and 0x68.
                    byte[] firstPkg = new byte[blockSize + 10];
                    System.arraycopy(firmwareData, 0, firstPkg, 8, blockSize);
                    firstPkg[0] = (byte) 0xec;
                    firstPkg[1] = (byte) 0xf5;
                    firstPkg[2] = (byte) 0x85;
                    firstPkg[3] = (byte) 0x02;
                    firstPkg[4] = (byte) (blockSize * blockIndex >> 24);

                    firstPkg[5] = (byte) ((blockSize * blockIndex) >> 16);
                    firstPkg[6] = (byte) ((blockSize * blockIndex) >> 8);
                    firstPkg[7] = (byte) ((blockSize * blockIndex) & 0xff);

                    // sum1 holds the data bytes summed modulo 256.
                    byte sum1 = 0;
                    for (int i = 8; i < 8 + blockSize; i++) {
                        sum1 = (byte) ((firstPkg[i] & 0xff) + sum1);
                    }
                    // For block 0 the offset bytes 4..7 are all zero, so leaving them out gives
                    // the same checksum as the full 1..7 sum used for later blocks.
                    firstPkg[firstPkg.length - 2] = (byte) (firstPkg[1] + firstPkg[2] + firstPkg[3] + sum1);
                    firstPkg[firstPkg.length - 1] = (byte) 0x68;
                    OtaBleManager.getInstance(ArwOtaActivity.this).writeData(firstPkg, false);
                }


                // Block acknowledgement. On success blockIndex advances, and exactly one of the
                // three following branches runs: a middle block, the final and possibly shorter
                // block, or the end frame once every block has been acknowledged.
                if ((data[1] & 0xff) == 0xf5 && (data[2] & 0xff) == 0x02) {

                    if ((data[4] & 0xff) == 0x00) {
                        blockIndex++;
                        Log.i("总共", "总共" + totalBlocks + "个包" + ",第" + blockIndex + "个包");
                        progressDialog.updateProgress(totalBlocks, blockIndex);
                        Log.i("收到回复", "收到回复成功 " + blockIndex);
                        if (blockIndex < packetCount - 1) {//此次回复的不是最后一个包
                            byte[] nextPkg = new byte[blockSize + 10];
                            // Copies the next full blockSize bytes, starting at blockIndex *
                            // blockSize.
                            System.arraycopy(firmwareData, blockSize * blockIndex, nextPkg, 8, blockSize);
                            nextPkg[0] = (byte) 0xec;
                            nextPkg[1] = (byte) 0xf5;
                            nextPkg[2] = (byte) 0x85;
                            nextPkg[3] = (byte) 0x02;
                            nextPkg[4] = (byte) (blockSize * blockIndex >> 24);

                            nextPkg[5] = (byte) ((blockSize * blockIndex) >> 16);
                            nextPkg[6] = (byte) ((blockSize * blockIndex) >> 8);
                            nextPkg[7] = (byte) ((blockSize * blockIndex) & 0xff);

                            byte sum1 = 0;
                            for (int i = 8; i < 8 + blockSize; i++) {
                                sum1 = (byte) ((nextPkg[i] & 0xff) + sum1);
                            }
                            // Checksum is bytes 1..7 plus the data sum, kept to 8 bits.
                            nextPkg[nextPkg.length - 2] = (byte) ((nextPkg[1] & 0xff) + (nextPkg[2] & 0xff) + (nextPkg[3] & 0xff) + (nextPkg[4] & 0xff) + (nextPkg[5] & 0xff) + (nextPkg[6] & 0xff) + (nextPkg[7] & 0xff) + sum1);
                            nextPkg[nextPkg.length - 1] = (byte) 0x68;
                            OtaBleManager.getInstance(ArwOtaActivity.this).writeData(nextPkg, false);

                        }
                        // Trace for 300 bytes: the first ack raises blockIndex to 1 and sends the
                        // middle block (bytes 128..255). The next ack raises it to 2, which equals
                        // packetCount - 1, so the remaining 300 - 256 = 44 bytes go out here.
                        if (blockIndex == packetCount - 1) {
                            int lastPkgLength = firmwareLength - blockIndex * blockSize;
                            byte[] lastPkg = new byte[lastPkgLength + 10];
                            System.arraycopy(firmwareData, blockSize * blockIndex, lastPkg, 8, lastPkgLength);
                            lastPkg[0] = (byte) 0xec;
                            lastPkg[1] = (byte) 0xf5;
                            // Byte 2 is 5 + data length; the fixed 0x85 of full blocks equals 5 +
                            // 128.
                            lastPkg[2] = (byte) (5 + lastPkgLength);
                            lastPkg[3] = (byte) 0x02;
                            lastPkg[4] = (byte) (blockSize * blockIndex >> 24);

                            lastPkg[5] = (byte) ((blockSize * blockIndex) >> 16);
                            lastPkg[6] = (byte) ((blockSize * blockIndex) >> 8);
                            lastPkg[7] = (byte) ((blockSize * blockIndex) & 0xff);

                            byte sum1 = 0;
                            for (int i = 8; i < 8 + lastPkgLength; i++) {
                                sum1 = (byte) (lastPkg[i] + sum1);
                            }
                            lastPkg[lastPkg.length - 2] = (byte) (lastPkg[1] + lastPkg[2] + lastPkg[3] + lastPkg[4] + lastPkg[5] + lastPkg[6] + lastPkg[7] + sum1);
                            lastPkg[lastPkg.length - 1] = 0x68;
                            OtaBleManager.getInstance(ArwOtaActivity.this).writeData(lastPkg, false);
                        }
                        // Reached after the final block is acknowledged (blockIndex 3 in the
                        // 300-byte example). Sends the CRC32 of firmwareData big-endian in bytes
                        // 4..7, with the same bytes 1..7 sum in byte 8.
                        if (blockIndex > packetCount - 1) {
                            byte[] endPkg = new byte[10];
                            CRC32 crc32 = new CRC32();
                            crc32.update(firmwareData);
                            endPkg[0] = (byte) 0xec;
                            endPkg[1] = (byte) 0xfd;
                            endPkg[2] = (byte) 0x05;
                            endPkg[3] = (byte) 0x02;

                            endPkg[4] = (byte) (crc32.getValue() >> 24);

                            endPkg[5] = (byte) (crc32.getValue() >> 16);
                            endPkg[6] = (byte) (crc32.getValue() >> 8);
                            endPkg[7] = (byte) (crc32.getValue() & 0xff);
                            endPkg[8] = (byte) (endPkg[1] + endPkg[2] + endPkg[3] + endPkg[4] + endPkg[5] + endPkg[6] + endPkg[7]);
                            endPkg[9] = 0x68;
                            OtaBleManager.getInstance(ArwOtaActivity.this).writeData(endPkg, false);
                        }

                    } else {
                        // A rejected block ends the upload with the failure dialog; no block is
                        // sent again.
                        Log.i("收到回复", "收到回复失败");
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ArwOtaActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("升级失败，请重试");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // On confirmation while still connected, broadcasts
                                    // AppConstants.BloothState with state 1 before disconnecting
                                    // and closing; the success path below uses state 2.
                                    if (MyApplication.bleConnected) {
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 1);
                                        intent.setAction(AppConstants.BloothState);
                                        context.sendBroadcast(intent);
                                        OtaBleManager.getInstance(ArwOtaActivity.this).disconnect();
                                        ArwOtaActivity.this.finish();
                                    } else {
                                        ArwOtaActivity.this.finish();
                                    }
                                }
                            });
                            builder.show();
                        }

                    }

                }

                // Reply to the end frame: a byte 4 of 0 shows the success dialog and any other
                // value shows the failure dialog.
                if ((data[1] & 0xff) == 0xfd && (data[2] & 0xff) == 0x02) {
                    if ((data[4] & 0xff) == 0x00) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ArwOtaActivity.this);
                            builder.setTitle("温馨提示");
                            builder.setMessage("升级成功");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    if (MyApplication.bleConnected) {
                                        intent.putExtra("state", 2);
                                        intent.setAction(AppConstants.BloothState);
                                        context.sendBroadcast(intent);
                                        OtaBleManager.getInstance(ArwOtaActivity.this).disconnect();
                                        ArwOtaActivity.this.finish();
                                    } else {
                                        ArwOtaActivity.this.finish();
                                    }


                                }
                            });
                            builder.show();
                        }
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ArwOtaActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("升级失败，请重试");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (MyApplication.bleConnected) {
                                        Intent intent = new Intent();
                                        intent.putExtra("state", 1);
                                        intent.setAction(AppConstants.BloothState);
                                        context.sendBroadcast(intent);
                                        OtaBleManager.getInstance(ArwOtaActivity.this).disconnect();
                                        ArwOtaActivity.this.finish();
                                    } else {
                                        ArwOtaActivity.this.finish();
                                    }
                                }
                            });
                            builder.show();
                        }

                    }
                    // Set for both outcomes; handler case 2 clears it before the next upload.
                    OtaBleManager.otaFinished = true;
                }

            }
        }


    };

    /**
     * Holds the two OtaBleManager actions that the receiver tells apart, both read from the
     * singleton instance.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(OtaBleManager.getInstance(this).ACTION_CONNECT_STATE);
        intentFilter.addAction(OtaBleManager.getInstance(this).ACTION_DATA);
        return intentFilter;
    }

    TextView titleView;
    ImageView titleLeft;

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota_xiaodao);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.xiaodao_backgroud), 0);

        // Registered before the download starts, so it is already listening when prepareFrame is
        // written; onDestroy unregisters it.
        registerReceiver(receiver, createIntentFilter());


        Intent intent_ota = getIntent();
        String downloadUrl = intent_ota.getStringExtra("downloadUrl");


        // Stays up until handler case 2 dismisses it after the download completes.
        AdManager.showLoading("正在下载", ArwOtaActivity.this);
        startDownload(downloadUrl, ArwOtaActivity.this);


        Button button = findViewById(R.id.set_bin);
        TextView text = findViewById(R.id.text);
        Button button2 = findViewById(R.id.start_ota);

        titleView = findViewById(R.id.title);
        titleView.setText("蓝牙升级");
        titleLeft = findViewById(R.id.title_left);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArwOtaActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects BLE whenever the screen is destroyed, including after an upload has ended.
        OtaBleManager.getInstance(ArwOtaActivity.this).disconnect();
        unregisterReceiver(receiver);
    }

    /**
     * Sets the target file, then on a new thread reads the server's size to decide whether to
     * resume. An existing shorter file keeps its bytes, e.g. 120000 of 300000 resumes at 120000; a
     * file at least as long is recreated empty. DownloadRunnable then runs on this same thread and
     * only enqueues the request.
     */
    public void startDownload(final String url, final Activity activity) {


        outputFile = new File(Environment.getExternalStorageDirectory(), "xiaodao.bin");
        // Points firmwarePath at the download target, so handler case 2 reads the downloaded file.
        firmwarePath = outputFile.getPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL fileUrl = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                    // Only the size is read from this connection; when it is -1, every existing
                    // file counts as complete and is recreated.
                    contentLength = connection.getContentLength();
                    if (outputFile.exists()) {// 检查文件是否存在
                        if (outputFile.length() >= contentLength) {// 如果文件已经下载完成
                            outputFile.delete();
                            // 删除旧文件，重新创建新文件
                            outputFile.createNewFile();
                            downloadedBytes = 0;
                        } else {// 续传
                            downloadedBytes = outputFile.length();
                        }
                    } else {
                        outputFile.createNewFile();// 创建新文件
                        downloadedBytes = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 文件准备好之后再下载：下载从文件当前长度续传
                new DownloadRunnable(ArwOtaActivity.this, url, activity).run();
            }
        }).start();
    }


    /**
     * Created during activity construction with no looper argument, so it runs on the main thread.
     * what=2 starts the BLE upload, 1 stores firmwareVersion from arg1, 4 toasts the bundle's
     * "content" and -1 toasts a download error.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (!Thread.currentThread().isInterrupted()) {
                String content = "";
                Bundle data = message.getData();
                switch (message.what) {
                    case -1:
                        Toast.makeText(ArwOtaActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        firmwareVersion = message.arg1;
                        Log.i("已为您加载了：", "" + firmwareVersion);
                        break;
                    case 2:

                        AdManager.dismissLoading();
                        showProgress();
                        Toast.makeText(ArwOtaActivity.this, "正在更新文件", Toast.LENGTH_SHORT).show();
                        // Requests an MTU of packetSize before any frame is written.
                        OtaBleManager.getInstance(ArwOtaActivity.this).requestMtu(packetSize);
                        // Cleared here, and set again when the device answers the end frame.
                        OtaBleManager.otaFinished = false;
                        firmwareData = readFirmware(firmwarePath);
                        if (firmwareData == null) {// 固件文件没有或读不出
                            progressDialog.dismiss();
                            Toast.makeText(ArwOtaActivity.this, "下载错误", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Taken from the array actually read, so the frames and the CRC cover
                        // exactly the file's bytes.
                        firmwareLength = firmwareData.length;
                        Log.i("文件内容", toHexString(firmwareData));

                        Log.d("zxy", String.valueOf(firmwareLength));

                        totalBlocks = firmwareLength / 128;
                        Log.i("总共", "总共" + totalBlocks + "个包");
                        // Starts the exchange; the next step happens in receiver when the 0xFA
                        // reply arrives.
                        OtaBleManager.getInstance(ArwOtaActivity.this).writeData(prepareFrame, false);

                        break;

                    case 4:
                        content = data.getString("content");
                        Toast.makeText(ArwOtaActivity.this, content, Toast.LENGTH_SHORT).show();
                        break;


                }
            }

            super.handleMessage(message);
        }

    };

    /**
     * Non-cancelable, so it stays until the receiver dismisses it when the upload ends or a block
     * is rejected.
     */
    public void showProgress() {
        progressDialog = new OtaProgressDialog(ArwOtaActivity.this, R.style.ProgressView);// 动画效果的等待框
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // FileUriUtils turns the returned intent's data URI into a filesystem path.
            firmwarePath = FileUriUtils.getPath(this, data.getData());
            Log.d("ota", "选择文件返回：" + firmwarePath);
            Toast.makeText(this, "文件路径：" + firmwarePath, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps what, arg1 and an "ID" string into a message for handler; mainHandler calls it with
     * what=2 when the download completes.
     */
    private void sendDownloadMessage(int what, int arg, String id) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg;
        Bundle bundle = new Bundle();
        bundle.putString("ID", id);

        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Receives DownloadCallback's status messages on the main looper: 2 is throttled progress, 1
     * is completion and 0 is an exception carrying "error_message". Completion forwards what=2 to
     * handler to start the upload; other values, such as 3 for cancellation, fall to default.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long bytesDownloaded = 0;
            switch (msg.what) {
                // Case 2 falls through into case 1, so both read the "current" byte count; the
                // msg.what test then tells completion from progress.
                case 2:
                    //下载中
                case 1:
                    bytesDownloaded = msg.getData().getLong("current");
                    // Percentage of contentLength, e.g. 150000 of 300000 bytes gives 50.
                    int progress = (int) (100 * bytesDownloaded / contentLength);

                    //下载完成
                    if (msg.what == 1) {

                        Log.i("OTA", " 下载完成");
                        sendDownloadMessage(2, 0, MyApplication.deviceId);
                    } else {

                        Log.i("OTA", " 下载失败");
                    }
                    break;
                case 0:
                    Log.i("OTA", " 下载失败");
                    break;
                default:

                    Log.i("OTA", " 下载失败");
                    break;
            }
        }
    };
}
