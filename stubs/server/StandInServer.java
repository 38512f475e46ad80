package server;

import app.core.net.api.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's vendor server (the IntelligentVehicleApi that also commands the vehicles'
 * GPS trackers). A plain JDK HTTP server on localhost with in-memory state: it answers every
 * endpoint of ApiUrls in the JSON shape the app parses, serves the static pages from seed.json,
 * the images, the APK and the firmware files (Content-Length, Range: bytes=N-).
 * Start: java -cp <classes>:<android-all> server.StandInServer [port]
 */
public final class StandInServer {

    /** 一个接口的处理：读请求参数，返回 JSON 应答 */
    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    /** 一次请求：查询串、表单或 multipart 的字段，上传的文件，以及请求方看到的根地址 */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base;

        /** 第一个存在的参数名的值；都不存在为 null */
        String get(String... names) {
            for (String n : names) if (params.containsKey(n)) return params.get(n);
            return null;
        }

        String str(String... names) {
            String v = get(names);
            return v == null ? "" : v.trim();
        }

        /** 相对图片路径变成绝对地址 */
        String image(String relative) {
            return relative == null || relative.isEmpty() ? "" : base + "/" + relative;
        }
    }

    final String basePath = URI.create(ApiUrls.BASE_URL).getPath();
    final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;

    private StandInServer(Store store) throws Exception {
        this.store = store;
        AccountApi.register(this);
        VehicleApi.register(this);
        ServiceApi.register(this);
    }

    public static StandInServer start(int port) throws Exception {
        String file = System.getProperty("xddiandong.seed", "stubs/server/seed.json");
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        StandInServer s = new StandInServer(new Store(seed));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + basePath;
    }

    public void stop() {
        http.stop(0);
    }

    /** 最近一次"发"给这个手机号的短信验证码 */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + s.baseUrl());
    }

    /** 按 ApiUrls 常量登记接口；同一路径只登记一次 */
    void on(String url, Handler h) {
        handlers.putIfAbsent(path(url), h);
    }

    /** 同一接口的其他常量名：值相同时什么也不多登记 */
    void alias(String url, String... names) {
        for (String n : names) handlers.putIfAbsent(path(n), handlers.get(path(url)));
    }

    private String path(String url) {
        return basePath + url.substring(ApiUrls.BASE_URL.length());
    }

    // ---- JSON helpers ----

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject ok(Object... kv) {
        JSONObject o = obj(kv);
        try {
            o.put("result", "1");
            if (!o.has("message")) o.put("message", "操作成功");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static JSONObject fail(String result, String message) {
        return obj("result", result, "message", message);
    }

    // ---- serving ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Req r = parse(ex);
            Handler h = handlers.get(path);
            if (h != null) {
                JSONObject res;
                synchronized (store) {
                    res = checkSession(r);
                    if (res == null) res = handle(h, r);
                }
                if (!res.has("message")) res.put("message", "");
                System.out.println("[stand-in] " + path + " -> " + res.optString("result"));
                send(ex, 200, "application/json;charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String rel = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
            byte[] body;
            synchronized (store) {
                body = uploaded(rel);
            }
            if (rel.startsWith("/download/")) {
                sendRange(ex, "application/octet-stream", download(rel.substring(10)));
            } else if (body != null) {
                sendRange(ex, "image/jpeg", body);
            } else if (store.seed.getJSONObject("pages").has(rel)) {
                send(ex, 200, "text/html;charset=UTF-8", page(rel, r).getBytes(StandardCharsets.UTF_8));
            } else if (rel.matches("(?i).*\\.(png|jpe?g|gif)$")) {
                sendRange(ex, "image/png", image(rel));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** 缺参数等处理异常答 "0" */
    private static JSONObject handle(Handler h, Req r) {
        try {
            return h.handle(r);
        } catch (Exception e) {
            System.out.println("[stand-in] " + e);
            return fail("0", "请求参数有误");
        }
    }

    /** 带 SESSION_ID/sessionId 的请求须是该会员当前的会话；带会员号的请求会员须存在。否则 "-1" */
    private JSONObject checkSession(Req r) {
        String member = r.get("MEMBER_ID", "memberId");
        String session = r.get("SESSION_ID", "sessionId");
        if (member == null && session == null) return null;
        Store.Member m = member == null ? null : store.members.get(member);
        if (m == null) return fail("-1", "登录已失效，请重新登录");
        if (session != null && !session.equals(m.sessionId)) return fail("-1", "您的账号已在别处登录");
        return null;
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host != null ? host : "localhost:" + port()) + basePath;
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            Pattern name = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) continue;
                String head = part.substring(0, end);
                String data = part.substring(end + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                Matcher m = name.matcher(head);
                if (!m.find()) continue;
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) r.files.put(m.group(1), bytes);
                else r.params.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            form(r, new String(body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void form(Req r, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private byte[] uploaded(String rel) {
        for (Map.Entry<String, byte[]> e : store.uploads.entrySet()) if (rel.endsWith("/" + e.getKey())) return e.getValue();
        return null;
    }

    /**
     * 种子页面：{参数名} 换成查询参数；带 imei 时换成该定位器的状态；{links} 换成充值套餐链接；
     * {todayTrips}、{todayKm}、{todaySpeed} 换成 frameNumber 那辆车今天的行程统计
     */
    private String page(String rel, Req r) throws Exception {
        String html = store.seed.getJSONObject("pages").getString(rel);
        Map<String, String> values = new HashMap<>(r.params);
        synchronized (store) {
            Store.Vehicle v = store.vehicle(r.get("imei"));
            if (v != null && v.status != null)
                for (java.util.Iterator<String> it = v.status.keys(); it.hasNext(); ) {
                    String k = it.next();
                    values.put(k, v.status.getString(k));
                }
            // 骑行统计页：该车今天的行程数、里程和平均速度
            Store.Vehicle car = store.vehicle(r.get("frameNumber"));
            int count = 0;
            double km = 0, hours = 0;
            for (Store.Trip t : car == null ? Collections.<Store.Trip>emptyList() : car.trips) {
                if (!t.start.startsWith(LocalDate.now().toString())) continue;
                count++;
                km += t.km();
                hours += t.hours();
            }
            values.put("todayTrips", String.valueOf(count));
            values.put("todayKm", Store.oneDecimal(km));
            values.put("todaySpeed", Store.oneDecimal(hours == 0 ? 0 : km / hours));
        }
        if (html.contains("{links}")) values.put("links", rechargeLinks(r.str("imei")));
        for (Map.Entry<String, String> e : values.entrySet()) html = html.replace("{" + e.getKey() + "}", e.getValue());
        return html;
    }

    /**
     * 充值页的链接：应用按固定位置切链接（27 个字符的前缀，15 位 IMEI，10 位套餐内容，3 位类型，7 位种类，金额，
     * 中间各隔一个字符），所以只给出这种格式的链接。
     */
    private String rechargeLinks(String imei) throws Exception {
        StringBuilder sb = new StringBuilder();
        String id = String.format("%15s", imei).replace(' ', '0');
        JSONArray list = store.seed.getJSONArray("rechargePackages");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            String href = "http://localhost/recharge/?" + id.substring(id.length() - 15) + "/" + p.getString("body") + "/"
                    + p.getString("type") + "/" + p.getString("kind") + "/" + p.getString("money");
            sb.append("<p><a href=\"").append(href).append("\">").append(p.getString("title")).append(" ￥")
                    .append(p.getString("money")).append("</a></p>\n");
        }
        return sb.toString();
    }

    /** APK、固件文件：按文件名生成的确定字节 */
    static byte[] download(String name) {
        // Each file is 16 KB of bytes made from the name's hash, not a real APK or firmware image,
        // so a device cannot install it. Only the length and the Range handling behave like a real
        // download.
        byte[] b = new byte[16 * 1024];
        int h = name.hashCode();
        for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31 + h);
        return b;
    }

    /** 没有上传过的图片：按路径着色的一张小 PNG */
    private static byte[] image(String rel) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(rel.hashCode()).getRGB();
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 支持 Range: bytes=N- 的文件应答 */
    private static void sendRange(HttpExchange ex, String type, byte[] b) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, b);
            return;
        }
        int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
        if (from >= b.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        send(ex, 206, type, Arrays.copyOfRange(b, from, b.length));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (!type.startsWith("application/json")) System.out.println("[stand-in] " + ex.getRequestURI().getPath() + " -> " + code);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
