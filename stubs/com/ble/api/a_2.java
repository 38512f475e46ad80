// Stand-in for the BLE library's hex helper (shortened name): bytes as upper-case hex pairs split by spaces, e.g. "0A FF".
package com.ble.api;

public class a_2 {
    public static String a(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
