/*
 * Lets the user set a new password for the phone number passed in the launching intent's "phone"
 * extra, then submits it to the server. The next button checks that the field is not blank and
 * passes PasswordValidator before submitting. The request parameters are built at send time, which
 * also saves the phone as the login name and blanks any saved password. A result of "1" opens the
 * password-login screen, any other result shows the server's message, and a checkbox toggles the
 * field between visible and masked text.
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.PasswordValidator;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingPasswordActivity extends BaseActivity {
    @Bind(R.id.password_gone_image)
    CheckBox mPasswordGone;
    @Bind(R.id.password)
    EditText mPassword;
    /**
     * Read from the intent in onCreate; it is null if the extra is absent, and then it is sent and
     * saved as null.
     */
    String phone;


    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
    @OnClick(R.id.next_new_password)
    void next_new_password() {
        // The blank check trims, the validator gets the untrimmed text, and the request sends the
        // trimmed text. For example, " abc123 " is validated with its spaces but sent as "abc123".
        if (TextUtils.isEmpty(mPassword.getText().toString().trim())) {
            ToastUtils.showToast(
                    SettingPasswordActivity.this, "");
        } else {
            if (PasswordValidator.isValidPassword(mPassword.getText().toString())) {
                submitNewPassword();
            } else {
                ToastUtils.showToast(
                        SettingPasswordActivity.this, "");
            }
        }
    }

    private void submitNewPassword() {
        HttpClient.request(ApiUrls.SET_PASSWORD, buildPasswordParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse responseInfo, Exception error) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println(""+response);
                try {
                    JSONObject object = new JSONObject(response);
                    String result = object.getString("result");
                    if (result.equals("1")) {
                        // The login screen is started without finishing this one, so this screen
                        // stays on the back stack.
                        Intent intent = new Intent();
                        intent.setClass(
                                appContext,
                                PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(appContext,
                                object.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        ButterKnife.bind(this);
        Intent intent=getIntent();
        phone=intent.getStringExtra("phone");

        mPasswordGone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //显示密码
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //隐藏密码
                }
            }
        });
    }

    public Map<String, String> buildPasswordParams() {//新密码
        Map<String, String> params = new HashMap<>();
        params.put("PHONE", phone);
        params.put("PASSWORD", mPassword.getText().toString().trim());
        // These preference writes run whenever the map is built, before the server answers, so
        // they persist even if the request fails.
        BleHelper.putStringPref(appContext, "LOGINNAME", phone);
        // 不保存明文密码，记住的旧密码已失效，清空
        BleHelper.putStringPref(
                appContext, "PASSWORD", "");
        return params;
    }


}
