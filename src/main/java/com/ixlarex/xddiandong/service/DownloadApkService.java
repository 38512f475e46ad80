/*
 * Downloads an APK in the foreground with resume and pause support, and shows progress in a custom
 * notification. onCreate prepares the notification, download directory, main-thread Handler and
 * the "pause" receiver, and onStartCommand then starts an OkHttp request. The request carries a
 * Range header beginning at the bytes already on disk. The network callback writes the body
 * through a RandomAccessFile and reports to the Handler by message code: 2 for progress, 1 for
 * done, 0 for an error and 3 for paused. The Handler updates the notification and, on completion,
 * broadcasts "INSTALL" and stops the service. The static isPaused flag is shared between the write
 * loop and the pause receiver, which restarts the download on resume.
 */
package com.ixlarex.xddiandong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.acrivity.AboutAPPActivity;
import com.ixlarex.xddiandong.utils.ToastUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * @description 下载服务
 */
public class DownloadApkService extends Service {

    /**
     * 暂停标志
     */
    private static boolean isPaused = false;
    /**
     * Kept so the pause receiver can restart the same download on resume.
     */
    private String downloadUrl;
    /**
     * Expected total size in bytes, used for the resume check and progress percentages. It must be
     * non-zero before any progress message is handled, because it is the divisor there.
     */
    private long fileLength;
    /**
     * Holds the download directory with a trailing slash after initDownloadDir, then the full file
     * path once onStartCommand appends the file name.
     */
    private String downloadPath;
    private NotificationManager notificationManager;
    /**
     * Static and replaced on every update on API 26 and above, so it always refers to the most
     * recently built notification.
     */
    private static Notification notification;
    private File apkFile;
    /**
     * Serves both as the resume offset sent in the Range header and as the running count written
     * so far, updated on the OkHttp thread.
     */
    private long downloadedBytes = 0L;
    /**
     * 上下文
     */
    static Context appContext;
    /**
     * Bound to the main looper so that all notification and toast work happens on the UI thread
     * even though progress originates on OkHttp's thread.
     */
    private Handler handler;
    private final DownloadApkReceiver downloadApkReceiver = new DownloadApkReceiver();

    /**
     * Stores the caller's context in the static appContext, which the Handler later uses for
     * toasts and the INSTALL broadcast. The length is passed as an int.
     */
    public static Intent createIntent(Context context, String url, int length) {
        appContext = context;
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("download_url", url);
        intent.putExtra("download_file_length", length);
        return intent;
    }

    /**
     * 初始化notification
     */
    private void initNotification() {
        //暂停与继续按钮
        RemoteViews mContentView = new RemoteViews(this.getPackageName(), R.layout.layout_download_notification);
        // The notification's pause button fires a "pause" broadcast, which the receiver registered
        // in onCreate catches. With FLAG_UPDATE_CURRENT the same request code reuses one
        // PendingIntent.
        Intent intent = new Intent("pause");
        PendingIntent pausePI = PendingIntent.getBroadcast(this.getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentView.setOnClickPendingIntent(R.id.iv_pause, pausePI);
        Intent mIntent = new Intent(this, AboutAPPActivity.class);
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        // Tapping the notification body opens AboutAPPActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, mIntent, 0));
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        notification = builder.build();
        // The custom layout replaces the builder's default view. updateNotification later reads
        // and mutates this same RemoteViews.
        notification.contentView = mContentView;
    }

    /**
     * 初始化下载目录
     */
    private void initDownloadDir() {
        // Files go under the app-specific external directory when storage is mounted, otherwise
        // under internal files, in both cases inside "download/".
        if (isExternalStorageMounted()) {
            try {
                downloadPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/download/";
            } catch (NullPointerException e) {
                e.getStackTrace();
            }
        } else {
            downloadPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/download/";
        }
        // Creates the directory ahead of time so that createNewFile in startDownload has a parent
        // to write into.
        File file = new File(downloadPath);
        if (!file.exists())
            file.mkdirs();// 创建文件夹
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                // Codes 1 and 2 both carry "current". Code 1 also finishes the download, and code
                // 2 only refreshes progress.
                if (what == 2 || what == 1) {
                    //更新通知栏进度
                    long current = msg.getData().getLong("current");
                    // Integer percentage of fileLength; for example 5,242,880 of 10,485,760 bytes
                    // gives 524,288,000 / 10,485,760 = 50.
                    int percent = (int) (current * 100 / fileLength);
                    if (msg.what == 1) {
                        updateNotification(percent, getString(R.string.download_completed));
                        // By now downloadPath names the APK itself. INSTALL is broadcast only if
                        // that file exists, then stopSelf leads to onDestroy, which removes the
                        // foreground notification.
                        if (new File(downloadPath).exists()) {
                            //广播安装通知
                            Intent intent = new Intent();
                            intent.setAction("INSTALL");
                            intent.setPackage(getPackageName());
                            intent.putExtra("file", downloadPath);
                            intent.putExtra("mFileLength", fileLength);
                            appContext.sendBroadcast(intent);
                            ToastUtils.showToastResId(appContext, R.string.download_completed);
                            stopSelf();
                        }

                    } else {
                        updateNotification(percent, getString(R.string.downloading));
                    }
                } else {
                    Bundle bundle = msg.getData();
                    // On failure the partial file is deleted, so the next attempt finds no file
                    // and starts again from byte 0.
                    if (what == 0) {
                        String errorMessage = bundle.getString("error_message");
                        ToastUtils.showToast(appContext, errorMessage);
                        File file = new File(downloadPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        updateNotification(0, getString(R.string.download_fail));
                        ToastUtils.showToastResId(appContext, R.string.download_fail);
                    } else {
                        // Any other code, which is 3 when sent from the download loop, means
                        // paused, and the status text switches to the pause label.
                        long current = msg.getData().getLong("current");
                        int percent = (int) (current * 100 / fileLength);
                        //更新进度
                        updateNotification(percent, getString(R.string.pause));
                    }
                }
            }
        };
    }

    /**
     * SD卡是否挂载
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 更新通知栏上进度
     */
    private void updateNotification(int progress, String status) {
        // On API 26 and above the existing RemoteViews is updated and then placed into a freshly
        // built notification on channel "nyd001", shown through startForeground with id 1. Below
        // 26 the same views are updated in place and posted with notify under id 120.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RemoteViews mContentView = notification.contentView;
            mContentView.setTextViewText(R.id.tv_time, new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())));
            mContentView.setTextViewText(R.id.tv_download_status, status);
            mContentView.setProgressBar(R.id.pb_current_progress, 100, progress, false);
            // 停止下载
            if (isPaused) {
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_continue);
            } else {
                // 继续下载
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_pause);
            }
            mContentView.setTextViewText(R.id.tv_current_progress, progress + "%");
            // Size in megabytes using the pattern ".0", so 10,485,760 bytes shows "10.0M" and
            // 524,288 bytes shows ".5M", since the pattern requires no integer digit.
            mContentView.setTextViewText(R.id.tv_file_length, new DecimalFormat(".0").format((double) fileLength / (1024 * 1024)) + "M");
            NotificationManager manager = (NotificationManager) this.getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // The channel is created on every update. Re-creating a channel that already exists
            // with the same values leaves it unchanged.
            NotificationChannel notificationChannel = new NotificationChannel("nyd001", "Example Ride", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(
                    notificationChannel
            );
            Intent intent = new Intent(this, AboutAPPActivity.class);
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext(),"nyd001");
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, 0));
            builder.setWhen(System.currentTimeMillis());
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            builder.setSmallIcon(R.mipmap.ic_launcher);
            // Keeps the frequent progress rebuilds from sounding or vibrating after the first
            // alert.
            builder.setOnlyAlertOnce(true);
            notification = builder.build();
            notification.bigContentView = mContentView;
            notification.contentView = mContentView;
            this.startForeground(1, notification);
        } else {
            RemoteViews mContentView = notification.contentView;
            mContentView.setTextViewText(R.id.tv_time, new SimpleDateFormat("HH:mm:ss").format(new Date(System.currentTimeMillis())));
            mContentView.setTextViewText(R.id.tv_download_status, status);
            mContentView.setProgressBar(R.id.pb_current_progress, 100, progress, false);
            // 停止下载
            if (isPaused) {
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_continue);
            } else {
                // 继续下载
                notification.contentView.setImageViewResource(R.id.iv_pause, R.mipmap.ic_pause);
            }
            mContentView.setTextViewText(R.id.tv_current_progress, progress + "%");
            mContentView.setTextViewText(R.id.tv_file_length, new DecimalFormat(".0").format((double) fileLength / (1024 * 1024)) + "M");
            // Below API 26 the service posts with id 120, the same id used by startForeground in
            // onStartCommand, so updates replace that notification.
            notificationManager.notify(120, notification);
        }
    }

    /**
     * 开始下载
     *
     * @param downloadUrl  下载地址
     * @param downloadPath 下载文件路径
     * @param fileLength   文件大小
     */
    private void startDownload(final String downloadUrl, final String downloadPath, final long fileLength) {
        // A file already holding fewer bytes than fileLength is resumed from its current length;
        // for example 3,000,000 of 10,000,000 bytes sends "bytes=3000000-". A file that is already
        // full size or larger is recreated empty and the download starts from 0.
        apkFile = new File(downloadPath);
        try {
            /**
             * 判断文件是否存在，如果存在接着上次的长度继续下载，如果不存在重新下载
             */
            if (apkFile.exists()) {
                //下载的文件已下载的字节长度小于文件大小，接着上次下载
                if (apkFile.length() < fileLength) {
                    downloadedBytes = apkFile.length();
                } else { //删除文件重新下载
                    apkFile.delete();
                    apkFile.createNewFile();
                    downloadedBytes = 0L;
                }
            } else {
                apkFile.createNewFile();
                downloadedBytes = 0L;
            }
        } catch (IOException e) {
            // An IOException here is only logged, and the request still goes out with whatever
            // offset downloadedBytes holds.
            e.printStackTrace();
        }
        /**
         * 已下载的字节数，作为请求的起始位置
         */
        String totalBytes = String.valueOf(downloadedBytes);
        /**
         * 初始化http客户端
         */
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);// 超时时间设为120s
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(downloadUrl);
        // Open-ended range from the current offset to the end of the file; with offset 0 this asks
        // for the whole file.
        requestBuilder.addHeader("Range", "bytes=" + totalBytes + "-");
        Request request = requestBuilder.build();
        Callback callback = new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                // Only 200 and 206 are processed. Any other status sends no Handler message, so
                // the notification stays at its last state.
                if (response.code() == HttpURLConnection.HTTP_OK || response.code() == HttpURLConnection.HTTP_PARTIAL) {
                    InputStream inputStream = null;
                    try {
                        inputStream = response.body().byteStream();
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            // 服务器未按 Range 续传，整个文件从头写
                            downloadedBytes = 0L;
                        }
                        // Seeking to downloadedBytes makes resumed bytes land directly after the
                        // existing data, or from byte 0 when a 200 reset the offset.
                        RandomAccessFile accessFile = new RandomAccessFile(apkFile, "rw");
                        accessFile.seek(downloadedBytes);
                        byte buffer[] = new byte[2048];
                        int len = 0;
                        long currentTimeMillis = System.currentTimeMillis();
                        // The read happens before isPaused is checked. A buffer read just after
                        // pausing is therefore discarded without being written or counted, and the
                        // next Range request fetches those bytes again.
                        while ((len = inputStream.read(buffer)) != -1 && !isPaused) {
                            accessFile.write(buffer, 0, len);
                            downloadedBytes += len;
                            long now = System.currentTimeMillis();
                            /**
                             * 每隔1000ms刷新一次视图
                             */
                            if (now - currentTimeMillis > 1000) {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                Bundle bundle = message.getData();
                                bundle.putLong("current", downloadedBytes);
                                handler.sendMessage(message);
                                currentTimeMillis = now;
                            }
                        }
                        // After the loop ends, code 3 is sent if a pause stopped it, otherwise
                        // code 1 for end of stream. Either message is handled one second later
                        // with the final byte count.
                        Message message = handler.obtainMessage();
                        if (isPaused) {
                            message.what = 3;
                            inputStream.close();
                        } else {
                            message.what = 1;
                        }
                        Bundle bundle = message.getData();
                        bundle.putLong("current", downloadedBytes);
                        handler.sendMessageDelayed(message, 1000);
                        accessFile.close();
                    } catch (Exception e) {
                        // An error is reported unless the full fileLength had already been
                        // received. For example, an exception at 4,000,000 of 10,000,000 bytes
                        // triggers code 0 and the Handler deletes the partial file.
                        if (downloadedBytes == 0 || downloadedBytes != fileLength) {
                            Message message = handler.obtainMessage();
                            Bundle bundle = message.getData();
                            bundle.putString("error_message", "message: " + e.getMessage());
                            message.what = 0;
                            handler.sendMessage(message);
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp invokes onFailure on its own thread, so the toast is posted to the
                // main-thread Handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(appContext, R.string.request_fail);
                    }
                });
            }
        };
        // Asynchronous: enqueue returns immediately, and all further work happens in the callback.
        client.newCall(request).enqueue(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: the notification must exist before updateNotification runs, and the
        // directory and Handler must be ready before onStartCommand builds the path and starts the
        // download.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initNotification();
        initDownloadDir();
        initHandler();
        // Registered for the whole service lifetime and unregistered in onDestroy.
        registerReceiver(downloadApkReceiver, new IntentFilter("pause"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            downloadUrl = intent.getStringExtra("download_url");
            // Read with getIntExtra to match createIntent, so a missing extra yields 0.
            fileLength = intent.getIntExtra("download_file_length", 0);
            String[] split = downloadUrl.split("/");
            // The last URL path segment becomes the file name; for example
            // ".../files/app-release.apk" gives the directory plus "app-release.apk".
            downloadPath += split[split.length - 1];
            /**
             * 初始化通知栏进度条
             */
            updateNotification(0, getString(R.string.downloading));
            /**
             * 开始
             */
            startDownload(downloadUrl, downloadPath, fileLength);
            // Raises the service to the foreground with id 120 right after the request has been
            // queued.
            startForeground(120,notification);

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the download notification.
        stopForeground(true);
        unregisterReceiver(downloadApkReceiver);
    }

    /**
     * Each "pause" broadcast toggles the shared static flag. Pausing is noticed by the write loop
     * on its next read, and resuming calls startDownload again, which resumes from the file's
     * length on disk through the Range header.
     */
    public class DownloadApkReceiver extends BroadcastReceiver {
        DownloadApkService service = DownloadApkService.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pause")) {
                isPaused = !isPaused;
                if (!isPaused) {
                    //继续下载
                    service.startDownload(service.downloadUrl, service.downloadPath, service.fileLength);
                }
            }
        }
    }

}
