/*
 * Shows a fixed web page in a WebView with JavaScript, file access and DOM storage enabled and
 * caching turned off. A progress bar follows the page load and is hidden when progress reaches
 * 100.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;

public class ShopActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;
    @Bind(R.id.pb_progress)
    ProgressBar pbProgress;



    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopweb);
        ButterKnife.bind(this);
        mTitle.setText("");
        WebSettings wSet = webview.getSettings();
        wSet.setJavaScriptEnabled(true);
        wSet.setAllowFileAccess(true);
        wSet.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network instead of using cached content.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);

        webview.loadUrl("https://shop.m.jd.com/shop/home?shopId=10000000&utm_source=pdappwakeupup_20170002");

        webview.setWebChromeClient(new WebChromeClient() {

           @Override
            public void onProgressChanged(WebView view, int newProgress) {
               // The bar is hidden at 100 and is never made visible again, so later page loads
               // update the progress of a hidden bar.
               if (newProgress == 100) {
                    pbProgress.setVisibility(View.GONE);
                } else {
                    pbProgress.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
