/*
 * Robolectric tests of the GPS tracker settings screen. Each test posts a member, a vehicle and a
 * tracker to the server that AppTestSupport.server() sets up, then opens the home screen logged in
 * as that member. Settings are then reached the way a user reaches them, through the vehicle
 * position screen. The upgrade and unbind buttons are checked by three means: the toast they show,
 * the MyApplication fields they change, and what the server reports afterwards. The setup clears
 * MyApplication.frameNumber and the recorded toasts, so that one test does not see values left by
 * another.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.CarPositionActivity;
import com.ixlarex.xddiandong.acrivity.HandBindingActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.UnbindGPSActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.net.config.AppConstants;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static com.ixlarex.xddiandong.BluetoothLockTest.positive;
import static com.ixlarex.xddiandong.BluetoothLockTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest {

    @Before
    public void online() throws Exception {
        AppTestSupport.server();
        // A sticky broadcast is handed to receivers that register later, so the app sees itself as
        // online whenever it starts listening.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Picasso's provider takes the application context when it is created, and image loads on
        // these screens need it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MyApplication.frameNumber = "";
        ShadowToast.reset();
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
    }

    /** A vehicle with a GPS tracker; the member logged in and the home tab loaded with it. */
    static MainActivity homeWithTracker(String phone, String imei, String driver) throws Exception {
        String[] owner = AppTestSupport.newMember(phone);
        // Only the last two characters of the IMEI go into the lock's code. For example,
        // "TK801B-XD10000001401" gives substring(18) = "01", so the code is "C4:7F:51:01:00:01".
        post("bindVehicle", "memberId", owner[0], "equipmentCode", "C4:7F:51:" + imei.substring(18) + ":00:01",
                "frameNumber", "F" + imei, "modelName", "XD-S1", "color", "白");
        post("bindGps", "frameNumber", "F" + imei, "imei", imei);
        String[] me = owner;
        // With a driver phone, that phone is added as a contact of the vehicle, and the app logs
        // in as the driver instead of the owner.
        if (driver != null) {
            post("addContact", "memberId", owner[0], "frameNumber", "F" + imei, "phone", driver);
            me = AppTestSupport.newMember(driver);
        }
        // The session must be set before openHome, because the home tab loads the member's
        // vehicles with these values.
        MyApplication.memberId = me[0];
        MyApplication.sessionId = me[1];
        com.ixlarex.xddiandong.utils.BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", me[0]);
        MainActivity main = AppTestSupport.openHome().get();
        // MyApplication.imei is filled in only after the vehicle list reply arrives, so the test
        // waits for it before anything reads it.
        assertTrue(until(() -> imei.equals(MyApplication.imei)));
        return main;
    }

    /** GPS settings as the vehicle position screen's setting button opens them. */
    static UnbindGPSActivity gpsSettings() throws Exception {
        // These coordinates are the same ones HomeTabTest expects the home map button to pass to
        // this screen.
        Intent position = new Intent(RuntimeEnvironment.getApplication(), CarPositionActivity.class)
                .putExtra("latitude", "22.540503").putExtra("longitude", "114.054540");
        Activity pos = Robolectric.buildActivity(CarPositionActivity.class, position).setup().get();
        click(pos, R.id.setting);
        Intent next = nextStarted();
        assertEquals(UnbindGPSActivity.class.getName(), next.getComponent().getClassName());
        UnbindGPSActivity gps = Robolectric.buildActivity(UnbindGPSActivity.class, next).setup().get();
        // both loads answered (device info, then the latest version)
        java.lang.reflect.Field latest = UnbindGPSActivity.class.getDeclaredField("hardwareVersionCode");
        latest.setAccessible(true);
        until(() -> {
            try {
                return latest.get(gps) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return gps;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void ownerUpgradesThenUnbindsTheTracker() throws Exception {
        // Passing a null driver means the owner is the one logged in, and only the owner may
        // upgrade or unbind.
        MainActivity main = homeWithTracker("13900001401", "TK801B-XD10000001401", null);
        UnbindGPSActivity gps = gpsSettings();
        TextView version = gps.findViewById(R.id.version_code);
        // The screen shows version 13 at first. Confirming the upgrade makes the server report
        // version 14.
        assertTrue(until(() -> "TK801B-GPS-13".equals(version.getText().toString())));
        click(gps, R.id.gps_update);
        positive();
        assertTrue(until(() -> "升级指令已发送".equals(toast())));
        JSONObject info = new JSONObject(post("deviceInfo", "imei", MyApplication.imei));
        assertEquals("TK801B-GPS-14", info.getString("softVersion"));

        // Unbinding finishes the screen and clears MyApplication.imei. It also broadcasts
        // BLE_STATE_ACTION with state 1, and the server then gives result "0" for the frame's
        // IMEI.
        click(gps, R.id.unbind_gps_btn);
        positive();
        assertTrue(until(gps::isFinishing));
        assertEquals("解绑成功", toast());
        assertEquals("", MyApplication.imei);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.BLE_STATE_ACTION.equals(i.getAction()) && i.getIntExtra("state", 0) == 1));
        assertEquals("0", new JSONObject(post("deviceImei", "frameNumber", MyApplication.frameNumber)).getString("result"));
        // the home tab has no tracker now: its map button offers the owner to bind one
        click(main, R.id.map2);
        assertEquals(HandBindingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void upToDateTrackerAndSharedDriverAreRefused() throws Exception {
        homeWithTracker("13900001402", "TK801B-XD10000001402", null);
        // This instruct, posted straight to the server, brings the tracker to version 14 before
        // the screen opens, so the upgrade is refused as already current.
        post("sendInstruct", "memberId", MyApplication.memberId, "imei", MyApplication.imei, "start", "TRVBP18", "instruct", "1");
        UnbindGPSActivity gps = gpsSettings();
        assertTrue(until(() -> "TK801B-GPS-14".equals(((TextView) gps.findViewById(R.id.version_code)).getText().toString())));
        click(gps, R.id.gps_update);
        positive();
        assertEquals("当前是最新版本", toast());

        // The app now logs in as the driver of a second vehicle. Both buttons refuse before any
        // dialog appears, and the toasts are reset between them so the second assertion sees a new
        // toast.
        homeWithTracker("13900001403", "TK801B-XD10000001403", "13900001404");
        UnbindGPSActivity driver = gpsSettings();
        click(driver, R.id.gps_update);
        assertEquals("用车人不具备解绑权限", toast());
        ShadowToast.reset();
        click(driver, R.id.unbind_gps_btn);
        assertEquals("用车人不具备解绑权限", toast());
    }

    @Test
    public void upgradeConfirmedWithoutTheDeviceVersionIsRefused() throws Exception {
        homeWithTracker("13900001405", "TK801B-XD10000001405", null);
        // the server no longer knows the tracker: the device info request fails and no version is shown
        MyApplication.imei = "TK801B-XD10000001499";
        UnbindGPSActivity gps = Robolectric.buildActivity(UnbindGPSActivity.class).setup().get();
        click(gps, R.id.gps_update);
        positive();
        assertEquals("操作失败，请检查网络后重试", toast());
    }
}
