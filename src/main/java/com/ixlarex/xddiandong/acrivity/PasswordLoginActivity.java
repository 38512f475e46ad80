/*
 * Password login screen. onCreate restores a saved login name and password when the remember flag
 * is set, and a checkbox toggles password visibility. login checks the agreement box and both
 * inputs, then requestLogin posts the map from buildLoginParams, which also stores the login name,
 * password and remember flag as preferences. On result "1" the member and session ids go to
 * MyApplication and preferences and MainActivity starts as a fresh task. Title buttons open the
 * verification-code screen or the forgot-password screen, or close this one.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Build;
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

/**
 * <p>描述：密码登录界面</p>
 */
public class PasswordLoginActivity extends BaseActivity {
    @Bind(R.id.title_right)
    TextView mTitleRight;
    @Bind(R.id.edit_number)
    EditText mEditNumber;
    @Bind(R.id.password)
    EditText mPassword;
    @Bind(R.id.password_gone_image)
    CheckBox mPasswordGoneImage;
    @Bind(R.id.checkbox_read_login)
    CheckBox mCheckboxReadLogin;
    @Bind(R.id.remember_password_checkbox)
    CheckBox mRememberPasswordCheckbox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        ButterKnife.bind(this);
        mTitleRight.setText("");
        //    读取保存的密码
        if (BleHelper.getStringPref(this,"RememberPassword").equals("true")){
            String login= BleHelper.getStringPref(appContext,"LOGINNAME");
            String password=BleHelper.getStringPref(appContext,"PASSWORD");
            mEditNumber.setText(login);
            mPassword.setText(password);
            mRememberPasswordCheckbox.setChecked(true);
        }

//        密码是否显示
        mPasswordGoneImage.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the password is shown as plain text via
                // HideReturnsTransformationMethod. When unchecked, it is masked again with
                // PasswordTransformationMethod.
                if (isChecked) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @OnClick(R.id.delete_image)
    void image(){
        // Clears only the login name; the password field is left as it is.
        mEditNumber.setText("");
    }


    //    获取验证码
    @OnClick(R.id.title_right)
    void title_right() {
        startActivity(new Intent(appContext, VerificationCodeActivity.class));
    }

    //    忘记密码
    @OnClick(R.id.forgot_password)
    void forgot_password() {
        Intent intent = new Intent(appContext, ForgotPasswordActivity.class);
        intent.putExtra("setting_password", "0");
        startActivity(intent);
    }

    private void requestLogin() {
        // buildLoginParams runs before the request is sent, so the credentials and the remember
        // flag are written to preferences even if the request then fails.
        HttpClient.post(ApiUrls.LOGIN_URL, buildLoginParams(),
                new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject result = new JSONObject(s);
                            // A body that is not JSON, or a missing key here or below, throws a
                            // JSONException. The catch turns it into the same network-error toast
                            // that onFailure shows.
                            if (result.getString("result").equals("1")) {
                                String MEMBER_ID = result.getString("MEMBER_ID");
                                BleHelper.putStringPref(appContext, "memberId",MEMBER_ID);
                                // The static MyApplication fields hold the ids for the running
                                // process; the preferences keep a copy under memberId and
                                // sessionId.
                                MyApplication.memberId = MEMBER_ID;
                                String SESSION_ID = result.getString("SESSION_ID");
                                MyApplication.sessionId = SESSION_ID;
                                BleHelper.putStringPref(PasswordLoginActivity.this,"memberId", MEMBER_ID);//保存会员id
                                BleHelper.putStringPref(PasswordLoginActivity.this,"sessionId", SESSION_ID);//保存 sessionId
                                Intent intent = new Intent();
                                intent.setClass(appContext, MainActivity.class);
                                // NEW_TASK with CLEAR_TASK removes this activity and every other
                                // one in the task before MainActivity starts, so Back cannot
                                // return to the login screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                ToastUtils.showToast(PasswordLoginActivity.this, result.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(HttpResponse httpResponse, Exception erro) {
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Both fields are trimmed, so typing " abc1 " sends and saves "abc1". Building the map also
     * writes preferences as a side effect, so every call overwrites the saved login name and
     * remember flag.
     */
    public Map<String, String> buildLoginParams() {
        Map<String, String> params = new HashMap();
//        密码
        String password=mPassword.getText().toString().trim();
        params.put("password",password);
//        登录名
        String loginName=mEditNumber.getText().toString().trim();
        params.put("PHONE", loginName);
//        手机品牌
        params.put("PHONE_TYPE", Build.BRAND);
//        保存用户登录名  和 密码
        BleHelper.putStringPref(appContext, "LOGINNAME",loginName);
        // With remember off, the saved password is overwritten with an empty value rather than
        // removed. The login name is saved either way.
        if (mRememberPasswordCheckbox.isChecked()) {
            BleHelper.putStringPref(appContext,"PASSWORD",password);
        } else {
            BleHelper.putStringPref(appContext,"PASSWORD","");
        }
//        保存用户登录名  和 密码 是否要复选框
        BleHelper.putStringPref(appContext,"RememberPassword", String.valueOf(mRememberPasswordCheckbox.isChecked()));
        return params;
    }

    //    立即登录
    @OnClick(R.id.login)
    void login() {
        // The checks stop at the first failure: the agreement box first, then the login name, then
        // the password. A field holding only spaces counts as empty after trimming.
        if (!mCheckboxReadLogin.isChecked()){
            ToastUtils.showToast(appContext,"");
        } else if (TextUtils.isEmpty(mEditNumber.getText().toString().trim())) {
            ToastUtils.showToast(appContext, "");
        } else if (TextUtils.isEmpty(mPassword.getText().toString().trim())) {
            ToastUtils.showToast(appContext, "");
        } else {
            requestLogin();
        }
    }

    //    左上角返回监听
    @OnClick(R.id.title_left)
    void left() {
        PasswordLoginActivity.this.finish();
    }


}
