package com.ixlarex.xddiandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixlarex.xddiandong.oad.arw.ArwOtaActivity;
import com.ixlarex.xddiandong.oad.otaxiaodao.OtaBleManager;
import com.ixlarex.xddiandong.oad.otaxiaodao.xiaodaolswActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.base.widget.dialog.OtaProgressDialog;
import app.core.net.config.AppConstants;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        new BluetoothLockTest().freshLink();
        Field instance = OtaBleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the looper and its clock (the download reports after 1 s) until the condition holds (30 s at most). */
    static boolean run(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The owner's vehicle connected; the upgrade screen opened with the stand-in's BLE firmware; its end dialog. */
    static AlertDialog upgrade(String phone, String mac, Class<? extends Activity> screen, LockStandIn[] lock) throws Exception {
        BluetoothLockTest.ownerOf(phone, mac);
        lock[0] = LockStandIn.at(mac);
        BluetoothLockTest.connected(lock[0]);
        String url = new JSONObject(post("hardwareVersion", "productType", "BLE")).getJSONObject("hardwareVersion").getString("downloadUrl");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("downloadUrl", url);
        Robolectric.buildActivity(screen, open).setup();
        assertTrue(run(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof OtaProgressDialog && !d.isShowing()));
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(r.body().bytes(), lock[0].firmware.toByteArray());
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void endsWith(String message, int state) {
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        positive();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.ACTION_UPDATE_STATE.equals(i.getAction()) && i.getIntExtra("state", 0) == state));
    }

    @Test
    public void arwControllerTakesTheDownloadedFirmware() throws Exception {
        LockStandIn[] lock = new LockStandIn[1];
        upgrade("13900001411", "C4:7F:51:00:14:11", ArwOtaActivity.class, lock);
        assertEquals(512, lock[0].mtu);
        assertTrue(lock[0].upgraded);
        endsWith("升级成功", 2);
    }

    @Test
    public void xiaodaoControllerTakesTheDownloadedFirmware() throws Exception {
        LockStandIn[] lock = new LockStandIn[1];
        upgrade("13900001412", "C4:7F:51:00:14:12", xiaodaolswActivity.class, lock);
        assertEquals(247, lock[0].mtu);
        assertTrue(lock[0].upgraded);
        endsWith("升级成功", 2);
    }
}
