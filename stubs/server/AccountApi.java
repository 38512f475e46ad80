package server;

import app.core.net.api.ApiUrls;
import org.json.JSONArray;
import org.json.JSONObject;

import static server.StandInServer.fail;
import static server.StandInServer.obj;
import static server.StandInServer.ok;

/** 替身服务器：短信验证码、登录、会话、密码、会员资料、版本检查 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(StandInServer s) throws Exception {
        Store st = s.store;
        // 头像、城市、充值记录和行程没有接口能设：种子会员
        JSONArray seeded = st.seed.optJSONArray("members");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject o = seeded.optJSONObject(i);
            Store.Member m = st.memberByPhone(o.optString("phone"), true);
            m.nickName = o.optString("nickName");
            m.city = o.optString("city");
            m.headPicture = o.optString("headPicture");
            if (o.has("rechargeRecords")) m.rechargeRecords = o.getJSONArray("rechargeRecords");
            JSONArray vehicles = o.optJSONArray("vehicles");
            for (int j = 0; vehicles != null && j < vehicles.length(); j++) st.seedVehicle(m, vehicles.getJSONObject(j));
        }

        s.on(ApiUrls.SEND_CODE, r -> {
            String phone = r.str("phone");
            if (!phone.matches("\\d{11}")) return fail("0", "请输入正确的手机号");
            String code = String.format("%06d", st.random.nextInt(1000000));
            st.codes.put(phone, code);
            // The code is only printed to the console and kept for lastSmsCode; no text message is
            // sent, though the reply says one was.
            System.out.println("[stand-in] SMS code for " + phone + ": " + code);
            return ok("message", "验证码已发送");
        });
        s.on(ApiUrls.CHECK_CODE, r -> {
            if (!codeOk(st, r.str("phone"), r.str("check"))) return fail("0", "验证码错误");
            st.verified.add(r.str("phone"));
            return ok("message", "验证成功");
        });
        s.on(ApiUrls.apiCheckUrl, r -> ok("apiCheckMessage", Store.token()));
        s.on(ApiUrls.loginUrl, r -> {
            String phone = r.str("phone");
            if (!codeOk(st, phone, r.str("check"))) return fail("0", "验证码错误");
            st.codes.remove(phone);
            return login(st.memberByPhone(phone, true));
        });
        s.on(ApiUrls.LOGIN_URL, r -> {
            Store.Member m = st.memberByPhone(r.str("PHONE"), false);
            if (m == null || m.password == null || !m.password.equals(r.str("password"))) return fail("0", "手机号或密码错误");
            return login(m);
        });
        s.on(ApiUrls.FORGET_PASSWORD, r -> {
            String phone = r.str("PHONE");
            if (!st.verified.contains(phone)) return fail("0", "请先验证手机号");
            if (!r.str("PASSWORD").matches("[0-9A-Za-z]{6,20}")) return fail("0", "密码须为6-20位字母或数字");
            st.memberByPhone(phone, true).password = r.str("PASSWORD");
            return ok("message", "密码设置成功");
        });
        s.alias(ApiUrls.SEND_CODE, ApiUrls.SEND_CODE_URL, ApiUrls.sendCodeUrl);
        s.alias(ApiUrls.CHECK_CODE, ApiUrls.VERIFY_CODE_URL, ApiUrls.verifyCodeUrl);
        s.alias(ApiUrls.FORGET_PASSWORD, ApiUrls.SET_PASSWORD);
        s.on(ApiUrls.sessionUrl, r -> {
            Store.Member m = st.members.get(r.str("memberId"));
            m.sessionId = Store.token();
            return ok("sessionId", m.sessionId);
        });
        s.on(ApiUrls.MEMBER_INFO_URL, r -> {
            Store.Member m = st.members.get(r.str("MEMBER_ID"));
            return ok("MemberMessage", obj("CITY", m.city, "NICK_NAME", m.nickName, "HEAD_PICTURE", m.headPicture, "PHONE", m.phone));
        });
        s.on(ApiUrls.MODIFY_NICK_NAME, r -> {
            String value = r.str("value");
            if (!"nickName".equals(r.str("type")) || value.isEmpty() || value.length() > 20) return fail("0", "昵称不合法");
            st.members.get(r.str("memberId")).nickName = value;
            return ok("message", "修改成功");
        });
        s.on(ApiUrls.MODIFY_PHONE_URL, r -> {
            Store.Member m = st.members.get(r.str("MEMBER_ID"));
            String phone = r.str("PHONE");
            if (!st.verified.contains(phone)) return fail("0", "请先验证新手机号");
            if (st.memberByPhone(phone, false) != null) return fail("0", "该手机号已注册");
            for (Store.Connect c : st.connectsOf(m)) c.phone = phone;
            m.phone = phone;
            return ok("message", "修改成功");
        });
        s.on(ApiUrls.versionCheckUrl, r -> {
            JSONObject v = st.seed.getJSONObject("appVersion");
            return ok("softwareVersion", obj("versionCode", v.getString("versionCode"), "upNews", v.getString("upNews"),
                    "downloadUrl", r.base + "/download/" + v.getString("file")));
        });
    }

    private static boolean codeOk(Store st, String phone, String check) {
        return !check.isEmpty() && check.equals(st.codes.get(phone));
    }

    /** 登录：换一个新会话，旧会话从此答 "-1" */
    private static JSONObject login(Store.Member m) {
        m.sessionId = Store.token();
        return ok("message", "登录成功", "memberId", m.id, "sessionId", m.sessionId, "MEMBER_ID", m.id, "SESSION_ID", m.sessionId);
    }
}
