/*
 * Question detail screen with a like toggle. onCreate fills the question and answer text from
 * intent extras, then asks the server whether this member has liked the question, and the reply
 * sets the icon and the liked flag. Tapping the like row needs a non-empty memberId and then calls
 * cancelFabulous or addFabulous depending on liked. Each of those updates the icon, count and flag
 * only when the server returns result "1", and every request first adds an authorization header
 * built by SessionSigner.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.appliction.MyApplication;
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

public class ProblemDetailsActivity extends BaseActivity {
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.problem) TextView problem;
    @Bind(R.id.content) TextView content;
    @Bind(R.id.fabulous_img) ImageView fabulous_img;
    @Bind(R.id.fabulous_number) TextView fabulous_number;

    String questionId;
    String question;
    String answer;
    /**
     * praise is the like count passed in as a string; it is parsed when shown and never reassigned
     * in this class.
     */
    String praise;
    /**
     * Whether the member's like is in effect; it is only changed by server replies, so it stays
     * false until loadFabulousState answers.
     */
    boolean liked = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_details);

        ButterKnife.bind(this);
        mTitle.setText("");

        question = getIntent().getStringExtra("question");
        answer = getIntent().getStringExtra("answer");
        questionId = getIntent().getStringExtra("questionId");
        praise = getIntent().getStringExtra("praise");

        problem.setText(question);
        content.setText(answer);
        loadFabulousState();
    }

    private void loadFabulousState(){
        // The header is rebuilt before every request rather than set once.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.FABULOUS_STATE, buildQuestionParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
                System.out.println(""+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    // Only result "1" is acted on. State "1" means the member already liked the
                    // question, so the icon turns on and the passed-in count is shown; otherwise
                    // the count view keeps its layout text.
                    if(result.equals("1")){
                       String state=jsonObject.getString("state");
                        if(state.equals("1")) {
                            fabulous_img.setImageResource(R.mipmap.fabulous_yes);
                            liked = true;
                            // The count goes through int and back, so an extra of "07" displays as
                            // "7".
                            int praise_number = Integer.parseInt(praise);
                            fabulous_number.setText(String.valueOf(praise_number) + "");
                        }else {
                            fabulous_img.setImageResource(R.mipmap.fabulous_not);
                            liked = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                Toast.makeText(ProblemDetailsActivity.this.getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void cancelFabulous(){
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.CANCEL_FABULOUS, buildQuestionParams(), new HttpCallbacks.ResponseCallback() {
        @Override
        public void onSuccess(String json) {
            System.out.println(""+json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                String result = jsonObject.getString("result");
                    if(result.equals("1")){
                        // On a confirmed unlike, the count text is replaced with a blank instead
                        // of a decremented number.
                        fabulous_img.setImageResource(R.mipmap.fabulous_not);
                        Integer.parseInt(praise);
                        fabulous_number.setText(" ");
                        liked = false;
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(HttpResponse resp, Exception e) {
            Toast.makeText(ProblemDetailsActivity.this.getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();

        }
    });
}

    private void addFabulous(){
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.post(ApiUrls.ADD_FABULOUS, buildFabulousParams(), new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String json) {
            System.out.println(""+json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    if(result.equals("1")){
                        fabulous_img.setImageResource(R.mipmap.fabulous_yes);
                        // Shows the passed-in count plus one, so praise "5" displays "6". Because
                        // praise itself is not changed, liking again after an unlike shows "6"
                        // again rather than counting up.
                        int praise_number = Integer.parseInt(praise);
                        praise_number = praise_number + 1;
                        String praise_number_string = String.valueOf(praise_number);
                        fabulous_number.setText(praise_number_string+ "");
                        liked = true;
                    }else if(result.equals("-2")){

                    }else {
                        ToastUtils.showToast(ProblemDetailsActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpResponse resp, Exception e) {
                Toast.makeText(ProblemDetailsActivity.this.getApplicationContext(),"操作失败，请检查网络后重试",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 点赞，获取参数
     */
    public Map<String, String> buildQuestionParams() {
        // The same two keys as buildFabulousParams; the status and unlike requests use this map,
        // and the like request uses the other.
        Map<String, String> params = new HashMap<String, String>();
        params.put("questionId", questionId);
        params.put("memberId", MyApplication.memberId);
        return params;
    }

    /**
     * 点赞，获取参数
     */
    public Map<String, String> buildFabulousParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("questionId", questionId);
        params.put("memberId", MyApplication.memberId);
        return params;
    }

    @OnClick(R.id.title_left) void left() {
        finish();
    }

    @OnClick(R.id.fabulous_relative) void fabulous_relative(){
        String memberId = MyApplication.memberId;
        // The login check runs before any request, so a logged-out user only gets a prompt and
        // liked stays unchanged.
        if (memberId == null || memberId.equals("")){
            ToastUtils.showToast(this,"请登录在执行此操作");
        }else {
            // 登录了，点赞
            if (liked){
                cancelFabulous();
            }else {
                addFabulous();
            }

        }

    }
}
