/*
 * Shows the signed-in member's avatar, nickname and phone number, and opens the screens that
 * change them. The nickname and avatar come from one member-info request made at creation. The
 * phone number is reread from stored preferences on every resume. A changed nickname comes back
 * through the activity result, with no new request.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.squareup.picasso.Picasso;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 账号信息：头像、昵称、手机号、密码
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {
    ImageView mUserImage;
    TextView mNickName;
    TextView mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        mUserImage = (ImageView) findViewById(R.id.user_image);
        mNickName = (TextView) findViewById(R.id.nick_name);
        mPhone = (TextView) findViewById(R.id.phone);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.nick_name_relative).setOnClickListener(this);
        findViewById(R.id.phone_relative).setOnClickListener(this);
        findViewById(R.id.password_relative).setOnClickListener(this);
        // Runs once per creation; returning from the phone screen refreshes only the phone number,
        // through onResume.
        loadUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 修改手机号后 LOGINNAME 会更新
        mPhone.setText(getPhone());
    }

    /**
     * 登录手机号：密码登录 / 修改手机号写 LOGINNAME，验证码登录写 phone
     */
    private String getPhone() {
        String phone = BleHelper.getStringPref(this, "LOGINNAME");
        // If both keys are empty the label is blank and the password screen receives an empty
        // phone extra.
        if (phone.equals("")) {
            phone = BleHelper.getStringPref(this, "phone");
        }
        return phone;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.nick_name_relative:
                // Request code 1 is matched in onActivityResult; this is the only screen started
                // for a result here.
                startActivityForResult(new Intent(this, NickNameSettingActivity.class), 1);
                break;
            case R.id.phone_relative:
                // No result is expected; onResume rereads the phone number when this screen
                // closes.
                startActivity(new Intent(this, ModifyPhoneActivity.class));
                break;
            case R.id.password_relative:
                Intent intent = new Intent(this, SettingPasswordActivity.class);
                // The password screen receives the same number this page shows.
                intent.putExtra("phone", getPhone());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 昵称设置成功返回 resultCode 1 和 nick_name
        if (requestCode == 1 && resultCode == 1 && data != null) {
            // Shows the returned nickname directly, without fetching member info again.
            mNickName.setText(data.getStringExtra("nick_name"));
        }
    }

    /**
     * 获取用户信息（与"我的"页相同的接口）
     */
    private void loadUserInfo() {
        // Only onError is overridden for failures. HttpClient calls onFailure and then onError, so
        // the toast appears for network errors and non-2xx statuses alike.
        HttpClient.request(ApiUrls.MEMBER_INFO_URL, getUserParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(AccountSettingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String responsestr) {
                System.out.println("获取用户信息" + responsestr);
                try {
                    JSONObject jsonObject = new JSONObject(responsestr);
                    // Any other result leaves the views unchanged. A missing field throws into the
                    // catch below, so the avatar can stay unset even after the nickname was shown.
                    if (jsonObject.getString("result").equals("1")) {
                        JSONObject member = jsonObject.getJSONObject("MemberMessage");
                        mNickName.setText(member.getString("NICK_NAME"));
                        String image = member.getString("HEAD_PICTURE");
                        // The value 无 means there is no picture, so the current image is kept.
                        // Otherwise the stored path is appended to the image base address: a path
                        // "a.png" loads imageBaseUrl + "a.png".
                        if (!image.equals("无")) {
                            Picasso.get().load(MyApplication.imageBaseUrl + image).into(mUserImage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<String, String> getUserParams() {
        Map<String, String> params = new HashMap<>();
        // Both ids come from the in-memory login fields; HttpClient.post sends a null id as an
        // empty value.
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        return params;
    }
}
