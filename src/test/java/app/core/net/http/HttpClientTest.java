/*
 * Runs HttpClient against a local HTTP server on the loopback address. The server records each
 * request's method, authorization header, content type and body in seen. It answers 404 on
 * /missing and a fixed JSON body on every other path. The recorder callback logs each callback in
 * calls, tagged with whether it ran on the main looper. The tests wait with until(), which idles
 * the main looper so that callbacks posted there run, and then compare both lists.
 */
package app.core.net.http;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private HttpServer http;
    private final List<String> seen = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private String url;

    /** A local server that records what arrives and answers {"result":"1"}. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port. url is built from the port actually bound,
        // once the server has started.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The server's handler thread adds to seen while the test thread reads it, so
            // additions go through the list's own lock.
            synchronized (seen) {
                seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("authorization") + " "
                        + ex.getRequestHeaders().getFirst("Content-Type") + " " + body);
            }
            // The length given to sendResponseHeaders must equal the bytes written, so the same
            // reply array supplies both.
            byte[] reply = (ex.getRequestURI().getPath().equals("/missing") ? "no" : "{\"result\":\"1\"}").getBytes();
            ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        });
        http.start();
        url = "http://localhost:" + http.getAddress().getPort();
    }

    @After
    public void stopServer() {
        http.stop(0);
    }

    private HttpCallbacks.ResponseCallback recorder() {
        return new HttpCallbacks.ResponseCallback() {
            @Override
            public void onSuccess(String body) {
                record("onSuccess " + body);
            }

            @Override
            public void onResponse(String body) {
                record("onResponse " + body);
            }

            @Override
            public void onFailure(HttpResponse response, Exception e) {
                record("onFailure");
            }

            @Override
            public void onError(HttpResponse response, Exception e) {
                record("onError");
            }
        };
    }

    /**
     * The thread tag lets the assertions prove that each callback was delivered on the main looper
     * and not on the network thread.
     */
    private void record(String call) {
        calls.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + call);
    }

    @Test
    public void postSendsFormAndSharedHeaderAndAnswersOnMainThread() throws Exception {
        // The server sees only "abc", so addHeader after setHeader replaces the earlier value
        // under the same name instead of sending both.
        HttpClient.setHeader("authorization", "first");
        HttpClient.addHeader("authorization", "abc");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("memberId", "7");
        // A null value is sent as an empty field (imei=). The non-ASCII name is percent-encoded as
        // UTF-8, with the space written as %20 and not +.
        params.put("imei", null);
        params.put("name", "小刀 1");
        HttpClient.post(url + "/api", params, recorder());
        // A success reaches two callbacks in order, onSuccess and then onResponse, each with the
        // reply body.
        assertTrue(until(() -> calls.size() == 2));
        assertEquals("POST abc application/x-www-form-urlencoded memberId=7&imei=&name=%E5%B0%8F%E5%88%80%201", seen.get(0));
        assertEquals("[main onSuccess {\"result\":\"1\"}, main onResponse {\"result\":\"1\"}]", calls.toString());

        // request() with an empty map also goes out as a POST and still carries the header set
        // earlier, so the header persists across calls.
        HttpClient.request(url + "/api", new LinkedHashMap<>(), recorder());
        assertTrue(until(() -> calls.size() == 4));
        assertTrue(seen.get(1).startsWith("POST abc "));
    }

    @Test
    public void uploadSendsFileAndFieldsAsMultipart() throws Exception {
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), "JPEGDATA".getBytes());
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", "1");
        HttpClient.uploadFile(url + "/upload", file, "file", "image", params, recorder());
        assertTrue(until(() -> calls.size() == 2));
        String sent = seen.get(0);
        assertTrue(sent, sent.contains("multipart/form-data"));
        assertTrue(sent, sent.contains("name=\"type\"") && sent.contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        assertTrue(sent, sent.contains("Content-Type: image/*") && sent.contains("JPEGDATA"));
    }

    @Test
    public void failuresReachBothFailureMethodsOnMainThread() throws Exception {
        // A 404 reply calls onFailure and then onError, and never onSuccess.
        HttpClient.post(url + "/missing", new LinkedHashMap<>(), recorder());
        assertTrue(until(() -> calls.size() == 2));
        assertEquals("[main onFailure, main onError]", calls.toString());

        // With the server stopped, the next post cannot connect, and that failure takes the same
        // two-callback path on the main thread.
        http.stop(0);
        HttpClient.post(url + "/api", new LinkedHashMap<>(), recorder());
        assertTrue(until(() -> calls.size() == 4));
        assertEquals("[main onFailure, main onError, main onFailure, main onError]", calls.toString());
    }
}
