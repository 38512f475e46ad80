/*
 * Lets a user reset a password through phone verification in three server steps. sendCode asks for
 * an SMS code, verifyCode checks the typed code, and only if that succeeds does resetPassword post
 * the new password. get_code and next_sure check the form locally before starting these calls, and
 * a 60-second CodeCountDownTimer drives the get-code label. The "setting_password" extra read in
 * onCreate decides where a successful reset leads: "0" restarts at MainActivity in a fresh task,
 * and any other value just closes the screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.CodeCountDownTimer;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.PasswordValidator;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.http.HttpResponse;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 忘记密码界面
 */
public class ForgotPasswordActivity extends BaseActivity {
    /**
     * Created in onCreate with a 60000 ms span and a 1000 ms step, so it ticks about 60 times; it
     * is null before onCreate runs.
     */
    private CodeCountDownTimer countDownTimer;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.edit_number)
    EditText mEditNumber;
    @Bind(R.id.edit_code)
    EditText mEditCode;
    @Bind(R.id.password)
    EditText mPassWord;
    @Bind(R.id.password_gone_image)
    CheckBox mPasswordGoneImage;
    @Bind(R.id.get_code)
    TextView mGetCode;
    /**
     * Holds the launching intent's "setting_password" extra; after a successful reset, "0" opens
     * MainActivity and any other value only finishes this screen.
     */
    String settingPassword;

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.delete_image)
    void image() {
        mEditNumber.setText("");
    }

    @OnClick(R.id.get_code)
    void get_code() {
        // After trimming, the phone must be non-empty and exactly 11 characters long. For example,
        // "13800000000" passes, while a 10-digit entry gets a toast.
        if (TextUtils.isEmpty(mEditNumber.getText().toString().trim())) {
            ToastUtils.showToast(appContext, "");
        } else {
            if (mEditNumber.getText().toString().trim().length() == 11) {
                // sendCode only queues the request, so the countdown starts at once without
                // waiting for the server's reply.
                sendCode();
                // onTick is called directly once with 1000 ms left, before start() begins the
                // timed countdown.
                countDownTimer.onTick(1000);
                countDownTimer.start();
            } else {
                ToastUtils.showToast(appContext, "");
            }
        }


    }

    @OnClick(R.id.next_sure)
    void next_sure() {
        // Checks run in this order: phone present, phone 11 characters after trimming, code
        // present, password present, and password accepted by PasswordValidator. The first failure
        // shows a toast and stops; only input that passes them all reaches verifyCode. The empty
        // test here does not trim, so an all-space phone fails at the length test instead.
        if (TextUtils.isEmpty(mEditNumber.getText().toString())) {
            ToastUtils.showToast(appContext, "");
        } else {
            if (mEditNumber.getText().toString().trim().length() != 11) {
                ToastUtils.showToast(appContext, "");
            } else {
                if (TextUtils.isEmpty(mEditCode.getText().toString())) {
                    ToastUtils.showToast(appContext, "");
                } else {
                    if (TextUtils.isEmpty(mPassWord.getText().toString())) {
                        ToastUtils.showToast(appContext, "");
                    } else {
                        if (PasswordValidator.isValidPassword(mPassWord.getText().toString())) {
                            verifyCode();
                        } else {
                            ToastUtils.showToast(appContext, "");

                        }
                    }
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ButterKnife.bind(this);
        // getStringExtra gives null when the extra is absent, and the equals call below would then
        // throw, so every caller must pass "setting_password".
        settingPassword = getIntent().getStringExtra("setting_password");
        if (settingPassword.equals("0")) {
            mTitle.setText("");
        } else {
            mTitle.setText("");
        }
        // Built after binding because the timer is handed the mGetCode view to update.
        countDownTimer = new CodeCountDownTimer(60000, 1000, mGetCode, "");

        // Checked shows the password as plain text through HideReturnsTransformationMethod;
        // unchecked masks it again with PasswordTransformationMethod.
        mPasswordGoneImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 如果选中，显示密码
                    mPassWord.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    // 否则隐藏密码
                    mPassWord.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());

                }
            }
        });

    }

    private void verifyCode() {
        HttpClient.post(ApiUrls.CHECK_CODE, buildVerifyParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception t) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String str) {
                System.out.println("" + str);
                try {
                    JSONObject jobject = new JSONObject(str);
                    String result = jobject.getString("result");
                    // Only result "1" moves on to resetPassword; any other result stops the
                    // countdown and shows the server's message.
                    if (result.equals("1")) {
                        resetPassword();
                    } else {
                        // Stops the countdown and runs its finish step right away, instead of
                        // waiting out the remaining seconds.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        ToastUtils.showToast(appContext, jobject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the phone and code exactly as typed, under the keys "phone" and "check".
     */
    public Map<String, String> buildVerifyParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mEditNumber.getText().toString());
        params.put("check", mEditCode.getText().toString());

        return params;
    }

    private void resetPassword() {
        HttpClient.post(ApiUrls.FORGET_PASSWORD, buildResetParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception t) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String str) {
                System.out.println("url_forgetPass" + str);
                try {
                    JSONObject jobject = new JSONObject(str);
                    String result = jobject.getString("result");
                    // Read before the branch, so a reply without "message" throws even when the
                    // result is "1", and the navigation below is skipped.
                    String message = jobject.getString("message");
                    if (result.equals("1")) {
                        if (settingPassword.equals("0")) {
                            ToastUtils.showToast(ForgotPasswordActivity.this, message);
                            Intent loginIntent = new Intent(ForgotPasswordActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every activity already in
                            // the task, so Back cannot return to this reset flow.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(loginIntent);
                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        ToastUtils.showToast(ForgotPasswordActivity.this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<String, String> buildResetParams() {
        Map<String, String> params = new HashMap<String, String>();
        // This request uses upper-case keys, unlike the lower-case "phone" used by the other two;
        // the password is trimmed, the phone is not.
        params.put("PASSWORD", mPassWord.getText().toString().trim());
        params.put("PHONE", mEditNumber.getText().toString());
        // Building the body also saves the trimmed phone as the stored LOGINNAME and blanks the
        // stored PASSWORD, before the server has replied.
        BleHelper.putString(appContext, "LOGINNAME", mEditNumber.getText().toString().trim());
        // 不保存明文密码，记住的旧密码已失效，清空
        BleHelper.putString(appContext, "PASSWORD", "");
        return params;
    }

    //发送验证码
    private void sendCode() {
        HttpClient.post(ApiUrls.SEND_CODE, buildSendCodeParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception t) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String str) {
                System.out.println("" + str);
                try {
                    JSONObject jobject = new JSONObject(str);
                    String result = jobject.getString("result");
                    String message = jobject.getString("message");
                    // Both outcomes show the server's message; the result code changes nothing
                    // else here.
                    if (result.equals("1")) {
                        ToastUtils.showToast(appContext, message);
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
     * Trims the phone, matching the 11-character check in get_code.
     */
    public Map<String, String> buildSendCodeParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", mEditNumber.getText().toString().trim());

        return params;
    }
}
