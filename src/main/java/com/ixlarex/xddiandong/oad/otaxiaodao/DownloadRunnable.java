/*
 * Builds an OkHttp client with 120-second connect and read timeouts and enqueues a ranged GET for
 * the firmware URL, passing the response to DownloadCallback. startDownload runs it on its own
 * thread after preparing the file, and the request completes on OkHttp's threads.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import android.app.Activity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

class DownloadRunnable implements Runnable {
    final xiaodaolswActivity activity;
    final String url;
    final Activity hostActivity;

    DownloadRunnable(xiaodaolswActivity activity, String url, Activity hostActivity) {
        this.activity = activity;
        this.url = url;
        this.hostActivity = hostActivity;
    }

    @Override
    public void run() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);
        builder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = builder.build();
        // 从已下载的长度处继续下载
        String start = String.valueOf(activity.downloadFile.length());
        Request.Builder builder2 = new Request.Builder();
        builder2.url(url);
        // An open-ended range such as "bytes=40000-" asks for everything from that offset; for an
        // empty file it becomes "bytes=0-".
        builder2.addHeader("Range", "bytes=" + start + "-");

        Request request = builder2.build();
        okHttpClient.newCall(request).enqueue(new DownloadCallback(this));
    }
}
