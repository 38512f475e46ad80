/*
 * Shows the member's riding history as a web page loaded into a WebView, with a progress bar shown
 * until loading completes. The page is chosen from MyApplication state. When a GPS number is set,
 * the GPS trajectory page is loaded; otherwise the plain trajectory page is loaded. Both pages
 * receive memberId and frameNumber as query parameters.
 */
package com.ixlarex.xddiandong.acrivity;

import android.os.Bundle;
import android.util.Log;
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
import com.ixlarex.xddiandong.appliction.MyApplication;

import app.core.net.api.ApiUrls;

/**
 * 骑行历史记录(统计)
 */
public class CyclingStatisticsActivity extends BaseActivity{
    @Bind(R.id.pb_progress)
    ProgressBar pbProgress;
    @Bind(R.id.title)
   TextView mTitle;
    @Bind(R.id.webview)
    WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycling_statistics);
        ButterKnife.bind(this);
        mTitle.setText("骑行统计");

        WebSettings ws = webview.getSettings();
        webview.getSettings().setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);//能够和js交互
        webview.getSettings().setDomStorageEnabled(true);//打开Web Storage的DOM storage API功能
        // LOAD_NO_CACHE makes each visit fetch the page from the network instead of showing a
        // cached copy of the statistics.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        String url="";
        // Example: a gpsNumber of null or "" selects TrajectoryRecord.html, and any other value
        // selects GpsTrajectoryRecord.html. gpsNumber itself is not sent; only memberId and
        // frameNumber are.
        if(MyApplication.gpsNumber!=null&&!MyApplication.gpsNumber.equals("")){
            url= ApiUrls.BASE_URL+"/Static/Trajectory/GpsTrajectoryRecord.html?memberId="+MyApplication.memberId+"&frameNumber="+MyApplication.frameNumber;

        }else{
         url= ApiUrls.BASE_URL+"/Static/Trajectory/TrajectoryRecord.html?memberId="+MyApplication.memberId+"&frameNumber="+MyApplication.frameNumber;
        }
        Log.i("骑行url",url);
        webview.loadUrl(url);
            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                    // At 100 the bar is hidden, and nothing in this class makes it visible again.
                    if (newProgress == 100) {
                        pbProgress.setVisibility(View.GONE);//加载完网页进度条消失
                    } else {
                        pbProgress.setProgress(newProgress);//设置进度值
                    }
                    super.onProgressChanged(view, newProgress);
                }
            });


    }
    @OnClick(R.id.title_left)//返回
    void left() {
        finish();
    }

}
