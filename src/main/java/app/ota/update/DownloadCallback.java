/*
 * Receives the HTTP reply for a firmware download, writes the body into the updater's download
 * file starting at the saved offset, and reports to the updater's progressHandler with message
 * codes: 2 for periodic progress, 1 for done, 3 for cancelled and 0 for error. It reads and
 * updates the updater's downloadedBytes, which startDownload and DownloadTask set up to match the
 * Range the request asked for.
 */
package app.ota.update;

import android.os.Message;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

class DownloadCallback implements Callback {

    final DownloadTask task;

    DownloadCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;

        // Any status other than 200 or 206 starts the download over through startDownload, which
        // probes the length again and enqueues a new request.
        if (response == null || (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_PARTIAL)) {
            task.updater.startDownload(task.url, task.fileTag, task.activity);
        } else {
            try {
                is = response.body().byteStream();
                // 200 是整个文件（服务端没有按 Range 续传），从头写起
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    task.updater.downloadedBytes = 0;
                }

                // Writing starts at downloadedBytes, so a 206 reply continues where the file left
                // off; for example, with 120000 bytes already saved, the first chunk lands at
                // offset 120000.
                RandomAccessFile raf = new RandomAccessFile(task.updater.downloadFile,"");
                raf.seek(task.updater.downloadedBytes);
                long prevTime = System.currentTimeMillis();
                // The loop also stops when the shared static cancelled flag is set, which leaves
                // the file partly written for a later Range request.
                while ((len = is.read(buf)) != -1 && !task.updater.cancelled) {
                    raf.write(buf, 0, len);
                    task.updater.downloadedBytes += len;
                    long curr = System.currentTimeMillis();
                    // Progress is throttled: a code 2 message goes out only after more than 1000
                    // ms have passed since the last one.
                    if (curr - prevTime > 1000) {
                        prevTime = curr;
                        Message message = task.updater.progressHandler.obtainMessage();
                        message.what = 2;
                        message.getData().putLong("current", task.updater.downloadedBytes);
                        task.updater.progressHandler.sendMessage(message);
                    }
                }
                Message message = task.updater.progressHandler.obtainMessage();
                // 下载完成 ，需要告诉 progressHandler
                if (task.updater.cancelled) {
                    message.what = 3;
                    is.close();
                } else {
                    message.what = 1;
                }
                // The final message carries the full byte count, so for code 1 the handler
                // computes 100 percent.
                message.getData().putLong("current", task.updater.downloadedBytes);
                task.updater.progressHandler.sendMessageDelayed(message, 1000);
                raf.close();
            } catch (Exception e) {
                //下载失败，有可能是其他原因或者 强制结束下载
                if (!(task.updater.downloadedBytes != 0 && task.updater.downloadedBytes == task.updater.contentLength)) {
                    Message message = task.updater.progressHandler.obtainMessage();
                    message.getData().putString("error_message", "message: " + e.getMessage());
                    message.what = 0;
                    task.updater.progressHandler.sendMessage(message);
                }
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A request that fails before any reply only shows a toast, posted to the main-looper
        // handler so it runs on the UI thread.
        task.updater.progressHandler.post(new ToastFailRunnable(this));
    }
}
