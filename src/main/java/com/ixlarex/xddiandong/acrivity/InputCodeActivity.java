/*
 * Drives the SMS code screen: the entered six-digit code is verified by the server, then an API
 * check returns a value that SessionSigner turns into an authorization header, and then either
 * login or a resend request is made with that header. The resending flag is the shared state that
 * picks the branch after the API check: login clears it and the resend tap sets it before starting
 * the chain. A successful login saves the member and session ids and opens MainActivity. A
 * successful resend restarts the countdown shown on the resend view.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.CodeCountDownTimer;
import com.ixlarex.xddiandong.utils.MobileVerifyView;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InputCodeActivity extends BaseActivity {
    MobileVerifyView codeView;
    String phone;
    /**
     * Holds the last complete code from the input view; it starts empty, so login rejects a tap
     * made before six digits are entered.
     */
    String code = "";

    @Bind(R.id.again_code)
    TextView mAgainCode;

    private CodeCountDownTimer timer;
    /**
     * Chooses what requestApiCheck does on success: false leads to login, true to a new code being
     * sent.
     */
    boolean resending = false;

    /**
     * 验证短信验证码请求
     */
    private void verifyCode(String code) {
        // First step of a login tap; only a result of "1" continues to the API check.
        HttpClient.post(ApiUrls.verifyCodeUrl, buildVerifyParams(code), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        requestApiCheck();
                    } else {
                        // The countdown is cancelled and its finish step is called directly, so
                        // the timer's end-of-countdown handling runs now instead of when the
                        // remaining seconds run out.
                        timer.cancel();
                        timer.onFinish();
                        ToastUtils.showToast(appContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * API认证请求
     */
    private void requestApiCheck() {
        // Shared by login and resend. The phone-only request returns apiCheckMessage, which
        // SessionSigner turns into the authorization header value that both follow-up calls send.
        HttpClient.post(ApiUrls.apiCheckUrl, buildApiCheckParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        String authorization = json.getString("apiCheckMessage");
                        // The flag is read when the reply arrives, so a tap on the other button
                        // before then changes which call is made.
                        if (!resending) {
                            loginAndEnter(SessionSigner.buildSignature(authorization));
                        } else {
                            sendCodeAgain(SessionSigner.buildSignature(authorization));
                        }
                    } else {
                        ToastUtils.showToast(appContext, json.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loginAndEnter(String authorization) {
        // The header is set on HttpClient itself before the post, not passed with this one
        // request.
        HttpClient.addHeader("authorization", authorization);
        HttpClient.post(ApiUrls.loginUrl, buildLoginParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    if (result.equals("1")) {
                        // Each id is written both to preferences through BleHelper and to
                        // MyApplication's static fields.
                        String id = json.getString("memberId");
                        BleHelper.putStringPref(InputCodeActivity.this, "memberId", id);
                        MyApplication.memberId = id;
                        String sessionId = json.getString("sessionId");
                        BleHelper.putStringPref(InputCodeActivity.this, "sessionId", sessionId);
                        MyApplication.sessionId = sessionId;
                        Intent intent = new Intent(InputCodeActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK drops every earlier activity, this one
                        // included, so back from MainActivity does not return to the code screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
     * 重新发送验证码请求
     */
    private void sendCodeAgain(String authorization) {
        HttpClient.addHeader("authorization", authorization);
        HttpClient.post(ApiUrls.sendCodeUrl, buildPhoneParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String result = json.getString("result");
                    String message = json.getString("message");
                    if (result.equals("1")) {
                        ToastUtils.showToast(appContext, message);
                        // Only a successful resend restarts the countdown; a failed one just shows
                        // the server message.
                        timer.start();
                    } else {
                        ToastUtils.showToast(appContext, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the login form: phone, the six-digit code as check, and phoneType as brand and model
     * joined by one space. Each call also saves phone to preferences as a side effect.
     */
    public Map<String, String> buildLoginParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("check", code);
        params.put("phoneType", Build.BRAND + " " + Build.MODEL);
        BleHelper.putStringPref(appContext, "phone", phone);
        return params;
    }

    public Map<String, String> buildPhoneParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        return params;
    }

    public Map<String, String> buildVerifyParams(String code) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone", phone);
        parameters.put("check", code);
        return parameters;
    }

    public Map<String, String> buildApiCheckParams() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone", phone);
        return parameters;
    }

    /**
     * Does not touch code or the timer; the timer restarts only once sendCodeAgain gets a result
     * of "1".
     */
    @OnClick(R.id.again_code)
    void again_code() {
        resending = true;
        requestApiCheck();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.login)
    void login() {
        // code stays empty until the watcher has seen a full six characters. The length-6 branch
        // is the one that clears resending and starts verification.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(appContext, "");
        } else if (code.length() == 6) {
            resending = false;
            verifyCode(code);
        } else {
            ToastUtils.showToast(appContext, "");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_input_code);
        ButterKnife.bind(this);
        // The phone number comes from the starting intent's "phone" extra and is sent in every
        // request built here.
        phone = getIntent().getStringExtra("phone");
        // Created after ButterKnife.bind because it is given mAgainCode; 60000 ms in 1000 ms steps
        // gives 60 one-second ticks.
        timer = new CodeCountDownTimer(60000L, 1000L, mAgainCode, "s后可重新获取验证码");

        codeView = (MobileVerifyView) findViewById(R.id.code);
        codeView.setTextWatcher(new MobileVerifyView.OnCodeChangedListener() {

            @Override
            public void onCodeChanged(String code) {
                // Shorter input is ignored, so deleting digits after a full entry leaves the
                // earlier code in place: typing 123456 and then erasing one digit still leaves
                // code as 123456.
                if (code.length() == 6) {
                    InputCodeActivity.this.code = code;
                }
            }
        });
        timer.start();
    }
}
