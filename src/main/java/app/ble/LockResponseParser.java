/*
 * Decodes reply frames from the lock into fields on this parser. Every reader returns false for a
 * null frame. All readers except readLockId skip a leading two-byte short and then check a type
 * byte. They read fields through BleDataParser, passing a ByteCursor that carries the offset of
 * the next field. A false return from a type check leaves the fields unchanged, so one instance
 * can be tried with several readers. readLockId and readSecretKey store their results in the
 * static fields of LockCommands, not in this object.
 */
package app.ble;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.core.net.codec.BleDataParser;
import app.core.net.codec.ByteCursor;

import java.util.Arrays;

public class LockResponseParser {
    private int header;
    private int sequence;
    private int address;
    long serial;
    private int timestamp;
    private int channel;
    private int length;
    private int lockState;
    /**
     * rawStatus is kept as a signed byte, and getRawStatus widens it with its sign, so a status of
     * 0x80 reads back as -128.
     */
    byte rawStatus;
    private int openCount;
    private int doorState;
    private int errorCode;
    private int voltage;
    private int checksum;
    private int battery;

    public int getVoltage() {
        return voltage;
    }

    public long getSerial() {
        return serial;
    }

    public int getLockState() {
        return lockState;
    }

    public int getBattery() {
        return battery;
    }

    public int getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getChecksum() {
        return checksum;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public int getChannel() {
        return channel;
    }

    public int getHeader() {
        return header;
    }

    public int getSequence() {
        return sequence;
    }

    public int getRawStatus() {
        return rawStatus;
    }

    public int getLength() {
        return length;
    }

    public int getDoorState() {
        return doorState;
    }

    public int getOpenCount() {
        return openCount;
    }

    private byte[] frame;

    /**
     * Only the frame is kept. Nothing is decoded until one of the read methods is called.
     */
    public LockResponseParser(byte[] frame, Context mContext, String deviceMac, Activity activity) {
        this.frame = frame;
    }


    /**
     * The type byte is read unsigned and must equal 198 (0xC6). After it come, in order: lock
     * state, battery, door state, status byte, two skipped bytes, voltage, open count and error
     * code.
     */
    public boolean readStatusFrame() {
        if (frame == null) {
            return false;
        }
        ByteCursor cursor = new ByteCursor(0);
        BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        if (BleDataParser.readUnsignedByte(frame, cursor.getPosition(), cursor) != 198) {
            return false;
        }
        this.lockState = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.battery = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.doorState = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        // rawStatus is assigned inside the call. Its bit string is used only for the log line.
        String status = LockResponseParser.statusToBits(this.rawStatus = (byte) BleDataParser.readByte(frame, cursor.getPosition(), cursor));

        Log.i("获取的状态", status);
        // These two reads discard their values but keep the cursor lined up with the voltage byte.
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.voltage = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.openCount = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.errorCode = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        return true;
    }

    /**
     * Builds the bits from the most significant down, so 0xA5 gives "10100101". The mask removes
     * the sign extension that shifting a negative byte brings in, so each digit is 0 or 1.
     */
    public static String statusToBits(byte value) {
        //按 b7 到 b0 的顺序拼出 8 位二进制字符串
        String retVal = ""
                + (byte) ((value >> 7) & 0x1)
                + (byte) ((value >> 6) & 0x1)
                + (byte) ((value >> 5) & 0x1)
                + (byte) ((value >> 4) & 0x1)
                + (byte) ((value >> 3) & 0x1)
                + (byte) ((value >> 2) & 0x1)
                + (byte) ((value >> 1) & 0x1)
                + (byte) ((value >> 0) & 0x1);

        return retVal;

    }

    /**
     * Indexes are not checked. If offset + length is past the end of frame, it throws
     * ArrayIndexOutOfBoundsException, and a negative length throws NegativeArraySizeException.
     */
    public static byte[] copyRange(byte[] frame, int offset, int length) {
        byte[] subFrame = new byte[length];
        for (int i = offset; i < offset + length; i++) {
            subFrame[i - offset] = frame[i];
        }
        return subFrame;
    }

    /**
     * The type byte must equal 199 (0xC7). Only header and checksum are kept. The other reads only
     * move the cursor past fields.
     */
    public boolean readVersion() {
        if (frame == null) {
            return false;
        }
        ByteCursor cursor = new ByteCursor(0);
        BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        if (BleDataParser.readUnsignedByte(frame, cursor.getPosition(), cursor) != 199) {
            return false;
        }
        this.header = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.checksum = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        return true;
    }

    /**
     * The type byte is compared after a cast to byte, so 0xC5 matches whether readByte returns it
     * signed or unsigned. The serial is read as an unsigned int and stored in a long.
     */
    public boolean readExtendedInfo() {
        if (frame == null) {
            return false;
        }
        ByteCursor cursor = new ByteCursor(0);
        BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        if ((byte) BleDataParser.readByte(frame, cursor.getPosition(), cursor) != (byte) 0xC5) {
            return false;
        }
        BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.sequence = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.address = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.channel = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.length = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.timestamp = BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        this.serial = BleDataParser.readUnsignedInt(frame, cursor.getPosition(), cursor);
        return true;
    }

    /**
     * A null frame or one under 6 bytes returns false, like the other reads. The 4-byte prefix
     * equals the start of LockCommands.magicHeader.
     */
    public boolean readLockId() {
        if (frame == null || frame.length < 6) {
            return false;
        }
        // An exactly six-byte frame is enough. lockId receives bytes 4 and 5 and replaces any
        // earlier value shared through LockCommands.
        if (Arrays.equals(LockResponseParser.copyRange(frame, 0, 4), new byte[]{(byte) 0xC3, (byte) 0x5A, (byte) 0xA5, (byte) 0xC3})) {
            LockCommands.lockId = LockResponseParser.copyRange(frame, 4, 2);
            return true;
        }
        return false;
    }

    /**
     * This layout differs from readExtendedInfo: no byte is skipped after the type, the address is
     * a short, and the serial is a full long.
     */
    public boolean readDeviceInfo() {
        if (frame == null) {
            return false;
        }
        ByteCursor cursor = new ByteCursor(0);
        BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        if ((byte) BleDataParser.readByte(frame, cursor.getPosition(), cursor) != (byte) 0xC8) {
            return false;
        }
        this.sequence = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.address = BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        this.channel = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.length = BleDataParser.readByte(frame, cursor.getPosition(), cursor);
        this.timestamp = BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        this.serial = BleDataParser.readLong(frame, cursor.getPosition(), cursor);
        return true;
    }

    /**
     * The type byte must be 0xC4 and the next byte 0x15, which is the second byte of
     * SECRET_KEY_REQUEST_COMMAND.
     */
    public boolean readSecretKey() {
        if (frame == null) {
            return false;
        }
        ByteCursor cursor = new ByteCursor(0);
        BleDataParser.readShort(frame, cursor.getPosition(), cursor);
        if ((byte) BleDataParser.readByte(frame, cursor.getPosition(), cursor) != (byte) 0xC4) {
            return false;
        }
        if ((byte) BleDataParser.readByte(frame, cursor.getPosition(), cursor) == 0x15) {
            // The key is copied from bytes 4 to 9 by fixed offset, not through the cursor, giving
            // the same six-byte length that buildMacFrame sends. A frame shorter than ten bytes
            // throws here.
            LockCommands.secretKey = LockResponseParser.copyRange(frame, 4, 6);
            Log.i("得到的秘钥 ", "");
        } else {
            return false;
        }

        return true;
    }

}
