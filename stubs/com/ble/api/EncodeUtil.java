// Stand-in for the BLE library's payload codec, which we do not have: decodeMessage hands the bytes back unchanged.
package com.ble.api;

public class EncodeUtil {
    public byte[] decodeMessage(byte[] data) {
        return data;
    }
}
