/*
 * Shows the request-failure toast on the activity reached through the callback's DownloadRunnable;
 * DownloadCallback.onFailure posts it to the main-thread handler.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.ToastUtils;

class RequestFailRunnable implements Runnable {
    final DownloadCallback downloadCallback;

    RequestFailRunnable(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }
    @Override
    public void run() {
        ToastUtils.showToastResId(downloadCallback.downloadRunnable.activity, R.string.request_fail);
    }
}
