/*
 * Builds the parameters of an app payment order and turns them into request strings.
 * buildOrderParamMap fills in the fixed fields. buildOrderParam gives the URL-encoded, key-sorted
 * query, and getSign signs the same map in its unencoded sorted form, so both must be called on
 * the same unchanged map and the caller joins the two results.
 */
package com.ixlarex.xddiandong.utils.pay;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝订单参数：组装、拼接、RSA 签名
 */
public class OrderInfoUtil {

    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2) {
        Map<String, String> keyValues = new HashMap<String, String>();
        // The timestamp uses separators and stops at seconds; the trade number is a separator-free
        // reading of the clock down to milliseconds.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        keyValues.put("app_id", appId);
        keyValues.put("biz_content", "{\"product_code\":\"QUICK_MSECURITY_PAY\",\"out_trade_no\":\""
                + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + "\"}");
        keyValues.put("charset", "utf-8");
        keyValues.put("method", "alipay.trade.app.pay");
        // rsa2 selects the RSA2 sign type, which must match the digest chosen in getSign.
        keyValues.put("sign_type", rsa2 ? "RSA2" : "RSA");
        keyValues.put("timestamp", now);
        keyValues.put("version", "1.0");
        return keyValues;
    }

    /** 按 key 排序，key=URL编码后的value，用 & 连接 */
    public static String buildOrderParam(Map<String, String> map) {
        return join(map, true);
    }

    /** 对按 key 排序的未编码串签名，返回 "sign=" + URL编码后的签名；密钥为空或无效时返回 "" */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        try {
            // The key is a Base64 PKCS#8 private key. Any decode, key or signing failure is caught
            // and yields an empty string.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(privateKey);
            // The signature covers the sorted string without URL encoding; only the final Base64
            // signature is URL-encoded.
            signature.update(join(map, false).getBytes("UTF-8"));
            String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
            return "sign=" + URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String join(Map<String, String> map, boolean encode) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // Sorting gives both strings the same order: {b=2, a=1} becomes a=1&b=2. Null values are
        // written as empty.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : keys) {
                String value = map.get(key) == null ? "" : map.get(key);
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key).append("=").append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
        } catch (Exception e) {
            // An encoding error ends the loop, and whatever was built so far is returned.
            e.printStackTrace();
        }
        return sb.toString();
    }
}
