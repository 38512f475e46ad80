/*
 * Takes a scanned code when the confirm button is tapped and either hands the text back to the
 * calling screen or binds the device it names. confirm reads the text from QrDecoder and then
 * branches on the replacetype extra. bindDevice posts the bind request; on success it stores the
 * IMEI in MyApplication and broadcasts the bind state.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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

import org.json.JSONObject;

import qrcode.QrDecoder;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫码：extra replacetype 为 "2" 时把扫到的文字作为 extra result 交回，否则直接绑定扫到的设备
 */
public class MipcaActivityCapture extends BaseActivity {
    /**
     * Label prefix of nine characters; it is stripped only from text that is longer than 15
     * characters and starts with it.
     */
    private static final String CODE_PREFIX = "TK801B-XD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        findViewById(R.id.scan_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        // Decoding happens only on tap. Empty or null text stops here with a toast, and no request
        // is sent.
        String text = QrDecoder.decode(this);
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToast(this, "请输入设备号");
            return;
        }
        if ("2".equals(getIntent().getStringExtra("replacetype"))) {
            Intent data = new Intent();
            data.putExtra("result", text);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // A code label carries the device number after the prefix, as HandBindingActivity reads it.
        String imei = text.length() > 15 && text.startsWith(CODE_PREFIX) ? text.substring(CODE_PREFIX.length()) : text;
        // Example of the value passed here: "TK801B-XD123456789" (18 characters) becomes
        // "123456789". Text of 15 characters or fewer, or text without the prefix, is sent whole.
        bindDevice(imei);
    }

    /** The same bind request as HandBindingActivity: frameNumber plus the scanned device number. */
    private void bindDevice(final String imei) {
        Map<String, String> params = new HashMap<>();
        params.put("frameNumber", MyApplication.frameNumber);
        params.put("imei", imei);
        // The header is set before the post so the bind request carries the current session id.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.BIND_URL, params, new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    // The server message is shown whatever the result. Only result "1" stores the
                    // IMEI, broadcasts BIND_STATE 1 and closes the screen, so on any other result
                    // the user stays here. A body that cannot be parsed is only logged.
                    ToastUtils.showToast(MipcaActivityCapture.this, json.optString("message"));
                    if ("1".equals(json.optString("result"))) {
                        MyApplication.imei = imei;
                        BleHelper.broadcastState(AppConstants.BIND_STATE, 1, MipcaActivityCapture.this);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
