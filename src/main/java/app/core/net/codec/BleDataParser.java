/*
 * Reads big-endian fields from a Bluetooth frame at an explicit position, then moves a cursor
 * forward by the number of bytes read. The position is not taken from the cursor, so the caller
 * passes it each time, for example cursor.getPosition(), to walk a frame field by field.
 */
package app.core.net.codec;

/**
 * 蓝牙帧读取（大端）。
 * 每个方法从 buf[pos] 开始读，并把 cursor 往后移动所读的字节数。
 */
public final class BleDataParser {

    private BleDataParser() {
    }

    /** 1 字节，有符号 */
    public static int readByte(byte[] buf, int pos, ByteCursor cursor) {
        cursor.advance(1);
        return buf[pos];
    }

    /** 1 字节，无符号 */
    public static int readUnsignedByte(byte[] buf, int pos, ByteCursor cursor) {
        cursor.advance(1);
        return buf[pos] & 0xFF;
    }

    /** 2 字节，有符号 */
    public static int readShort(byte[] buf, int pos, ByteCursor cursor) {
        // Narrowing to short restores the sign of the 16-bit value: bytes FF FE give 65534, which
        // becomes -2.
        return (short) readUnsigned(buf, pos, 2, cursor);
    }

    /** 4 字节，无符号 */
    public static long readUnsignedInt(byte[] buf, int pos, ByteCursor cursor) {
        return readUnsigned(buf, pos, 4, cursor);
    }

    /** 6 字节，无符号（16 字节帧的最后 6 字节） */
    public static long readLong(byte[] buf, int pos, ByteCursor cursor) {
        return readUnsigned(buf, pos, 6, cursor);
    }

    /** 广播包里的 1 字节，无符号 */
    public static short parseShort(byte[] buf, int pos, ByteCursor cursor) {
        return (short) readUnsignedByte(buf, pos, cursor);
    }

    /** 帧头 2 字节 */
    public static int readHeader(byte[] buf, int pos, ByteCursor cursor) {
        return readShort(buf, pos, cursor);
    }

    /** 帧头后的类型字节（198、199、200 ...），无符号 */
    public static long readMessageType(byte[] buf, int pos, ByteCursor cursor) {
        return readUnsignedByte(buf, pos, cursor);
    }

    /**
     * Each byte is masked with 0xFF before it is shifted in, which stops a negative byte from
     * sign-extending over earlier bytes: bytes 01 02 give (1 << 8) | 2 = 258. The cursor moves
     * only after every byte has been read.
     */
    private static long readUnsigned(byte[] buf, int pos, int count, ByteCursor cursor) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (buf[pos + i] & 0xFF);
        }
        cursor.advance(count);
        return value;
    }
}
