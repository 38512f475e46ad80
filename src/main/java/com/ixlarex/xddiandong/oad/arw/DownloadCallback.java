/*
 * Streams the firmware response into ArwOtaActivity.outputFile from offset downloadedBytes and
 * reports to the activity's mainHandler. OkHttp calls it on a background thread, so it reaches the
 * UI only through mainHandler messages and posts. A status other than 200 or 206 restarts the
 * whole startDownload sequence. A failure while copying sends what=0, and a network failure posts
 * RequestFailRunnable.
 */
package com.ixlarex.xddiandong.oad.arw;

import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class DownloadCallback implements Callback {
    final DownloadRunnable downloadRunnable;

    DownloadCallback(DownloadRunnable downloadRunnable) {
        this.downloadRunnable = downloadRunnable;
    }

    // 响应返回
    @Override
    public void onResponse(Call call, Response response)
            throws IOException {


        // 如果下载失败，尝试重新下载
        if (response == null || (response.code() != 200 && response.code() != 206)) {
            // Re-enters startDownload, which re-checks the file and issues a fresh Range request;
            // each refused response starts another full attempt.
            try {
                downloadRunnable.activity.startDownload(downloadRunnable.url, downloadRunnable.ownerActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {// 下载成功
            InputStream inputStream = null;
            try {
                inputStream = response.body().byteStream();// 获取服务端返回的数据流
                if (response.code() == 200) {// 服务端没有按 Range 续传，返回的是整个文件：从头写起
                    downloadRunnable.activity.downloadedBytes = 0;
                }
                // Opened with "rw" so bytes before the seek offset are kept; e.g. resuming at
                // 120000 writes the 206 body after them.
                RandomAccessFile outputFile = new RandomAccessFile(downloadRunnable.activity.outputFile, "rw");
                outputFile.seek(downloadRunnable.activity.downloadedBytes);// 定位到已下载的字节位置，继续下载
                byte[] buffer = new byte[2048];// 临时缓冲区
                int length = -1;// 读取的字节数
                long time = System.currentTimeMillis();// 获取当前时间

                // The cancel flag is checked after each read, so cancelling stops the copy within
                // one 2048-byte chunk.
                while ((length = inputStream.read(buffer)) != -1 && !ArwOtaActivity.downloadCancelled) {
                    outputFile.write(buffer, 0, length);// 将数据写入文件
                    downloadRunnable.activity.downloadedBytes += length;// 更新已下载的字节数

                    long now = System.currentTimeMillis();
                    // 如果当前时间与上次保存时间之差大于1秒
                    if ((now - time) > 1000) {
                        // Progress messages are throttled to at most one per second and carry the
                        // running byte count under "current".
                        Message message = downloadRunnable.activity.mainHandler.obtainMessage();
                        message.what = 2;// 设置消息类型
                        message.getData().putLong("current", downloadRunnable.activity.downloadedBytes);// 设置下载的字节数
                        downloadRunnable.activity.mainHandler.sendMessage(message);// 发送消息
                        time = now;// 更新时间
                    }
                }
                Message message = downloadRunnable.activity.mainHandler.obtainMessage();// 创建一个消息对象
                // Sends what=3 for cancellation and 1 for completion; both carry the final count
                // and are delivered after 1000 ms.
                if (ArwOtaActivity.downloadCancelled) {
                    message.what = 3;
                    inputStream.close();// 取消下载，关闭输入流
                } else {
                    message.what = 1;
                }
                message.getData().putLong("current", downloadRunnable.activity.downloadedBytes);
                downloadRunnable.activity.mainHandler.sendMessageDelayed(message, 1000);
                outputFile.close();// 关闭文件

            } catch (Exception e) {
                // 如果下载的字节数为0或与文件总大小不一致，通知下载出错
                if (downloadRunnable.activity.downloadedBytes == 0 || downloadRunnable.activity.downloadedBytes != downloadRunnable.activity.contentLength) {
                    // Sent only when the byte count shows the file incomplete, which includes any
                    // count when contentLength is -1.
                    Message message = downloadRunnable.activity.mainHandler.obtainMessage();// 创建一个消息对象
                    // 使用Message类传递消息
                    message.getData().putString("error_message", "message: " + e.getMessage());
                    message.what = 0;// 设置消息类型
                    downloadRunnable.activity.mainHandler.sendMessage(message);
                }
            } finally {
                if (inputStream != null) {
                    inputStream.close();// 关闭输入流
                }
            }
        }
    }

    // 响应失败
    @Override
    public void onFailure(Call call, IOException e)
    {
        // onFailure runs off the main thread, so the toast is posted to mainHandler.
        downloadRunnable.activity.mainHandler.post(new RequestFailRunnable(this));
    }
}
