/*
 * Robolectric tests of the home tab's vehicle status and remote controls. The helpers post
 * members, vehicles, trackers and tracker reports to the server, then open MainActivity logged in
 * as a member. The tests then wait, through until, for the views and MyApplication fields to show
 * what the server holds. tracker() reads back the state the server keeps and the instructs the app
 * sent, and this is how a click on a control is traced to its instruct code. The remaining tests
 * cover switching vehicles from the home list and from the me tab, and the shortcuts that start
 * other screens.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixlarex.xddiandong.acrivity.CarAlarmActivity;
import com.ixlarex.xddiandong.acrivity.CarContactActivity;
import com.ixlarex.xddiandong.acrivity.CarPositionActivity;
import com.ixlarex.xddiandong.acrivity.CarSettingActivity;
import com.ixlarex.xddiandong.acrivity.ChoiceCarActivity;
import com.ixlarex.xddiandong.acrivity.CyclingStatisticsActivity;
import com.ixlarex.xddiandong.acrivity.DeviceMessageActivity;
import com.ixlarex.xddiandong.acrivity.FaultHistoryActivity;
import com.ixlarex.xddiandong.acrivity.HandBindingActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.ServiceNetWorkActivity;
import com.ixlarex.xddiandong.acrivity.TrackListActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;
import okhttp3.Dispatcher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void online() throws Exception {
        AppTestSupport.server();
        // This sticky broadcast reaches receivers registered later, so the app starts out online.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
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
    private static MainActivity open(String[] m) throws Exception {
        MyApplication.memberId = m[0];
        MyApplication.sessionId = m[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", m[0]);
        // Any home opened before is closed first, so shown() finds views only in the one opened
        // here.
        AppTestSupport.closeHomes();
        return AppTestSupport.openHome().get();
    }

    private static View v(int id) {
        // shown() throws checked exceptions, so they are wrapped to make v usable inside until
        // lambdas. A null result means the view is not shown, and the tests rely on that.
        try {
            return shown(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(int id) {
        // This returns null when the view is not shown. It lets waits test the text before the
        // view exists without a NullPointerException.
        return v(id) == null ? null : ((TextView) v(id)).getText().toString();
    }

    private static int image(int id) {
        // This is the resource id the image's drawable was created from, which Robolectric's
        // shadow records. It lets the tests compare icons by their R.mipmap ids.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean armed() {
        // Arming is read from which button is enabled. When armed, the arm button is disabled and
        // the disarm button enabled; when not armed, it is the reverse. The status test checks the
        // not-armed case.
        return !v(R.id.close_off_linear).isEnabled() && v(R.id.cancel_fortification_linear).isEnabled();
    }

    /** What the stand-in's tracker holds: its status and the instructs sent to it since last asked. */
    private static String tracker(String imei) throws Exception {
        JSONObject status = new JSONObject(post(ApiUrls.VEHICLE_STATUS, "imei", imei));
        // As an example, "10[\"00\"]" means fortifyState 1, electricState 0 and one instruct,
        // "00".
        return status.getString("fortifyState") + status.getString("electricState")
                + new JSONObject(post(ApiUrls.BASE_URL + "/tracker/report", "imei", imei)).getJSONArray("instructs");
    }

    /** The tracker's report time some minutes ago, as the server writes it. */
    private static String ago(int minutes) {
        // The 60000L literal keeps the product in long arithmetic. For example, ago(4) is the time
        // four minutes before now, in the server's date format.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void statusOfTheTrackerShowsAddressBatteryStateAndSignal() throws Exception {
        open(member("13800000601", "AA:BB:CC:00:06:01", "FRAME0601", "860000000000601"));
        // The status shown comes from a tracker whose report is fresh. It shows 80% battery and
        // the matching power_8 icon, a blue GPS icon, signal icons, and the vehicle not armed. No
        // "add tracker" prompt appears.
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
    public void withoutTrackerOrOfflineTheStatusIsGreyAndControlsRefuse() throws Exception {
        MainActivity a = open(member("13800000602", "AA:BB:CC:00:06:02", "FRAME0602", null));
        // the layout shows that text from the start: wait for the vehicle list's reply too
        assertTrue(until(() -> "FRAME0602".equals(MyApplication.frameNumber) && "添加车辆定位".equals(text(R.id.add_gps))));
        // Without a tracker, MyApplication.imei is empty and the icons are grey. Arming shows no
        // toast text and instead broadcasts ACTION_NO_GPS_DEVICE, and the map button leads to
        // binding a tracker.
        assertEquals("", MyApplication.imei);
        assertEquals(R.mipmap.gps_gray_image, image(R.id.gps_image));
        assertEquals(R.mipmap.single_00, image(R.id.gsm_icon));
        click(a, R.id.close_off_linear);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals(AppConstants.ACTION_NO_GPS_DEVICE, last(shadowOf(a.getApplication()).getBroadcastIntents()).getAction());
        click(a, R.id.map2);
        assertEquals(HandBindingActivity.class.getName(), nextStarted().getComponent().getClassName());

        String[] m = member("13800000603", "AA:BB:CC:00:06:03", "FRAME0603", "860000000000603");
        // A report four minutes old counts as offline, so the icons turn grey, arming sends
        // nothing, and the server still holds "00[]". A report two minutes old brings the blue
        // icon back without reopening the app. So the limit lies between 2 and 4 minutes.
        post(ApiUrls.BASE_URL + "/tracker/report", "imei", "860000000000603", "stateTime", ago(4));
        a = open(m);
        assertTrue(until(() -> text(R.id.car_address) != null && text(R.id.car_address).startsWith("深圳")));
        assertEquals(R.mipmap.gps_gray_image, image(R.id.gps_image));
        assertEquals(R.mipmap.single_00, image(R.id.gps_icon));
        ShadowToast.reset();
        click(a, R.id.close_off_linear);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals("00[]", tracker("860000000000603"));
        post(ApiUrls.BASE_URL + "/tracker/report", "imei", "860000000000603", "stateTime", ago(2));
        assertTrue(until(() -> image(R.id.gps_image) == R.mipmap.gps_blue_image));

        // a driver whose owner took away starting
        String[] owner = member("13800000604", "AA:BB:CC:00:06:04", "FRAME0604", "860000000000604");
        String[] driver = AppTestSupport.newMember("13800000605");
        post(ApiUrls.ADD_CONTACT_URL, "memberId", owner[0], "phone", "13800000605", "frameNumber", "FRAME0604");
        // Entry 1 of connectList is taken as the driver just added. Setting BOOT to STATE 0
        // removes starting for that driver and leaves arming allowed.
        JSONObject contact = new JSONObject(post(ApiUrls.CONTACT_LIST, "memberId", owner[0], "frameNumber", "FRAME0604"))
                .getJSONArray("connectList").getJSONObject(1);
        post(ApiUrls.URL_PERMISSION, "MEMBER_ID", owner[0], "CONNECT_ID", contact.getString("connectId"), "TYPE", "BOOT", "STATE", "0");
        a = open(driver);
        assertTrue(until(() -> image(R.id.gps_image) == R.mipmap.gps_blue_image));
        assertTrue(!MyApplication.canStart && MyApplication.canFortify);
        click(a, R.id.statr_linear);
        assertEquals("您不具备该权限", ShadowToast.getTextOfLatestToast());
    }

    private static long switches(MainActivity a) {
        // This counts ACTION_CAR_SWITCHED broadcasts, so a test can tell whether confirming the
        // list really switched vehicles.
        return shadowOf(a.getApplication()).getBroadcastIntents().stream()
                .filter(i -> AppConstants.ACTION_CAR_SWITCHED.equals(i.getAction())).count();
    }

    private static <T> T last(List<T> list) {
        // last() throws on an empty list. The no-tracker test relies on at least one broadcast
        // having been sent.
        return list.get(list.size() - 1);
    }

    @Test
    public void armingRemotelyShowsTheArmedState() throws Exception {
        MainActivity a = open(member("13800000611", "AA:BB:CC:00:06:11", "FRAME0611", "860000000000611"));
        // The test waits for the tracker to be online and not armed, so the click goes to the
        // tracker and is not refused.
        assertTrue(until(() -> image(R.id.gps_image) == R.mipmap.gps_blue_image && !armed()));
        click(a, R.id.close_off_linear);
        assertTrue(until(HomeTabTest::armed));
        assertEquals("10[\"00\"]", tracker("860000000000611"));
    }

    @Test
    public void eachRemoteControlSendsItsInstructAndShowsTheReportedState() throws Exception {
        String imei = "860000000000612";
        MainActivity a = open(member("13800000612", "AA:BB:CC:00:06:12", "FRAME0612", imei));
        assertTrue(until(() -> image(R.id.gps_image) == R.mipmap.gps_blue_image));
        click(a, R.id.silentdefense_linear);
        assertTrue(until(HomeTabTest::armed));
        click(a, R.id.cancel_fortification_linear);
        assertTrue(until(() -> !armed()));
        // Silent arming sends "06" and disarming sends "01". Reading the instructs here also
        // empties the server's list, so the last assertion sees only the later clicks.
        assertEquals("00[\"06\",\"01\"]", tracker(imei));
        assertTrue(MyApplication.canStart && MyApplication.canFortify && !MyApplication.powerOn);
        click(a, R.id.statr_linear);
        // Once the vehicle is started, the power-off button replaces the slide control. While
        // started, arming is refused with a toast.
        assertTrue(until(() -> v(R.id.off_power_relative) != null && v(R.id.slideToggleView) == null));
        assertTrue(MyApplication.powerOn);
        click(a, R.id.silentdefense_linear);
        assertEquals("启动状态下不能设防", ShadowToast.getTextOfLatestToast());
        click(a, R.id.statr_linear);
        assertTrue(until(() -> v(R.id.slideToggleView) != null && !MyApplication.powerOn));
        View slide = v(R.id.slideToggleView);
        // These three touch events drag the slide across its full width, and that starts the
        // vehicle again, just like the start button.
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slide.getWidth(), 0, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slide.getWidth(), 0, 0));
        assertTrue(until(() -> v(R.id.off_power_relative) != null));
        click(a, R.id.off_power_relative);
        assertTrue(until(() -> v(R.id.slideToggleView) != null));
        // The seat and find-car requests go through the app's OkHttp dispatcher. Waiting for it to
        // be idle fixes the order in which their instructs reach the server.
        Dispatcher calls = AppTestSupport.appCalls();
        click(a, R.id.cushion_linear);
        // the seat's instruct answered before the find-car one goes, and both before the tracker is asked
        assertTrue(until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0));
        click(a, R.id.find_car_Progress);
        // The instructs, in click order, are: start "02", stop "04", slide start "02", power off
        // "04", seat "05" and find car "03".
        assertTrue(until(() -> {
            try {
                return calls.runningCallsCount() + calls.queuedCallsCount() == 0
                        && tracker(imei).equals("00[\"02\",\"04\",\"02\",\"04\",\"05\",\"03\"]");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    /** A member with two vehicles; the second one's tracker is armed, at Nanshan, with 45 % battery. */
    private static String[] twoVehicles(String phone, String n) throws Exception {
        // For example, n = "21" gives frames FRAME211 and FRAME212 with IMEIs 86000000002101 and
        // 86000000002102. The second vehicle is renamed, and its report sets position, armed state
        // and battery.
        String[] m = member(phone, "AA:BB:CC:00:" + n + ":01", "FRAME" + n + "1", "8600000000" + n + "01",
                "AA:BB:CC:00:" + n + ":02", "FRAME" + n + "2", "8600000000" + n + "02");
        post(ApiUrls.MODIFY_DEVICE_NAME, "memberId", m[0], "frameNumber", "FRAME" + n + "2", "deviceName", "小刀二号");
        post(ApiUrls.BASE_URL + "/tracker/report", "imei", "8600000000" + n + "02", "latitude", "22.533013",
                "longitude", "113.944510", "fortifyState", "1", "batterySoc", "45");
        return m;
    }

    @Test
    public void switchingVehicleShowsTheOtherVehiclesStatus() throws Exception {
        MainActivity a = open(twoVehicles("13800000621", "21"));
        assertTrue(until(() -> "深圳市福田区深南大道1001号".equals(text(R.id.car_address))));
        click(a, R.id.down_arrow);
        assertTrue(until(() -> v(R.id.liseView) != null));
        ListView list = (ListView) v(R.id.liseView);
        assertEquals(2, list.getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name);
        // The current vehicle is marked in the list by the xiaodao_blue text color.
        assertEquals(a.getColor(R.color.xiaodao_blue), first.getCurrentTextColor());
        // Choosing entry 1 and confirming switches to FRAME212. This updates MyApplication, the
        // saved address and frameNumber, the nickname, the status and the car image, and sends one
        // switch broadcast.
        list.performItemClick(null, 1, 1);
        click(a, R.id.sure);
        assertEquals("FRAME212", MyApplication.frameNumber);
        assertEquals("AA:BB:CC:00:21:02", BleHelper.getStringPref(a, "address"));
        assertEquals("FRAME212", BleHelper.getStringPref(a, "frameNumber"));
        assertEquals("小刀二号", text(R.id.car_nick_name));
        assertEquals(1, switches(a));
        assertTrue(until(() -> "深圳市南山区科技园南路18号".equals(text(R.id.car_address)) && armed()));
        assertEquals("45%", text(R.id.power_text));
        assertEquals("860000000021" + "02", MyApplication.imei);
        assertTrue(MyApplication.carImage.endsWith("xd-s1-white.png"));

        // confirming without choosing keeps the marked one
        click(a, R.id.down_arrow);
        assertTrue(until(() -> v(R.id.liseView) != null));
        // With no new choice, confirming keeps FRAME212 and sends no broadcast, so the count stays
        // at 1.
        click(a, R.id.sure);
        assertEquals("FRAME212", MyApplication.frameNumber);
        assertEquals(1, switches(a));
    }

    @Test
    public void choosingAVehicleOnTheMeTabMakesItsTrackerCurrent() throws Exception {
        MainActivity a = open(twoVehicles("13800000622", "22"));
        TextView address = a.findViewById(R.id.car_address);
        assertTrue(until(() -> "深圳市福田区深南大道1001号".equals(address.getText().toString())));
        click(a, R.id.tab_me);
        click(a, R.id.car_background_relative_binding);
        // The me tab's vehicle card starts ChoiceCarActivity. Its pager holds one page per
        // vehicle, and confirming page 1 makes the second vehicle current.
        ChoiceCarActivity choice = Robolectric.buildActivity(ChoiceCarActivity.class, nextStarted()).setup().get();
        ViewPager pager = choice.findViewById(R.id.viewpager);
        assertTrue(until(() -> pager.getAdapter().getCount() == 2));
        pager.setCurrentItem(1);
        click(choice, R.id.determine);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("860000000022" + "02", MyApplication.imei);
        // The address view taken from the home screen before switching tabs is updated with the
        // second vehicle's position.
        assertTrue(until(() -> "深圳市南山区科技园南路18号".equals(address.getText().toString())));
    }

    @Test
    public void shortcutsOpenTheirScreensWithWhatTheyNeed() throws Exception {
        MainActivity a = open(member("13800000631", "AA:BB:CC:00:06:31", "FRAME0631", "860000000000631"));
        assertTrue(until(() -> text(R.id.car_address).startsWith("深圳")));
        // ids and screens are parallel arrays and must keep the same length and order. map1 and
        // track_query both open TrackListActivity, and index 8 (map2) opens CarPositionActivity.
        int[] ids = {R.id.car_setting, R.id.car_contact, R.id.alarm_mode_setting, R.id.Cyclingstatistics_relative,
                R.id.failure_reporting_relative, R.id.xiaodao_news, R.id.map1, R.id.track_query, R.id.map2, R.id.service_network};
        Class<?>[] screens = {CarSettingActivity.class, CarContactActivity.class, CarAlarmActivity.class,
                CyclingStatisticsActivity.class, FaultHistoryActivity.class, DeviceMessageActivity.class, TrackListActivity.class,
                TrackListActivity.class, CarPositionActivity.class, ServiceNetWorkActivity.class};
        Intent[] started = new Intent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            click(a, ids[i]);
            started[i] = nextStarted();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
            // Building each started screen with its intent and checking it is not finishing shows
            // that it accepted the extras it was given.
            assertFalse(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started[i]).setup().get().isFinishing());
        }
        // The settings screen, index 0, receives the vehicle's frame, lock code, picture and a
        // non-empty vehicle info id. The position screen, index 8, receives the tracker's
        // coordinates.
        Bundle setting = started[0].getExtras();
        assertEquals("FRAME0631", setting.getString("frameNumber"));
        assertEquals("AA:BB:CC:00:06:31", setting.getString("equipmentCode"));
        assertTrue(setting.getString("pictureUrl").endsWith("xd-s1-white.png") && !setting.getString("vehicleInfoId").isEmpty());
        assertEquals("22.540503", started[8].getStringExtra("latitude"));
        assertEquals("114.054540", started[8].getStringExtra("longitude"));
    }
}
