/*
 * Handles the asynchronous OkHttp response for the firmware download that DownloadRunnable starts.
 * It writes the body into the activity's downloadFile at the offset held in downloadedBytes.
 * Outcomes go to the activity's progressHandler as messages: what 2 for periodic progress, 1 for
 * completion, 3 for cancellation and 0 for an error. Progress, completion and cancellation carry
 * the byte count under "current", and the error carries "error_message". A response that is
 * neither 200 nor 206 restarts the download through startDownload. A transport failure posts
 * RequestFailRunnable to the main thread.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class DownloadCallback implements Callback {
    /**
     * Gives access to the URL, the host activity and the xiaodaolswActivity whose file, counters
     * and handler this callback reads and updates.
     */
    final DownloadRunnable downloadRunnable;

    DownloadCallback(DownloadRunnable downloadRunnable) {
        this.downloadRunnable = downloadRunnable;
    }

    /**
     * Runs on an OkHttp worker thread, so every visible effect goes through messages on
     * progressHandler.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only 200 (whole body) and 206 (partial content for the Range request) are written to
        // disk; a null response or any other code goes to the restart branch below.
        if (response != null && (response.code() == 200 || response.code() == 206)) {
            InputStream is = null;
            try {
                is = response.body().byteStream();
                // 200 是整个文件（服务端没有按 Range 续传），从头写起
                if (response.code() == 200) {
                    // With the count reset, the seek below lands at offset 0, so existing bytes
                    // are overwritten rather than appended to.
                    downloadRunnable.activity.downloadedBytes = 0;
                }
                RandomAccessFile randomAccessFile = new RandomAccessFile(downloadRunnable.activity.downloadFile, "rw");
                // For a 206 the write resumes where the partial file ended; e.g. with 40000 bytes
                // on disk the new chunk starts at offset 40000, matching the Range header built in
                // DownloadRunnable.
                randomAccessFile.seek(downloadRunnable.activity.downloadedBytes);
                byte[] buffer = new byte[2048];
                int len;
                long nowSize = System.currentTimeMillis();
                // The static cancelled flag is checked after each read of up to 2048 bytes, so a
                // cancel ends the loop before the next write.
                while ((len = is.read(buffer)) != -1 && !xiaodaolswActivity.cancelled) {
                    randomAccessFile.write(buffer, 0, len);
                    downloadRunnable.activity.downloadedBytes += len;
                    long currentSize = System.currentTimeMillis();
                    // 每秒最多上报一次下载进度
                    if (currentSize - nowSize > 1000) {
                        Message message = downloadRunnable.activity.progressHandler.obtainMessage();
                        message.what = 2;
                        message.getData().putLong("current", downloadRunnable.activity.downloadedBytes);
                        downloadRunnable.activity.progressHandler.sendMessage(message);
                        nowSize = currentSize;
                    }
                }
                // The final message is sent with a 1000 ms delay, which places it behind any
                // progress message posted just before.
                Message message = downloadRunnable.activity.progressHandler.obtainMessage();

                if (xiaodaolswActivity.cancelled) {
                    message.what = 3;
                    is.close();
                } else {
                    message.what = 1;
                }
                message.getData().putLong("current", downloadRunnable.activity.downloadedBytes);
                downloadRunnable.activity.progressHandler.sendMessageDelayed(message, 1000);
                randomAccessFile.close();
            } catch (Exception e) {
                // An error is reported when nothing was written or the count differs from
                // totalLength; an exception after every byte arrived, e.g. 120000 of 120000, sends
                // nothing.
                if (downloadRunnable.activity.downloadedBytes == 0 || downloadRunnable.activity.downloadedBytes != downloadRunnable.activity.totalLength) {
                    Message message = downloadRunnable.activity.progressHandler.obtainMessage();
                    message.getData().putString("error_message", "message: " + e.getMessage());
                    message.what = 0;
                    downloadRunnable.activity.progressHandler.sendMessage(message);
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } else {
            try {
                // Each such response starts another full attempt, which re-measures the file and
                // issues a fresh request.
                downloadRunnable.activity.startDownload(downloadRunnable.url, downloadRunnable.hostActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The failure callback runs off the main thread, so the toast is posted through
     * progressHandler, whose looper is the main one.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        downloadRunnable.activity.progressHandler.post(new RequestFailRunnable(this));
    }
}
