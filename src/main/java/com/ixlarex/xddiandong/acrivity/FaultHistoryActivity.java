/*
 * Lists the signed-in member's fault reports, fetched from the server. onCreate binds the views,
 * hands faultHistories to a HistoryAdapter and starts loadHistory; the response handler refills
 * that list in place and notifies the adapter. onStop empties the list and onRestart fetches it
 * again. So the first load comes from onCreate, and each later return to the screen reloads from
 * onRestart. Tapping a row opens the detail screen with that row's id, and the right title button
 * opens the reporting screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.HistoryAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.FaultHistory;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.http.HttpResponse;

import app.core.net.config.AppConstants;
import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultHistoryActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.listview)
    ListView listview;

    /**
     * Given to historyAdapter in onCreate and afterwards only cleared and refilled in place, never
     * reassigned here.
     */
    private List<FaultHistory> faultHistories = new ArrayList<>();

    HistoryAdapter historyAdapter;

    @OnClick(R.id.title_left)
    void left(){finish();}

    @OnClick(R.id.title_right)
    void title_right(){
        Intent intent = new Intent( FaultHistoryActivity.this, FailureReportingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fault_history);
        ButterKnife.bind(this);
        title.setText("故障历史");

        historyAdapter = new HistoryAdapter( FaultHistoryActivity.this,faultHistories );
        listview.setAdapter(historyAdapter);

        // Called after the adapter is created because the response handler calls
        // notifyDataSetChanged on historyAdapter.
        loadHistory();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent( FaultHistoryActivity.this,FaultDetailsActivity.class);
                // Uses position as an index into faultHistories, so this relies on the adapter
                // showing that list in the same order.
                intent.putExtra("BREAKDOWNS_ID", faultHistories.get(position).getBreakdownsId());
                startActivity(intent);
            }
        });


    }

    /**
     * 从服务器加载故障历史
     */
    private void loadHistory() {

        // The header is set through the static HttpClient just before each request, so every load
        // sends a newly built session id.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.request( ApiUrls.FAULT_HISTORY_LIST, buildRequestParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse httpResponse, Exception exception) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                System.out.println("故障历史列表:"+s);
                try {
                    // A body that is not JSON, or that has no result key, throws here and ends in
                    // the catch below with the failure toast.
                    JSONObject object = new JSONObject(s);
                    String result = object.getString("result");
                    // A result of "1" refills the list, "-1" broadcasts that the session expired,
                    // "-2" is silently ignored, and any other value shows the server's message.
                    if (result.equals("1")) {
                        JSONArray array = object.getJSONArray("faultDeclarationList");
                        // Cleared only after a successful result, so on every other result code
                        // the rows already shown stay in place.
                        faultHistories.clear();
                        for(int i=0;i<array.length();i++){
                            // Every key is required. A missing key throws JSONException, and
                            // parsing stops at that entry: the rows before it are shown with
                            // the failure toast.
                            JSONObject historyObject = array.getJSONObject(i);
                            FaultHistory history = new FaultHistory();
                            history.setConnect( historyObject.getString("content") );
                            history.setEquipmentCode( historyObject.getString("frameNumber") );
                            history.setRecordDate( historyObject.getString("recordDate") );
                            history.setPictureUrl( historyObject.getString("pictureUrl") );
                            history.setReplayMessage(  historyObject.getString("replayMessage"));
                            history.setReplayDate(  historyObject.getString("replayDate"));
                            history.setBreakdownsId(historyObject.getString("id"));

                            faultHistories.add(history);
                        }
                        historyAdapter.notifyDataSetChanged();
                    } else if (result.equals("-1")) {
                        // Sends the session-expired state through BleHelper with the application
                        // context, leaving the list untouched.
                        BleHelper.broadcastState(AppConstants.ACTION_SESSION_EXPIRED, 1, appContext);
                    } else if (result.equals("-2")) {

                    } else {
                        ToastUtils.showToast( FaultHistoryActivity.this, object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    historyAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * The map holds a single entry, memberId, read from MyApplication at the time of the call.
     */
    public Map<String, String> buildRequestParams() {
        Map<String, String> sParams = new HashMap<String, String>();
        sParams.put("memberId", MyApplication.memberId);
        Log.e("测试接口参数：", " "+MyApplication.memberId);
        return sParams;
    }

    @Override
    protected void onRestart() {
        // onRestart is not called on the first start, so this reload does not repeat the one in
        // onCreate. It refills the list that onStop emptied.
        super.onRestart();
        loadHistory();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // After a return, the list stays empty until the reload's response arrives.
        faultHistories.clear();
        historyAdapter.notifyDataSetChanged();
    }
}
