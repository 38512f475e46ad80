/*
 * Builds an OkHttp request with 120-second connect and read timeouts and a Range header starting
 * at the output file's current length, then enqueues it with DownloadCallback; run returns as soon
 * as the call is queued.
 */
package com.ixlarex.xddiandong.oad.arw;

import android.app.Activity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

class DownloadRunnable implements Runnable {
    final ArwOtaActivity activity;
    final String url;
    final Activity ownerActivity;

    DownloadRunnable(ArwOtaActivity activity, String url, Activity ownerActivity) {
        this.activity = activity;
        this.url = url;
        this.ownerActivity = ownerActivity;
    }

    @Override
    public void run() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(120, TimeUnit.SECONDS);// 超时时间 120 秒
        builder.readTimeout(120, TimeUnit.SECONDS);// 超时时间 120 秒
        OkHttpClient okHttpClient = builder.build();
        // e.g. a 120000-byte file gives "bytes=120000-" and an empty one "bytes=0-". startDownload
        // sets downloadedBytes from this same length or empties the file, so the requested offset
        // matches the write offset.
        String range = String.valueOf(activity.outputFile.length());
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Range", "bytes=" + range + "-");// 设置请求头
        Request request = requestBuilder.build();// 构建请求对象

        Call call = okHttpClient.newCall(request);
        call.enqueue(new DownloadCallback(this));
    }
}
