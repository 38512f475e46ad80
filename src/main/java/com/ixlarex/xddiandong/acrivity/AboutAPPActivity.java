/*
 * Shows the app version and handles in-app updates. onCreate binds the views, registers a receiver
 * for the app's own INSTALL action and asks the server for the latest version code. A red badge
 * appears when the server's code is above the installed one. Tapping the update row runs a chain
 * of checks (notifications, all-files access on Android R+, storage permissions) before the update
 * dialog appears. Confirming that dialog starts DownloadApkTask, which passes the URL and size to
 * DownloadApkService. An INSTALL broadcast carrying the file path then builds installIntent and,
 * where needed, sends the user through the unknown-sources setting.
 */
package com.ixlarex.xddiandong.acrivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.service.DownloadApkService;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.config.AppConstants;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;


import app.core.net.http.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AboutAPPActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.version_name)
    TextView version_name;
    @Bind(R.id.red_oval)
    TextView red_oval;
    /**
     * Set by DownloadApkTask from the URL it was started with.
     */
    private String apkUrl;
    Dialog progressDialog;
    /**
     * Stays 0 until a version check succeeds; every newer-version comparison reads it.
     */
    private int localVersionCode=0;
    /**
     * Stays null until the server answers with result "1". update_relative treats null as "check
     * not finished" and stops. The string is parsed with Integer.parseInt at each comparison.
     */
    private String remoteVersionCode;
    private String updateTitle = "";
    private String updateMessage = "";
    private String downloadUrl = "";
    /**
     * Shared by the download handler, installReceiver and onActivityResult; onActivityResult
     * relaunches whichever intent was built last.
     */
    private Intent installIntent;
    /**
     * Starts true and is cleared only when the user confirms the update dialog. Nothing here sets
     * it back, so later taps show the "downloading" toast instead of the dialog.
     */
    boolean canStartDownload=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        ButterKnife.bind(this);
        title.setText("");
        // getVersionName may return null, and null + "" gives the text "null".
        version_name.setText(getVersionName(appContext)+"");
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching installReceiver.
        // Registering here, before checkVersion, means the receiver is in place before any
        // download can start.
        registerReceiver(installReceiver, buildInstallIntentFilter(), Context.RECEIVER_NOT_EXPORTED); //注册广播，安装
        checkVersion();
        NotificationManagerCompat.from(AboutAPPActivity.this).areNotificationsEnabled();
    }

    /**
     * Returns the versionName of this app's own package, or null when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {    // 获取当前程序的版本号
        String versionName = null;      // 包管理操作管理类
        PackageManager pm = context.getPackageManager();
        try {        // 获取到指定包信息
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }



    /**
     * Adds a signed session id as the authorization header, then posts the check. On result "1" it
     * stores the server's code, notes and URL, and shows the badge only if the remote code is
     * higher: remote "12" against local 11 shows it, "11" hides it. Result "-1" broadcasts the
     * invalid-result state. The failure callback does nothing, which leaves remoteVersionCode
     * null.
     */
    private void checkVersion() {
        HttpClient.addHeader( "authorization", SessionSigner.buildSessionId());
        HttpClient.request(ApiUrls.versionCheckUrl, buildCheckParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onResponse(String str) {
                System.out.println(""+str);
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONObject softwareVersion = jsonObject.getJSONObject("softwareVersion");
                        // getVersionCode returns -1 when the package lookup fails. In that case
                        // any remote code of 0 or more counts as newer.
                        localVersionCode = getVersionCode(appContext,"");
                        remoteVersionCode = softwareVersion.getString("versionCode");
                        String updateMes = softwareVersion.getString("upNews");
                        String downurl = softwareVersion.getString("downloadUrl");
                        downloadUrl = downurl;
                        updateMessage = updateMes;
                        updateTitle = "" + remoteVersionCode;
                        // A non-numeric versionCode makes parseInt throw NumberFormatException.
                        // The catch below takes it and the badge stays as it was.
                        if (Integer.parseInt(remoteVersionCode) > localVersionCode) {
                            red_oval.setVisibility(View.VISIBLE);
                        } else {
                            red_oval.setVisibility(View.GONE);
                        }
                    } else if (result.equals("-1")) {
                        BleHelper.broadcastState(AppConstants.invalidResultState, 1,appContext);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse response, Exception e) {

            }
        });
    }

    /**
     * Reads versionCode for the given package name. NameNotFoundException is swallowed, so the
     * result is then -1.
     */
    public int getVersionCode(Context context, String packageName) {
        //packageName:apk包名
        int versionCode = -1;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 显示版本号更新提醒对话框，监听对话框事件。
     * 用户点击“立即更新”执行下载更新
     * 用户点击“否”则不更新
     */
    private Handler updateDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // updateTitle, updateMessage and downloadUrl are read when the message is handled, so
            // the dialog shows whatever the last successful version check stored.
            new AlertDialog.Builder(appContext).setTitle(updateTitle)
                    .setMessage(updateMessage)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Cleared before the download starts so that a second tap on the
                            // update row gets the "downloading" toast instead of another dialog.
                            canStartDownload=false;
                            startDownload(downloadUrl);
                            dialog.dismiss();
                            return;
                        }
                    }).setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    return;
                }
            }).setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background)) // 按钮文字为空时不显示按钮：给它一个图标
                    .create().show();
        }
    };

    /**
     * A new task is created on each call because an AsyncTask instance can be executed only once.
     */
    public void startDownload(String url) {
        new DownloadApkTask().execute(url);
    }

    /**
     * Request parameters for the version check: a single softwareVersionId entry.
     */
    public Map<String, String> buildCheckParams() {
        Map<String, String> map = new HashMap<>();
        map.put("softwareVersionId", "");
        return map;
    }

    /**
     * Runs on a background thread because opening the HTTP connection to read the size is network
     * I/O, which Android forbids on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadApkTask extends AsyncTask<String, Void, Void> {

        @SuppressLint("SuspiciousIndentation")
        @Override
        protected Void doInBackground(String... params) {
            apkUrl = params[0];
            Log.i("", apkUrl);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                // getContentLength returns -1 when the server sends no length. That value is
                // passed to the service unchanged.
                contentLength = connection.getContentLength();


                // With external storage mounted, a missing write permission only triggers a
                // permission request (code 5), and the service is not started on this call. With
                // storage not mounted, the service starts directly.
                if (isExternalStorageMounted()) {
                    if (ContextCompat.checkSelfPermission(AboutAPPActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AboutAPPActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
                    } else {
                        downloadIntent = DownloadApkService.createIntent(AboutAPPActivity.this, apkUrl, contentLength);

                        // From Android O, a service started while the app may be in the background
                        // must be started through startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(downloadIntent);
                        } else {
                            startService(downloadIntent);
                        }
                    }
                } else {
                    downloadIntent = DownloadApkService.createIntent(AboutAPPActivity.this, apkUrl, contentLength);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(downloadIntent);
                    } else {
                        startService(downloadIntent);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * True only when the primary external storage state is exactly MEDIA_MOUNTED; a read-only
     * mount gives false.
     */
    private static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    /**
     * Static, so the last reported percentage is shared across all instances of this activity.
     */
    public static int downloadProgress;
    /**
     * Dispatches on msg.what: 4 shows the up-to-date toast, 1 shows the percentage from arg1, 2
     * dismisses the dialog and launches the installer, and -1 shows the text stored under "error".
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the thread is interrupted, the switch is skipped, but the message still reaches
            // super.handleMessage.
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    //接收到服务器端版本后，显示提示信息
                    case 4:
                        ToastUtils.showToast(appContext, "当前是最新版本");
                        break;
                    //下载中
                    case 1:
                        progressBar.setProgress(msg.arg1);
                        downloadProgress = msg.arg1;
                        progressText.setText("已为您加载了：" + downloadProgress + "%");
                        break;
                    //下载结束，准备安装
                    case 2:

                        progressDialog.dismiss();

                        installIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            File file = new File(Environment.getExternalStorageDirectory(), "");
                            // 从7.0开始限制了文件共享，不能再使用file协议，而应该使用fileprovider
                            uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
                            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                            appContext.startActivity(installIntent);

                            // On Android O+, installing also needs the install-unknown-apps
                            // permission. Without it the user is sent to that setting, and
                            // onActivityResult starts installIntent again when they return.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                boolean haveInstallPermission = appContext.getPackageManager().canRequestPackageInstalls();
                                if (!haveInstallPermission) {
                                    ToastUtils.showToast(appContext,"请打开安装未知应用权限");
                                    openUnknownSourcesSettings();
                                } else {
                                    appContext.startActivity(installIntent);
                                }
                            }

                        } else {
                            installIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ""))
                                    , "application/vnd.android.package-archive");
                            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            appContext.startActivity(installIntent);
                        }
                        break;

                    //下载出错
                    case -1:
                        Bundle bundle = msg.getData();
                        String error = bundle.getString("error");
                        Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Written by DownloadApkTask on its background thread.
     */
    private Intent downloadIntent;
    private int contentLength;
    /**
     * The single action added here is the same string installReceiver checks for.
     */
    private IntentFilter buildInstallIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INSTALL");
        return intentFilter;
    }

    /**
     * Opens the install-unknown-apps setting for this package. Request code 21 is the value
     * onActivityResult waits for.
     */
    private void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse("package:" + appContext.getPackageName());
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), 21);
    }

    /**
     * The install continues only after the settings screen returns RESULT_OK with code 21 and the
     * permission now holds; below O it counts as not granted. queryIntentActivities protects
     * startActivity, which throws ActivityNotFoundException when no activity handles the intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 21) {
            boolean haveInstallPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                haveInstallPermission = appContext.getPackageManager().canRequestPackageInstalls();
            } else {
                haveInstallPermission = false;
            }
            if (!haveInstallPermission) {
                ToastUtils.showToast(appContext,"请打开安装未知应用权限");
                return;
            }
            if (appContext.getPackageManager().queryIntentActivities(installIntent, 0).size() > 0) {
                appContext.startActivity(installIntent);
            }
        }

    }



    /**
     * The "file" extra gives the APK path and "mFileLength" its expected size, defaulting to 0.
     * Installation goes ahead only when the file exists and its length matches exactly. For
     * example, an extra of 5,000,000 against a 4,800,000-byte file shows the install-failed hint.
     */
    final private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("INSTALL")) {
                String str = intent.getStringExtra("file");
                File file = new File(str);
                Long fileLength = intent.getLongExtra("mFileLength", 0);
                installIntent = new Intent(Intent.ACTION_VIEW);
                if (file.exists() && file.length() == fileLength) {
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    //安装进行判断版本大于7.0
                    Uri uri;
                    // On N and above, the setFlags call inside this branch replaces
                    // FLAG_ACTIVITY_NEW_TASK, leaving only the read-grant flag. The installer is
                    // then started through the activity itself rather than through context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //安装权限设置
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // 从7.0开始限制了文件共享，不能再使用file协议，而应该使用fileprovider
                        uri = FileProvider.getUriForFile(context, appContext.getPackageName() + ".fileprovider", file);
                        // On O and above, the installer opens only if install-unknown-apps is
                        // already granted. Otherwise the settings screen opens, and
                        // onActivityResult continues from there.
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                            if (!haveInstallPermission) {
                                ToastUtils.showToast(appContext,"请打开安装未知应用权限");
                                openUnknownSourcesSettings();
                            } else {
                                startActivity(installIntent);
                            }
                        } else {
                            startActivity(installIntent);
                        }

                    } else {
                        installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        context.startActivity(installIntent);
                    }

                } else {
                    ToastUtils.showToastResId(appContext, R.string.install_fail_hint);
                }
            }
        }
    };
    /**
     * 使用说明
     */
    @OnClick(R.id.nickname_relative)
    void nickname_relative() {
        // Opens the usage instructions screen.
        startActivity(new Intent(this, InstructionsActivity.class));

    }

    //用户隐私政策
    @OnClick(R.id.read_privacy)
    void read_privacy() {
        startActivity(new Intent(AboutAPPActivity.this, PrivacyPolicyActivity.class));
    }

    //产品说明
    @OnClick(R.id.TermsofUse)
    void TermsofUse() {
        startActivity(new Intent(AboutAPPActivity.this, FunctionintroductionActivity.class));
    }

    /**
     * 检查更新
     */
    @OnClick(R.id.update_relative)
    void update_relative() {
        // Checks run in this order: the version check has finished, notifications are enabled,
        // all-files access (Android R+), storage permissions, and only then the version
        // comparison. Each blocking step shows a dialog and ends this call. The exception is the
        // storage request, whose result carries on in onRequestPermissionsResult.
        if (remoteVersionCode == null) {
            // 版本检查失败或还没有返回
            Toast.makeText(this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // A permission is added only when it is not yet granted, so an empty list means both are
        // held.
        List<String> permissions = new ArrayList();
        AlertDialog.Builder builder;
        if ( ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }

        if ( ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        boolean notificationsEnabled = NotificationManagerCompat.from(AboutAPPActivity.this).areNotificationsEnabled();
        if (notificationsEnabled==false){
             builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This branch starts something only on O and above; on older versions the
                    // button does nothing.
                    Intent intent = new Intent();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // android 8.0引导
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", "");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                }
            });
            builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
            builder.show();
        } else {


        // From Android R, all-files access is checked first. The storage permissions collected
        // above are consulted only once that access is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            if (!Environment.isExternalStorageManager()){
                builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage("APP被禁止访问所有文件，将不能正常使用下载文件功能，如果需要使用，请授权所有文件权限");
                builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        BaseActivity.requestAllFilesAccess(AboutAPPActivity.this);
                    }
                });

                builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
                builder.show();
            } else {
                if (!permissions.isEmpty()) {
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("");
                    builder.setMessage("APP被禁止访问存储，将不能正常使用下载文件功能，如果需要使用，请授权存储权限");
                    builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            ActivityCompat.requestPermissions(AboutAPPActivity.this, permissions.toArray(new String[permissions.size()]), 3);
                        }
                    });

                    builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
                    builder.show();
                } else {
                    // Example: remote "12" against local 11 opens the update dialog, unless a
                    // download was already confirmed. Remote "11" posts code 4, which shows the
                    // up-to-date toast.
                    if (Integer.parseInt(remoteVersionCode) > localVersionCode) {
                        if (canStartDownload==true){
                            Message message = updateDialogHandler.obtainMessage();
                            updateDialogHandler.sendMessage(message);
                        }
                        else {
                            ToastUtils.showToast(AboutAPPActivity.this,"已在下载安装包，请稍后");
                        }

                    } else {
                        downloadHandler.obtainMessage(4).sendToTarget();
                    }
                }
            }

        }else {

        // Below Android R, the storage permissions alone decide whether the version comparison
        // runs.
        if (!permissions.isEmpty()) {
            builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("APP被禁止访问存储，将不能正常使用下载文件功能，如果需要使用，请授权存储权限");
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                    ActivityCompat.requestPermissions(AboutAPPActivity.this, permissions.toArray(new String[permissions.size()]), 3);
                }
            });

            builder.setPositiveButtonIcon(getDrawable(android.R.drawable.checkbox_on_background));
            builder.show();
        } else {
            if (Integer.parseInt(remoteVersionCode) > localVersionCode) {
                if (canStartDownload==true){
                    Message message = updateDialogHandler.obtainMessage();
                    updateDialogHandler.sendMessage(message);
                }
                else {
                    ToastUtils.showToast(AboutAPPActivity.this,"已在下载安装包，请稍后");
                }

            } else {
                downloadHandler.obtainMessage(4).sendToTarget();
            }
        }


        }
        }

    }

    /**
     * Request code 3 is the storage request made from update_relative. Any denied permission ends
     * with a toast. If all are granted, the version decision is repeated, showing either the
     * update dialog or the up-to-date toast. An empty grantResults, which Android delivers when
     * the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断这次权限请求的请求码是否是之前我们指定的
        if (requestCode == 3) {
            // 判断权限是否被允许
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, "权限被拒绝了,无法使用该功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (Integer.parseInt(remoteVersionCode) > localVersionCode) {
                    Message message = updateDialogHandler.obtainMessage();
                    updateDialogHandler.sendMessage(message);
                } else {
                    downloadHandler.obtainMessage(4).sendToTarget();
                }

            }
        }
    }

    /**
     * Read by the progress case of downloadHandler to show the percentage.
     */
    private ProgressBar progressBar;
    private TextView progressText;

}
