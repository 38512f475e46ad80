/*
 * Screen for alarm settings across the member's vehicles. onCreate fetches the vehicle list from
 * VEHICLE_LIST_URL, fills the alarms list that AlarmAdapter shows in the grid, and sets the
 * One_key_off toggle from the vehicles' grades. A user tap on a row toggle posts that vehicle's
 * IMEI with the current phoneGrade and warningGrade to DEVICE_ALARM_URL. A tap on One_key_off
 * posts the grades for MyApplication.imei to ALARM_MODE_URL. phoneGrade and warningGrade are
 * shared state that each listener sets just before building its request.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.AlarmAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.AllAlarm;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 全车报警设置
public class AllAlarmModeActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.One_key_off)
    ToggleButton One_key_off;
    @Bind(R.id.gridview)
    GridView gridview;

    AlarmAdapter adapter;
    /**
     * This same list instance is handed to AlarmAdapter, so loadVehicleList changes it in place
     * and then calls notifyDataSetChanged. Assigning a new list here would leave the grid showing
     * the old one.
     */
    private List<AllAlarm> alarms = new ArrayList<>();

    /**
     * The toggle listeners set these just before each request. buildModeParams, buildDeviceParams
     * and the ALARM_MODE_URL reply handler read them.
     */
    String phoneGrade;
    String warningGrade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_alarm_mode);
        ButterKnife.bind(this);
        mTitle.setText("");
        adapter = new AlarmAdapter(getApplicationContext(), alarms);
        gridview.setAdapter(adapter);
        One_key_off.setOnCheckedChangeListener(oneKeyListener);
         loadVehicleList();
        adapter.setCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isPressed is false when the checked state is changed from code, such as the
                // One_key_off.setChecked call in loadVehicleList. Only a user's touch therefore
                // sends a request.
                if (!compoundButton.isPressed()) {
                    return;
                }
                if (compoundButton.getId() == R.id.ToggleButton) {
                    // The row position comes from a tag stored under the toggle's own id. The cast
                    // needs that tag to be an Integer, and the position must be a valid index into
                    // alarms.
                    int position = (int) compoundButton.getTag(compoundButton.getId());
                    if(b){
                        phoneGrade = "";
                        warningGrade = "";
                    }else{
                        phoneGrade = "";
                        warningGrade = "";
                    }
                    // The grade fields are assigned first because buildDeviceParams reads them
                    // when the request is built.
                    setDeviceAlarm(alarms.get(position).getIMEI());
                }
            }
        });
    }

    private void  setDeviceAlarm(String imei){
        HttpClient.post(ApiUrls.DEVICE_ALARM_URL, buildDeviceParams(imei), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(AllAlarmModeActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println(""+ response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // Both known result values show the server's message, and any other result
                    // shows nothing.
                    if(result.equals("0")){
                        Toast.makeText(AllAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else if(result.equals("1")){
                        Toast.makeText(AllAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is a field initializer, so the listener exists before onCreate attaches it. It sets
     * both grades to the same value and sends them in one ALARM_MODE_URL request.
     */
    CompoundButton.OnCheckedChangeListener oneKeyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (!compoundButton.isPressed()) {
                return;
            }
            if (compoundButton.getId() == R.id.One_key_off) {
                phoneGrade = b ? "" : "";
                warningGrade = phoneGrade;
                updateAlarmMode();
            }
        }
    };

    private void loadVehicleList(){
        HttpClient.post(ApiUrls.VEHICLE_LIST_URL, buildListParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(AllAlarmModeActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println("所有车的列表:"+ response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("0")){
                            Toast.makeText(AllAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                     }else if(result.equals("1")){
                        // Only a result of "1" replaces the list. If an entry lacks any of the
                        // five fields, getString throws JSONException. Parsing then stops with the
                        // list partly filled and without calling notifyDataSetChanged.
                        JSONArray array = jsonObject.getJSONArray("vehicleMessage");
                        alarms.clear();
                            for(int i=0;i<array.length();i++){
                                JSONObject myJsonObject = array.getJSONObject(i);
                                AllAlarm alarm = new AllAlarm();
                                alarm.setImage(myJsonObject.getString("IMG_URL"));
                                alarm.setDevice_name(myJsonObject.getString("DEVICE_NAME"));
                                alarm.setIMEI(myJsonObject.getString("IMEI"));
                                alarm.setPHONE_GRADE(myJsonObject.getString("PHONE_GRADE"));
                                alarm.setWARNING_GRADE(myJsonObject.getString("WARNING_GRADE"));
                                alarms.add(alarm);
                            }
                            //处理单个按钮和全部按钮的状态
                            for(int i=0;i<alarms.size();i++){
                                // A vehicle counts as off only when both of its grades contain
                                // "4". For example, WARNING_GRADE "4" with PHONE_GRADE "2" adds
                                // "1".
                                if(alarms.get(i).getWARNING_GRADE().contains("4")&&alarms.get(i).getPHONE_GRADE().contains("4")){
                                    gradeStates.add("4");
                                }else {
                                    gradeStates.add("1");
                                }
                            }
                            // One_key_off is checked only when no vehicle added "1", which is also
                            // the case when the list is empty.
                            if(gradeStates.contains("1")){
                                One_key_off.setChecked(false);
                            }else {
                                One_key_off.setChecked(true);
                            }
                         adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds one "4" or "1" per vehicle, in list order. loadVehicleList fills it, and onCreate runs
     * that load once.
     */
    private List<String> gradeStates = new ArrayList<>();
    private void updateAlarmMode(){
        HttpClient.post(ApiUrls.ALARM_MODE_URL, buildModeParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception e) {
                Toast.makeText(AllAlarmModeActivity.this,"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                System.out.println(""+ response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if(result.equals("0")){
                        Toast.makeText(AllAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else if(result.equals("1")){
                        // On success the grid is hidden when the phoneGrade just sent is "4" and
                        // shown otherwise, so the per-vehicle toggles disappear after a "4" is
                        // saved.
                        if(phoneGrade.equals("4")){
                            gridview.setVisibility(View.GONE);
                        }else {
                            gridview.setVisibility(View.VISIBLE);
                        }
                        Toast.makeText(AllAlarmModeActivity.this,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Targets the vehicle in MyApplication.imei, whereas buildDeviceParams takes the IMEI of the
     * tapped row. Both send the current grade fields with the member and session ids.
     */
    public Map<String,String> buildModeParams(){
        Map<String,String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("IMEI", MyApplication.imei);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("PHONE_GRADE",phoneGrade);
        params.put("WARNING_GRADE",warningGrade);
        return params;
    }

    /**
     * Sends only the member and session ids. The reply is parsed from its vehicleMessage array.
     */
    public Map<String,String> buildListParams(){
        Map<String,String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        return params;
    }

    public Map<String,String> buildDeviceParams(String imei){
        Map<String,String> params = new HashMap<>();
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("IMEI", imei);
        params.put("SESSION_ID", MyApplication.sessionId);
        params.put("PHONE_GRADE",phoneGrade);
        params.put("WARNING_GRADE",warningGrade);
        return params;
    }

    @OnClick(R.id.title_left)
    void left(){
        finish();
    }
}
