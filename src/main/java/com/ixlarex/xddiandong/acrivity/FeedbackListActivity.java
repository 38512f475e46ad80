/*
 * Shows the member's feedback history in a list and reloads it each time the screen is created or
 * returned to. onCreate binds the views and wires a FeedbackListAdapter to the shared
 * feedbackList. loadFeedback then posts the member id to the feedback-list endpoint with an
 * authorization header. On result "1" the list is refilled from the reply and the adapter redraws;
 * other codes broadcast a state, do nothing, or toast the server message.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.FeedbackListAdapter;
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

/**
 * 反馈历史
 */

public class FeedbackListActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.liseView)
    ListView listview;
    FeedbackListAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is changed in place with clear and add rather
     * than replaced; a new list object would not reach the list view.
     */
    private List<FaultHistory> feedbackList = new ArrayList<FaultHistory>();

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_message);
        // Must come before any use of mTitle or listview, which stay null until ButterKnife binds
        // them.
        ButterKnife.bind(this);
        mTitle.setText("");
        adapter = new FeedbackListAdapter(this, feedbackList);
        listview.setAdapter(adapter);
        loadFeedback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back from another screen, such as FeedbackActivity opened by
        // title_right, so new entries show up.
        loadFeedback();
    }

    //反馈列表查询
    private void loadFeedback() {
        // The header is set on the shared client right before each post, so every request carries
        // a session id built at that moment.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.FEEDBACK_LIST, buildParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onError(HttpResponse response, Exception t) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String str) {
                System.out.println("" + str);
                try {
                    JSONObject jobject = new JSONObject(str);
                    String result = jobject.getString("result");
                    // Result codes: "1" means success with a feedbackList array, "-1" sends a
                    // state broadcast, "-2" is ignored, and any other value shows the reply's
                    // message field.
                    if (result.equals("1")) {
                        JSONArray jsonArray = jobject.getJSONArray("feedbackList");
                        // Clearing first keeps a reload from appending a second copy of every
                        // entry already shown.
                        feedbackList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            FaultHistory faultHistory = new FaultHistory();
                            faultHistory.setRecordDate(data.getString("recordDate"));
                            // The reply's "content" field is stored through setConnect.
                            faultHistory.setConnect(data.getString("content"));
                            faultHistory.setReplayMessage(data.getString("replayMessage"));
                            feedbackList.add(faultHistory);

                        }
                        adapter.notifyDataSetChanged();

                    } else if (result.equals("-1")) {
                        // Broadcasts ACTION_STATE with the value 1 through BleHelper, using the
                        // app context.
                        BleHelper.broadcastState(AppConstants.ACTION_STATE, 1, appContext);
                    } else if (result.equals("-2")) {

                    } else {
                        // getString throws JSONException when "message" is missing; the catch
                        // below only prints it, so no toast appears.
                        String message = jobject.getString("message");
                        ToastUtils.showToast(FeedbackListActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a one-entry body for the feedback-list request, taking memberId from the static field
     * in MyApplication.
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", MyApplication.memberId);
        Log.e("", " "+MyApplication.memberId);

        return params;
    }

    @OnClick(R.id.title_right)
    void title_right() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }
}
