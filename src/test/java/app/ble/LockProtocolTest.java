/*
 * Checks the lock's byte protocol without a device, using three helpers. AesCodec frames a command
 * into a 16-byte packet, encrypts it and decrypts it back. LockResponseParser reads the status,
 * lock-id, secret-key and device-info frames. LockCommands builds the short command frames.
 * LockCommands.lockId, BleHelper.logEnabled and BleHelper.lastAddress are static and feed both the
 * packet and the key, so one case can change what another encrypts.
 */
package app.ble;

import com.ixlarex.xddiandong.utils.BleHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockProtocolTest {

    /**
     * Static fields outlive a case in the same JVM. Restoring them keeps a lock id or address set
     * in one case from changing the packets or key of a later case.
     */
    @After
    public void reset() {
        LockCommands.lockId = null;
        BleHelper.logEnabled = true;
        BleHelper.lastAddress = null;
    }

    @Test
    public void commandIsFramedEncryptedAndDecryptedBack() {
        // The lock id set here is copied into the framed packet: the last assertion finds its two
        // bytes at offsets 14 and 15 of the decrypted frame.
        LockCommands.lockId = new byte[]{0x12, 0x34};
        byte[] sent = AesCodec.encrypt(LockCommands.openLockCommand, true);
        assertEquals(16, sent.length);
        // Comparing with the plain framed packet shows that the 16 bytes sent are encrypted and
        // not just framed and padded.
        assertFalse(Arrays.equals(AesCodec.buildPacket(LockCommands.openLockCommand), sent));
        byte[] plain = AesCodec.decrypt(sent);
        // Only the first five bytes and the last two are checked; bytes 5 to 13 of the frame are
        // left to the codec.
        assertArrayEquals(new byte[]{(byte) 0xC3, 3, (byte) 0xC3, 1, 1}, Arrays.copyOf(plain, 5));
        assertArrayEquals(LockCommands.lockId, Arrays.copyOfRange(plain, 14, 16));
    }

    @Test
    public void keyFromTheLockAddressWhenLogIsOff() {
        LockCommands.lockId = new byte[]{0x12, 0x34};
        byte[] frame = AesCodec.buildPacket(new byte[]{(byte) 0xC3, 3, 0});
        // With logging off and an address known, buildKey() takes its last six bytes from the
        // address's six hex pairs: AA:BB:CC:DD:EE:FF lands at offsets 10 to 15.
        BleHelper.logEnabled = false;
        BleHelper.lastAddress = "AA:BB:CC:DD:EE:FF";
        byte[] byAddress = AesCodec.encrypt(frame, false);
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF},
                Arrays.copyOfRange(AesCodec.buildKey(), 10, 16));
        assertArrayEquals(frame, AesCodec.decrypt(byAddress));
        // Turning logging back on changes the key for the same frame, so the same plain frame no
        // longer encrypts to the bytes made with the address key.
        BleHelper.logEnabled = true;
        assertFalse(Arrays.equals(byAddress, AesCodec.encrypt(frame, false)));
    }

    @Test
    public void statusFrameIsParsedAfterDecryption() {
        // Offsets as the getters below read them: 3 lock state, 4 battery, 5 door state, 6 raw
        // status, 9 voltage, 10 open count and 11 error code. 0x85 is read as a signed byte, so
        // getRawStatus() gives -123, while statusToBits prints its eight bits with the high bit
        // first.
        byte[] status = {0x00, 0x10, (byte) 0xC6, 1, 80, 0, (byte) 0x85, 9, 9, 48, 3, 2, 0, 0, 0, 0};
        // The frame goes through encrypt and then decrypt before parsing, so the parser works on
        // the bytes as decryption hands them back.
        LockResponseParser parser = new LockResponseParser(AesCodec.decrypt(AesCodec.encrypt(status, false)), null, "", null);
        assertTrue(parser.readStatusFrame());
        assertEquals(1, parser.getLockState());
        assertEquals(80, parser.getBattery());
        assertEquals(0, parser.getDoorState());
        assertEquals(-123, parser.getRawStatus());
        assertEquals("10000101", LockResponseParser.statusToBits((byte) 0x85));
        assertEquals(48, parser.getVoltage());
        assertEquals(3, parser.getOpenCount());
        assertEquals(2, parser.getErrorCode());
        // The version and device-info readers both refuse this status frame, so only
        // readStatusFrame accepts it.
        assertFalse(parser.readVersion());
        assertFalse(parser.readDeviceInfo());
    }

    @Test
    public void lockIdAndSecretKeyFrames() {
        // A frame starting with LockCommands.magicHeader carries the lock id in bytes 4 and 5, and
        // readLockId stores them in the static LockCommands.lockId. An all-zero frame of the same
        // length is refused.
        byte[] hello = Arrays.copyOf(LockCommands.magicHeader, 16);
        hello[4] = 0x56;
        hello[5] = 0x78;
        assertTrue(new LockResponseParser(hello, null, "", null).readLockId());
        assertArrayEquals(new byte[]{0x56, 0x78}, LockCommands.lockId);
        assertFalse(new LockResponseParser(new byte[16], null, "", null).readLockId());

        // A key frame with 0x15 at offset 3 has the six bytes from offset 4 stored in
        // LockCommands.secretKey. With 0x14 at offset 3, the same frame is refused.
        byte[] key = {123, 26, (byte) 0x95, 0x30, 9, 57, 85, 14, 112, 94, 29, 92, 15, 37, 65, 121};
        assertTrue(new LockResponseParser(key, null, "", null).readSecretKey());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, LockCommands.secretKey);
        key[3] = 0x14;
        assertFalse(new LockResponseParser(key, null, "", null).readSecretKey());
    }

    @Test
    public void deviceInfoFrameFillsWideFields() {
        // Two-byte fields are read big-endian. Bytes 4 and 5 give 0x0102 as the address, bytes 8
        // and 9 give 0x002A = 42 as the timestamp, and bytes 14 and 15 give 0x0100 = 256 as the
        // serial. Offset 3 holds the sequence, 6 the channel and 7 the length.
        byte[] info = {0, 0, (byte) 0xC8, 7, 0x01, 0x02, 3, 16, 0x00, 0x2A, 0, 0, 0, 0, 0x01, 0x00};
        LockResponseParser parser = new LockResponseParser(info, null, "", null);
        assertTrue(parser.readDeviceInfo());
        assertEquals(7, parser.getSequence());
        assertEquals(0x0102, parser.getAddress());
        assertEquals(3, parser.getChannel());
        assertEquals(16, parser.getLength());
        assertEquals(42, parser.getTimestamp());
        assertEquals(256, parser.getSerial());
    }

    @Test
    public void pinAndMacFrames() {
        // The PIN's six digits are packed two per byte as decimal values, so "123456" becomes 12,
        // 34, 56. The comma-separated MAC text is parsed as hex pairs after the two-byte prefix,
        // and a null MAC gives eight zero bytes.
        assertArrayEquals(new byte[]{(byte) 0xC3, 0x14, 12, 34, 56}, LockCommands.buildPinCommand("123456"));
        assertArrayEquals(new byte[]{(byte) 0xC3, 0x15, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F},
                LockCommands.buildMacFrame("0A,1B,2C,3D,4E,5F"));
        assertArrayEquals(new byte[8], LockCommands.buildMacFrame(null));
        assertArrayEquals(new byte[]{(byte) 0xC3, 0x0B, 5}, LockCommands.buildLevelCommand(5));
        // The random key is only checked to be something buildMacFrame accepts; its value is not
        // checked.
        assertNotNull(LockCommands.buildMacFrame(LockCommands.generateRandomKey()));
    }

    /**
     * Digit pairs are parsed as decimal numbers, so the pair "ab" ends in a NumberFormatException
     * instead of a frame.
     */
    @Test(expected = NumberFormatException.class)
    public void pinWithLettersIsRefused() {
        LockCommands.buildPinCommand("12ab56");
    }
}
