/*
 * Pairs the failed OkHttp call with its HTTP status for failure callbacks; a status of 0 means no
 * response arrived.
 */
package app.core.net.http;

import okhttp3.Call;

/**
 * 失败回调收到的请求信息。
 */
public class HttpResponse {

    /** 对应的请求 */
    public final Call call;
    /** HTTP 状态码，网络异常时为 0 */
    public final int code;

    public HttpResponse(Call call, int code) {
        this.call = call;
        this.code = code;
    }
}
