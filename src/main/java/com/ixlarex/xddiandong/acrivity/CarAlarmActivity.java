/*
 * Shows and edits the alarm settings for the member's device, which consist of two grade strings:
 * one for SMS alarms and one for phone alarms. loadAlarmStatus fetches both grades from the server
 * and reflects them in a toggle and two rows, and each row passes its grade on to a detail screen.
 * The load runs on create and again on every restart. Turning the toggle by hand sets both grades
 * and posts them through saveAlarmGrades, which then hides or shows each row. Every request
 * carries the member, session and IMEI values kept statically in MyApplication.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarAlarmActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.car_alarm_mode_button)
    ToggleButton car_alarm_mode_button;
    @Bind(R.id.sms_alarm_relative)
    RelativeLayout sms_alarm_relative;
    @Bind(R.id.phone_alarm_relative)
    RelativeLayout phone_alarm_relative;

    @Bind(R.id.phone_alarm_mode_text)
    TextView phone_alarm_mode_text;
    @Bind(R.id.sms_alarm_mode_text)
    TextView sms_alarm_mode_text;

    /**
     * Both grades stay null until loadAlarmStatus succeeds or the toggle is pressed. The value "4"
     * hides the matching row, and the toggle shows off only when both grades are "4".
     */
    String warningGrade;    //短信报警等级
    String phoneGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_alarm_mode);
        ButterKnife.bind(this);
        title.setText("");
        // The listener is attached before the first load, so the setChecked calls in
        // loadAlarmStatus also reach it. The isPressed check inside the listener is what keeps
        // those calls from posting a save.
        car_alarm_mode_button.setOnCheckedChangeListener(checkedChangeListener);
        loadAlarmStatus();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @OnClick(R.id.sms_alarm_relative)
    void sms_alarm_relative() {
        Intent intent = new Intent(CarAlarmActivity.this, SMSAlarmModeActivity.class);
        // The current grade is passed as it is, which is still null if loading has not finished or
        // has failed.
        intent.putExtra("WARNING_GRADE",warningGrade);
        startActivity(intent);
    }

    @OnClick(R.id.phone_alarm_relative)
    void phone_alarm_relative() {
        Intent intent = new Intent(CarAlarmActivity.this, PhoneAlarmModeActivity.class);
        intent.putExtra("PHONE_GRADE",phoneGrade);
        startActivity(intent);
    }

    /*ToggleButton开关监听*/
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A programmatic setChecked fires this listener while the button is not pressed.
            // Without this check, every status load would post a save request back to the server.
            if (!buttonView.isPressed()){
                return;
            }
            switch (buttonView.getId()) {
                case R.id.car_alarm_mode_button:
                    phoneGrade = isChecked?"":"";
                    warningGrade = isChecked?"":"";
                    // Both grades are changed together, so one press sends one request carrying
                    // both values.
                    saveAlarmGrades();
                    break;
            }
        }
    };

    private void loadAlarmStatus() {

        HttpClient.post(ApiUrls.GET_ALARM_GRADE, buildStatusParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse e, Exception reason) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("获取用户权限信息" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // A result of "1" is success. Any other value shows the server's message and
                    // leaves the toggle and rows as they were.
                    if (result.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("connect");
                        warningGrade = object.getString("WARNING_GRADE");
                        phoneGrade = object.getString("PHONE_GRADE");

                        // The alarm counts as off only when both grades are "4". For example,
                        // WARNING_GRADE "4" with PHONE_GRADE "2" still shows the toggle on and
                        // both rows visible.
                        if (warningGrade.equals("4") && phoneGrade.equals("4")) {
                            car_alarm_mode_button.setChecked(false);
                            sms_alarm_relative.setVisibility(View.GONE);
                            phone_alarm_relative.setVisibility(View.GONE);
                        } else {
                            if (warningGrade.equals("1")) {
                                sms_alarm_mode_text.setText("");
                            } else if (warningGrade.equals("2")) {
                                sms_alarm_mode_text.setText("");
                            } else if (warningGrade.equals("3")) {
                                sms_alarm_mode_text.setText("");
                            } else if (warningGrade.equals("4")) {
                                sms_alarm_mode_text.setText("");
                            }
                            if (phoneGrade.equals("1")) {
                                phone_alarm_mode_text.setText("");
                            } else if (phoneGrade.equals("2")) {
                                phone_alarm_mode_text.setText("");
                            } else if (phoneGrade.equals("3")) {
                                phone_alarm_mode_text.setText("");
                            } else if (phoneGrade.equals("4")) {
                                phone_alarm_mode_text.setText("");
                            }
                            car_alarm_mode_button.setChecked(true);
                            sms_alarm_relative.setVisibility(View.VISIBLE);
                            phone_alarm_relative.setVisibility(View.VISIBLE);
                        }
                    }else{
                        ToastUtils.showToast(CarAlarmActivity.this,jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Carries the same session fields as buildSaveParams but no grades. A static value that is
     * still null goes into the HashMap as null.
     */
    public Map<String, String> buildStatusParams() {
        Map<String, String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("IMEI", MyApplication.imei);
        return params;
    }

    /*保存报警等级*/
    private void saveAlarmGrades() {
        // On result "1", each row is hidden when its own grade is "4" and shown otherwise. Here
        // the rows follow each grade separately, while loadAlarmStatus hides both rows only when
        // both grades are "4".
        HttpClient.post(ApiUrls.SAVE_ALARM_GRADE, buildSaveParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse e, Exception reason) {
                Toast.makeText(CarAlarmActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                System.out.println("" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // "0" shows the server message without touching the rows. Any result other
                    // than "0" or "1" is ignored silently.
                    if (result.equals("0")) {
                        Toast.makeText(CarAlarmActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (result.equals("1")) {
                        if (phoneGrade.equals("4")) {
                            phone_alarm_relative.setVisibility(View.GONE);
                        } else {
                            phone_alarm_relative.setVisibility(View.VISIBLE);
                            phone_alarm_mode_text.setText("");
                        }
                        if (warningGrade.equals("4")) {
                            sms_alarm_relative.setVisibility(View.GONE);
                        } else {
                            sms_alarm_relative.setVisibility(View.VISIBLE);
                            sms_alarm_mode_text.setText("");
                        }
                        Toast.makeText(CarAlarmActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public Map<String, String> buildSaveParams() {
        Map<String, String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("IMEI", MyApplication.imei);
        params.put("SESSION_ID", MyApplication.sessionId);
        // The grades are sent exactly as the toggle listener last set them.
        params.put("PHONE_GRADE", phoneGrade);
        params.put("WARNING_GRADE", warningGrade);
        return params;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading here makes grades changed on the SMS or phone detail screens appear when this
        // screen comes back to the front.
        loadAlarmStatus();
    }

}
