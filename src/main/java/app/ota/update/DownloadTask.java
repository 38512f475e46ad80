package app.ota.update;

import android.app.Activity;

import e.a0;
import e.e_2;
import e.x;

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
        x.b_2 httpClientBuilder = new x.b_2();
        httpClientBuilder.c(120, TimeUnit.SECONDS);
        httpClientBuilder.d(120, TimeUnit.SECONDS);
        x client = httpClientBuilder.a();
        String range = String.valueOf(updater.downloadFile.length());

        a0.a_2 httpRequestBuilder = new a0.a_2();
        httpRequestBuilder.k(url);
        httpRequestBuilder.e("Range", "bytes=" + range + "-");


        a0 httpRequest = httpRequestBuilder.b();

        e_2 call = client.b(httpRequest);
        call.a(new DownloadCallback(this));

    }
}
