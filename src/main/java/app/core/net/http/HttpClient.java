/*
 * Sends form-encoded and multipart POST requests through one shared OkHttp client and reports each
 * result on the main thread through a ResponseCallback. post and uploadFile build the body, then
 * enqueue copies the current shared headers into the request, runs it asynchronously and passes
 * the outcome either to a main-thread success task or to fail. A header, once set, goes out with
 * every later request until it is overwritten under the same name, because nothing here removes
 * entries.
 */
package app.core.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求（表单 POST）。
 * 请求头存放在一个共享的表里：设置后一直保留，后面的请求都会带上。
 * 回调在主线程执行。
 */
public final class HttpClient {

    /**
     * One client instance is shared, so all requests use the same connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * The map is a plain HashMap, so every read and write below locks on it; addHeader can run on
     * one thread while enqueue copies the headers on another.
     */
    private static final Map<String, String> headers = new HashMap<>();

    private HttpClient() {
    }

    public static void addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
    }

    public static void setHeader(String name, String value) {
        // Behaves exactly like addHeader: a second call with the same name replaces the stored
        // value.
        addHeader(name, value);
    }

    /** 表单 POST，null 值按空串发送 */
    public static void post(String url, Map<String, String> params, HttpCallbacks.ResponseCallback cb) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        enqueue(url, form.build(), cb);
    }

    public static void request(String url, Map<String, String> params, HttpCallbacks.ResponseCallback cb) {
        // request and sendRequest below are plain aliases of post and behave identically.
        post(url, params, cb);
    }

    public static void sendRequest(String url, Map<String, String> params, HttpCallbacks.ResponseCallback cb) {
        post(url, params, cb);
    }

    /** multipart 上传：文件放在 fileField 里，fileType 如 "image" 表示 image/*，params 作为普通字段 */
    public static void uploadFile(String url, File file, String fileField, String fileType,
                                  Map<String, String> params, HttpCallbacks.ResponseCallback cb) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        MediaType type = MediaType.parse(fileType.contains("/") ? fileType : fileType + "/*");
        body.addFormDataPart(fileField, file.getName(), RequestBody.create(type, file));
        enqueue(url, body.build(), cb);
    }

    private static void enqueue(String url, RequestBody body, final HttpCallbacks.ResponseCallback cb) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        synchronized (headers) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                // header replaces any earlier value of the same name on this builder, so each
                // stored header appears once per request.
                builder.header(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        // OkHttp runs these callbacks on a background thread, which is why every outcome is posted
        // to the main looper before user code sees it.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(cb, new HttpResponse(call, 0), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String text;
                try {
                    // The whole body is read into a string here, on the background thread, because
                    // it cannot be read after the response is closed.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    fail(cb, new HttpResponse(call, response.code()), e);
                    return;
                } finally {
                    // Closing in finally releases the response whether reading succeeded or threw.
                    response.close();
                }
                if (!response.isSuccessful()) {
                    // A non-2xx status is reported as a failure that carries the status code: a
                    // 500 becomes an IOException with the message "HTTP 500", and the body text
                    // read above is discarded.
                    fail(cb, new HttpResponse(call, response.code()), new IOException("HTTP " + response.code()));
                    return;
                }
                // onSuccess and then onResponse run in a single main-thread task.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(text);
                        cb.onResponse(text);
                    }
                });
            }
        });
    }

    /**
     * Handles network errors, body-read errors and non-2xx statuses alike; onFailure runs before
     * onError.
     */
    private static void fail(final HttpCallbacks.ResponseCallback cb, final HttpResponse response, final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(response, e);
                cb.onError(response, e);
            }
        });
    }
}
