/*
 * Robolectric tests that drive the two controller firmware-upgrade screens end to end. upgrade()
 * binds an owner, connects a LockStandIn through BluetoothLockTest's helpers, opens the screen
 * with a downloadUrl extra, and steps the main looper with run() until an AlertDialog shows. It
 * then checks that the bytes the lock received equal the file at the URL. freshLink clears the
 * static OtaBleManager instance and longestStep before each test. endsWith checks the dialog text,
 * presses on, and looks for an ACTION_UPDATE_STATE broadcast. Other cases cover a server that
 * ignores ranges while a partial file is on disk, and a downloaded file deleted before the screen
 * reads it.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixlarex.xddiandong.oad.arw.ArwOtaActivity;
import com.ixlarex.xddiandong.oad.otaxiaodao.OtaBleManager;
import com.ixlarex.xddiandong.oad.otaxiaodao.xiaodaolswActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.core.base.widget.dialog.OtaProgressDialog;
import app.core.net.config.AppConstants;

import static com.ixlarex.xddiandong.BluetoothLockTest.positive;
import static com.ixlarex.xddiandong.BluetoothLockTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControllerUpgradeTest {

    @Before
    public void freshLink() throws Exception {
        // Runs BluetoothLockTest's setup on a throwaway instance, so the link is reset the same
        // way in both test classes.
        new BluetoothLockTest().freshLink();
        // OtaBleManager keeps a static singleton in its field "instance". Nulling it makes the
        // next screen build a new manager instead of reusing one left from an earlier test.
        Field instance = OtaBleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // longestStep is static, so a slow step from an earlier test would otherwise count against
        // the bound in the xiaodao test.
        longestStep = 0;
    }

    /** BluetoothLockTest.connected opened a home screen. */
    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
    }

    /** The longest one step of run() kept the main thread (the screen frozen that long), in ms. */
    static long longestStep;

    /** Runs the looper and its clock (the download reports after 1 s) until the condition holds (30 s at most). */
    static boolean run(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 100 ms looper time plus 100 ms of real sleep give about 30 s of both
        // simulated and wall time.
        for (int i = 0; i < 300; i++) {
            long start = System.currentTimeMillis();
            // idleFor moves the paused looper's clock 100 ms forward and runs the tasks that fall
            // due. The wall time this takes is how long the screen would stay blocked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            longestStep = Math.max(longestStep, System.currentTimeMillis() - start);
            if (done.getAsBoolean()) {
                return true;
            }
            // The real sleep lets the background threads (the download, the paced BLE writes)
            // advance, because they run on real time rather than on the looper clock.
            Thread.sleep(100);
        }
        return false;
    }

    static String bleFirmware() throws Exception {
        return new JSONObject(post("hardwareVersion", "productType", "BLE")).getJSONObject("hardwareVersion").getString("downloadUrl");
    }

    static File downloadFile(Class<? extends Activity> screen) {
        // The ARW screen saves to xiaodao.bin and the other screen to firmware.bin, both in the
        // external storage root. Tests that seed or delete the file rely on these names.
        return new File(Environment.getExternalStorageDirectory(), screen == ArwOtaActivity.class ? "xiaodao.bin" : "firmware.bin");
    }

    /** The owner's vehicle connected; the upgrade screen opened with the firmware at this url; its end dialog. */
    static AlertDialog upgrade(String phone, String mac, Class<? extends Activity> screen, LockStandIn[] lock, String url) throws Exception {
        BluetoothLockTest.ownerOf(phone, mac);
        // lock is an out-parameter so that callers can inspect the LockStandIn after the upgrade.
        lock[0] = LockStandIn.at(mac);
        BluetoothLockTest.connected(lock[0]);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("downloadUrl", url);
        Robolectric.buildActivity(screen, open).setup();
        assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        // The progress dialog must have been shown and dismissed again by the time the end dialog
        // appears.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof OtaProgressDialog && !d.isShowing()));
        // Fetches the URL directly and compares the result byte for byte with what the lock was
        // sent.
        assertArrayEquals(AppTestSupport.get(url), lock[0].firmware.toByteArray());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void endsWith(String message, int state) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        positive();
        // getIntExtra falls back to 0 when "state" is missing, so a check for state 0 would also
        // match broadcasts that lack the extra.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.ACTION_UPDATE_STATE.equals(i.getAction()) && i.getIntExtra("state", 0) == state));
    }

    @Test
    public void arwControllerTakesTheDownloadedFirmware() throws Exception {
        LockStandIn[] lock = new LockStandIn[1];
        upgrade("13900001411", "C4:7F:51:00:14:11", ArwOtaActivity.class, lock, bleFirmware());
        // The MTU that the LockStandIn recorded during the ARW upgrade.
        assertEquals(512, lock[0].mtu);
        assertTrue(lock[0].upgraded);
        endsWith("升级成功", 2);
    }

    @Test
    public void xiaodaoControllerTakesTheDownloadedFirmware() throws Exception {
        LockStandIn[] lock = new LockStandIn[1];
        upgrade("13900001412", "C4:7F:51:00:14:12", xiaodaolswActivity.class, lock, bleFirmware());
        assertEquals(247, lock[0].mtu);
        assertTrue(lock[0].upgraded);
        // the sectors are paced (200 ms a packet) off the main thread: the screen never froze for one
        assertTrue("main thread held " + longestStep + " ms", longestStep < 3000);
        endsWith("升级成功", 2);
    }

    /** An earlier download broke off after 1000 bytes; the file server answers every request with the whole file (200). */
    static void resumedFromAServerWithoutRanges(String phone, String mac, Class<? extends Activity> screen) throws Exception {
        byte[] image = AppTestSupport.get(bleFirmware());
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        HttpServer whole = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        whole.createContext("/", ex -> {
            // Ignores any Range header and always sends the whole image with status 200. A client
            // that appended to the 1000-byte partial file would hand the lock 1000 extra bytes,
            // and upgrade's byte comparison would fail.
            ex.sendResponseHeaders(200, image.length);
            ex.getResponseBody().write(image);
            ex.close();
        });
        whole.start();
        try {
            Files.write(downloadFile(screen).toPath(), Arrays.copyOf(image, 1000));
            upgrade(phone, mac, screen, new LockStandIn[1], "http://localhost:" + whole.getAddress().getPort() + "/firmware.bin");
            endsWith("升级成功", 2);
        } finally {
            // stop(0) in finally frees the port even when an assertion failed.
            whole.stop(0);
        }
    }

    @Test
    public void arwDownloadAnsweredWholeRewritesThePartialFile() throws Exception {
        resumedFromAServerWithoutRanges("13900001413", "C4:7F:51:00:14:13", ArwOtaActivity.class);
    }

    @Test
    public void xiaodaoDownloadAnsweredWholeRewritesThePartialFile() throws Exception {
        resumedFromAServerWithoutRanges("13900001414", "C4:7F:51:00:14:14", xiaodaolswActivity.class);
    }

    @Test
    public void aFirmwareFileGoneBeforeItIsReadEndsTheUpgrade() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(ArwOtaActivity.class, xiaodaolswActivity.class)) {
            File file = downloadFile(screen);
            // The old file is deleted first so that the length wait below sees only this download.
            file.delete();
            ShadowToast.reset();
            Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("downloadUrl", bleFirmware())).setup();
            // the download ends (the screen reads the file a second later); then the file is gone, e.g. storage cleared
            for (int i = 0; i < 500 && file.length() < 16 * 1024; i++) {
                Thread.sleep(20);
            }
            // The delete must succeed, which proves the download had written the file.
            assertTrue(file.delete());
            assertTrue(run(() -> "下载错误".equals(ShadowToast.getTextOfLatestToast())));
            // No progress dialog may be left showing after the error toast.
            assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof OtaProgressDialog && d.isShowing()));
        }
    }
}
