package server;

import app.core.net.api.ApiUrls;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;
import static server.VehicleApi.me;

/** 替身服务器：故障申报、反馈、图片上传、常见问题与点赞、服务网点、活动、轨迹、充值与下单 */
final class ServiceApi {

    private ServiceApi() {
    }

    static void register(StandInServer s) {
        Store st = s.store;

        // ---- 图片上传 / 故障申报 / 反馈 ----
        s.on(ApiUrls.UPLOAD_IMAGE, r -> {
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) return fail("0", "没有收到图片");
            String name = "upload/" + (r.str("type").isEmpty() ? "picture" : r.str("type")) + "/" + st.nextId() + ".jpg";
            st.uploads.put(name, file);
            return ok("fileName", name, "message", "上传成功");
        });
        s.alias(ApiUrls.UPLOAD_IMAGE, ApiUrls.UPLOAD_IMAGE_URL);
        s.on(ApiUrls.SUBMIT_REPORT_URL, r -> {
            if (r.str("content").isEmpty()) return fail("0", "请填写故障描述");
            Store.Report f = new Store.Report();
            f.id = st.nextId();
            f.memberId = me(st, r).id;
            f.frameNumber = r.str("frameNumber");
            f.recordDate = r.str("recordDate").isEmpty() ? Store.now() : r.str("recordDate");
            f.phone = r.str("phone");
            f.content = r.str("content");
            f.pictureUrl = r.str("pictureUrl");
            st.reports.add(f);
            return ok("message", "提交成功");
        });
        s.on(ApiUrls.FAULT_LIST, r -> {
            JSONArray faults = new JSONArray(), declarations = new JSONArray();
            for (Store.Report f : reports(st, me(st, r))) {
                faults.put(obj("recordDate", f.recordDate, "content", f.content, "type", "故障申报", "faultNumber", f.id));
                List<String> pictures = new ArrayList<>();
                for (String p : f.pictureUrl.split(",")) if (!p.isEmpty()) pictures.add(r.image(p));
                declarations.put(obj("content", f.content, "frameNumber", f.frameNumber, "recordDate", f.recordDate,
                        "pictureUrl", String.join(",", pictures), "replayMessage", null, "replayDate", null, "id", f.id));
            }
            return ok("faultList", faults, "faultDeclarationList", declarations);
        });
        s.alias(ApiUrls.FAULT_LIST, ApiUrls.FAULT_HISTORY_LIST);
        s.on(ApiUrls.READ_STATE, r -> {
            for (Store.Report f : reports(st, me(st, r))) if (!f.read) return ok("State", "1");
            return ok("State", "0");
        });
        s.on(ApiUrls.CHANGE_READ_STATE, r -> {
            for (Store.Report f : reports(st, me(st, r))) f.read = true;
            return ok();
        });
        s.on(ApiUrls.FAULT_DETAIL_URL, r -> {
            for (Store.Report f : reports(st, me(st, r))) {
                if (!f.id.equals(r.str("RESPONSE_ID"))) continue;
                Store.Vehicle v = st.vehicle(f.frameNumber);
                String location = v == null || v.status == null ? ""
                        : v.status.getString("latitude") + "," + v.status.getString("longitude");
                return ok("faultMessage", obj("IMG_URL", v == null ? "" : v.imgUrl, "PICNAME", f.pictureUrl, "PHONE", f.phone,
                        "LOCATION", location, "CONTENT", f.content, "DATE", f.recordDate, "DEVICE_NAME", v == null ? "" : v.deviceName));
            }
            return fail("0", "记录不存在");
        });
        s.on(ApiUrls.FEEDBACK_SUBMIT, r -> {
            if (r.str("content").isEmpty()) return fail("0", "请填写反馈内容");
            st.feedback.add(obj("memberId", me(st, r).id, "recordDate", r.str("recordDate").isEmpty() ? Store.now() : r.str("recordDate"),
                    "content", r.str("content"), "pictureUrl", r.str("pictureUrl"), "replayMessage", null));
            return ok("message", "提交成功");
        });
        s.on(ApiUrls.FEEDBACK_LIST, r -> {
            JSONArray list = new JSONArray();
            for (JSONObject f : st.feedback) if (f.getString("memberId").equals(me(st, r).id)) list.put(f);
            return ok("feedbackList", list);
        });

        // ---- 常见问题 / 点赞 ----
        s.on(ApiUrls.COMMON_PROBLEMS, r -> {
            JSONArray problems = st.seed.getJSONArray("problems"), list = new JSONArray();
            for (int i = 0; i < problems.length(); i++) {
                JSONObject p = new JSONObject(problems.getJSONObject(i).toString());
                p.put("praise", String.valueOf(likes(st, p.getString("questionId")).size()));
                list.put(p);
            }
            return ok("activityList", list);
        });
        s.on(ApiUrls.FABULOUS_STATE, r -> ok("state", likes(st, r.str("questionId")).contains(me(st, r).id) ? "1" : "0"));
        s.on(ApiUrls.ADD_FABULOUS, r -> likes(st, r.str("questionId")).add(me(st, r).id) ? ok("message", "点赞成功") : fail("0", "已点过赞"));
        s.on(ApiUrls.CANCEL_FABULOUS, r -> likes(st, r.str("questionId")).remove(me(st, r).id) ? ok("message", "已取消") : fail("0", "还没有点赞"));

        // ---- 服务网点（按与手机的距离排序） ----
        s.on(ApiUrls.SERVICE_SITE_URL, r -> {
            List<JSONObject> sites = sites(st, r, "");
            return sites.isEmpty() ? fail("0", "附近没有服务网点") : ok("site", sites.get(0));
        });
        s.on(ApiUrls.SERVICE_SITE_LIST, r -> ok("siteList", new JSONArray(sites(st, r, r.str(""))), "message", ""));

        // ---- 活动 ----
        s.on(ApiUrls.ACTIVITY_BY_MODEL, r -> {
            JSONArray all = st.seed.getJSONArray("activities"), list = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                String model = a.getString("model");
                if (model.isEmpty() || model.equals(r.str("activityModel"))) list.put(activity(a, r));
            }
            return ok("activityList", list);
        });
        s.on(ApiUrls.activityUrl, r -> {
            JSONArray all = st.seed.getJSONArray("activities");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("activityId").equals(r.str("activityId"))) return ok("activity", activity(all.getJSONObject(i), r));
            return fail("0", "活动不存在");
        });

        // ---- 轨迹：该车当天的行程、一次行程的轨迹点、定位器在某时段报告的位置 ----
        StandInServer.Handler trips = r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            if (st.connect(me(st, r), v) == null) return fail("0", "车辆不存在");
            String date = r.str("date");
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return fail("0", "日期有误");
            JSONArray list = new JSONArray();
            for (Store.Trip t : v.trips)
                if (t.start.startsWith(date)) list.put(obj("startTime", t.start, "endTime", t.end, "distance", Store.oneDecimal(t.km()),
                        "speed", Store.oneDecimal(t.km() / t.hours()), "trajectoryId", t.id));
            return ok("trajectoryList", list);
        };
        s.on(ApiUrls.BLE_TRAJECTORY_LIST, trips);
        s.on(ApiUrls.GPS_TRAJECTORY_LIST, trips);
        s.on(ApiUrls.TRAJECTORY, r -> {
            Store.Trip t = st.trip(r.str("trajectoryId"));
            if (t == null) return obj("result", "0", "message", "轨迹不存在", "trajectoryMessage", obj("dataJson", "[]"));
            JSONArray data = new JSONArray();
            double mileage = 0;
            for (int i = 0; i < t.points.size(); i++) {
                Store.Point p = t.points.get(i);
                if (i > 0) mileage += Store.km(t.points.get(i - 1), p);
                data.put(obj("Speed", p.speed, "latitude", p.latitude, "longitude", p.longitude, "mileage", Store.oneDecimal(mileage)));
            }
            return ok("trajectoryMessage", obj("dataJson", data.toString(), "trajectoryId", t.id));
        });
        s.on(ApiUrls.GPS_HISTORY, r -> {
            Store.Vehicle v = st.vehicle(r.str("imei"));
            if (v == null || v.status == null) return fail("0", "定位器未绑定");
            JSONArray list = new JSONArray();
            for (Store.Point p : v.positions)
                if (p.time.compareTo(r.str("startDate")) >= 0 && p.time.compareTo(r.str("endDate")) <= 0)
                    list.put(obj("speed", p.speed, "latitude", p.latitude, "longitude", p.longitude));
            return ok("positions", list);
        });

        // ---- 充值 / 下单 ----
        s.on(ApiUrls.RECHARGE_URL, r -> {
            if (st.vehicle(r.str("IMEI")) == null) return fail("0", "定位器未绑定");
            return ok("url", r.base + "/Static/Recharge/recharge.html?imei=" + r.str("IMEI"));
        });
        s.on(ApiUrls.RECHARGE_RECORD_URL, r -> ok("varList", me(st, r).rechargeRecords, "", me(st, r).rechargeRecords));
        StandInServer.Handler order = r -> {
            String amount = r.str("totalAmount", "total_amount");
            if (st.vehicle(r.str("imei", "IMEI")) == null) return fail("0", "定位器未绑定");
            if (!amount.matches("\\d+(\\.\\d+)?")) return fail("0", "金额有误");
            // The appid, partnerid and noncestr are fixed or random, and the sign is a random
            // token rather than a computed signature. A WeChat Pay or Alipay client therefore
            // cannot complete a real payment with this order.
            String no = Store.token();
            return ok("appid", "standin", "partnerid", "standin", "prepayid", no, "noncestr", Store.token(),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", Store.token(),
                    "orderString", "out_trade_no=" + no + "&total_amount=" + amount, "signResult", "out_trade_no=" + no);
        };
        s.on(ApiUrls.CREATE_WECHAT_ORDER, order);
        s.on(ApiUrls.CREATE_ALIPAY_ORDER, order);
        s.on(ApiUrls.CREATE_ORDER, order);
    }

    private static List<Store.Report> reports(Store st, Store.Member m) {
        List<Store.Report> list = new ArrayList<>();
        for (Store.Report f : st.reports) if (f.memberId.equals(m.id)) list.add(f);
        return list;
    }

    private static Set<String> likes(Store st, String questionId) {
        return st.likes.computeIfAbsent(questionId, k -> new HashSet<>());
    }

    private static JSONObject activity(JSONObject a, StandInServer.Req r) throws Exception {
        JSONObject o = new JSONObject(a.toString());
        o.put("showPicture", r.image(a.getString("showPicture")));
        o.put("content", r.base + a.getString("content"));
        return o;
    }

    /** 含关键字（为空则全部）的网点，按与 latitude/longitude 的距离（米）排序 */
    private static List<JSONObject> sites(Store st, StandInServer.Req r, String keyword) throws Exception {
        JSONArray all = st.seed.getJSONArray("sites");
        List<JSONObject> list = new ArrayList<>();
        Store.Point phone = new Store.Point("", r.str("latitude").isEmpty() ? "0" : r.str("latitude"),
                r.str("longitude").isEmpty() ? "0" : r.str("longitude"), "");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = new JSONObject(all.getJSONObject(i).toString());
            String text = o.getString("siteName") + o.getString("location") + o.getString("city") + o.getString("district");
            if (!keyword.isEmpty() && !text.contains(keyword)) continue;
            Store.Point site = new Store.Point("", o.getString("latitude"), o.getString("longitude"), "");
            o.put("distance", (int) Math.round(1000 * Store.km(phone, site)));
            list.add(o);
        }
        list.sort((a, b) -> a.optInt("distance") - b.optInt("distance"));
        return list;
    }
}
