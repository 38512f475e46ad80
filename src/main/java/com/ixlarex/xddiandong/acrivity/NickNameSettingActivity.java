/*
 * Screen for changing the member's nickname. save_btn validates the typed text, then
 * submitNickName posts it as a "nickName" update with an authorization header. A result of "1"
 * hands the name back to the caller through setResult(1) with a "nick_name" extra and closes the
 * screen. A result of "-1" sends a state broadcast instead, and the screen stays open.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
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

import org.json.JSONObject;

/**
 * 昵称设置
 */
public class NickNameSettingActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.title_right)
    TextView mTitleRight;
    @Bind(R.id.nick_name_edit)
    EditText nick_name_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname_setting);
        ButterKnife.bind(this);
        mTitle.setText("");
        mTitleRight.setText("");
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.title_right)
    void save_btn() {
        // The text is not trimmed here, so a name of only spaces passes. The length limit also
        // counts raw characters: 20 passes, 21 is rejected.
        if (TextUtils.isEmpty(nick_name_edit.getText().toString())) {
            ToastUtils.showToast(appContext, "");
        } else if (nick_name_edit.getText().toString().length() > 20) {
            ToastUtils.showToast(appContext, "");
        } else {
            submitNickName();
        }
    }


    /**
     * 提交昵称
     */
    private void submitNickName() {
        // The authorization header is set right before the post, using the session id
        // SessionSigner builds at that moment.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.MODIFY_NICK_NAME, buildNickNameParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse httpResponse, Exception e) {
                Toast.makeText(appContext, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                System.out.println(s + "");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String result = jsonObject.getString("result");
                    // The returned name is read again from the edit box, so it matches what was
                    // sent unless the text changed while the request was pending.
                    if (result.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("nick_name", nick_name_edit.getText().toString());
                        NickNameSettingActivity.this.setResult(1, intent);
                        finish();
                    } else if(result.equals("-1")) {
                        BleHelper.broadcastState(AppConstants.STATE_ACTION, 1, appContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The value is read from the edit box when the request is built, with "nickName" as the type
     * telling the server which profile field to change.
     */
    public Map<String, String> buildNickNameParams() {
        Map<String, String> params = new HashMap<>();
        params.put("memberId", MyApplication.memberId);
        params.put("type", "nickName");
        params.put("value", nick_name_edit.getText().toString());
        return params;
    }
}
