/*
 * Shows usage instructions as a web page inside a WebView under the title bar, and the back view
 * closes the screen.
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

/**
 * 使用说明
 */
public class InstructionsActivity extends BaseActivity {

    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_introduction);
        ButterKnife.bind(this);
        mTitle.setText("");
        mTitle.setVisibility(View.VISIBLE);
        // Caching is switched off and the existing cache cleared before loading, so the page is
        // fetched from the network each time the screen opens.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.clearCache( true );
        webview.loadUrl( "http://vehicle.example/IntelligentVehicleApi/Static/Explain/explain.html" );
    }
}
