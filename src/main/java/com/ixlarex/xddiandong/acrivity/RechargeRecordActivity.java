/*
 * Lists the member's recharge records. onCreate creates the shared orders list, starts loadRecords
 * and then attaches a RechargeAdapter wrapping that same list. loadRecords posts the member and
 * session ids; on result "1" it clears orders and refills it with one Orderdetail per element of
 * the JSON array chosen by filter, notifying the adapter as it goes. The rb0, rb1 and rb2 buttons
 * reset filter and reload, and title-left closes the screen.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.RechargeAdapter;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.entity.Orderdetail;
import com.ixlarex.xddiandong.utils.StatusBarUtil;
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

public class RechargeRecordActivity extends BaseActivity {


    @Bind(R.id.liseView)
    ListView mListView;
    /**
     * Wraps orders directly, so the callback edits the list in place and only has to notify the
     * adapter.
     */
    RechargeAdapter adapter;
    /**
     * Chooses which array of the response loadRecords reads. It is checked when the response
     * arrives, not when the request is sent.
     */
    String filter = "";//记录过滤状态
    /**
     * Created in onCreate before loadRecords runs, because the response callback clears and fills
     * it.
     */
    private List<Orderdetail> orders;

    /**
     * 请求参数，返回 String => String 映射
     *
     * @return 请求参数
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();

        // Both values come from static fields on MyApplication and must be set before this screen
        // loads.
        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("SESSION_ID", MyApplication.sessionId);
        return params;
    }

    /**
     * 获取充值记录
     */
    private void loadRecords() {
        HttpClient.request(ApiUrls.RECHARGE_RECORD_URL, buildParams(),
                new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        Log.i("Orderdeatil", "查看充值记录接口:" + body);
                        try {
                            JSONObject object = new JSONObject(body);
                            if (object.getString("result").equals("1")) {
                                // The list is cleared only on a successful result, so a failed or
                                // unparsable response leaves the previous records shown.
                                orders.clear();
                                // Each filter value reads its own array from the response. All
                                // branches map the same keys, storing TOTAL_AMOUNT through
                                // setINVOICE_AMOUNT.
                                if (filter.equals("varList")) {
                                    JSONArray jsonArray = object.getJSONArray("varList");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Orderdetail orderdetail = new Orderdetail();
                                        orderdetail.setSUBJECT(jsonObject.getString("SUBJECT"));
                                        orderdetail.setGMT_CLOSE(jsonObject.getString("GMT_CLOSE"));
                                        orderdetail.setINVOICE_AMOUNT(jsonObject.getString("TOTAL_AMOUNT"));

                                        orderdetail.setTRADE_NO(jsonObject.getString("TRADE_NO"));
                                        orderdetail.setDEVICE_NAME(jsonObject.getString("DEVICE_NAME"));
                                        orderdetail.setBODY(jsonObject.getString("BODY"));
                                         orderdetail.setTITLE(jsonObject.getString("TITLE"));
                                        orderdetail.setIMG_URL(jsonObject.getString("IMG_URL"));

                                        orders.add(orderdetail);
                                        // The adapter is notified after each record is added, so a
                                        // response with 5 records triggers 5 refreshes. A missing
                                        // key throws JSONException, which stops the loop and keeps
                                        // the records added so far.
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (filter.equals("")) {
                                    JSONArray jsonArray = object.getJSONArray("");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Orderdetail orderdetail = new Orderdetail();
                                        orderdetail.setSUBJECT(jsonObject.getString("SUBJECT"));
                                        orderdetail.setGMT_CLOSE(jsonObject.getString("GMT_CLOSE"));
                                        orderdetail.setINVOICE_AMOUNT(jsonObject.getString("TOTAL_AMOUNT"));

                                        orderdetail.setTRADE_NO(jsonObject.getString("TRADE_NO"));
                                        orderdetail.setDEVICE_NAME(jsonObject.getString("DEVICE_NAME"));
                                        orderdetail.setBODY(jsonObject.getString("BODY"));
                                        orderdetail.setTITLE(jsonObject.getString("TITLE"));
                                        orderdetail.setIMG_URL(jsonObject.getString("IMG_URL"));

                                        orders.add(orderdetail);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else if (filter.equals("")) {
                                    JSONArray jsonArray = object.getJSONArray("");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Orderdetail orderdetail = new Orderdetail();
                                        orderdetail.setSUBJECT(jsonObject.getString("SUBJECT"));
                                        orderdetail.setGMT_CLOSE(jsonObject.getString("GMT_CLOSE"));
                                        orderdetail.setINVOICE_AMOUNT(jsonObject.getString("TOTAL_AMOUNT"));

                                        orderdetail.setTRADE_NO(jsonObject.getString("TRADE_NO"));
                                        orderdetail.setDEVICE_NAME(jsonObject.getString("DEVICE_NAME"));
                                        orderdetail.setBODY(jsonObject.getString("BODY"));
                                        orderdetail.setTITLE(jsonObject.getString("TITLE"));
                                        orderdetail.setIMG_URL(jsonObject.getString("IMG_URL"));
                                        orders.add(orderdetail);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Any non-success result shows the server's message and keeps the
                                // current list.
                                ToastUtils.showToast(RechargeRecordActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response, Exception e) {
                        // A network failure only shows a retry toast; orders stays unchanged.
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
                                Toast.LENGTH_SHORT).show();

                    }

                });
    }


    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.underline),0);
        orders = new ArrayList<>();
        // loadRecords starts before the adapter exists, so the adapter must be assigned before the
        // response callback calls notifyDataSetChanged.
        loadRecords();
        adapter = new RechargeAdapter(RechargeRecordActivity.this, orders);
        mListView.setAdapter(adapter);

    }

    @OnClick(R.id.rb0)
    void rb0() {
        // Each radio button sets filter and refetches from the server; the new value applies when
        // this request's response is parsed.
        filter = "";
        loadRecords();
    }

    @OnClick(R.id.rb1)
    void rb1() {
        filter = "";
        loadRecords();
    }

    @OnClick(R.id.rb2)
    void rb2() {
        filter = "";
        loadRecords();
    }

}
