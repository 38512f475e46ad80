/*
 * Shows the privacy policy page in a web view under a visible title bar, whose left button closes
 * the screen.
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

public class PrivacyPolicyActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        ButterKnife.bind(this);
        mTitle.setText("");
        mTitle.setVisibility(View.VISIBLE);

        // LOAD_NO_CACHE makes the web view fetch the page from the network on each open, so an
        // edited policy appears instead of a cached copy, and with no network the page fails to
        // load.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.loadUrl("http://vehicle-api.example/IntelligentVehicleApi/Static/Clause/privacy.html");
    }

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }
}
