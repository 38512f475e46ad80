/*
 * Plays a fixed web page of videos in an embedded WebView and lets those videos fill the whole
 * window. setupWebView configures the view and installs VideoWebViewClient to handle link clicks.
 * It also installs VideoChromeClient, whose show and hide callbacks call enterFullscreen and
 * exitFullscreen. Those two share customView, customViewCallback and fullscreenContainer. Entering
 * sets them and sets the window's fullscreen flag; exiting removes the container, clears them and
 * tells the WebView its custom view is gone.
 */
package com.ixlarex.xddiandong.acrivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlarex.xddiandong.R;

public class FunctionVideoActivity extends BaseActivity {
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;

    /**
     * Black container that holds the full-screen video view and swallows touch events.
     */
    static class FullscreenContainer extends FrameLayout {
        /**
         * Paints black behind the video, so any area the video does not cover shows as black.
         */
        public FullscreenContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true consumes every touch, so none reaches the views underneath the
            // container.
            return true;
        }

    }

    /**
     * One static instance is reused for every full-screen entry; enterFullscreen sets a 20-pixel
     * bottom margin on it each time.
     */
    protected static final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    /**
     * Actually, this the FullscreenContainer.
     */
    private FrameLayout fullscreenContainer;
    /**
     * Non-null only while a video is full screen; enterFullscreen and exitFullscreen both test it
     * first.
     */
    private View customView;
    /**
     * Saved on entry so exitFullscreen can tell the WebView the custom view was hidden.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    @OnClick(R.id.title_left)
    void left() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_video);
        ButterKnife.bind(this);
        mTitle.setText("");
        mTitle.setVisibility(View.VISIBLE);
        setupWebView();
    }

    private void exitFullscreen() {
        // Ignores a hide request when nothing is full screen, which also keeps customViewCallback
        // from being used while it is unset.
        if (customView == null) {
            return;
        }
        // Passing true clears FLAG_FULLSCREEN, which brings back the status bar.
        setFullscreenFlag(true);
        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // Called after the fields are cleared, this tells the WebView the full-screen view is gone
        // so the page can carry on inline.
        customViewCallback.onCustomViewHidden();
        webview.setVisibility(View.VISIBLE);
    }

    private void setupWebView() {
        // setMixedContentMode exists only from API 21, hence the guard; ALWAYS_ALLOW lets an https
        // page load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.setWebViewClient(new VideoWebViewClient());
        webview.setWebChromeClient(new VideoChromeClient());
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load fetch from the network instead of the cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = "https://app.example/IntelligentVehicleApi/Static/Video/video.html";
        webview.loadUrl(url);

    }

    public class VideoChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            enterFullscreen(view, callback);
        }

        @Override
        public void onHideCustomView() {
            exitFullscreen();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Returns an empty full-size frame, so nothing visible is drawn while a video loads.
            FrameLayout frameLayout = new FrameLayout(FunctionVideoActivity.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            return frameLayout;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);

        }
    }

    public class VideoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.contains("")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
                return true;
            }else{
                return super.shouldOverrideUrlLoading(view, url);
            }

        }
    }

    private void setFullscreenFlag(boolean windowed) {
        // windowed true yields flags 0, which clears FLAG_FULLSCREEN under the mask; false sets
        // it. For example, setFullscreenFlag(false) hides the status bar.
        int flags = windowed ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        // If a video is already full screen, the new request is declined at once through its own
        // callback, so only one video fills the window at a time.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        getWindow().getDecorView();
        fullscreenParams.setMargins(0, 0, 0, 20);
        // The window's decor view is cast to FrameLayout, so a container added here sits above the
        // whole window content.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();

        fullscreenContainer = new FullscreenContainer(FunctionVideoActivity.this);
        // The same params object is used both for the video inside the container and for the
        // container inside the decor view.
        fullscreenContainer.addView(view, fullscreenParams);
        decorView.addView(fullscreenContainer, fullscreenParams);
        customView = view;
        // The window flag is set only after the container is attached, and the callback is stored
        // last; exitFullscreen undoes these steps.
        setFullscreenFlag(false);
        customViewCallback = callback;
    }
}
