package com.ixlarex.xddiandong;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.core.net.api.ApiUrls;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private static ActivityController<MainActivity> main;

    @Before
    public void online() throws Exception {
        main = null;
        AppTestSupport.server();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A member with the vehicles (lock MAC, frame number, tracker IMEI or null) bound through the stand-in. */
    private static String[] member(String phone, String... vehicles) throws Exception {
        String[] m = AppTestSupport.newMember(phone);
        for (int i = 0; i < vehicles.length; i += 3) {
            post(ApiUrls.BIND_VEHICLE, "memberId", m[0], "equipmentCode", vehicles[i], "frameNumber", vehicles[i + 1],
                    "modelName", "XD-S1", "color", "11");
            if (vehicles[i + 2] != null) {
                post(ApiUrls.BIND_URL, "frameNumber", vehicles[i + 1], "imei", vehicles[i + 2]);
            }
        }
        return m;
    }

    /** The app opened logged in as the member. */
    private static MainActivity open(String[] m) {
        MyApplication.memberId = m[0];
        MyApplication.sessionId = m[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", m[0]);
        if (main != null) {
            main.pause().stop().destroy();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    private static String text(int id) {
        try {
            View v = shown(id);
            return v == null ? null : ((TextView) v).getText().toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int image(int id) {
        try {
            return shadowOf(((ImageView) shown(id)).getDrawable()).getCreatedFromResId();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tracker's report time some minutes ago, as the server writes it. */
    private static String ago(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void statusOfTheTrackerShowsAddressBatteryStateAndSignal() throws Exception {
        open(member("13800000601", "AA:BB:CC:00:06:01", "FRAME0601", "860000000000601"));
        assertTrue(until(() -> "深圳市福田区深南大道1001号".equals(String.valueOf(text(R.id.car_address)))));
        assertEquals("80%", text(R.id.power_text));
        assertEquals(R.mipmap.power_8, image(R.id.power_img));
        assertEquals(R.mipmap.gps_blue_image, image(R.id.gps_image));
        assertEquals(R.mipmap.single_03, image(R.id.gps_icon));
        assertEquals(R.mipmap.single_04, image(R.id.gsm_icon));
        assertTrue(shown(R.id.close_off_linear).isEnabled() && !shown(R.id.cancel_fortification_linear).isEnabled());
        assertEquals(null, shown(R.id.add_gps));
    }

    @Test
    public void withoutTrackerAddGpsShowsAndAnOldReportIsOffline() throws Exception {
        open(member("13800000602", "AA:BB:CC:00:06:02", "FRAME0602", null));
        assertTrue(until(() -> "添加车辆定位".equals(text(R.id.add_gps))));
        assertEquals("", MyApplication.imei);
        assertEquals(R.mipmap.gps_gray_image, image(R.id.gps_image));
        assertEquals(R.mipmap.single_00, image(R.id.gsm_icon));

        String[] m = member("13800000603", "AA:BB:CC:00:06:03", "FRAME0603", "860000000000603");
        post(ApiUrls.BASE_URL + "/tracker/report", "imei", "860000000000603", "stateTime", ago(4));
        open(m);
        assertTrue(until(() -> text(R.id.car_address) != null && text(R.id.car_address).startsWith("深圳")));
        assertEquals(R.mipmap.gps_gray_image, image(R.id.gps_image));
        assertEquals(R.mipmap.single_00, image(R.id.gps_icon));
        post(ApiUrls.BASE_URL + "/tracker/report", "imei", "860000000000603", "stateTime", ago(2));
        assertTrue(until(() -> image(R.id.gps_image) == R.mipmap.gps_blue_image));
    }
}
