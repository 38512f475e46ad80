/*
 * Shows the activities linked to one activity model, which arrives as the "activityModel" intent
 * extra. onCreate binds the views, attaches TaskAdapter to taskList and posts the model to the
 * server with an authorization header. The callback refills taskList in place and tells the
 * adapter to redraw. Tapping a row opens TaskDetailsActivity with that row's activityId, read from
 * the same taskList the adapter shows, so list positions and rows match.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.TaskAdapter;
import com.ixlarex.xddiandong.entity.Task;
import com.ixlarex.xddiandong.utils.ToastUtils;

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

public class CarGroundingActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.listview)
    ListView listview;
    TaskAdapter taskAdapter;
    /**
     * Replaced in onCreate before the adapter is built; after that it is only cleared and
     * refilled, never reassigned, so the adapter and the click handler share one list.
     */
    private List<Task> taskList = new ArrayList<>();
    /**
     * Read from the intent before loadActivityList runs; it stays null if the extra is absent.
     */
    String activityModel;
    /*
         得到活动列表
         */
    private void loadActivityList() {
        /*
        请求头加上token
         */
        HttpClient.addHeader("authorization", com.ixlarex.xddiandong.utils.SessionSigner.buildSessionId());
        // The request body is the single activityModel parameter; the reply is handled by the
        // callback below.
        HttpClient.post(ApiUrls.ACTIVITY_BY_MODEL, buildRequestParams(),new HttpCallbacks.ResponseCallback(){
            @Override
            public void onError(HttpResponse call, Exception e) {
                // A network failure only shows a toast, and the list keeps whatever rows it
                // already had.
                Toast.makeText(CarGroundingActivity.this, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String s) {
                System.out.println(" 对应车型活动列表:" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // "1" means success and rebuilds the list, "-1" is ignored silently, and any
                    // other value shows the server's message, e.g. "0" leads to a toast of
                    // "message".
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("activityList");
                        // Clearing first makes a reload replace the rows instead of appending to
                        // them.
                        taskList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            Task task = new Task();
                            // getString throws JSONException for a missing key, which stops the
                            // loop. The catch below logs it and shows the rows read so far.
                            task.setActivityId(item.getString("activityId"));
                            task.setActivityName(item.getString("activityName"));
                            task.setStartDate(item.getString("startDate"));
                            task.setEndDeta(item.getString("endDate"));
                            task.setShowPicture(item.getString("showPicture"));
                            task.setActivityLocation(item.getString("activityLocation"));
                            task.setActivityType(item.getString("activityType"));
                            taskList.add(task);
                        }
                        // Called once after the whole array is read, so the list redraws a single
                        // time.
                        taskAdapter.notifyDataSetChanged();
                    } else if (!result.equals("-1")) {
                        ToastUtils.show(CarGroundingActivity.this, jsonObject.getString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This is also reached when "result" or "activityList" is missing; that
                    // happens before taskList is cleared, so the old rows stay.
                    taskAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("activityModel", activityModel);
        return params;
    }
    @OnClick(R.id.title_left)
    void left(){finish();}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cargrounding);
        ButterKnife.bind(this);
        title.setText("车辆型号");
        // Must run before the adapter receives this list, since later loads only change its
        // contents.
        taskList = new ArrayList<>();
        taskAdapter = new TaskAdapter(this, taskList);
        listview.setAdapter(taskAdapter);
        activityModel=getIntent().getStringExtra("activityModel");
        loadActivityList();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CarGroundingActivity.this,TaskDetailsActivity.class);
                // position indexes taskList directly, which matches the adapter because no header
                // rows are added to this list view.
                intent.putExtra("activityId",taskList.get(position).getActivityId());
                startActivity(intent);
            }
        });
    }
}
