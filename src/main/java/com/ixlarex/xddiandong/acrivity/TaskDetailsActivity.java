/*
 * Shows the details of one activity, whose id arrives in the "activityId" intent extra. onCreate
 * turns off WebView caching and then requests ApiUrls.activityUrl with that id. When the result is
 * "1", the "content" field of the returned activity object is loaded into the WebView as a URL;
 * any other result shows the server's "message" as a toast. Network failures show a generic toast,
 * and JSON errors are only logged.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.SessionSigner;
import com.ixlarex.xddiandong.utils.ToastUtils;

import app.core.net.api.ApiUrls;
import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;

import app.core.net.http.HttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetailsActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;
    String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        ButterKnife.bind(this);
        mTitle.setText("活动详情");
        // This is null if the extra is missing, and it is sent in the request parameters as it is.
        activityId = getIntent().getStringExtra("activityId");
        //不使用缓存
        WebSettings ws = webview.getSettings();
        // LOAD_NO_CACHE plus clearCache(true), which also deletes the WebView's disk cache, makes
        // the page load fresh from the network each time.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache(true);
        loadActivityDetail();
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
    private void loadActivityDetail(){
        // The header is set just before the request, so it carries a freshly built session id.
        HttpClient.setHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.request(ApiUrls.activityUrl, buildActivityParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception exception) {
                Toast.makeText(appContext, "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(String response) {
                System.out.println("获取活动信息接口:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    if (result.equals("1")) {
                        JSONObject activity=jsonObject.getJSONObject("activity");
                        String content=activity.getString("content");
                        // content is passed to loadUrl, so it is treated as an address to load,
                        // not as inline HTML.
                        webview.loadUrl(content);
                    } else {
                        // If "message" is absent, getString throws; the catch below logs it and no
                        // toast appears.
                        String message = jsonObject.getString("message");
                        ToastUtils.showToast(appContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Request body for the detail call, holding only the activityId read in onCreate.
     */
    public Map<String, String> buildActivityParams(){
        Map<String, String> map = new HashMap<>();
        map.put("activityId", activityId);
        return map;
    }
}
