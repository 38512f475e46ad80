/*
 * Lists the device fault messages for the current member and then marks them read on the server.
 * onCreate binds the views, attaches the adapter to the faults list and calls loadFaults. A
 * successful load refills faults, redraws the list and only then calls markAsRead, so messages are
 * marked read only after they were received and shown. Both requests send MyApplication.memberId
 * and set the authorization header on the shared HttpClient right before posting. The list loads
 * once per creation of this activity.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.DeviceMessageAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.DeviceMessage;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.net.config.AppConstants;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

public class DeviceMessageActivity extends BaseActivity{
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.liseView)
    ListView listview;
    @Bind(R.id.title_right)
    ImageView title_right;
    DeviceMessageAdapter adapter;
    /**
     * Owned by this activity and shared with the adapter; loadFaults clears and refills it in
     * place so the adapter keeps seeing the same list.
     */
    private List<DeviceMessage> faults=new ArrayList<DeviceMessage>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_message);
        ButterKnife.bind(this);
        mTitle.setText("设备消息");
        adapter=new DeviceMessageAdapter(this,faults);
        listview.setAdapter(adapter);
        // The right-hand title icon is hidden; this screen binds no action to it.
        title_right.setVisibility(View.GONE);
        loadFaults();
    }
    /**
     * 加载故障历史列表
     */
    private void loadFaults(){
        //请求头加authorization
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.FAULT_LIST, buildFaultParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse pResponse, Exception pE) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String pJson) {
                System.out.println("故障历史列表:"+pJson);
                try {
                    JSONObject object = new JSONObject(pJson);
                    String res = object.getString("result");
                    // Result "1" fills the list. "-1" broadcasts state 1 under
                    // AppConstants.STATE_ACTION through BleHelper instead of showing a message.
                    // Any other value shows the server's message.
                    if(res.equals("1")) {
                        JSONArray jsonArray = object.getJSONArray("faultList");
                        // Cleared just before parsing. A JSONException from an item missing one of
                        // the four keys leaves only the items before it, skips the redraw and
                        // marks nothing read.
                        faults.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            DeviceMessage fault = new DeviceMessage();
                            fault.setRecordDate(object1.getString("recordDate"));
                            fault.setContent(object1.getString("content"));
                            fault.setType(object1.getString("type"));
                            fault.setFaultNumber(object1.getString("faultNumber"));
                            faults.add(fault);
                        }
                        adapter.notifyDataSetChanged();
                        // Called only here, after a successful parse and redraw; a failed or
                        // unsuccessful load leaves the messages unread.
                        markAsRead();//自动调用变更已读状态接口
                    }else if(res.equals("-1")) {
                        BleHelper.broadcastState(AppConstants.STATE_ACTION, 1, appContext);

                    }else {
                        //失败;
                        ToastUtils.showToast(DeviceMessageActivity.this, object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 变更已读状态接口
     */
    private void markAsRead(){
        //请求头加authorization
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.CHANGE_READ_STATE, buildReadParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse pResponse, Exception pE) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String pJson) {
                System.out.println("变更已读状态接口:"+pJson);
                try {
                    JSONObject object = new JSONObject(pJson);
                    String res = object.getString("result");
                    // Success needs no further step because the list is already on screen; only a
                    // result other than "1" shows the server's message.
                    if(res.equals("1")) {
                        //成功;
                    }else {
                        //失败;
                        ToastUtils.showToast(DeviceMessageActivity.this, object.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 获取故障历史列表的请求参数
     */
    public Map<String, String> buildFaultParams() {
        // memberId is read from MyApplication at call time, so it must be set before this activity
        // loads; the value is also logged.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", MyApplication.memberId);
        Log.e("测试接口参数：", " " + MyApplication.memberId);
        return map;
    }
    /**
     * 获取变更已读状态接口的请求参数
     */
    public Map<String, String> buildReadParams() {
        // Sends only memberId, the same single parameter as buildFaultParams, with no list of
        // fault numbers.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", MyApplication.memberId);
        Log.e("测试接口参数：", " " + MyApplication.memberId);
        return map;
    }
    @OnClick(R.id.title_left)//返回
    void left() {
        finish();
    }



}
