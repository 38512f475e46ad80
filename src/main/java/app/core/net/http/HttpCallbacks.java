/*
 * Groups the request callback base type. Each hook has an empty default body, so a subclass
 * overrides only the ones it needs, and HttpClient invokes both hooks of a pair in turn.
 */
package app.core.net.http;

/**
 * 网络请求回调。
 * 成功时依次调用 onSuccess、onResponse；失败时依次调用 onFailure、onError。按需重写其中一个即可。
 */
public final class HttpCallbacks {

    public abstract static class ResponseCallback {

        public void onSuccess(String body) {
        }

        public void onResponse(String body) {
        }

        public void onFailure(HttpResponse response, Exception e) {
        }

        public void onError(HttpResponse response, Exception e) {
        }
    }

    private HttpCallbacks() {
    }
}
