/*
 * Screen that shows a static page from the server in a WebView, with a loading indicator until the
 * page finishes. onCreate enables JavaScript, file access and DOM storage, turns caching off and
 * clears the existing cache. It then loads ApiUrls.BASE_URL plus the page path and hides the
 * indicator once the WebView reports full progress.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.AdManager;

import app.core.net.api.ApiUrls;

// 三包索赔页面
public class AfterSalesActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersales);
        ButterKnife.bind(this);
        mTitle.setText("");
        // webview设置
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE, together with clearCache(true), which also removes cached files on disk,
        // makes every visit fetch the page from the network again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(ApiUrls.BASE_URL+"/Static/News/SanBao.html");
        AdManager.showLoading("", AfterSalesActivity.this);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100, and only a value of exactly 100 dismisses the
                // indicator.
                if(newProgress==100){
                    AdManager.dismissLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @OnClick(R.id.title_left)
    void left(){
        finish();
    }

}
