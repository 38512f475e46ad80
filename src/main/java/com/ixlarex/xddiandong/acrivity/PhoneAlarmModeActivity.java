/*
 * Screen where the user picks one of four phone alarm grades, "1" to "4", shown as four mutually
 * exclusive check boxes. onCreate reads the current grade from the PHONE_GRADE intent extra,
 * checks the matching box, and routes taps on each row layout through modeClickListener to the
 * same handlers the boxes use. Each handler sets phoneGrade and calls submitPhoneGrade, which
 * posts it along with the member, IMEI and session values. On result "1" the grade becomes
 * savedGrade and the boxes follow it, while result "0" or a network failure calls restoreGrade to
 * fall back to savedGrade.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机布防模式
 */
public class PhoneAlarmModeActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;

    /* 设置布防模式 */
    @Bind(R.id.common_mode_CheckBox)
    CheckBox mCommonModeCheckBox;
    /**
     * phoneGrade is set before posting because buildParams reads it; the visual toggle the tap
     * gives the box is then overwritten by the reply handling.
     */
    @OnClick(R.id.common_mode_CheckBox)
    void common_mode_CheckBox(){
        phoneGrade = "1";
        submitPhoneGrade();
    }
    @Bind(R.id.common_mode_relative)
    RelativeLayout mCommonModeRelative;


    @Bind(R.id.Standard_model_CheckBox)
    CheckBox mStandard_model_CheckBox;
    @OnClick(R.id.Standard_model_CheckBox)
    void Standard_model_CheckBox(){
        phoneGrade = "2";
        submitPhoneGrade();
    }
    @Bind(R.id.Standard_model_relative)
    RelativeLayout mStandard_model_relative;


    @Bind(R.id.Emergency_mode_CheckBox)
    CheckBox mEmergency_mode_CheckBox;
    @OnClick(R.id.Emergency_mode_CheckBox)
    void Emergency_mode_CheckBox(){
        phoneGrade = "3";
        submitPhoneGrade();
    }
    @Bind(R.id.Emergency_mode_relative)
    RelativeLayout mEmergency_mode_relative;

    @Bind(R.id.shutdown_mode_CheckBox)
    CheckBox mshutdown_mode_CheckBox;
    @OnClick(R.id.shutdown_mode_CheckBox)
    void shutdown_mode_CheckBox(){
        phoneGrade = "4";
        submitPhoneGrade();
    }
    @Bind(R.id.shutdown_mode_relative)
    RelativeLayout mshutdown_mode_relative;


    /**
     * The grade being requested; while a request is pending it can differ from savedGrade, and a
     * failed request resets it to savedGrade.
     */
    String phoneGrade ;
    // 服务器已确认的等级，设置失败时恢复
    String savedGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_alarm_mode);
        ButterKnife.bind(this);
        title.setText("");

        // Both fields start at the grade the caller passed in, so a failure before any confirmed
        // change falls back to that value. A grade outside "1" to "4" leaves every box as the
        // layout set it.
        phoneGrade = getIntent().getStringExtra("PHONE_GRADE");
        savedGrade = phoneGrade;
        if(phoneGrade.equals("1")){
            mCommonModeCheckBox.setChecked(true);
            mStandard_model_CheckBox.setChecked(false);
            mEmergency_mode_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(false);
        }else if(phoneGrade.equals("2")){
            mStandard_model_CheckBox.setChecked(true);
            mCommonModeCheckBox.setChecked(false);
            mEmergency_mode_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(false);
        }else if(phoneGrade.equals("3")){
            mEmergency_mode_CheckBox.setChecked(true);
            mCommonModeCheckBox.setChecked(false);
            mStandard_model_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(false);
        }else if(phoneGrade.equals("4")){
            mEmergency_mode_CheckBox.setChecked(false);
            mCommonModeCheckBox.setChecked(false);
            mStandard_model_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(true);
        }

        // Tapping anywhere on a row acts like tapping its check box, through the shared listener
        // defined below.
        mCommonModeRelative.setOnClickListener(modeClickListener);
        mStandard_model_relative.setOnClickListener(modeClickListener);
        mEmergency_mode_relative.setOnClickListener(modeClickListener);
        mshutdown_mode_relative.setOnClickListener(modeClickListener);
    }

    /**
     * 提交手机布防状态
     */
    private void submitPhoneGrade(){
        // buildParams captures phoneGrade when the request is built, and onSuccess reads the field
        // again when the reply arrives.
        HttpClient.post(ApiUrls.PHONE_GRADE, buildParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
            System.out.println(""+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException if result or message is absent; that is
                    // caught below, leaving the boxes untouched.
                    String result = jsonObject.getString("result");
                    if(result.equals("0")){
                        // Result "0" means the server refused, so the confirmed grade is restored
                        // first and the server's message is shown after.
                        restoreGrade();
                        Toast.makeText(PhoneAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else  if(result.equals("1")){
                        // Result "1" confirms the grade, so it becomes the new fallback before the
                        // boxes are synced. For example, with savedGrade "1", tapping Emergency
                        // sets phoneGrade to "3"; the success path then checks only Emergency and
                        // savedGrade becomes "3".
                        savedGrade = phoneGrade;
                        if(phoneGrade.equals("1")){
                            mCommonModeCheckBox.setChecked(true);
                            mStandard_model_CheckBox.setChecked(false);
                            mEmergency_mode_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(false);
                        }else if(phoneGrade.equals("2")){
                            mStandard_model_CheckBox.setChecked(true);
                            mCommonModeCheckBox.setChecked(false);
                            mEmergency_mode_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(false);
                        }else if(phoneGrade.equals("3")){
                            mEmergency_mode_CheckBox.setChecked(true);
                            mCommonModeCheckBox.setChecked(false);
                            mStandard_model_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(false);
                        }else if(phoneGrade.equals("4")){
                            mEmergency_mode_CheckBox.setChecked(false);
                            mCommonModeCheckBox.setChecked(false);
                            mStandard_model_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(true);
                        }
                        Toast.makeText(PhoneAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                // A transport failure gets the same rollback as result "0", with a fixed retry
                // prompt instead of a server message.
                restoreGrade();
                Toast.makeText(PhoneAlarmModeActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 设置未成功：等级与勾选恢复为服务器已确认的
     */
    private void restoreGrade(){
        // Each box is set from its own equality test, so exactly one is checked when savedGrade is
        // "1" to "4" and none otherwise. Putting the constant first keeps a null grade from
        // throwing.
        phoneGrade = savedGrade;
        mCommonModeCheckBox.setChecked("1".equals(phoneGrade));
        mStandard_model_CheckBox.setChecked("2".equals(phoneGrade));
        mEmergency_mode_CheckBox.setChecked("3".equals(phoneGrade));
        mshutdown_mode_CheckBox.setChecked("4".equals(phoneGrade));
    }

    /**
     * 设置手机布防等级参数
     */
    public Map<String, String> buildParams() {
        // The three identity values are read from MyApplication's static fields at the moment of
        // the call, alongside the currently requested grade.
        Map<String, String> params = new HashMap<String, String>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("IMEI", MyApplication.imei);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("PHONE_GRADE", phoneGrade);

        return params;
    }

    /**
     * Row taps land here, and each case delegates to the matching check-box handler, which assigns
     * phoneGrade again before posting. Views without one of these four ids are ignored.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case  R.id.Emergency_mode_relative:
                    phoneGrade = "";
                    Emergency_mode_CheckBox();
                    return;
                case  R.id.Standard_model_relative:
                    phoneGrade = "";
                    Standard_model_CheckBox();
                    return;
                case  R.id.common_mode_relative:
                    phoneGrade = "";
                    common_mode_CheckBox();
                    return;
                case  R.id.shutdown_mode_relative:
                    phoneGrade = "";
                    shutdown_mode_CheckBox();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Closes the screen without submitting anything.
     */
    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
}
