/*
 * Shows the request_fail string as a toast with the updater's context; DownloadCallback posts it
 * to the main-looper handler when a request fails.
 */
package app.ota.update;

import com.ixlarex.xddiandong.R;
import com.ixlarex.xddiandong.utils.ToastUtils;

class ToastFailRunnable implements Runnable {
    final DownloadCallback callback;

    ToastFailRunnable(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ToastUtils.showToastResId(callback.task.updater.context, R.string.request_fail);
    }
}
