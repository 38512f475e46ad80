package app.core.net.codec;

/**
 * 蓝牙帧写入。
 */
public final class FrameWriter {

    private FrameWriter() {
    }

    /** 把 src 整个复制到 dst[off] 开始的位置 */
    public static void writeBytes(byte[] dst, int off, byte[] src) {
        System.arraycopy(src, 0, dst, off, src.length);
    }

    /** 写 1 字节 */
    public static void writeByte(byte[] dst, int off, int value) {
        dst[off] = (byte) value;
    }
}
