package server;

import app.core.net.api.ApiUrls;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

/** 替身服务器：车辆绑定与信息、用车人与权限、配对码、报警等级、GPS 定位器（状态、指令、固件、套餐） */
final class VehicleApi {

    private VehicleApi() {
    }

    static Store.Member me(Store st, StandInServer.Req r) {
        return st.members.get(r.get("MEMBER_ID", "memberId"));
    }

    static boolean off(Store.Connect c) {
        return "4".equals(c.phoneGrade) && "4".equals(c.warningGrade);
    }

    /**
     * 按请求的 PHONE_GRADE / WARNING_GRADE 设报警等级。应用的开关发出的两个等级都是空串，分不出开和关：
     * 那就是把开关拨到另一边，原来关（off）则开为 "1"，否则关为 "4"。
     */
    static JSONObject setGrades(StandInServer.Req r, Store.Connect c, boolean off) {
        String phone = r.get("PHONE_GRADE"), warning = r.get("WARNING_GRADE");
        if ("".equals(phone) && "".equals(warning)) phone = warning = off ? "1" : "4";
        if ((phone != null && !phone.matches("[1-4]")) || (warning != null && !warning.matches("[1-4]")))
            return fail("0", "报警等级有误");
        if (phone != null) c.phoneGrade = phone;
        if (warning != null) c.warningGrade = warning;
        return ok("message", "设置成功");
    }

    static void register(StandInServer s) {
        Store st = s.store;

        // ---- 车辆列表 / 信息 ----
        s.on(ApiUrls.VEHICLE_LIST, r -> {
            JSONArray camel = new JSONArray(), upper = new JSONArray();
            for (Store.Connect c : st.connectsOf(me(st, r))) {
                Store.Vehicle v = c.vehicle;
                camel.put(obj("deviceName", v.deviceName, "equipmentCode", v.equipmentCode, "frameNumber", v.frameNumber,
                        "role", c.role, "pictureUrl", r.image(v.imgUrl), "color", v.color, "addTime", c.addTime,
                        "modelName", v.modelName, "connectId", c.id, "imei", v.imei,
                        "BOOT", c.perms.get("BOOT"), "PROTECT", c.perms.get("PROTECT")));
                upper.put(obj("IMG_URL", v.imgUrl, "DEVICE_NAME", v.deviceName, "IMEI", v.imei, "PHONE_GRADE", c.phoneGrade,
                        "WARNING_GRADE", c.warningGrade, "ROLE", c.role, "BUY_TIME", c.addTime.substring(0, 10),
                        "VEHICLEINFO_ID", v.id));
            }
            return ok("vehicleList", camel, "vehicleMessage", upper);
        });
        s.alias(ApiUrls.VEHICLE_LIST, ApiUrls.VEHICLE_LIST_URL, ApiUrls.vehicleListUrl);
        s.on(ApiUrls.VEHICLE_INFO_URL, r -> {
            Store.Vehicle v = st.vehicle(r.get("frameNumber", "IMEI"));
            if (v == null || v.modelName == null) return fail("2", "未设置车辆信息");
            JSONObject set = new JSONObject(v.settings);
            set.put("frameNumber", v.frameNumber);
            return ok("vehicleSet", set, "vehicleinfo", obj("MODEL_NAME", v.modelName, "IMG_URL", v.imgUrl, "DEVICE_NAME", v.deviceName));
        });
        s.on(ApiUrls.CAR_MODEL_LIST, r -> {
            JSONArray models = st.seed.getJSONArray("models"), list = new JSONArray();
            for (int i = 0; i < models.length(); i++) {
                JSONObject m = models.getJSONObject(i);
                list.put(obj("MODEL_ID", m.getString("MODEL_ID"), "MODEL_NAME", m.getString("MODEL_NAME"), "IMG_URL", m.getString("IMG_URL")));
            }
            return ok("varList", list);
        });
        s.on(ApiUrls.CAR_COLOR_LIST, r -> {
            JSONArray models = st.seed.getJSONArray("models");
            for (int i = 0; i < models.length(); i++)
                if (models.getJSONObject(i).getString("MODEL_ID").equals(r.str("MODEL_ID")))
                    return ok("varList", models.getJSONObject(i).getJSONArray("colors"));
            return fail("0", "车型不存在");
        });
        s.on(ApiUrls.ADD_VEHICLE_INFO, r -> {
            Store.Vehicle v = st.vehicle(r.str("IMEI"));
            if (st.connect(me(st, r), v) == null) return fail("0", "请先绑定设备");
            st.setInfo(v, r.str("MODEL_NAME"), r.str("COLOR"));
            return ok("message", "保存成功");
        });
        s.on(ApiUrls.UPDATE_VEHICLE_INFO, r -> {
            Store.Vehicle v = st.vehicle(r.str("VEHICLEINFO_ID"));
            if (st.connect(me(st, r), v) == null) return fail("0", "车辆不存在");
            st.setInfo(v, r.str("MODEL_NAME"), r.str("COLOR"));
            return ok("message", "修改成功");
        });
        s.on(ApiUrls.MODIFY_DEVICE_NAME, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            String name = r.str("deviceName");
            if (st.connect(me(st, r), v) == null) return fail("0", "车辆不存在");
            if (name.isEmpty() || name.length() > 8) return fail("0", "车辆名称为1-8个字");
            v.deviceName = name;
            return ok("message", "修改成功");
        });
        s.on(ApiUrls.checkVehicleSettingUrl, r -> {
            Store.Vehicle v = st.vehicle(r.str("IMEI"));
            if (st.connect(me(st, r), v) == null) return fail("0", "设备未绑定");
            return v.modelName == null ? fail("2", "未设置车辆信息") : ok();
        });
        s.on(ApiUrls.ADD_VEHICLE_SETTING, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            if (v == null) return fail("0", "车辆不存在");
            for (String k : r.params.keySet()) if (k.endsWith("Set")) v.settings.put(k, r.params.get(k));
            return ok("message", "设置成功");
        });

        // ---- 绑定 / 解绑 ----
        s.on(ApiUrls.BIND_VEHICLE, r -> {
            Store.Member m = me(st, r);
            String mac = r.str("equipmentCode");
            if (mac.isEmpty()) return fail("0", "请选择车辆");
            Store.Vehicle v = st.vehicle(mac);
            if (v != null) return st.connect(m, v) != null ? ok("message", "已绑定") : fail("0", "该车已被他人绑定");
            if (st.vehicle(r.str("frameNumber")) != null) return fail("0", "车架号已被绑定");
            v = st.newVehicle(m);
            v.frameNumber = r.str("frameNumber");
            v.equipmentCode = mac;
            v.hardwareVersion = r.str("hardwareVersion");
            st.setInfo(v, r.str("modelName"), r.str("color"));
            return ok("message", "绑定成功");
        });
        s.on(ApiUrls.bindDeviceUrl, r -> {
            Store.Member m = me(st, r);
            String imei = r.str("IMEI");
            if (imei.isEmpty()) return fail("0", "请输入设备码");
            Store.Vehicle v = st.vehicle(imei);
            if (v != null && st.connect(m, v) != null) return fail("3", "您已绑定该设备");
            if (v != null) return obj("result", "2", "message", "没有使用该车的权限", "phone", v.owner().phone);
            v = st.newVehicle(m);
            v.frameNumber = imei;
            st.bindTracker(v, imei);
            return ok("message", "绑定成功");
        });
        s.on(ApiUrls.BIND_BLUETOOTH, r -> {
            Store.Vehicle v = st.vehicle(r.str("IMEI"));
            if (st.connect(me(st, r), v) == null) return fail("0", "设备未绑定");
            v.equipmentCode = r.str("VEHICLE_ID");
            return ok("message", "绑定成功");
        });
        s.on(ApiUrls.BIND_URL, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            String imei = r.str("imei");
            if (v == null) return fail("0", "车辆不存在");
            if (imei.isEmpty()) return fail("0", "请输入设备号");
            if (st.vehicle(imei) != null) return fail("0", "该设备已被绑定");
            st.bindTracker(v, imei);
            return ok("message", "绑定成功");
        });
        s.on(ApiUrls.UNBIND_GPS, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            if (v == null || v.imei.isEmpty() || !v.imei.equals(r.str("imei"))) return fail("0", "未绑定该设备");
            v.imei = "";
            v.status = null;
            return ok("message", "解绑成功");
        });
        // 无 connectId：本人解绑（车主解绑则整车删除）；有 connectId：把该用车人设为车主
        s.on(ApiUrls.UNBIND_URL, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            Store.Connect mine = st.connect(me(st, r), v);
            if (mine == null) return fail("0", "车辆不存在");
            if (r.get("connectId") != null) {
                Store.Connect c = st.connectById(r.str("connectId"));
                if (!"1".equals(mine.role) || c == null || c.vehicle != v) return fail("0", "没有该权限");
                mine.role = "2";
                c.role = "1";
                return ok("message", "已设为车主");
            }
            if ("1".equals(mine.role)) st.vehicles.remove(v);
            else v.connects.remove(mine);
            return ok("message", "解绑成功");
        });
        s.alias(ApiUrls.UNBIND_URL, ApiUrls.URL_UNBIND);
        s.on(ApiUrls.UNBIND_REMOTE_URL, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            if (v == null) return fail("0", "车辆不存在");
            v.ping = null;
            return ok("message", "解绑成功");
        });
        s.on(ApiUrls.EDIT_PING, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            if (v == null || !r.str("ping").matches("\\d{6}")) return fail("0", "修改失败");
            v.ping = r.str("ping");
            return ok("message", "修改成功");
        });
        s.alias(ApiUrls.EDIT_PING, ApiUrls.EDIT_PING_URL, ApiUrls.URL_EDIT_PING);
        s.on(ApiUrls.GET_PING_URL, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            return v == null ? fail("0", "车辆不存在") : ok("ping", v.ping);
        });

        // ---- 用车人 / 权限 ----
        s.on(ApiUrls.CONTACT_LIST, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            if (st.connect(me(st, r), v) == null) return fail("2", "您已不是该车的用车人");
            JSONArray list = new JSONArray();
            for (Store.Connect c : v.connects) {
                JSONObject o = obj("phone", c.phone, "role", c.role, "connectId", c.id);
                for (String p : Store.PERMS) o.put(p, c.perms.get(p));
                list.put(o);
            }
            return ok("connectList", list);
        });
        s.on(ApiUrls.ADD_CONTACT_URL, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            Store.Connect mine = st.connect(me(st, r), v);
            String phone = r.str("phone");
            if (mine == null || !"1".equals(mine.role)) return fail("0", "只有车主能添加用车人");
            if (!phone.matches("\\d{11}")) return fail("0", "请输入正确的手机号");
            for (Store.Connect c : v.connects) if (c.phone.equals(phone)) return fail("0", "该用户已是用车人");
            if (v.connects.size() > 5) return fail("0", "至多添加5个");
            Store.Connect added = st.addConnect(v, phone, "2");
            for (String p : Store.PERMS) if (r.get(p) != null) added.perms.put(p, r.str(p));
            return ok("message", "添加成功");
        });
        StandInServer.Handler delete = r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            Store.Connect mine = st.connect(me(st, r), v);
            Store.Connect c = st.connectById(r.str("connectId"));
            if (mine == null || !"1".equals(mine.role)) return fail("0", "只有车主能删除用车人");
            if (c == null || c.vehicle != v || c == mine) return fail("0", "用车人不存在");
            v.connects.remove(c);
            return ok("message", "删除成功");
        };
        s.on(ApiUrls.DELETE_CONTACT, delete);
        s.on(ApiUrls.URL_DELETE_USER, delete);
        s.on(ApiUrls.URL_PERMISSION, r -> {
            Store.Connect c = st.connectById(r.str("CONNECT_ID"));
            String type = r.str("TYPE");
            if (c == null) return fail("0", "用车人不存在");
            Store.Connect mine = st.connect(me(st, r), c.vehicle);
            if (mine == null || !"1".equals(mine.role)) return fail("0", "只有车主能设置权限");
            if (!c.perms.containsKey(type) || !r.str("STATE").matches("[01]")) return fail("0", "参数错误");
            c.perms.put(type, r.str("STATE"));
            return ok("message", "设置成功");
        });

        // ---- 报警等级（每个用车人各自的） ----
        s.on(ApiUrls.GET_ALARM_GRADE, r -> {
            Store.Connect c = st.connect(me(st, r), st.vehicle(r.str("IMEI")));
            if (c == null) return fail("0", "车辆不存在");
            return ok("connect", obj("WARNING_GRADE", c.warningGrade, "PHONE_GRADE", c.phoneGrade));
        });
        StandInServer.Handler grades = r -> {
            Store.Connect c = st.connect(me(st, r), st.vehicle(r.str("IMEI")));
            if (c == null) return fail("0", "车辆不存在");
            return setGrades(r, c, off(c));
        };
        s.on(ApiUrls.SAVE_ALARM_GRADE, grades);
        s.alias(ApiUrls.SAVE_ALARM_GRADE, ApiUrls.DEVICE_ALARM_URL);
        // 全车一键：对会员的每辆车
        s.on(ApiUrls.ALARM_MODE_URL, r -> {
            boolean allOff = true;
            for (Store.Connect c : st.connectsOf(me(st, r))) allOff &= off(c);
            for (Store.Connect c : st.connectsOf(me(st, r))) {
                JSONObject res = setGrades(r, c, allOff);
                if (!"1".equals(res.getString("result"))) return res;
            }
            return ok("message", "设置成功");
        });
        s.on(ApiUrls.PHONE_GRADE, grades);
        s.on(ApiUrls.WARNING_GRADE_URL, grades);

        // ---- 控制 / 定位器 ----
        s.on(ApiUrls.CONTROL_CHECK, r -> {
            Store.Connect c = st.connect(me(st, r), st.vehicle(r.str("frameNumber")));
            if (c == null || !("1".equals(c.role) || c.perms.containsValue("1"))) return fail("-3", "没有控制权限");
            return ok();
        });
        s.on(ApiUrls.DEVICE_IMEI, r -> {
            Store.Vehicle v = st.vehicle(r.str("frameNumber"));
            return v == null || v.imei.isEmpty() ? fail("0", "未绑定定位器") : ok("imei", v.imei);
        });
        // 定位器自己的上报（不是应用的接口）：参数覆盖它报告的状态字段，报了 stateTime 就停在那个时间（离线）；
        // 报了经纬度（和速度）就记下这个位置与时间；应答带上发给它的指令
        s.on(ApiUrls.BASE_URL + "/tracker/report", r -> {
            Store.Vehicle v = st.vehicle(r.str("imei"));
            if (v == null || v.status == null) return fail("0", "定位器未绑定");
            for (String k : r.params.keySet()) if (!k.equals("imei")) v.status.put(k, r.params.get(k));
            if (r.get("latitude") != null && r.get("longitude") != null)
                v.positions.add(new Store.Point(Store.now(), r.str("latitude"), r.str("longitude"), r.str("speed").isEmpty() ? "0" : r.str("speed")));
            JSONArray instructs = v.instructs;
            v.instructs = new JSONArray();
            return ok("instructs", instructs);
        });
        // 替身定位器不断上报：stateTime 为当前时间，除非它上报了别的时间
        s.on(ApiUrls.VEHICLE_STATUS, r -> {
            Store.Vehicle v = st.vehicle(r.str("imei"));
            if (v == null || v.status == null) return fail("2", "定位器未绑定");
            JSONObject o = new JSONObject(v.status.toString());
            o.put("locationTime", v.locationTime);
            o.put("stateTime", v.status.optString("stateTime", Store.now()));
            o.put("", o.get("gsmSignal"));
            o.put("result", "1");
            o.put("message", "");
            return o;
        });
        s.on(ApiUrls.SEND_INSTRUCT, r -> {
            Store.Vehicle v = st.vehicle(r.str("imei"));
            if (v == null || v.status == null) return fail("0", "定位器未绑定");
            if (st.connect(me(st, r), v) == null) return fail("0", "没有控制权限");
            String instruct = r.str("instruct");
            if ("TRVBP18".equals(r.str("start"))) {
                v.softVersion = st.seed.getJSONObject("firmware").getJSONObject("GPS").getString("softVersion");
                return ok("message", "升级指令已发送");
            }
            String[] change = {"00", "fortifyState", "1", "01", "fortifyState", "0", "06", "fortifyState", "2",
                    "02", "electricState", "1", "04", "electricState", "0"};
            for (int i = 0; i < change.length; i += 3) if (change[i].equals(instruct)) v.status.put(change[i + 1], change[i + 2]);
            v.instructs.put(instruct);
            return ok("message", "指令已发送");
        });
        s.on(ApiUrls.GET_DEVICE_INFO, r -> {
            Store.Vehicle v = st.vehicle(r.str("imei"));
            return v == null || v.status == null ? fail("0", "定位器未绑定") : ok("softVersion", v.softVersion);
        });
        s.on(ApiUrls.GET_HARDWARE_VERSION, r -> {
            JSONObject fw = st.seed.getJSONObject("firmware").optJSONObject(r.str("productType"));
            if (fw == null) return fail("0", "没有该产品的固件");
            return ok("hardwareVersion", obj("versionCode", fw.getString("versionCode"), "downloadUrl", r.base + "/download/" + fw.getString("file")));
        });
        s.on(ApiUrls.DOWNLOAD_BLUETOOTH_MODULE, r -> {
            JSONObject fw = st.seed.getJSONObject("firmware").getJSONObject("GPS");
            if (Integer.parseInt(r.str("checkSum")) - 10001 >= fw.getInt("versionCode")) return fail("0", "当前是最新版本");
            return ok("hardwareVersion", obj("versionCode", fw.getString("versionCode"), "downloadUrl", r.base + "/download/" + fw.getString("file")));
        });
        s.on(ApiUrls.QUERY_PACKAGE, r -> {
            Store.Vehicle v = st.vehicle(r.str("IMEI"));
            if (st.connect(me(st, r), v) == null || v.status == null) return fail("0", "定位器未绑定");
            JSONObject tracker = st.seed.getJSONObject("tracker");
            LocalDateTime from = LocalDateTime.parse(v.gpsBindTime, Store.TIME);
            LocalDateTime off = from.plusDays(tracker.getInt("packageDays"));
            return ok("ACTIVATION_TIME", v.gpsBindTime, "OFF_TIME", off.toLocalDate().toString(),
                    "REMAIN_TIME", String.valueOf(ChronoUnit.DAYS.between(LocalDateTime.now(), off)), "unuse", tracker.getString("unuse"));
        });
    }
}
