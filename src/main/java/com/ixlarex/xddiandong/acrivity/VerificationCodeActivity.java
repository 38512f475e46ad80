/*
 * Runs the first step of code login. The phone number is checked, then an API check request is
 * sent, and its apiCheckMessage is signed into an authorization header. The code is requested with
 * that header, and the user moves on to InputCodeActivity. The phone field is filled only when
 * get_code is tapped. Both requests and the hand-off read that field, so an edit made during a
 * request does not change what is sent.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证码登录第一步：输入手机号，获取验证码，然后到 InputCodeActivity 输入验证码
 */
public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener {
    EditText mPhone;
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        mPhone = findViewById(R.id.phone);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.password_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.get_code:
                phone = mPhone.getText().toString().trim();
                // Only the length is checked after trimming: any 11 characters pass, while 10 or
                // 12 characters show a toast and send nothing.
                if (phone.length() != 11) {
                    ToastUtils.showToast(appContext, "请输入正确的手机号");
                } else {
                    requestApiCheck();
                }
                break;
            case R.id.password_login:
                startActivity(new Intent(this, PasswordLoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * API认证请求，成功后用 apiCheckMessage 生成 authorization 发送验证码
     */
    private void requestApiCheck() {
        HttpClient.post(ApiUrls.apiCheckUrl, buildPhoneParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws when result or message is missing. The catch only logs the
                    // error, so in that case the user sees no feedback at all.
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        // Chaining keeps the order fixed: the code request is sent only after an
                        // API check that returned result "1", using the signature made from that
                        // response.
                        sendCode(SessionSigner.buildSignature(json.getString("apiCheckMessage")));
                    } else {
                        ToastUtils.showToast(appContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送验证码请求
     */
    private void sendCode(String authorization) {
        // The header is added on the shared HttpClient before posting, so it applies to this
        // send-code request.
        HttpClient.addHeader("authorization", authorization);
        HttpClient.post(ApiUrls.sendCodeUrl, buildPhoneParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("发送验证码" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        // The phone extra is what InputCodeActivity receives. This screen does not
                        // finish, so going back returns here.
                        Intent intent = new Intent(VerificationCodeActivity.this, InputCodeActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(appContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each request builds a fresh map whose only key is phone, taken from the field set in
     * onClick.
     */
    public Map<String, String> buildPhoneParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        return params;
    }
}
