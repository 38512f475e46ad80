/*
 * Turns the checked NoSuchAlgorithmException into an unchecked IllegalStateException, so callers
 * need no try block.
 */
package com.ixlarex.xddiandong.oad.otaxiaodao;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 固件的 SHA-256 摘要（32 字节）
 */
public class HashUtil {
    public static byte[] hash(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
