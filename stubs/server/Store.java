package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 替身服务器的内存数据：会员、车辆、用车人、行程与位置、故障申报、反馈、点赞、上传的图片，
 * 以及 seed.json 里没有接口能建的种子数据。
 */
final class Store {

    static final class Member {
        String id, phone, password, sessionId, nickName = "", city = "", headPicture = "无";
        /** 本会员的充值记录（没有接口能建：种子数据） */
        JSONArray rechargeRecords = new JSONArray();
    }

    /** 一辆车（蓝牙锁 equipmentCode、车架号 frameNumber、GPS 定位器 imei）；没选车型时图片是默认图 */
    static final class Vehicle {
        String id, frameNumber, equipmentCode = "", imei = "", deviceName = "", modelName, color = "", imgUrl = "Static/Images/default.png";
        String hardwareVersion = "", ping, softVersion = "", gpsBindTime, locationTime;
        final Map<String, String> settings = new LinkedHashMap<>();
        JSONObject status;
        /** 发给定位器、它还没取走的指令 */
        JSONArray instructs = new JSONArray();
        final List<Connect> connects = new ArrayList<>();
        final List<Trip> trips = new ArrayList<>();
        /** 定位器报告过的位置 */
        final List<Point> positions = new ArrayList<>();

        Connect owner() {
            for (Connect c : connects) if ("1".equals(c.role)) return c;
            return null;
        }
    }

    /** 会员（按手机号）与车的关系：车主 role "1"，用车人 "2" */
    static final class Connect {
        String id, phone, role, addTime, warningGrade = "4", phoneGrade = "4";
        Vehicle vehicle;
        final Map<String, String> perms = new HashMap<>();
    }

    /** 一个位置：时间（yyyy-MM-dd HH:mm:ss）、纬度、经度、速度（km/h） */
    static final class Point {
        final String time, latitude, longitude, speed;

        Point(String time, String latitude, String longitude, String speed) {
            this.time = time;
            this.latitude = latitude;
            this.longitude = longitude;
            this.speed = speed;
        }
    }

    /** 一次行程：起止时间与轨迹点 */
    static final class Trip {
        String id, start, end;
        final List<Point> points = new ArrayList<>();

        double km() {
            double km = 0;
            for (int i = 1; i < points.size(); i++) km += Store.km(points.get(i - 1), points.get(i));
            return km;
        }

        double hours() {
            return Duration.between(LocalDateTime.parse(start, TIME), LocalDateTime.parse(end, TIME)).getSeconds() / 3600.0;
        }
    }

    /** 故障申报 */
    static final class Report {
        String id, memberId, frameNumber, recordDate, phone, content, pictureUrl;
        boolean read;
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] PERMS = {"BOOT", "SEAT", "POWER", "LOCATION", "TRAIL", "PROTECT"};

    final JSONObject seed;
    final Random random = new Random();
    final Map<String, Member> members = new LinkedHashMap<>();
    final List<Vehicle> vehicles = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final Set<String> verified = new HashSet<>();
    final List<Report> reports = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final Map<String, Set<String>> likes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 1000;

    Store(JSONObject seed) {
        this.seed = seed;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** 两点间的大圆距离（公里） */
    static double km(Point a, Point b) {
        double lat1 = Math.toRadians(Double.parseDouble(a.latitude)), lat2 = Math.toRadians(Double.parseDouble(b.latitude));
        double dLon = Math.toRadians(Double.parseDouble(b.longitude) - Double.parseDouble(a.longitude));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String oneDecimal(double d) {
        return String.format(Locale.ROOT, "%.1f", d);
    }

    Member memberByPhone(String phone, boolean create) {
        for (Member m : members.values()) if (m.phone.equals(phone)) return m;
        if (!create) return null;
        Member m = new Member();
        m.id = nextId();
        m.phone = phone;
        members.put(m.id, m);
        return m;
    }

    /** 按车架号、蓝牙地址、定位器号或车辆信息 id 找车 */
    Vehicle vehicle(String key) {
        if (key == null || key.isEmpty()) return null;
        for (Vehicle v : vehicles)
            if (key.equals(v.frameNumber) || key.equals(v.equipmentCode) || key.equals(v.imei) || key.equals(v.id)) return v;
        return null;
    }

    Connect connect(Member m, Vehicle v) {
        if (m == null || v == null) return null;
        for (Connect c : v.connects) if (c.phone.equals(m.phone)) return c;
        return null;
    }

    List<Connect> connectsOf(Member m) {
        List<Connect> list = new ArrayList<>();
        for (Vehicle v : vehicles) {
            Connect c = connect(m, v);
            if (c != null) list.add(c);
        }
        return list;
    }

    Trip trip(String id) {
        for (Vehicle v : vehicles) for (Trip t : v.trips) if (t.id.equals(id)) return t;
        return null;
    }

    Connect connectById(String id) {
        for (Vehicle v : vehicles) for (Connect c : v.connects) if (c.id.equals(id)) return c;
        return null;
    }

    Vehicle newVehicle(Member owner) {
        Vehicle v = new Vehicle();
        v.id = nextId();
        v.settings.put("muteSet", "0");
        addConnect(v, owner.phone, "1");
        vehicles.add(v);
        return v;
    }

    Connect addConnect(Vehicle v, String phone, String role) {
        Connect c = new Connect();
        c.id = nextId();
        c.phone = phone;
        c.role = role;
        c.addTime = now();
        c.vehicle = v;
        for (String p : PERMS) c.perms.put(p, "1");
        v.connects.add(c);
        return c;
    }

    /** 给车装上定位器：状态取种子里的初值 */
    void bindTracker(Vehicle v, String imei) throws Exception {
        JSONObject tracker = seed.getJSONObject("tracker");
        v.imei = imei;
        v.gpsBindTime = now();
        v.locationTime = v.gpsBindTime;
        v.softVersion = tracker.getString("softVersion");
        v.status = new JSONObject(tracker.getJSONObject("status").toString());
    }

    /**
     * 种子会员的一辆车：蓝牙锁、定位器、车型，以及今天往回数 day 天的行程；轨迹点（"纬度,经度,速度"）均匀分布在
     * 起止时间之间，也是定位器报告过的位置
     */
    void seedVehicle(Member m, JSONObject o) throws Exception {
        Vehicle v = newVehicle(m);
        v.frameNumber = o.getString("frameNumber");
        v.equipmentCode = o.getString("equipmentCode");
        v.deviceName = o.getString("deviceName");
        setInfo(v, o.getString("modelName"), o.getString("color"));
        bindTracker(v, o.getString("imei"));
        JSONArray trips = o.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject t = trips.getJSONObject(i);
            String day = LocalDate.now().minusDays(t.getInt("day")) + " ";
            Trip trip = new Trip();
            trip.id = nextId();
            trip.start = day + t.getString("start");
            trip.end = day + t.getString("end");
            JSONArray points = t.getJSONArray("points");
            long seconds = (long) (trip.hours() * 3600);
            for (int j = 0; j < points.length(); j++) {
                String[] p = points.getString(j).split(",");
                String time = LocalDateTime.parse(trip.start, TIME).plusSeconds(seconds * j / (points.length() - 1)).format(TIME);
                trip.points.add(new Point(time, p[0], p[1], p[2]));
            }
            v.trips.add(trip);
            v.positions.addAll(trip.points);
        }
    }

    /** 按车型名和颜色（id 或名称）设车辆信息，图片取该颜色的车图 */
    void setInfo(Vehicle v, String modelName, String color) throws Exception {
        JSONArray models = seed.getJSONArray("models");
        JSONObject found = null, model = models.getJSONObject(0);
        for (int i = 0; i < models.length(); i++) {
            JSONArray colors = models.getJSONObject(i).getJSONArray("colors");
            if (models.getJSONObject(i).getString("MODEL_NAME").equals(modelName)) model = models.getJSONObject(i);
            for (int j = 0; j < colors.length(); j++) {
                JSONObject c = colors.getJSONObject(j);
                if (c.getString("COLOR_ID").equals(color) || (c.getString("COLOR").equals(color) && found == null)) found = c;
            }
        }
        v.modelName = modelName;
        v.color = found != null ? found.getString("COLOR") : color;
        v.imgUrl = found != null ? found.getString("IMG_URL") : model.getString("IMG_URL");
        if (v.deviceName.isEmpty()) v.deviceName = modelName;
    }
}
