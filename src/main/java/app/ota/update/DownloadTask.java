/*
 * Builds an OkHttp client with 120-second connect and read timeouts and a request whose Range
 * header starts at the download file's current length, then enqueues it so that DownloadCallback
 * handles the reply on OkHttp's thread.
 */
package app.ota.update;

import android.app.Activity;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

class DownloadTask implements Runnable {

    final FirmwareUpdater updater;
    final String url;
    final String fileTag;
    final Activity activity;

    DownloadTask(FirmwareUpdater updater, String url, String fileTag, Activity activity) {
        this.updater = updater;
        this.url = url;
        this.fileTag = fileTag;
        this.activity = activity;
    }

    @Override
    public void run() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(120, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(120, TimeUnit.SECONDS);
        OkHttpClient client = httpClientBuilder.build();
        // The range comes from the file itself, so a 4096-byte file asks for "bytes=4096-"; a
        // server that ignores this answers 200, and the callback then rewrites the file from zero.
        String range = String.valueOf(updater.downloadFile.length());

        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(url);
        httpRequestBuilder.addHeader("Range", "bytes=" + range + "-");


        Request httpRequest = httpRequestBuilder.build();

        Call call = client.newCall(httpRequest);
        call.enqueue(new DownloadCallback(this));

    }
}
