/*
 * Lets the user pick one of four SMS alarm grades, "1" to "4", shown as four check boxes, and
 * sends the choice to the server. onCreate ticks the box for the grade passed in the intent. A tap
 * on a box or on its row sets warningGrade and posts it together with the session values from
 * MyApplication. The reply decides the final state: a confirmed grade is copied into savedGrade
 * and ticked, while a network failure or a result of "0" puts warningGrade and the boxes back to
 * savedGrade.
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

public class SMSAlarmModeActivity extends BaseActivity {

    /**
     * Holds the grade of the latest request, or the last confirmed grade when no request is
     * pending. buildParams sends it, and the success callback reads it again when the reply
     * arrives, so a tap made before that reply changes which box gets ticked.
     */
    String warningGrade;
    // 服务器已确认的等级，设置失败时恢复
    String savedGrade;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.common_mode_CheckBox)
    CheckBox mCommonModeCheckBox;
    @Bind(R.id.common_mode_relative)
    RelativeLayout mCommonModeRelative;
    @Bind(R.id.Standard_model_CheckBox)
    CheckBox mStandard_model_CheckBox;
    @Bind(R.id.Standard_model_relative)
    RelativeLayout mStandard_model_relative;
    @Bind(R.id.Emergency_mode_CheckBox)
    CheckBox mEmergency_mode_CheckBox;
    @Bind(R.id.Emergency_mode_relative)
    RelativeLayout mEmergency_mode_relative;
    @Bind(R.id.shutdown_mode_CheckBox)
    CheckBox mshutdown_mode_CheckBox;
    @Bind(R.id.shutdown_mode_relative)
    RelativeLayout mshutdown_mode_relative;

    /**
     * Handles taps on the rows around the boxes. Each case blanks warningGrade, but the called
     * method sets the row's grade at once, so the request carries "1" to "4". Unlike a tap on the
     * box itself, a row tap does not toggle the box; the box changes only when the server replies.
     * Ids not listed here are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.common_mode_relative:
                    warningGrade = "";
                    common_mode_CheckBox();
                    break;
                case R.id.Standard_model_relative:
                    warningGrade = "";
                    Standard_model_CheckBox();
                    break;
                case R.id.Emergency_mode_relative:
                    warningGrade ="";
                    Emergency_mode_CheckBox();
                    break;
                case R.id.shutdown_mode_relative:
                    warningGrade = "";
                    shutdown_mode_CheckBox();
                    break;
            }
        }
    };

    /**
     * A check box toggles itself before this runs. Tapping the box that is already ticked unticks
     * it until the reply comes: success ticks it again, and failure restores it.
     */
    @OnClick(R.id.common_mode_CheckBox)
    void common_mode_CheckBox() {
        warningGrade = "1";
        sendWarningGrade();
    }

    @OnClick(R.id.Standard_model_CheckBox)
    void Standard_model_CheckBox() {//标准模式
        warningGrade = "2";
        sendWarningGrade();
    }

    @OnClick(R.id.Emergency_mode_CheckBox)
    void Emergency_mode_CheckBox() {//紧急模式
        warningGrade = "3";
        sendWarningGrade();


    }

    @OnClick(R.id.shutdown_mode_CheckBox)
    void shutdown_mode_CheckBox() {
        warningGrade = "4";
        sendWarningGrade();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_alarm_mode);
        ButterKnife.bind(this);

        title.setText("");
        // The WARNING_GRADE extra must be present. If it is missing, warningGrade is null and the
        // equals calls below throw NullPointerException. savedGrade starts with the same value, so
        // the first failed request returns to the opening state.
        warningGrade = getIntent().getStringExtra("WARNING_GRADE");
        savedGrade = warningGrade;
        // A grade other than "1" to "4" matches no branch and leaves the boxes as the layout sets
        // them.
        if (warningGrade.equals("1")) {
            mCommonModeCheckBox.setChecked(true);
            mStandard_model_CheckBox.setChecked(false);
            mEmergency_mode_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(false);
        } else if (warningGrade.equals("2")) {
            mStandard_model_CheckBox.setChecked(true);
            mCommonModeCheckBox.setChecked(false);
            mEmergency_mode_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(false);
        } else if (warningGrade.equals("3")) {
            mEmergency_mode_CheckBox.setChecked(true);
            mCommonModeCheckBox.setChecked(false);
            mStandard_model_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(false);
        } else if (warningGrade.equals("4")) {
            mEmergency_mode_CheckBox.setChecked(false);
            mCommonModeCheckBox.setChecked(false);
            mStandard_model_CheckBox.setChecked(false);
            mshutdown_mode_CheckBox.setChecked(true);

        }

        // The rows use the local listener, because the binder wires only the boxes and the back
        // button.
        mCommonModeRelative.setOnClickListener(clickListener);
        mStandard_model_relative.setOnClickListener(clickListener);
        mEmergency_mode_relative.setOnClickListener(clickListener);
        mshutdown_mode_relative.setOnClickListener(clickListener);
    }

    private void sendWarningGrade() {
        // The post is asynchronous and nothing blocks a second tap, so several requests can be
        // outstanding at once. Each callback acts on whatever warningGrade holds when it runs.
        HttpClient.post(ApiUrls.WARNING_GRADE_URL, buildParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                restoreGrade();
                Toast.makeText(SMSAlarmModeActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("" + response);
                try {
                    // The reply is parsed as JSON with string keys "result" and "message". A
                    // missing key or a non-JSON body throws JSONException, which is only printed.
                    // In that case the boxes keep the state the tap left, and savedGrade is
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // A result of "0" means the server refused the grade: it is rolled back and
                    // the server's message is shown. A result other than "0" or "1" changes
                    // nothing.
                    if (result.equals("0")) {
                        restoreGrade();
                        Toast.makeText(SMSAlarmModeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        // Committing here makes this grade the fallback for later failures. For
                        // example, after "2" is confirmed, a failed request for "3" restores "2".
                        savedGrade = warningGrade;

                        // Exactly one box ends up ticked, which undoes the tapped box's own toggle
                        // and clears the other three.
                        if(warningGrade.equals("1")){
                            mCommonModeCheckBox.setChecked(true);
                            mStandard_model_CheckBox.setChecked(false);
                            mEmergency_mode_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(false);
                        }else if(warningGrade.equals("2")){
                            mStandard_model_CheckBox.setChecked(true);
                            mCommonModeCheckBox.setChecked(false);
                            mEmergency_mode_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(false);
                        }else if(warningGrade.equals("3")){
                            mEmergency_mode_CheckBox.setChecked(true);
                            mCommonModeCheckBox.setChecked(false);
                            mStandard_model_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(false);
                        }else if(warningGrade.equals("4")){
                            mEmergency_mode_CheckBox.setChecked(false);
                            mCommonModeCheckBox.setChecked(false);
                            mStandard_model_CheckBox.setChecked(false);
                            mshutdown_mode_CheckBox.setChecked(true);
                        }
                        Toast.makeText(SMSAlarmModeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 设置未成功：等级与勾选恢复为服务器已确认的
    private void restoreGrade() {
        // Each box is compared with its own grade, so at most one is ticked. A null or unknown
        // savedGrade unticks all four without throwing.
        warningGrade = savedGrade;
        mCommonModeCheckBox.setChecked("1".equals(warningGrade));
        mStandard_model_CheckBox.setChecked("2".equals(warningGrade));
        mEmergency_mode_CheckBox.setChecked("3".equals(warningGrade));
        mshutdown_mode_CheckBox.setChecked("4".equals(warningGrade));
    }

    /**
     * Reads the three session values from MyApplication at call time and adds the current grade. A
     * null value is stored in the HashMap as it is.
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("IMEI", MyApplication.imei);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("WARNING_GRADE", warningGrade);
        return params;
    }
}
