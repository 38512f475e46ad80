/*
 * Binds a device to the vehicle using a device number that is typed in or read from a QR scan. The
 * scan button first checks the camera and vibrate permissions. If any are missing it requests them
 * under code 3; otherwise it opens the scanner with request code 1. onActivityResult strips a
 * fixed nine-character prefix from the scanned text and puts the rest in the number field. The
 * bind button posts the frame number and device number with an authorization header; on result "1"
 * it stores the number, broadcasts BIND_STATE 1 and closes.
 */
package com.ixlarex.xddiandong.acrivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HandBindingActivity extends BaseActivity implements View.OnClickListener {

    String carList;
    private ImageView backButton;
    private TextView titleView;
    private TextView deviceNumberView;
    private TextView bindButton;
    private ImageView scanButton;

    /**
     * Returns false after issuing request 3, and the scan then starts from
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        List<String> permissionList = new ArrayList<>();
        // The camera permission is checked against the activity and vibrate against appContext;
        // each missing permission is collected so that a single request asks for all of them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.VIBRATE);
        }
        if (!permissionList.isEmpty()) {
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this, permissions, 3);
            return false;
        } else {
            return true;
        }
    }

    private void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.titleView.setText("绑定设备");
        this.backButton = (ImageView) this.findViewById(R.id.title_left);
        this.backButton.setOnClickListener(this);
        this.deviceNumberView = (TextView) this.findViewById(R.id.edit_text);
        this.bindButton = (TextView) this.findViewById(R.id.bingding);
        this.bindButton.setOnClickListener(this);
        this.scanButton = (ImageView) this.findViewById(R.id.scanning);
        this.scanButton.setOnClickListener(this);
        TextView add_fence_tv = (TextView) this.findViewById(R.id.title_right);
        // Defaults to "2" when the intent has no "carlist" extra.
        carList = getIntent().getStringExtra("carlist");
        if (carList == null) {
            carList = "2";
        }
    }

    private void bindDevice() {
        // The authorization header is set on HttpClient with a newly built signature just before
        // the post.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.BIND_URL, buildBindParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String body) {
                System.out.println("绑定" +body);
                try {
                    JSONObject json=new JSONObject(body);
                    if (json.getString("result").equals("1")){
                        ToastUtils.showToast(HandBindingActivity.this, json.getString("message"));
                        // The field is read again when the response arrives, so an edit made after
                        // tapping bind changes the stored value but not the number that was sent.
                        MyApplication.imei = deviceNumberView.getText().toString();
                        // The bind state is broadcast before finish() so that other components
                        // hear of the bind.
                        BleHelper.broadcastState(AppConstants.BIND_STATE, 1, HandBindingActivity.this);
                        finish();
                    }else {
                        ToastUtils.showToast(HandBindingActivity.this, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<String, String> buildBindParams() {
        Map<String, String> params = new HashMap<>();
        params.put("frameNumber", MyApplication.frameNumber);
        // The text is sent untrimmed, so although onClick rejects blank input, spaces around a
        // number are sent as typed.
        params.put("imei", deviceNumberView.getText().toString());

        return params;
    }

    @SuppressLint({"SuspiciousIndentation"})
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the scanner. An empty result is ignored without a message.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String content = bundle.getString("result");
            if (!content.equals("")) {
                // The text must be longer than 15 characters and start with "TK801B-XD" (9
                // characters). For example, "TK801B-XD1234567" (16 characters) leaves "1234567".
                if (content.length() > 15) {
                    String prefix = content.substring(0, 9);
                    if (prefix.equals("TK801B-XD")) {
                        String deviceNumber = content.substring(9);
                        this.deviceNumberView.setText(deviceNumber);
                        Log.i("截取前数据", content + "  " + prefix + "   截取后数据  " + deviceNumber);
                        return;
                    }
                }
                // A scan that is too short or has the wrong prefix shows this error and leaves the
                // number field unchanged.
                ToastUtils.showToast(this, "扫码错误，绑定失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.bingding:
                // Checking the trimmed text stops bind requests for empty or whitespace-only
                // input.
                if (!TextUtils.isEmpty(deviceNumberView.getText().toString().trim())) {
                    bindDevice();
                } else {
                    ToastUtils.showToast(this, "请输入设备号");
                    return;
                }
                break;
            case R.id.scanning:
                // When this returns false a permission request is pending, and
                // onRequestPermissionsResult opens the scanner.
                if (checkPermissions()) {
                    intent = new Intent(this, MipcaActivityCapture.class);
                    intent.putExtra("replacetype", "2");
                    startActivityForResult(intent, 1);
                    return;
                }
                break;
            case R.id.title_left:
                finish();
                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_binding);
        LinkedHashSet<String> serviceUUIDSet = new LinkedHashSet<>();
        initViews();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // Only the first result is checked. When both permissions were requested, a denied
            // vibrate permission in second place still lets the scanner open.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, MipcaActivityCapture.class);
                intent.putExtra("replacetype", "2");
                startActivityForResult(intent, 1);
                return;
            }
            // A denied first permission shows this message and no scan starts; other request codes
            // go only to super.
            ToastUtils.showToast(this, "未获取权限");
            return;
        }
    }
}
