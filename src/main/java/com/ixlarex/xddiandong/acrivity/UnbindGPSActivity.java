/*
 * Shows a GPS settings screen that displays the bound device's version and lets a permitted user
 * unbind the device or push an update to it. onCreate starts a chain: loadDeviceInfo stores and
 * displays softVersion, then calls loadHardwareVersion, which stores hardwareVersionCode.
 * Confirming the update dialog compares the two values. When the device is older, it calls
 * downloadBluetoothModule, whose reply feeds sendInstruct. Unbinding posts the frame number and
 * imei; on success it clears MyApplication.imei, broadcasts a state change and closes the screen.
 * Every request callback shows a toast on network failure and prints, then swallows, parse errors.
 */
package com.ixlarex.xddiandong.acrivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.AdManager;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.config.AppConstants;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindGPSActivity extends BaseActivity {
    private TextView titleView;

    /**
     * Set only when a loadDeviceInfo reply has result "1"; until then it is null, which gps_update
     * checks before parsing.
     */
    String softVersion;
    /**
     * Written only inside loadHardwareVersion, which is started only after softVersion has been
     * stored. A non-null value here therefore implies softVersion is non-null too.
     */
    String hardwareVersionCode;
    @Bind(R.id.version_code)
    TextView version_code;

    @Bind(R.id.red_oval)
    TextView red_oval;

    /**
     * On result "1", reads hardwareVersion.versionCode from the reply into hardwareVersionCode.
     * Any other result leaves the field as it was.
     */
    private void loadHardwareVersion() {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.GET_HARDWARE_VERSION, buildHardwareVersionParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                System.out.println("GPS版本获取接口" + content);
                try {
                    // A reply that is not JSON, or that lacks "result", throws inside the try; the
                    // catch prints the trace and no field changes.
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("hardwareVersion");
                        hardwareVersionCode = object.getString("versionCode");
                        int currentVersion = Integer.parseInt(softVersion.substring(11));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Called once from onCreate. A result other than "1" leaves softVersion null, so the version
     * text stays unset and loadHardwareVersion never runs.
     */
    private void loadDeviceInfo() {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.GET_DEVICE_INFO, buildDeviceInfoParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                System.out.println("设备信息获取接口" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {

                        softVersion = jsonObject.getString("softVersion");
                        version_code.setText(softVersion);
                        // Chaining the call here, rather than from onCreate, means
                        // hardwareVersionCode is only fetched once softVersion exists.
                        loadHardwareVersion();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * currentVersion is the integer gps_update parsed from softVersion; here it only feeds the
     * checkSum parameter.
     */
    private void downloadBluetoothModule(final int currentVersion) {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.DOWNLOAD_BLUETOOTH_MODULE, buildChecksumParams(currentVersion), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                Toast.makeText(UnbindGPSActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                Log.i("下载蓝牙模块", ":" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    // Result "1" sends the returned downloadUrl to the device. "-1" does nothing.
                    // Any other result still sends an instruct, with an empty url, and toasts the
                    // server message.
                    if (result.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("hardwareVersion");
                        String downloadUrl = object.getString("downloadUrl");
                        sendInstruct(downloadUrl);
                    } else if (result.equals("-1")) {

                    } else {
                        // With an empty url, a device version above 13 gets the instruct "1," and
                        // one at 13 or below gets plain "1".
                        sendInstruct("");
                        Toast.makeText(UnbindGPSActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initTitle() {
        titleView = findViewById(R.id.title);
        titleView.setText("GPS设置");
    }

    private void unbindGps() {
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.UNBIND_GPS, buildUnbindParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                System.out.println("GPS解除绑定" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        // Success and failure both toast the server's message; only success clears
                        // the imei and closes the screen.
                        ToastUtils.showToast(UnbindGPSActivity.this, jsonObject.getString("message"));
                        // After this, later parameter maps that read MyApplication.imei carry an
                        // empty string. The broadcast sends state 1 under
                        // AppConstants.BLE_STATE_ACTION before the activity finishes.
                        MyApplication.imei = "";
                        BleHelper.broadcastState(AppConstants.BLE_STATE_ACTION, 1, UnbindGPSActivity.this);
                        UnbindGPSActivity.this.finish();
                    } else {
                        ToastUtils.showToast(UnbindGPSActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //==================================================== 接口参数 Start
    private Map<String, String> buildChecksumParams(int currentVersion) {
        Map<String, String> params = new HashMap<String, String>();
        // Both additions are done as integers before the string concatenation. For example,
        // currentVersion 14 gives 10014, then 10015, then "10015".
        params.put("checkSum", currentVersion + 10000 + 1 + "");
        return params;
    }

    /**
     * Reads frameNumber and imei from MyApplication when unbindGps builds the request, not when
     * the screen opened.
     */
    public Map<String, String> buildUnbindParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("frameNumber", MyApplication.frameNumber);
        params.put("imei", MyApplication.imei);
        return params;
    }

    public Map<String, String> buildInstructParams(String downUrl) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", MyApplication.memberId);
        params.put("imei", MyApplication.imei);
        params.put("start", "TRVBP18");
        // 指令格式：1，版本号大于13时为 1,url
        int currentVersion = Integer.parseInt(softVersion.substring(11));
        String instruct = "1";
        if (currentVersion > 13) {
            instruct += "," + downUrl;
        }
        params.put("instruct", instruct);
        System.out.println("instruct设防");
        // The log prints MyApplication.extraParam, which is not among the parameters sent.
        System.out.println(" 下行指令接口 接口参数" +
                MyApplication.imei + "  " +
                MyApplication.memberId + "   " +
                MyApplication.extraParam + "  ");
        return params;
    }

    // 版本号接口参数
    public Map<String, String> buildHardwareVersionParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("productType", "GPS");
        return params;
    }

    // 设备信息接口参数
    public Map<String, String> buildDeviceInfoParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("imei", MyApplication.imei);
        return params;
    }


    /**
     * Called only from downloadBluetoothModule's reply handler. The result "1" branch and the
     * other branch both toast the server's message.
     */
    void sendInstruct(String downUrl) {
        HttpClient.post(ApiUrls.SEND_INSTRUCT, buildInstructParams(downUrl), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                // Only the failure path dismisses the AdManager loading indicator.
                AdManager.dismissLoading();
                Toast.makeText(appContext, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String content) {
                System.out.println("下行指令接口:" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        Toast.makeText(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

//==================================================== 接口参数 End

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.gps_update)
    void gps_update() {
        // Updating needs the same permission value "1" as unbinding, and without it the same
        // no-permission toast is shown.
        if (MyApplication.unbindPermission.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("是否要升级GPS设备");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Needs both loads to have succeeded; until then only the failure toast shows.
                    // The text of softVersion from index 11 on and hardwareVersionCode must both be
                    // plain integers, or parseInt throws NumberFormatException.
                    if (softVersion == null || hardwareVersionCode == null) {
                        Toast.makeText(UnbindGPSActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int currentVersion = Integer.parseInt(softVersion.substring(11));
                    // For example, softVersion yielding 14 and hardwareVersionCode "15" starts the
                    // download with 14. An equal or higher device version shows the already-latest
                    // toast instead.
                    if (currentVersion >= Integer.parseInt(hardwareVersionCode)) {
                        ToastUtils.showToast(UnbindGPSActivity.this, "当前是最新版本");
                        return;
                    }
                    downloadBluetoothModule(currentVersion);

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            ToastUtils.showToast(this, "用车人不具备解绑权限");
        }
    }

    @OnClick(R.id.unbind_gps_btn)
    void unbind_gps_btn() {
        // Only a permission value of exactly "1" opens the confirmation; any other value just
        // toasts.
        if (MyApplication.unbindPermission.equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("是否要解绑GPS设备");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The unbind request is sent only from the positive button. The negative
                    // button's empty handler leaves the dialog's default dismissal as its only
                    // effect.
                    unbindGps();

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            ToastUtils.showToast(this, "用车人不具备解绑权限");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_setting);
        // Must come after setContentView so the bound views exist, and before loadDeviceInfo,
        // whose reply writes version_code.
        ButterKnife.bind(this);
        initTitle();
        loadDeviceInfo();
    }
}
