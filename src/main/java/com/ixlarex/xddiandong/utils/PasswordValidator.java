/*
 * Checks that the whole password is 6 to 20 ASCII letters or digits, so "abc123" passes and
 * "abc12" fails.
 */
package com.ixlarex.xddiandong.utils;

import java.util.regex.Pattern;

public class PasswordValidator {
    public static boolean isValidPassword(String password) {
        // 密码由6到20位字母或数字组成
        String regex = "[0-9A-Za-z]{6,20}$";
        return Pattern.matches(regex, password);
    }
}
