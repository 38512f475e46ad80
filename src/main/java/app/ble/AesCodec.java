/*
 * Encrypts and decrypts data for the BLE link with AES in ECB mode without padding, so every input
 * must be a whole number of 16-byte blocks. The key is the fixed keyBytes when
 * BleHelper.logEnabled is true; otherwise it is the ten prefixBytes followed by six bytes parsed
 * from BleHelper.lastAddress, so that address must be set before either direction runs. encrypt
 * can first wrap a short payload into one block via buildPacket, and any failure inside the cipher
 * block yields null instead of an exception.
 */
package app.ble;

import com.ixlarex.xddiandong.utils.BleHelper;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCodec {

    static byte[] keyBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};// 固定密钥（占位值）
    static byte[] prefixBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0};// 密钥前 10 字节（占位值）

    public static byte[] encrypt(byte[] data, boolean addHead) {//data：明文  addHead:是否需要添加前缀
        // With addHead false the data reaches the cipher unchanged, so a length that is not a
        // multiple of 16 makes doFinal throw and null is returned. buildPacket runs before the
        // try, so an oversized payload throws out of encrypt instead.
        byte[] packet = addHead ?buildPacket(data):data;//添加前缀；

        try {
            SecretKeySpec secretKeySpec;
            if (BleHelper.logEnabled) {
                secretKeySpec = new SecretKeySpec(keyBytes, "AES");//使用固定密钥
            } else {//10位固定+6位地址
                secretKeySpec = new SecretKeySpec(buildKey(), "AES");
            }

            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");//初始化加密模式；
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(packet);// 执行加密操作；返回加密后的密文字节数组。
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decrypt(byte[] data) {
        try {
            SecretKeySpec secretKeySpec;
            if (BleHelper.logEnabled) {
                secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            } else {
                secretKeySpec = new SecretKeySpec(buildKey(), "AES");
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    // 16 字节包：0xC3 + 数据长度，随后为数据，末尾 2 字节为 lockId
    public static byte[] buildPacket(byte[] data) {
        // Bytes 0-1 are the header, 2-13 the payload and 14-15 the lock id, so payloads up to 12
        // bytes fit; 13 or 14 bytes lose their tail to lockId and 15 or more throw. A 3-byte
        // payload gives byte 1 = 3 and zeros in 5-13.
        byte[] packet = new byte[16];
        System.arraycopy(new byte[]{-61, (byte) data.length}, 0, packet, 0, 2);
        System.arraycopy(data, 0, packet, 2, data.length);
        System.arraycopy(LockCommands.lockId, 0, packet, 14, 2);
        return packet;
    }

    public static byte[] buildKey() {
        byte[] key = new byte[16];
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF" and parses to 0xAA..0xFF; fewer than 12 hex
        // characters makes substring or parseInt throw, which encrypt and decrypt turn into null.
        String address = BleHelper.lastAddress.replace(",", "").replace(":", "");
        byte[] addressBytes = new byte[]{(byte) Integer.parseInt(address.substring(0, 2), 16), (byte) Integer.parseInt(address.substring(2, 4), 16), (byte) Integer.parseInt(address.substring(4, 6), 16), (byte) Integer.parseInt(address.substring(6, 8), 16), (byte) Integer.parseInt(address.substring(8, 10), 16), (byte) Integer.parseInt(address.substring(10, 12), 16)};
        System.arraycopy(prefixBytes, 0, key, 0, 10);
        System.arraycopy(addressBytes, 0, key, 10, 6);
        return key;
    }
}
