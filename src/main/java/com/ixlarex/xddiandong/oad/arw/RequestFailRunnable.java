/*
 * Shows the request_fail string as a toast through ToastUtils; DownloadCallback.onFailure posts it
 * to the activity's main-thread handler.
 */
package com.ixlarex.xddiandong.oad.arw;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.ToastUtils;

class RequestFailRunnable implements Runnable {
    final DownloadCallback downloadCallback;

    RequestFailRunnable(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override public void run() {
        ToastUtils.show(downloadCallback.downloadRunnable.activity,R.string.request_fail);
    }
}
