/*
 * Builds the byte frames the app sends to a lock over Bluetooth LE. Fixed commands are three
 * bytes: 0xC3, then an opcode, then an argument byte. Builder methods encode a PIN, a random
 * pairing key, on/off choices and a level. The static lockId and secretKey fields stay null until
 * LockResponseParser parses a matching reply and writes into them.
 */
package app.ble;

import android.content.Context;
import android.util.Log;

import app.core.net.codec.FrameWriter;

import com.ixlarex.xddiandong.utils.BleHelper;

import java.security.SecureRandom;

public class LockCommands {

    /**
     * The command fields are shared, mutable static arrays, so writing into one changes what every
     * later sender of it transmits. pinSetCommand holds the same bytes as autoLockOffCommand.
     */
    public static byte[] pinSetCommand = new byte[]{(byte) 0xC3, (byte) 0x0A, (byte) 0x00};

    public static byte[] openLockCommand = new byte[]{(byte) 0xC3, (byte) 0x01, (byte) 0x01};

    public static byte[] closeLockCommand = new byte[]{(byte) 0xC3, (byte) 0x01, (byte) 0x00};

    // 一键启动 C3 02 01（与远程指令 "02" 启动同号）
    public static byte[] startCommand = new byte[]{(byte) 0xC3, (byte) 0x02, (byte) 0x01};
    public static byte[] queryLockStateCommand = new byte[]{(byte) 0xC3, (byte) 0x03, (byte) 0x01};
    public static byte[] queryStatusCommand = new byte[]{(byte) 0xC3, (byte) 0x03, (byte) 0x00};
    public static byte[] empty = new byte[]{(byte) 0x00};

    public static byte[] autoLockOnCommand = new byte[]{(byte) 0xC3, (byte) 0x0A, (byte) 0x01};
    public static byte[] autoLockOffCommand = new byte[]{(byte) 0xC3, (byte) 0x0A, (byte) 0x00};

    public static byte[] lockId = null;
    //密钥
    public static byte[] secretKey;

    public static byte[] magicHeader = new byte[]{(byte) 0xC3, (byte) 0x5A, (byte) 0xA5, (byte) 0xC3, 0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99, (byte) 0xAA, (byte) 0xBB};

    public static byte[] SECRET_KEY_REQUEST_COMMAND = new byte[]{(byte) 0xC3, (byte) 0x15};

    public static byte[] sleepCommand = new byte[]{(byte) 0xC3, (byte) 0x16, (byte) 0x01};

    public static byte[] resetCommand = new byte[]{(byte) 0xC3, (byte) 0x18, (byte) 0x01};

    // 音量键当电源键（设置页电源开关）：上键启动，下键熄火（首页熄火键发的 C3 03 00）
    public static byte[] VOLUME_UP = startCommand;
    public static byte[] VOLUME_DOWN = queryStatusCommand;


    /**
     * MIMA must have at least six characters. Each two-character pair is parsed as a decimal
     * number, so "123456" gives C3 14 0C 22 38. A shorter string throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    public static byte[] buildPinCommand(String MIMA) {
        byte[] pinCommand = new byte[]{(byte) 0xC3, (byte) 0x14
                ,
                (byte) Integer.parseInt(MIMA.substring(0, 2))
                ,
                (byte) Integer.parseInt(MIMA.substring(2, 4))
                ,
                (byte) Integer.parseInt(MIMA.substring(4, 6))};
        System.out.println("PIN码");
        return pinCommand;
    }

    /**
     * The result is always eight bytes: the two-byte request prefix, then six bytes from twelve
     * hex characters after commas are removed. For example, "AA,BB,CC,DD,EE,FF" gives C3 15 AA BB
     * CC DD EE FF. A null key returns eight zero bytes, and fewer than twelve hex characters
     * throws.
     */
    public static byte[] buildMacFrame(String hexKey) {
        byte[] frame = new byte[8];
        if (hexKey != null) {
            //去掉字符串中的符号
            hexKey = hexKey.replace(",", "");
            byte[] preambleBytes = SECRET_KEY_REQUEST_COMMAND;
            System.arraycopy(preambleBytes, 0, frame, 0, preambleBytes.length);
            System.arraycopy(new byte[]{(byte) Integer.parseInt(hexKey.substring(0, 2), 16), (byte) Integer.parseInt(hexKey.substring(2, 4), 16),
                    (byte) Integer.parseInt(hexKey.substring(4, 6), 16), (byte) Integer.parseInt(hexKey.substring(6, 8), 16), (byte) Integer.parseInt(hexKey.substring(8, 10), 16), (byte) Integer.parseInt(hexKey.substring(10, 12), 16)}, 0, frame, SECRET_KEY_REQUEST_COMMAND.length, 6);
        }


        return frame;
    }

    /**
     * 随机生成密钥
     */
    public static String generateRandomKey() {
        // The digit set has 15 characters, which matches nextInt(15), so every index is in range.
        // The nested loops run 6 × 2 times, giving the twelve characters that buildMacFrame
        // consumes.
        char[] digits = "123456789ABCDEF".toCharArray();
        SecureRandom random = new SecureRandom();
        String result = "";
        for (int i = 0; i <= 5; i++) {
            for (int j = 0; j <= 1; j++) {
                result = result + String.valueOf(digits[random.nextInt(15)]);
            }
        }
        Log.i("随机的秘钥", "");
        return result;
    }

    /**
     * The key is saved under "learnMacAddress" before the frame is built, so the stored value and
     * the sent bytes come from the same string.
     */
    public static byte[] createVerifyMacFrame(Context context) {
        String randomKey = generateRandomKey();
        BleHelper.putString(context, "learnMacAddress", randomKey);
        byte[] frame = buildMacFrame(randomKey);
        System.out.println("发送验证mac地址");
        return frame;
    }

    /**
     * Opcode 0x0F takes argument 0x00 when flag is true and 0x0A when it is false.
     */
    public static byte[] buildSwitchCommand(boolean flag) {
        byte[] switchCommand;
        if (flag) {

            switchCommand = new byte[]{(byte) 0xC3, (byte) 0x0F, (byte) 0x00};
        } else {
            switchCommand = new byte[]{(byte) 0xC3, (byte) 0x0F, (byte) 0x0a};

        }

        return switchCommand;
    }

    public static byte[] buildAutoLockCommand(boolean flag) {
        byte[] autoLockCommand;
        if (flag) {

            // The true branch gives the same bytes as autoLockOnCommand. The false branch uses
            // opcode 0x06.
            autoLockCommand = new byte[]{(byte) 0xC3, (byte) 0x0a, (byte) 0x01};

        } else {
            autoLockCommand = new byte[]{(byte) 0xC3, (byte) 0x06, (byte) 0x00};

        }

        return autoLockCommand;
    }

    /**
     * Both choices send argument 0x01. True uses opcode 0x04 and false uses opcode 0x06, which is
     * the same opcode as the false branch of buildAutoLockCommand.
     */
    public static byte[] buildDoorCommand(boolean flag) {
        byte[] doorCommand;
        if (flag) {

            doorCommand = new byte[]{(byte) 0xC3, (byte) 0x04, (byte) 0x01};

        } else {
            doorCommand = new byte[]{(byte) 0xC3, (byte) 0x06, (byte) 0x01};

        }

        return doorCommand;
    }

    /**
     * C3-0B-xx
     */
    public static byte[] buildLevelCommand(int level) {
        // The array holds exactly the two-byte prefix plus one level byte at index 2.
        byte[] levelCommand = new byte[3];
        FrameWriter.writeBytes(levelCommand, 0, new byte[]{(byte) 0xC3, (byte) 0x0B});
        FrameWriter.writeByte(levelCommand, 2, level);
        return levelCommand;
    }
}
