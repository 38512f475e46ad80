/*
 * Tracks a read position that BleDataParser advances. Because advance is package-private, code
 * outside this package can read the position but cannot move it.
 */
package app.core.net.codec;

/**
 * 读取位置。BleDataParser 每读一次就把位置往后移动所读的字节数。
 */
public class ByteCursor {

    private int position;

    public ByteCursor(int start) {
        this.position = start;
    }

    public int getPosition() {
        return position;
    }

    /** 同 getPosition */
    public int getOffset() {
        return position;
    }

    void advance(int count) {
        position += count;
    }
}
