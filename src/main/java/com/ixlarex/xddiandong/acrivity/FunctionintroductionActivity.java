/*
 * Shows a fixed terms-of-use web page under a visible title, and the back view closes the screen.
 * The layout must be set before ButterKnife.bind, or the bound fields would have no views to find.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;

public class FunctionintroductionActivity extends BaseActivity {


    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_introduction);
        ButterKnife.bind(this);
        mTitle.setText("使用条款");
        mTitle.setVisibility(View.VISIBLE);
        // Disabling the cache and clearing it means each opening fetches the page again instead of
        // showing a stored copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache(true);
        // 设置使用的浏览器显示页面
        webview.loadUrl("http://docs.example/IntelligentVehicleApi/Static/Clause/useInstructions.html");
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
}
