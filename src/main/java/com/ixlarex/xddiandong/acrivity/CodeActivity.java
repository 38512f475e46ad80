/*
 * Binds a device using the number the user types. bingding rejects empty input, and bindDevice
 * posts the number with the session values and TYPE "keren", then acts on the result code. On
 * codes 1 and 3 the number is kept in MyApplication.imei and the "imei" preference, and
 * checkVehicleSetting then opens MainActivity in a cleared task or CarTypeActivity. Code 2 stores
 * the returned phone and posts message 1 to messageHandler, whose dialog can call that number
 * after asking for CALL_PHONE with request code 1. Code -1 sends the user back to login.
 */
package com.ixlarex.xddiandong.acrivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CodeActivity extends BaseActivity {


    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.edit_text)
    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipment_code);
        ButterKnife.bind(this);
        mTitle.setText("设备码");
    }

    @OnClick(R.id.bingding)
    void bingding() {
        // Trimming applies only to this emptiness check, and the request sends the untrimmed text.
        // Example: "  " is rejected, while " 123 " is sent with its spaces.
        if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            ToastUtils.showToast(this, "请输入设备号");
        } else {
            bindDevice();
        }
    }

    private void checkVehicleSetting(String IMEI) {
        HttpClient.post(ApiUrls.checkVehicleSettingUrl, buildVehicleParams(IMEI), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("是否存在车辆设置:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("result");
                    // "1" opens MainActivity and finishes this one, "2" opens CarTypeActivity and
                    // leaves this one open below it, and any other code does nothing.
                    if (code.equals("1")) {
                        Intent intent = new Intent(CodeActivity.this, MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // Back cannot return to the code entry screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else if (code.equals("2")) {
                        Intent intent = new Intent(CodeActivity.this, CarTypeActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void bindDevice() {
        HttpClient.post(ApiUrls.bindDeviceUrl, buildBindParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                System.out.println("绑定" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("result");
                    if (code.equals("1")) {
                        // The chained assignment sets MyApplication.imei and the local IMEI
                        // together. The field is read again at response time, so an edit made
                        // while the request was pending changes the stored value.
                        String IMEI = MyApplication.imei = mEditText.getText().toString();
                        checkVehicleSetting(IMEI);
                        BleHelper.putStringPref(CodeActivity.this, "imei", mEditText.getText().toString());
                    } else if (code.equals("2")) {
                        // The phone is kept in a field because the dialog and the later permission
                        // callback both dial it.
                        phoneNumber = jsonObject.getString("phone");
                        // Posts message 1 so that handleMessage builds the call dialog on the
                        // handler's looper.
                        messageHandler.obtainMessage(1).sendToTarget();
                    } else if (code.equals("-1")) {

                        // The dialog cannot be cancelled, so the only way out is its button, which
                        // clears the task and opens LoginActivity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CodeActivity.this);
                        builder.setTitle("温馨提示");
                        builder.setMessage("您的账号已在别处登录，请重新登录");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(CodeActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else if (code.equals("3")) {
                        ToastUtils.showToast(CodeActivity.this, jsonObject.getString("message"));
                        BleHelper.putStringPref(CodeActivity.this, "imei", mEditText.getText().toString());
                        String IMEI = MyApplication.imei = mEditText.getText().toString();
                        checkVehicleSetting(IMEI);
                    } else {
                        // Any other code shows the server's message. If "message" is missing, the
                        // catch below only prints the error.
                        ToastUtils.showToast(CodeActivity.this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String phoneNumber;
    /**
     * The no-argument Handler attaches to the looper of the thread that builds the activity, which
     * is the main thread.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(CodeActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("您当前没有使用该车的权限,请联系车主,将您添为用车人,然后重试.");
                    // The positive "取消" button only closes the dialog.
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    builder.setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (ContextCompat.checkSelfPermission(appContext, android.Manifest.permission.CALL_PHONE)
                                    != PackageManager.PERMISSION_GRANTED) {
                                // Request code 1 is matched in onRequestPermissionsResult, which
                                // places the call once the permission is granted.
                                ActivityCompat.requestPermissions(CodeActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
                            } else {
                                // 直接拨打
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                                // ACTION_CALL dials at once without the dialer's confirmation,
                                // which is why CALL_PHONE has to be granted first.
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // One permission was requested, so only the first result is checked. Empty results
                // are treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限被允许，拨打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(CodeActivity.this, "未获取权限");
                }
                break;
        }
    }

    /**
     * Sends the untrimmed text of the edit field with TYPE fixed to "keren".
     */
    public Map<String, String> buildBindParams() {
        Map<String, String> bindMap = new HashMap<String, String>();
        bindMap.put("MEMBER_ID", MyApplication.memberId);
        bindMap.put("SESSION_ID", MyApplication.sessionId);
        bindMap.put("IMEI", mEditText.getText().toString());
        bindMap.put("TYPE", "keren");
        System.out.println("绑定 " + mEditText.getText().toString() + "memberId  " + MyApplication.memberId);
        return bindMap;
    }

    public Map<String, String> buildVehicleParams(String IMEI) {
        Map<String, String> vehicleParams = new HashMap<>();
        vehicleParams.put("IMEI", IMEI);
        vehicleParams.put("MEMBER_ID", MyApplication.memberId);
        vehicleParams.put("SESSION_ID", MyApplication.sessionId);
        // The log prints MyApplication.imei rather than the parameter. Both callers set that field
        // to the same value just before calling.
        System.out.println("是否存在车辆设置参数： IMEI  " + MyApplication.imei);
        return vehicleParams;
    }
}
