/*
 * Drives the app's vehicle screens end to end under Robolectric. Each test makes a fresh member
 * with owner(), which posts bind requests to the API, then logs in with login() and taps real
 * activities, checking views, toasts and the JSON the API returns afterwards. Activities a tap
 * starts are caught with nextStarted() and opened by open(). back() then replays the lifecycle a
 * back press gives, so the screen underneath reloads. The static seq keeps phone numbers, frame
 * numbers, equipment codes and IMEIs distinct across tests, and every wait goes through until()
 * because replies arrive asynchronously.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.AddContactActivity;
import com.ixlarex.xddiandong.acrivity.AllAlarmModeActivity;
import com.ixlarex.xddiandong.acrivity.CarAlarmActivity;
import com.ixlarex.xddiandong.acrivity.CarContactActivity;
import com.ixlarex.xddiandong.acrivity.CarDetailsActivity;
import com.ixlarex.xddiandong.acrivity.CarSettingActivity;
import com.ixlarex.xddiandong.acrivity.JurisdictionActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.ModifyCarNameActivity;
import com.ixlarex.xddiandong.acrivity.PhoneAlarmModeActivity;
import com.ixlarex.xddiandong.acrivity.SMSAlarmModeActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: vehicle details and rename, alarm settings, contacts and a driver's permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VehicleAlarmContactsTest {

    /**
     * The six permission toggles on the driver permission screen; a test loops over them to check
     * that all start ticked, and later that only SEAT and TRAIL were cleared.
     */
    private static final int[] PERMISSIONS = {R.id.BOOT, R.id.SEAT, R.id.POWR, R.id.LOCATION, R.id.TRAIL, R.id.PROTECT};
    /**
     * Static, so it keeps counting across every test in the class. owner() increments it before
     * use, so the values built from it never repeat within a run.
     */
    private static int seq;
    /**
     * The member from login(): index 0 is the member id and index 1 the session id, matching what
     * login() copies into MyApplication.
     */
    private String[] member;
    /**
     * The home screen opened by login(); tests tap its views and read its home tab to see changes
     * made on other screens.
     */
    private MainActivity main;

    @Before
    public void online() throws Exception {
        AppTestSupport.server();
        // A sticky broadcast is kept by the system, so receivers that activities register later in
        // the test still receive this connectivity change at registration.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void close() throws Exception {
        AppTestSupport.closeHomes();
    }

    /** A new member who binds Bluetooth locks, then a GPS tracker to each, all through the stand-in. */
    private String[] owner(int cars) throws Exception {
        // With seq 3 this yields the phone number "13788000003"; m is the member array that
        // login() expects.
        String[] m = AppTestSupport.newMember(String.format("1378800%04d", ++seq));
        for (int i = 0; i < cars; i++) {
            // The car index comes first, then seq in four digits: car 1 of member 3 gets
            // "XD10003", so two cars of one member never share a frame.
            String frame = String.format("XD%d%04d", i, seq);
            // The equipment code has a MAC-like form. Its fourth byte is the car index, and the
            // last two bytes are seq split high and low: seq 300 gives "C8:47:8C:00:01:2C" for car
            // 0.
            post(ApiUrls.BIND_VEHICLE, "memberId", m[0], "modelName", "XD-S1", "color", "白", "frameNumber", frame,
                    "equipmentCode", String.format("C8:47:8C:%02d:%02X:%02X", i, seq / 256, seq % 256));
            // The tracker is bound after its vehicle and names the same frame. Its IMEI ends in
            // seq padded to seven digits, so car 0 of member 3 gets "868800000000003", which is
            // what login() waits for.
            post(ApiUrls.BIND_URL, "memberId", m[0], "frameNumber", frame, "imei", String.format("8688000%d%07d", i, seq));
        }
        return m;
    }

    /** Logs the member in and opens the main screen, which loads the current vehicle onto the home tab. */
    private void login(String[] m) throws Exception {
        // Kept for addDriver() and for the tests' own API lookups, which need the member id and
        // session id.
        member = m;
        MyApplication.memberId = m[0];
        MyApplication.sessionId = m[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", m[0]);
        // Opened only after the static ids and the preference are set, so the home screen loads
        // this member's vehicle.
        main = AppTestSupport.openHome().get();
        // Two conditions must hold: the contact entry is visible, and the app's IMEI ends with
        // this member's seq. Together they show the home tab has loaded this member's vehicle
        // rather than an earlier test's. From then on, MyApplication.frameNumber refers to that
        // vehicle.
        assertTrue(until(() -> main.findViewById(R.id.car_contact).isShown() && MyApplication.imei.endsWith(String.format("%07d", seq))));
    }

    /**
     * Adds a driver for the current vehicle straight through the API and returns the server's
     * message. Tests use it to reach the five-driver limit without going through the add screen.
     */
    private String addDriver(String phone) throws Exception {
        return new JSONObject(post(ApiUrls.ADD_CONTACT_URL, "memberId", member[0], "phone", phone,
                "frameNumber", MyApplication.frameNumber)).getString("message");
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // Fails right away if a tap started a different screen than expected. setup() then runs
        // create, start and resume.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** A person's tap; toasts shown before it are forgotten. */
    private static void tap(View v) {
        // Clearing first means shownToastCount and the latest toast reflect only what this tap
        // caused.
        ShadowToast.reset();
        // Setting pressed around the click mimics a finger on the view, not just a bare
        // performClick.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        // Runs the main-looper tasks the click posted, so their effects can be asserted right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity a, int id) throws Exception {
        ShadowToast.reset();
        AppTestSupport.click(a, id);
    }

    /**
     * Polls until the newest toast carries exactly this text; the result feeds assertTrue.
     */
    private static boolean toast(String text) throws Exception {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The rows laid out: a frame passes first. */
    private static int rows(AdapterView<?> list) {
        // Moving the clock 20 ms lets a layout pass run. getChildCount counts only rows laid out
        // as views, unlike getCount, which counts adapter items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    private static boolean checked(Activity a, int id) {
        return checked(a.getWindow().getDecorView(), id);
    }

    /** Back from a screen: it finishes and the one below restarts. */
    private static void back(ActivityController<?> top, ActivityController<?> below) {
        // Marks the top screen finishing, as a back press would, before tearing it down.
        top.get().finish();
        top.pause().stop().destroy();
        // restart() needs `below` to be stopped already, so callers pause and stop it before
        // opening the screen on top.
        below.restart().resume();
    }

    /** Back to the alarm screen once its reload has arrived: the switch, cleared here, turns on again. */
    private static void backToAlarm(ActivityController<?> top, ActivityController<CarAlarmActivity> alarm) throws Exception {
        ((CompoundButton) alarm.get().findViewById(R.id.car_alarm_mode_button)).setChecked(false);
        // The switch is cleared before returning, so seeing it checked again proves the reload set
        // it from the server's reply.
        back(top, alarm);
        assertTrue(until(() -> checked(alarm.get(), R.id.car_alarm_mode_button)));
    }

    /** The latest dialog's message, after checking that its confirm button can be seen and tapped. */
    private static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        View ok = d.findViewById(android.R.id.button1);
        // Guards against confirming a dialog whose button isn't on screen.
        assertTrue(ok.isShown());
        // The message is read before the tap, because tapping the button closes the dialog.
        String message = text(d.getWindow().getDecorView(), android.R.id.message);
        // tap() clears toasts, so a toast check after confirm() sees only the reply to the
        // confirmed action.
        tap(ok);
        return message;
    }

    @Test
    public void vehicleListShowsCarsAndRenamesTheCurrentOne() throws Exception {
        // Two cars, so the strip at the top of the details screen has two entries to switch
        // between.
        login(owner(2));
        ActivityController<CarDetailsActivity> details = Robolectric.buildActivity(CarDetailsActivity.class).setup();
        View screen = details.get().getWindow().getDecorView();
        AdapterView<?> strip = details.get().findViewById(R.id.horizontallistview);
        assertTrue(until(() -> strip.getAdapter().getCount() == 2));
        assertEquals("XD-S1", text(screen, R.id.car_name));
        assertEquals("XD-S1", text(screen, R.id.model_name));
        assertEquals("白", text(screen, R.id.color));
        // The first car's time shows as 10 characters and the second's, once picked, as 19. Only
        // lengths are compared, so the exact text can differ between runs.
        assertEquals(10, text(screen, R.id.time).length());
        strip.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19, text(screen, R.id.time).length());
        // Switches back to the first car, so the rename below applies to the vehicle whose frame
        // is MyApplication.frameNumber.
        strip.performItemClick(null, 0, 0);

        tap(details.get(), R.id.modify);
        Intent rename = nextStarted();
        assertEquals(MyApplication.frameNumber, rename.getStringExtra("FrameNumber"));
        // Stopped before the rename screen opens, because back() later restarts it.
        details.pause().stop();
        ActivityController<ModifyCarNameActivity> modify = open(ModifyCarNameActivity.class, rename);
        ((EditText) modify.get().findViewById(R.id.device_name)).setText("小刀一号");
        tap(modify.get(), R.id.title_right);
        assertTrue(toast("修改成功"));
        assertTrue(modify.get().isFinishing());
        back(modify, details);
        // After returning, the details screen shows the new name, and so does the home tab's
        // nickname.
        assertTrue(until(() -> "小刀一号".equals(text(screen, R.id.car_name))));
        assertEquals("小刀一号", text(main.getWindow().getDecorView(), R.id.car_nick_name));

        ((AdapterView<?>) details.get().findViewById(R.id.listview)).performItemClick(null, 2, 2);
        Intent setting = nextStarted();
        assertEquals(CarSettingActivity.class.getName(), setting.getComponent().getClassName());
        // The settings intent carries the second vehicle in the server's list. Each pair is an
        // extra key followed by the JSON key; vehicleInfoId, for example, comes from connectId.
        JSONObject second = new JSONObject(post(ApiUrls.VEHICLE_LIST, "memberId", member[0]))
                .getJSONArray("vehicleList").getJSONObject(1);
        for (String[] k : new String[][]{{"frameNumber", "frameNumber"}, {"vehicleInfoId", "connectId"},
                {"pictureUrl", "pictureUrl"}, {"equipmentCode", "equipmentCode"}}) {
            assertEquals(second.getString(k[1]), setting.getStringExtra(k[0]));
        }
    }

    @Test
    public void renameTakesTheCarShownAfterAReloadAndNothingWithoutCars() throws Exception {
        login(owner(2));
        ActivityController<CarDetailsActivity> details = Robolectric.buildActivity(CarDetailsActivity.class).setup();
        View screen = details.get().getWindow().getDecorView();
        AdapterView<?> strip = details.get().findViewById(R.id.horizontallistview);
        assertTrue(until(() -> strip.getAdapter().getCount() == 2));
        // Picks the second car, then stops and restarts the screen to force a reload.
        strip.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        details.pause().stop().restart().resume();
        // A 10-character time again shows the reload went back to the first car.
        assertTrue(until(() -> text(screen, R.id.time).length() == 10));
        tap(details.get(), R.id.modify);
        // The rename therefore takes the first vehicle's frame number from the server, not the car
        // that was picked before the reload.
        assertEquals(new JSONObject(post(ApiUrls.VEHICLE_LIST, "memberId", member[0])).getJSONArray("vehicleList")
                .getJSONObject(0).getString("frameNumber"), nextStarted().getStringExtra("FrameNumber"));

        // This phone number falls outside owner()'s pattern, so the member has no vehicles; only
        // memberId is switched.
        MyApplication.memberId = AppTestSupport.newMember("13788870001")[0];
        CarDetailsActivity none = Robolectric.buildActivity(CarDetailsActivity.class).setup().get();
        none.findViewById(R.id.modify).performClick();
        // With no car shown, tapping rename starts nothing.
        assertNull(nextStarted());
    }

    @Test
    public void renameRefusesEmptyAndOverLongNames() throws Exception {
        login(owner(1));
        Intent intent = new Intent(main, ModifyCarNameActivity.class).putExtra("FrameNumber", MyApplication.frameNumber);
        ModifyCarNameActivity modify = Robolectric.buildActivity(ModifyCarNameActivity.class, intent).setup().get();
        // Tries a blank name of two spaces, then a nine-character one. Each must bring exactly one
        // toast with empty text.
        for (String bad : new String[]{"  ", "123456789"}) {
            ((EditText) modify.findViewById(R.id.device_name)).setText(bad);
            tap(modify, R.id.title_right);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("", ShadowToast.getTextOfLatestToast());
        }
        // The real-time wait plus idle gives any late reply time to arrive and run. The screen
        // still not finishing, and the server still holding "XD-S1", show that nothing was saved.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(modify.isFinishing());
        assertEquals("XD-S1", new JSONObject(post(ApiUrls.VEHICLE_LIST, "memberId", member[0]))
                .getJSONArray("vehicleList").getJSONObject(0).getString("deviceName"));
    }

    @Test
    public void alarmModeSwitchesOnAndTakesOneGradeEach() throws Exception {
        login(owner(1));
        // The alarm setting entry on the home screen opens the alarm screen through an intent,
        // which open() checks.
        tap(main, R.id.alarm_mode_setting);
        ActivityController<CarAlarmActivity> alarm = open(CarAlarmActivity.class, nextStarted());
        View sms = alarm.get().findViewById(R.id.sms_alarm_relative);
        // While the alarm is off, its rows stay hidden.
        assertTrue(until(() -> !sms.isShown()));
        assertFalse(checked(alarm.get(), R.id.car_alarm_mode_button));

        // Turning the switch on brings the success toast and shows both the SMS row and the phone
        // row.
        tap(alarm.get(), R.id.car_alarm_mode_button);
        assertTrue(toast("设置成功"));
        assertTrue(sms.isShown() && shown(R.id.phone_alarm_relative) != null);

        tap(alarm.get(), R.id.sms_alarm_relative);
        // The alarm screen is stopped here so backToAlarm() can restart it.
        alarm.pause().stop();
        ActivityController<SMSAlarmModeActivity> smsMode = open(SMSAlarmModeActivity.class, nextStarted());
        tap(smsMode.get(), R.id.Standard_model_CheckBox);
        assertTrue(toast("设置成功"));
        // Picking the standard box ticks only that box; the common box stays clear.
        assertTrue(checked(smsMode.get(), R.id.Standard_model_CheckBox) && !checked(smsMode.get(), R.id.common_mode_CheckBox));
        backToAlarm(smsMode, alarm);

        tap(alarm.get(), R.id.phone_alarm_relative);
        alarm.pause().stop();
        ActivityController<PhoneAlarmModeActivity> phoneMode = open(PhoneAlarmModeActivity.class, nextStarted());
        tap(phoneMode.get(), R.id.Emergency_mode_CheckBox);
        assertTrue(toast("设置成功"));
        backToAlarm(phoneMode, alarm);
        // After the reload, each row hands on the stored grade: standard SMS mode goes out as
        // WARNING_GRADE "2", and emergency phone mode as PHONE_GRADE "3".
        tap(alarm.get(), R.id.sms_alarm_relative);
        assertEquals("2", nextStarted().getStringExtra("WARNING_GRADE"));
        tap(alarm.get(), R.id.phone_alarm_relative);
        assertEquals("3", nextStarted().getStringExtra("PHONE_GRADE"));
    }

    @Test
    public void alarmRowsHideWhenBothGradesAreOffAndFailuresShowTheServersMessage() throws Exception {
        login(owner(1));
        // Built without an intent, since the screen works from MyApplication's current vehicle.
        ActivityController<CarAlarmActivity> alarm = Robolectric.buildActivity(CarAlarmActivity.class).setup();
        View sms = alarm.get().findViewById(R.id.sms_alarm_relative);
        assertTrue(until(() -> !sms.isShown()));
        tap(alarm.get(), R.id.car_alarm_mode_button);
        assertTrue(until(sms::isShown));

        // a row beside a box sets the box's mode and ticks it
        SMSAlarmModeActivity smsMode = Robolectric.buildActivity(SMSAlarmModeActivity.class,
                new Intent().putExtra("WARNING_GRADE", "1")).setup().get();
        // Tapping the row, rather than the box, still sets standard mode and ticks the box.
        tap(smsMode, R.id.Standard_model_relative);
        assertTrue(toast("设置成功"));
        assertTrue(checked(smsMode, R.id.Standard_model_CheckBox) && !checked(smsMode, R.id.common_mode_CheckBox));
        tap(smsMode, R.id.shutdown_mode_CheckBox);
        assertTrue(toast("设置成功"));
        PhoneAlarmModeActivity phoneMode = Robolectric.buildActivity(PhoneAlarmModeActivity.class,
                new Intent().putExtra("PHONE_GRADE", "1")).setup().get();
        tap(phoneMode, R.id.Emergency_mode_relative);
        assertTrue(toast("设置成功"));
        assertTrue(checked(phoneMode, R.id.Emergency_mode_CheckBox) && !checked(phoneMode, R.id.common_mode_CheckBox));
        tap(phoneMode, R.id.shutdown_mode_CheckBox);
        assertTrue(toast("设置成功"));
        // With shutdown set in both SMS and phone mode, the reload hides both rows and shows the
        // switch off.
        alarm.pause().stop().restart().resume();
        assertTrue(until(() -> !sms.isShown() && !alarm.get().findViewById(R.id.phone_alarm_relative).isShown()));
        assertFalse(checked(alarm.get(), R.id.car_alarm_mode_button));

        // a vehicle without a tracker has no alarm grades: a box tapped is unticked again
        assertTrue(until(() -> main.findViewById(R.id.add_gps).getVisibility() == View.GONE)); // the home tab's IMEI reply, which sets it too, has landed
        // Clearing the IMEI makes the current vehicle have no tracker for the requests below.
        MyApplication.imei = "";
        for (Activity mode : new Activity[]{smsMode, phoneMode}) {
            tap(mode, R.id.Standard_model_CheckBox);
            assertTrue(toast("车辆不存在"));
            // After the failure toast, the tapped box is unticked again and shutdown stays ticked.
            assertTrue(checked(mode, R.id.shutdown_mode_CheckBox) && !checked(mode, R.id.Standard_model_CheckBox));
        }
        // Cleared so the check below sees only the toast shown when the new alarm screen loads.
        ShadowToast.reset();
        Robolectric.buildActivity(CarAlarmActivity.class).setup();
        assertTrue(toast("车辆不存在"));
    }

    @Test
    public void allVehiclesAlarmSwitchesStoreWhatReopeningShows() throws Exception {
        login(owner(2));
        // The all-vehicles alarm entry is on the "me" tab, so that tab is opened first.
        tap(main, R.id.tab_me);
        tap(main, R.id.all_alarmmode);
        Intent intent = nextStarted();
        AllAlarmModeActivity all = open(AllAlarmModeActivity.class, intent).get();
        AdapterView<?> grid = all.findViewById(R.id.gridview);
        assertTrue(until(() -> rows(grid) == 2));
        assertEquals("XD-S1", text(grid.getChildAt(1), R.id.device_name));
        // At the start, the one-key-off box is ticked and neither car's toggle is on.
        assertTrue(checked(all, R.id.One_key_off));
        assertFalse(checked(grid.getChildAt(0), R.id.ToggleButton) || checked(grid.getChildAt(1), R.id.ToggleButton));

        // Unticking it turns every car on; a second screen built from the same intent shows what
        // was stored.
        tap(all, R.id.One_key_off);
        assertTrue(toast("设置成功"));
        AllAlarmModeActivity again = open(AllAlarmModeActivity.class, intent).get();
        AdapterView<?> grid2 = again.findViewById(R.id.gridview);
        assertTrue(until(() -> rows(grid2) == 2));
        assertFalse(checked(again, R.id.One_key_off));
        assertTrue(checked(grid2.getChildAt(0), R.id.ToggleButton) && checked(grid2.getChildAt(1), R.id.ToggleButton));

        // Switching the second car off stores PHONE_GRADE "1" for the first car and "4" in both
        // grades for the second. The stored request uses upper-case keys and the session id.
        tap(grid2.getChildAt(1).findViewById(R.id.ToggleButton));
        assertTrue(toast("设置成功"));
        JSONArray stored = new JSONObject(post(ApiUrls.VEHICLE_LIST_URL, "MEMBER_ID", member[0], "SESSION_ID", member[1]))
                .getJSONArray("vehicleMessage");
        assertEquals("1", stored.getJSONObject(0).getString("PHONE_GRADE"));
        assertEquals("4", stored.getJSONObject(1).getString("PHONE_GRADE"));
        assertEquals("4", stored.getJSONObject(1).getString("WARNING_GRADE"));
        AllAlarmModeActivity third = open(AllAlarmModeActivity.class, intent).get();
        AdapterView<?> grid3 = third.findViewById(R.id.gridview);
        assertTrue(until(() -> rows(grid3) == 2));
        assertTrue(checked(grid3.getChildAt(0), R.id.ToggleButton));
        // With one car on and one off, one-key-off is not ticked either.
        assertFalse(checked(grid3.getChildAt(1), R.id.ToggleButton) || checked(third, R.id.One_key_off));
    }

    @Test
    public void contactsAddAndDelete() throws Exception {
        login(owner(1));
        tap(main, R.id.car_contact);
        ActivityController<CarContactActivity> contacts = open(CarContactActivity.class, nextStarted());
        AdapterView<?> list = contacts.get().findViewById(R.id.liseView);
        // A new vehicle's contact list holds just one row, the owner.
        assertTrue(until(() -> rows(list) == 1));
        assertEquals("车主", text(list.getChildAt(0), R.id.name));

        tap(contacts.get(), R.id.add_contact);
        contacts.pause().stop();
        ActivityController<AddContactActivity> add = open(AddContactActivity.class, nextStarted());
        ((EditText) add.get().findViewById(R.id.edit_phone)).setText("13788881234");
        // Only SEAT is ticked before saving. The stored contact has SEAT "1" and BOOT "0", so an
        // untouched permission is saved as "0".
        tap(add.get(), R.id.SEAT);
        tap(add.get(), R.id.sure);
        assertTrue(toast("添加成功"));
        JSONObject added = new JSONObject(post(ApiUrls.CONTACT_LIST, "memberId", member[0], "frameNumber",
                MyApplication.frameNumber)).getJSONArray("connectList").getJSONObject(1);
        assertEquals("1", added.getString("SEAT"));
        assertEquals("0", added.getString("BOOT"));
        assertTrue(add.get().isFinishing());
        // add finished itself after the success toast; back() restarts the list so it reloads and
        // shows the new driver.
        back(add, contacts);
        assertTrue(until(() -> rows(list) == 2));
        assertEquals("13788881234", text(list.getChildAt(1), R.id.phone));
        assertEquals("用车人", text(list.getChildAt(1), R.id.name));

        tap(list.getChildAt(1).findViewById(R.id.delete));
        // Deleting asks for confirmation; confirm() taps OK, and the list shrinks back to the
        // owner alone.
        assertEquals("是否要删除用车人", confirm());
        assertTrue(toast("删除成功"));
        assertTrue(until(() -> rows(list) == 1));
    }

    @Test
    public void contactRules() throws Exception {
        login(owner(1));
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        // Rejects an empty phone number and a ten-digit one, each with one toast of empty text,
        // and stays open.
        for (String bad : new String[]{"", "1378888123"}) {
            ((EditText) add.findViewById(R.id.edit_phone)).setText(bad);
            tap(add, R.id.sure);
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());

        // Phone numbers "13788882001" to "13788882005" are accepted; the sixth driver is refused.
        for (int i = 1; i <= 5; i++) {
            assertEquals("添加成功", addDriver("1378888200" + i));
        }
        assertEquals("至多添加5个", addDriver("13788882006"));
        CarContactActivity contacts = Robolectric.buildActivity(CarContactActivity.class).setup().get();
        AdapterView<?> list = contacts.findViewById(R.id.liseView);
        // getCount counts adapter items, so the six rows (the owner plus five drivers) are counted
        // without a layout pass.
        assertTrue(until(() -> list.getCount() == 6));
        tap(contacts, R.id.add_contact);
        assertEquals("至多添加5个", ShadowToast.getTextOfLatestToast());
        // Read straight from the application shadow to check that the refused add started no
        // screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Tapping the owner's own row only shows a toast and opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("您是该车车主", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a driver taken off the car is sent back with the server's message
        String[] driver = AppTestSupport.newMember("13788882001");
        JSONObject link = new JSONObject(post(ApiUrls.CONTACT_LIST, "memberId", member[0], "frameNumber", MyApplication.frameNumber))
                .getJSONArray("connectList").getJSONObject(1);
        post(ApiUrls.DELETE_CONTACT, "MEMBER_ID", member[0], "frameNumber", MyApplication.frameNumber,
                "connectId", link.getString("connectId"));
        MyApplication.memberId = driver[0];
        ShadowToast.reset();
        // Opened as the removed driver, the contact screen shows the server's message and finishes
        // itself.
        CarContactActivity gone = Robolectric.buildActivity(CarContactActivity.class).setup().get();
        assertTrue(toast("您已不是该车的用车人"));
        assertTrue(gone.isFinishing());
    }

    @Test
    public void driverPermissionsAreStoredThenOneDriverIsDeletedAndTheOtherMadeOwner() throws Exception {
        login(owner(1));
        addDriver("13788883001");
        addDriver("13788883002");
        ActivityController<CarContactActivity> contacts = Robolectric.buildActivity(CarContactActivity.class).setup();
        AdapterView<?> list = contacts.get().findViewById(R.id.liseView);
        // The owner plus two drivers; row 1 is the first driver, whose permission screen is
        // opened.
        assertTrue(until(() -> rows(list) == 3));
        list.performItemClick(list.getChildAt(1), 1, 1);
        contacts.pause().stop();
        ActivityController<JurisdictionActivity> rights = open(JurisdictionActivity.class, nextStarted());
        assertEquals("13788883001", text(rights.get().getWindow().getDecorView(), R.id.phone));
        for (int id : PERMISSIONS) {
            assertTrue(checked(rights.get(), id));
        }
        // Tapping SEAT and TRAIL clears them, and each change is saved with its own success toast.
        tap(rights.get(), R.id.SEAT);
        assertTrue(toast("设置成功"));
        tap(rights.get(), R.id.TRAIL);
        assertTrue(toast("设置成功"));
        back(rights, contacts);

        // reopened, the contacts hand on what was stored
        contacts = Robolectric.buildActivity(CarContactActivity.class).setup();
        AdapterView<?> list2 = contacts.get().findViewById(R.id.liseView);
        assertTrue(until(() -> rows(list2) == 3));
        list2.performItemClick(list2.getChildAt(1), 1, 1);
        rights = open(JurisdictionActivity.class, nextStarted());
        for (int id : PERMISSIONS) {
            // Every permission except SEAT and TRAIL is still ticked.
            assertEquals(id != R.id.SEAT && id != R.id.TRAIL, checked(rights.get(), id));
        }
        // Finished directly, since the contact screen was never stopped this time.
        rights.get().finish();

        // Row 2 is the second driver; the title button deletes them after confirmation.
        list2.performItemClick(list2.getChildAt(2), 2, 2);
        contacts.pause().stop();
        rights = open(JurisdictionActivity.class, nextStarted());
        tap(rights.get(), R.id.title_right);
        assertEquals("是否要删除用车人", confirm());
        assertTrue(toast("删除成功"));
        assertTrue(rights.get().isFinishing());
        back(rights, contacts);
        assertTrue(until(() -> rows(list2) == 2));

        // Row 1 is now the remaining driver; making them owner also asks for confirmation.
        list2.performItemClick(list2.getChildAt(1), 1, 1);
        contacts.pause().stop();
        rights = open(JurisdictionActivity.class, nextStarted());
        tap(rights.get(), R.id.setting_master);
        assertEquals("确实是否执行此操作", confirm());
        assertTrue(toast("已设为车主"));
        assertTrue(rights.get().isFinishing());
        back(rights, contacts);
        // After the change, the former owner is listed first as a driver, and the new owner shows
        // in row 1.
        assertTrue(until(() -> "用车人".equals(text(list2.getChildAt(0), R.id.name))));
        assertEquals("车主", text(list2.getChildAt(1), R.id.name));
    }
}
