/*
 * Holds an authorization result map. It keeps resultStatus and parses the &-separated key=value
 * fields of the result string to pick out result_code and auth_code.
 */
package com.ixlarex.xddiandong.utils.pay;

import java.util.Map;

/**
 * 支付宝授权结果：result 字段形如 "success=true&result_code=200&auth_code=xxx"
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Fields without '=' are skipped. Each field splits at its first '=', so values may
        // contain '='. Keys other than these two are ignored, and a repeated key keeps its last
        // value.
        for (String field : result.split("&")) {
            int index = field.indexOf('=');
            if (index < 0) {
                continue;
            }
            String key = field.substring(0, index);
            String value = field.substring(index + 1);
            // With removeBrackets, one pair of surrounding double quotes is stripped, so a quoted
            // "200" becomes 200.
            if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
