/*
 * Shows a recharge page in a WebView and hands tapped links to PaymentTypeActivity, which it opens
 * with values cut from fixed character ranges of the link. onCreate binds the views, requests the
 * payment URL from the server and configures the WebView. loadPaymentUrl sends the member id and
 * IMEI with an authorization header, and on result "1" passes the returned url to loadUrl. The
 * title-left button and the hardware back key both step back through WebView history first, and
 * close the screen only when no earlier page is left.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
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

public class RechargeActivity extends BaseActivity {


    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.pb_progress)
    ProgressBar pbProgress;

    /**
     * 请求参数，返回 String => String 映射
     *
     * @return 请求参数
     */
    private Map<String, String> buildParams() {
        // Both values are read from static fields on MyApplication at call time, so they must be
        // set before this screen requests the URL.
        Map<String, String> params = new HashMap<>();

        params.put("MEMBER_ID", MyApplication.memberId);
        params.put("IMEI", MyApplication.imei);
        System.out.println("" + MyApplication.memberId + "  " + MyApplication.imei);
        return params;
    }

    /**
     * 充值信息
     */
    private void loadPaymentUrl() {
        // The header is set before request, so this call carries a session id built at that
        // moment.
        HttpClient.addHeader("authorization", SessionSigner.buildSessionId());
        HttpClient.request(ApiUrls.RECHARGE_URL, buildParams(),
                new HttpCallbacks.ResponseCallback() {
                    @Override
                    public void onResponse(String body) {
                        System.out.println("" + body);
                        try {
                            JSONObject object = new JSONObject(body);
                            // A result of "1" carries the url to show, and any other result shows
                            // the server's message. A missing key throws JSONException, which is
                            // only printed, and nothing is loaded.
                            if (object.getString("result").equals("1")) {

                                String url = object.getString("url");
                                loadUrl(url);

                            } else {
                                ToastUtils.showToast(RechargeActivity.this, object.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(HttpResponse response, Exception e) {
                        // Network or HTTP failures show a generic retry toast and load no page.
                        Toast.makeText(getApplicationContext(), "操作失败，请检查网络后重试",
                                Toast.LENGTH_SHORT).show();

                    }

                });
    }

    /**
     * 加载充值信息的URL
     */
    private void loadUrl(String url) {
        // Exceptions from loadUrl are printed and swallowed, so a bad URL does not end the
        // activity.
        try {
            mWebView.loadUrl(url);
            System.out.println("url:" + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Because finish is overridden, every caller, including left() and onKeyDown, first steps
        // back one WebView page; the activity closes only once history is empty.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.finish();
        }
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acttivity_recharge);
        ButterKnife.bind(this);
        mTitle.setText("");
        // The request starts before the WebView is configured, so the settings and clients below
        // must be in place before the response calls loadUrl.
        loadPaymentUrl();

        mWebView.getSettings().setJavaScriptEnabled(true);// 设置支持Javascript
        mWebView.getSettings().setSupportZoom(true);// 设置可以支持缩放
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置不用缓存，只从网络获取数据
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Every path returns true, so the WebView never navigates by itself. Only the branch
            // for links over 70 characters loads the URL, through loadUrl, and the other branches
            // open the payment screen instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                System.out.println("" + uri);
                String link = "" + uri;
                if (link.indexOf("") > -1) {

                    // Fields are cut at fixed positions: imei is characters 27–41 (15 chars),
                    // trafficofone 43–52 (10), traffic 54–56 (3), traffic1 58–64 (7), and money is
                    // everything from 66 on. The single characters at 42, 53, 57 and 65 are
                    // dropped, and a link shorter than 66 characters makes substring throw.
                    String imei = link.substring(27, 42); // 设备号
                    String trafficofone = link.substring(43, 53); // trafficofone
                    String traffic = link.substring(54, 57);// traffic
                    String traffic1 = link.substring(58, 65);
                    String money = link.substring(66);

                    System.out.println("" + imei + " " + trafficofone + "  " + traffic + " " + traffic1 + " " + money);
                    Intent intent = new Intent(RechargeActivity.this, PaymentTypeActivity.class);
                    intent.putExtra("imei", imei);
                    intent.putExtra("trafficofone", trafficofone);
                    // The 7-character traffic1 slice goes out under the "traffic" key, while the
                    // 3-character traffic slice is sent under a separate key.
                    intent.putExtra("traffic", traffic1);
                    intent.putExtra("money", money);
                    intent.putExtra("", traffic);

                    startActivity(intent);
                } else if (link.length() > 70) {
                    mWebView.loadUrl(url);
                    return true;
                } else if (link.indexOf("") > -1) {

                    // Same layout, shifted for an 11-character imei at 27–37: trafficofone is
                    // 39–48, traffic 50–52, traffic1 54–60, and money runs from 62 on.
                    String imei = link.substring(27, 38);
                    String trafficofone = link.substring(39, 49); // trafficofone
                    String traffic = link.substring(50, 53);// traffic
                    String traffic1 = link.substring(54, 61);
                    String money = link.substring(62);

                    System.out.println("" + imei + " " + trafficofone + " " + traffic + " " + traffic1 + " " + money);
                    Intent intent = new Intent(RechargeActivity.this, PaymentTypeActivity.class);
                    intent.putExtra("imei", imei);
                    intent.putExtra("trafficofone", trafficofone);
                    intent.putExtra("traffic", traffic1);
                    intent.putExtra("money", money);
                    intent.putExtra("", traffic);

                    startActivity(intent);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value only updates the bar's progress.
                if (newProgress == 100) {

                    pbProgress.setVisibility(View.GONE);
                } else {

                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history present, the key is consumed after goBack. Otherwise finish() runs, which
        // closes the screen since canGoBack is false, and the event still passes to the superclass
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();//返回上一页面
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
