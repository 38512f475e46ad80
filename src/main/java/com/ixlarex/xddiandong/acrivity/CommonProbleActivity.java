/*
 * Shows a searchable list of common questions fetched from the server and opens a detail screen
 * for the tapped one. loadProblems refills the shared problems list on each successful response
 * and tells the adapter to redraw; it runs in onCreate and again in onRestart. The search button
 * narrows the list through filterProblems. Clearing the search box calls filterProblems with empty
 * text, which hands the full problems list back to the adapter. Views and click handlers must be
 * bound by ButterKnife before any of them is used.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.adapter.CommonProbleAdapter;
import com.ixlarex.xddiandong.entity.CommonProble;
import com.ixlarex.xddiandong.utils.ClearEditText;
import com.ixlarex.xddiandong.utils.SearchHelper;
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

import app.core.net.http.HttpCallbacks;
import app.core.net.http.HttpClient;
import app.core.net.api.ApiUrls;

/**
 * 常见问题
 */
public class CommonProbleActivity extends BaseActivity{
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.title)
    ClearEditText mTitle;
    CommonProbleAdapter adapter;
    private SearchHelper searchHelper;
    /**
     * Backing list owned by this activity and given to the adapter at creation; loadProblems
     * clears and refills it in place rather than replacing it.
     */
    private List<CommonProble> problems=new ArrayList<CommonProble>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        ButterKnife.bind(this);
         // Created only after ButterKnife.bind, so listview is non-null, and before loadProblems,
         // so the response has an adapter to notify.
         adapter=new CommonProbleAdapter(this,problems);
        listview.setAdapter(adapter);
        loadProblems();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转问题详情
              Intent intent=new Intent(CommonProbleActivity.this,ProblemDetailsActivity.class);
              // The item is read from the adapter rather than from problems, so after a search the
              // tapped position refers to the list currently shown.
              String questionID=((CommonProble) adapter.getItem(position)).getQuestionId();
                String question=((CommonProble) adapter.getItem(position)).getQuestion();
                String answer=((CommonProble) adapter.getItem(position)).getAnswer();
                String praise=((CommonProble) adapter.getItem(position)).getPraise();

                intent.putExtra("questionId",questionID);
                intent.putExtra("question",question);
                intent.putExtra("answer",answer);
                intent.putExtra("praise",praise);

              startActivity(intent);
            }
        });
        searchHelper = SearchHelper.getInstance();
        mTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //搜索框清空时显示全部问题
                if(TextUtils.isEmpty(s.toString())) {
                    filterProblems(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //每次回来都加载一次数据
        loadProblems();
    }
    /**
     * 加载常见问题
     */
    private void loadProblems(){
        //请求头加authorization
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        // The header is set on the shared client just before the post, so this request carries a
        // session id built at call time.
        HttpClient.post(ApiUrls.COMMON_PROBLEMS, buildRequestParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onFailure(HttpResponse response, Exception e) {
                Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String json) {
                System.out.println("常见问题:"+json);
                try {
                    JSONObject object = new JSONObject(json);
                        String res = object.getString("result");
                        // Result "1" means success and refills the list; "-2" is ignored silently;
                        // any other value shows the server's message text.
                        if(res.equals("1")) {
                            JSONArray jsonArray = object.getJSONArray("activityList");
                            // Cleared just before refilling, so repeated loads such as the one
                            // from onRestart do not duplicate entries. If an item lacks one of the
                            // four keys, getString throws and the loop stops with only the earlier
                            // items added. In that case notifyDataSetChanged is skipped.
                            problems.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                CommonProble problem = new CommonProble();
                                problem.setQuestionId(item.getString("questionId"));
                                problem.setQuestion(item.getString("question"));
                                problem.setAnswer(item.getString("answer"));
                                problem.setPraise(item.getString("praise"));
                                problems.add(problem);
                            }
                            adapter.notifyDataSetChanged();
                        }else if(res.equals("-2")){
                            //-2时不提示

                        }else{
                            //失败;
                            ToastUtils.showToast(CommonProbleActivity.this, object.getString("message"));
                        }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 获取常见问题的请求参数
     */
    public Map<String, String> buildRequestParams() {
        // Returns an empty map: the common-questions request sends no body parameters.
        Map<String, String> map = new HashMap<>();

        return map;
    }

    @OnClick(R.id.title_left)
        //返回
    void left() {
        finish();
    }

    @OnClick(R.id.title_right)
    void title_right(){

        // An empty search box leaves the list as it is; clearing is handled by the text watcher
        // instead.
        if(TextUtils.isEmpty(mTitle.getText().toString())){
            return;
        }
        filterProblems(mTitle.getText().toString());
    }

    /**
     * 筛选问题
     */
    private void filterProblems(String filter) {
        // Keeps a question when the filter occurs anywhere in its question or answer text. It is
        // also kept when searchHelper.getSpelling of either text starts with the filter. For
        // example, the filter "battery" keeps an item whose answer contains "battery" even if its
        // question does not.
        List<CommonProble> filteredList = new ArrayList<>();
        if(TextUtils.isEmpty(filter)) {
            // An empty filter reuses problems itself rather than a copy, so the adapter is handed
            // the same list that loadProblems refills.
            filteredList = problems;
        } else {
            filteredList.clear();
            for(CommonProble problem: problems) {
                String q = problem.getQuestion();
                String a = problem.getAnswer();
                // Question and answer come from JSONObject.getString, which does not return null,
                // so both are non-null for loaded items.
                if(q.indexOf(filter.toString()) != -1 ||
                        searchHelper.getSpelling(q).startsWith(filter.toString()) ||
                        a.indexOf(filter.toString()) != -1 ||
                        searchHelper.getSpelling(a).startsWith(filter.toString())) {
                    filteredList.add(problem);
                }
            }
        }
        // Every search scans the full problems list, not the previous result, and the adapter is
        // given the new list each time.
        adapter.updateData(filteredList);
    }
}
