/*
 * Robolectric tests that drive the app's screens against a LockStandIn at a given Bluetooth
 * address and a local test server, then check the 16-byte frames the lock records, the saved
 * preferences and the server's answers. freshLink clears the static BLE and session fields before
 * each test, so waits on them cannot pass on an earlier test's values. Helpers build the usual
 * path: ownerOf registers and logs in a member with bound vehicles, connected opens the home
 * screen and waits for the link and the lock's first report, and lockGets runs a UI action and
 * compares the next frame's command bytes. Because the app answers asynchronously, the tests idle
 * the main looper or poll with until before they assert.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.CarSettingActivity;
import com.ixlarex.xddiandong.acrivity.JurisdictionActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.TestLogActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import app.ble.BleManager;
import app.ble.LockCommands;
import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLockTest {

    /**
     * Runs before every test and resets the static state that the link and session checks read.
     */
    @Before
    public void freshLink() throws Exception {
        // Called for its side effect; post() later builds every request URL from this server's
        // baseUrl.
        AppTestSupport.server();
        // Because the broadcast is sticky, receivers that the app registers later still get a
        // connectivity intent when they register.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the system starts the app's providers (Picasso's holds its context); Robolectric does not
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // the process-wide BLE state of an earlier test's application
        Field instance = BleManager.class.getDeclaredField("instance");
        // setAccessible lets the reflective write succeed whatever access modifier the field has.
        instance.setAccessible(true);
        instance.set(null, null);
        // These statics are what connected() and the assertions wait on; a leftover
        // connectedEquipmentCode equal to a lock's address would let connected() return before
        // this test's link exists.
        LockCommands.lockId = null;
        BleHelper.isConnected = false;
        MyApplication.bleConnected = false;
        MyApplication.connectedEquipmentCode = "";
        MyApplication.frameNumber = "";
        LockStandIn.systemBluetooth();
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
    }

    /**
     * kv holds alternating keys and values; for example post("getPing", "frameNumber", mac) posts
     * frameNumber=mac to <baseUrl>/api/getPing and returns the body, which callers parse as JSON.
     */
    static String post(String api, String... kv) throws Exception {
        return AppTestSupport.post(AppTestSupport.server().baseUrl() + "/api/" + api, kv);
    }

    /** A logged-in member owning a vehicle with the lock at this address (bound as the Bluetooth bind flow does). */
    static String[] ownerOf(String phone, String... addresses) throws Exception {
        String[] member = AppTestSupport.newMember(phone);
        for (String mac : addresses) {
            // The frame number is "F" plus the address without colons, so C4:7F:51:00:07:01
            // becomes FC47F51000701; settings() and driverOf() derive it the same way.
            post("bindVehicle", "memberId", member[0], "equipmentCode", mac, "frameNumber", "F" + mac.replace(":", ""),
                    "modelName", "XD-S1", "color", "白", "hardwareVersion", "0.1");
            // The vehicle setting and the getPing/editPing calls are keyed by the address, not by
            // the F-number.
            post("addVehicleSetting", "frameNumber", mac, "muteSet", "0");
        }
        // The session goes both into the statics and into the stored preferences, so code that
        // reads either finds this member. With no addresses the member is only logged in, as the
        // contact is in controlDeniedByTheServerSendsNoFrame.
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", member[0]);
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "sessionId", member[1]);
        return member;
    }

    /**
     * Returns the home screen only after the link to this lock is made; the power text can show
     * 80% only once the lock has reported, so frames sent afterwards follow the handshake.
     */
    static MainActivity connected(LockStandIn lock) throws Exception {
        MainActivity main = AppTestSupport.openHome().get();
        // connected, and the lock's first report (status, version, info) shown
        assertTrue(until(() -> MyApplication.connectedEquipmentCode.equals(lock.address) && "80%".equals(text(main, R.id.power_text))));
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the lock to get the next frame and checks its command (bytes 2.. of the 16-byte packet). */
    static void lockGets(LockStandIn lock, Runnable action, byte[] command) throws Exception {
        // The count is taken before the action so the frame checked is the first one after it, not
        // a handshake or status frame sent earlier.
        int before = lock.frames.size();
        action.run();
        // Idling runs click handlers and other work that the action posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(until(() -> lock.frames.size() > before));
        // Only the command's length is compared, starting at byte 2, so a short command checks a
        // prefix; {C3, 02, 01} is compared with bytes 2 to 4 of the frame.
        assertArrayEquals(command, Arrays.copyOfRange(lock.frames.get(before), 2, 2 + command.length));
    }

    /**
     * Returned as a Runnable so that lockGets can count the frames before the click happens.
     */
    static Runnable tap(Activity a, int id) {
        return () -> a.findViewById(id).performClick();
    }

    /** Presses the latest dialog's confirm button, which a person must be able to see. */
    static void positive() {
        View ok = ShadowDialog.getLatestDialog().findViewById(android.R.id.button1);
        // performClick would also work on a hidden view, so the isShown check fails the test when
        // the button is laid out but not visible.
        assertTrue(ok.isShown());
        ok.performClick();
        // Runs the dialog listener's posted work before the caller checks frames or preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each xs value is an x position at the view's vertical centre: the first event is DOWN, the
     * last is UP and any between are MOVE, one millisecond apart. Two equal values make a tap,
     * while (1, 5000, 5000) drags across the whole view. A single value sends only DOWN.
     */
    static void touch(View v, float... xs) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, xs[i], v.getHeight() / 2f, 0));
        }
    }

    /** Vehicle settings as a row of CarDetailsActivity opens them. */
    static CarSettingActivity settings(String mac) {
        // The vehicleInfoId is empty, and the frame number comes from the address as in ownerOf.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarSettingActivity.class)
                .putExtra("vehicleInfoId", "").putExtra("equipmentCode", mac)
                .putExtra("frameNumber", "F" + mac.replace(":", ""))
                .putExtra("pictureUrl", ApiUrls.BASE_URL + "/upload/car/xd-s1-white.png");
        // setup() carries the activity through create, start and resume, so its views and
        // listeners are live on return.
        return Robolectric.buildActivity(CarSettingActivity.class, intent).setup().get();
    }

    static String ping(String mac) {
        try {
            // optString returns "" when the answer has no ping field.
            return new JSONObject(post("getPing", "frameNumber", mac)).optString("ping");
        } catch (Exception e) {
            // Checked failures become an AssertionError, which needs no throws clause, so the
            // until lambdas can call ping.
            throw new AssertionError(e);
        }
    }

    @Test
    public void connectsToTheCurrentVehicleAndAgainAfterASwitch() throws Exception {
        ownerOf("13900000701", "C4:7F:51:00:07:01", "C4:7F:51:00:07:02");
        LockStandIn lock = LockStandIn.at("C4:7F:51:00:07:01"), other = LockStandIn.at("C4:7F:51:00:07:02");
        MainActivity main = AppTestSupport.openHome().get();
        // lockId is set once the handshake is done; the first frame the lock received must be the
        // magic header.
        assertTrue(until(() -> LockCommands.lockId != null));
        assertTrue(BleHelper.isConnected && MyApplication.bleConnected);
        assertEquals(lock.address, MyApplication.connectedEquipmentCode);
        assertArrayEquals(LockCommands.magicHeader, lock.frames.get(0));
        assertArrayEquals(lock.lockId, LockCommands.lockId);
        // While connected, the signal text is expected to be empty.
        assertEquals("", text(main, R.id.ble_signal_text));
        assertTrue(until(() -> "80%".equals(text(main, R.id.power_text))));
        assertEquals(R.mipmap.power_8, shadowOf(((ImageView) main.findViewById(R.id.power_img)).getDrawable()).getCreatedFromResId());
        // Exactly one GATT connection may be opened to the lock; a second would show as a
        // duplicate connect.
        assertEquals(1, shadowOf(LockStandIn.device(lock.address)).getBluetoothGatts().size());

        // The vehicle picker dims the window when it opens; row 1 is the second bound vehicle, and
        // sure confirms the choice.
        click(main, R.id.down_arrow);
        assertTrue(until(() -> main.getWindow().getAttributes().alpha < 1));
        ListView cars = (ListView) shown(R.id.liseView);
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        click(main, R.id.sure);
        assertTrue(until(() -> other.address.equals(MyApplication.connectedEquipmentCode) && !other.frames.isEmpty()));
        assertArrayEquals(LockCommands.magicHeader, other.frames.get(0));
        // Every GATT opened to the first lock must be closed once the app has switched to the
        // other one.
        assertTrue(shadowOf(LockStandIn.device(lock.address)).getBluetoothGatts().stream().allMatch(g -> shadowOf(g).isClosed()));
    }

    @Test
    public void controlsTheLockOnceTheServerAllowsIt() throws Exception {
        ownerOf("13900000702", "C4:7F:51:00:07:03");
        LockStandIn lock = LockStandIn.at("C4:7F:51:00:07:03");
        MainActivity main = connected(lock);
        View armed = main.findViewById(R.id.close_off_linear), slide = main.findViewById(R.id.slideToggleView);
        // The arm button works only after the server has allowed control, so the test waits for it
        // to become enabled before tapping.
        assertTrue(until(() -> slide.isShown() && armed.isEnabled()));
        lockGets(lock, tap(main, R.id.close_off_linear), LockCommands.openLockCommand);
        // Arming disables the arm button and marks the lock armed; disarming reverses both.
        assertTrue(until(() -> !armed.isEnabled() && lock.armed));
        lockGets(lock, tap(main, R.id.cancel_fortification_linear), LockCommands.closeLockCommand);
        assertTrue(until(() -> armed.isEnabled() && !lock.armed));
        // Dragging the slider from x=1 to the far end sends the C3 02 01 frame and swaps the
        // slider for the off-power control; tapping that control sends C3 03 00 and brings the
        // slider back.
        lockGets(lock, () -> touch(slide, 1, 5000, 5000), new byte[]{(byte) 0xC3, 0x02, 0x01});
        assertTrue(until(() -> main.findViewById(R.id.off_power_relative).isShown() && !slide.isShown()));
        lockGets(lock, tap(main, R.id.off_power_relative), new byte[]{(byte) 0xC3, 0x03, 0x00});
        assertTrue(until(slide::isShown));
        lockGets(lock, tap(main, R.id.find_car_Progress), LockCommands.queryLockStateCommand);
        click(main, R.id.cushion_linear);
        // Opening the seat lock asks for confirmation, and only the confirm button sends the door
        // frame.
        assertEquals("是否开启座垫锁", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        lockGets(lock, BluetoothLockTest::positive, LockCommands.buildDoorCommand(true));
        assertTrue(until(() -> lock.seatOpen));
    }

    @Test
    public void controlDeniedByTheServerSendsNoFrame() throws Exception {
        // The owner binds the vehicle and adds a second phone as a contact; the test then logs in
        // as that contact, who owns no vehicle, and connects to the owner's lock.
        String[] owner = AppTestSupport.newMember("13900000703");
        String mac = "C4:7F:51:00:07:04", frame = "FC47F51000704";
        post("bindVehicle", "memberId", owner[0], "equipmentCode", mac, "frameNumber", frame, "modelName", "XD-S1");
        post("addContact", "memberId", owner[0], "frameNumber", frame, "phone", "13900000704");
        ownerOf("13900000704");
        MainActivity main = connected(LockStandIn.at(mac));
        String connectId = new JSONObject(post("contactList", "memberId", owner[0], "frameNumber", frame))
                .getJSONArray("connectList").getJSONObject(1).getString("connectId");
        // Removing the contact after the link is made means the later tap must be refused by the
        // server and produce no frame.
        post("deleteContact", "memberId", owner[0], "frameNumber", frame, "connectId", connectId);
        int frames = LockStandIn.at(mac).frames.size();
        click(main, R.id.close_off_linear);
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> app.core.net.config.AppConstants.ACTION_CONTROL_DENIED.equals(i.getAction()))));
        assertEquals(frames, LockStandIn.at(mac).frames.size());
    }

    @Test
    public void pinSwitchSetsTheLocksPinAndStoresIt() throws Exception {
        String mac = "C4:7F:51:00:07:05";
        ownerOf("13900000705", mac);
        LockStandIn lock = LockStandIn.at(mac);
        // The lock starts with its PIN on and the server holds 654321, so after connecting the app
        // stores "true" under PIN and the settings screen shows the server's PIN.
        lock.pinOn = true;
        post("editPing", "frameNumber", mac, "ping", "654321");
        connected(lock);
        assertTrue(until(() -> "true".equals(BleHelper.getStringPref(RuntimeEnvironment.getApplication(), "PIN"))));
        CarSettingActivity set = settings(mac);
        assertTrue(until(() -> "654321".equals(text(set, R.id.pin_code))));

        lockGets(lock, tap(set, R.id.pin_ToggleButton_setting), LockCommands.autoLockOffCommand);
        assertTrue(until(() -> "false".equals(BleHelper.getStringPref(set, "PIN"))));
        SeekBar level = set.findViewById(R.id.seekBar);
        // A tap at 60% of the seek bar while the PIN is off only shows the reaction_closed toast
        // and leaves the progress at 0.
        touch(level, level.getWidth() * 0.6f, level.getWidth() * 0.6f);
        assertEquals(set.getString(R.string.reaction_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, level.getProgress());

        click(set, R.id.pin_ToggleButton_setting);
        assertTrue(until(() -> lock.pinOn && lock.pin.length() == 6));
        // The frame before the last must carry autoLockOnCommand in bytes 2 to 4, so the PIN
        // switch sends another frame after it.
        assertArrayEquals(LockCommands.autoLockOnCommand, Arrays.copyOfRange(lock.frames.get(lock.frames.size() - 2), 2, 5));
        // The new PIN goes to the screen, a dialog, the server and the clipboard before
        // confirmation, but it is stored under pin_code only after positive().
        assertTrue(until(() -> lock.pin.equals(text(set, R.id.pin_code)) && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(until(() -> lock.pin.equals(ping(mac))));
        ClipboardManager clip = set.getSystemService(ClipboardManager.class);
        assertEquals(lock.pin, clip.getPrimaryClip().getItemAt(0).getText().toString());
        positive();
        assertEquals(lock.pin, BleHelper.getStringPref(set, "pin_code"));

        // With the PIN on, the same tap now sends a C3 0B frame whose byte 4 is the progress; with
        // a progress of 6, frame[4] is 6, and the same value is stored under seekBar.
        lockGets(lock, () -> touch(level, level.getWidth() * 0.6f, level.getWidth() * 0.6f), new byte[]{(byte) 0xC3, 0x0B});
        assertTrue(level.getProgress() > 0);
        assertEquals(level.getProgress(), lock.frames.get(lock.frames.size() - 1)[4]);
        assertEquals(level.getProgress(), BleHelper.getIntPref(set, "seekBar"));
    }

    @Test
    public void homeTabPinSwitchSetsTheLocksPinAndStoresItOnConfirm() throws Exception {
        String mac = "C4:7F:51:00:07:16";
        ownerOf("13900000716", mac);
        LockStandIn lock = LockStandIn.at(mac);
        MainActivity main = connected(lock);
        // The PIN switch on the home tab follows the settings flow: the lock gets a 6-digit PIN,
        // and it is stored under pin_code only once the dialog is confirmed.
        click(main, R.id.pin_ToggleButton_setting);
        assertTrue(until(() -> lock.pinOn && lock.pin.length() == 6 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null));
        positive();
        assertEquals(lock.pin, BleHelper.getStringPref(main, "pin_code"));
    }

    @Test
    public void sensitivityMuteAndLearningKeysSendTheirFramesToTheConnectedVehicleOnly() throws Exception {
        String mac = "C4:7F:51:00:07:06";
        ownerOf("13900000706", mac, "C4:7F:51:00:07:07");
        LockStandIn lock = LockStandIn.at(mac);
        connected(lock);
        CarSettingActivity set = settings(mac);
        lockGets(lock, tap(set, R.id.reactionToggleButton_setting), LockCommands.pinSetCommand);
        // Turning the reaction switch off stores "false" under reaction.
        assertEquals("false", BleHelper.getStringPref(set, "reaction"));
        lockGets(lock, tap(set, R.id.muteToggleButton_setting), LockCommands.buildSwitchCommand(false));
        click(set, R.id.learning_keys_relative);
        lockGets(lock, shown(R.id.learning)::performClick, LockCommands.resetCommand);
        // Advancing the looper clock by 1.5 s lets the learning progress dialog update its
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(String.valueOf(shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith("正在学习中"));

        // The second vehicle is bound but not connected, so its switches must only show a toast:
        // the PIN switch stays unchecked and the lock gets no frame.
        CarSettingActivity other = settings("C4:7F:51:00:07:07");
        int frames = lock.frames.size();
        click(other, R.id.pin_ToggleButton_setting);
        assertEquals("当前设备未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.ToggleButton) other.findViewById(R.id.pin_ToggleButton_setting)).isChecked());
        // Resetting the toasts makes the next assertion see a toast raised by the mute switch, not
        // the earlier one.
        ShadowToast.reset();
        click(other, R.id.muteToggleButton_setting);
        assertEquals("当前设备未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(frames, lock.frames.size());
    }

    @Test
    public void ownerUnbindsPutsTheLockToSleepAndRestartsWithoutTheVehicle() throws Exception {
        String mac = "C4:7F:51:00:07:09";
        ownerOf("13900000709", mac);
        LockStandIn lock = LockStandIn.at(mac);
        connected(lock);
        CarSettingActivity set = settings(mac);
        click(set, R.id.binding);
        assertEquals("是否要解除绑定", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the unbind sends the sleep frame to the lock before the app restarts the home
        // screen.
        lockGets(lock, BluetoothLockTest::positive, LockCommands.sleepCommand);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The flags must match exactly: a new task that clears the old one, so no earlier screen
        // survives the unbind.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", BleHelper.getStringPref(set, "address"));
        // A result of "0" from getPing shows that the server no longer has this vehicle's setting.
        assertEquals("0", new JSONObject(post("getPing", "frameNumber", mac)).getString("result"));
        MainActivity again = AppTestSupport.openHome(next).get();
        // The restarted home screen offers binding again and has no device address.
        assertTrue(until(() -> again.getString(R.string.now_binding).equals(text(again, R.id.virtual_experience_btn))));
        assertEquals("", MyApplication.deviceAddress);
    }

    /** The owner's vehicle with a driver, and the driver's permission screen as the contact list opens it. */
    static JurisdictionActivity driverOf(String mac, String ownerPhone, String driverPhone) throws Exception {
        String[] owner = ownerOf(ownerPhone, mac);
        String frame = "F" + mac.replace(":", "");
        // Adding the driver's phone as a contact makes it entry 1 of the owner's contact list,
        // whose connectId the permission screen needs.
        post("addContact", "memberId", owner[0], "frameNumber", frame, "phone", driverPhone);
        String connectId = new JSONObject(post("contactList", "memberId", owner[0], "frameNumber", frame))
                .getJSONArray("connectList").getJSONObject(1).getString("connectId");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JurisdictionActivity.class)
                .putExtra("role", "2").putExtra("CONNECT_ID", connectId).putExtra("phone", driverPhone);
        return Robolectric.buildActivity(JurisdictionActivity.class, intent).setup().get();
    }

    @Test
    public void deletingADriverWhileLinkedResetsThePin() throws Exception {
        String mac = "C4:7F:51:00:07:10";
        LockStandIn lock = LockStandIn.at(mac);
        // The lock is paired before the owner's vehicle is set up, so once the driver is deleted
        // the app can reset the PIN over the live link.
        lock.pairWithPhone();
        JurisdictionActivity driver = driverOf(mac, "13900000710", "13900000711");
        connected(lock);
        click(driver, R.id.title_right);
        assertEquals("是否要删除用车人", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the deletion sends autoLockOnCommand; the new 6-digit PIN must then match the
        // server and the stored pin_code, and the driver screen closes.
        lockGets(lock, BluetoothLockTest::positive, LockCommands.autoLockOnCommand);
        assertTrue(until(() -> lock.pin.length() == 6 && driver.isFinishing()));
        assertEquals(lock.pin, ping(mac));
        assertEquals(lock.pin, BleHelper.getStringPref(driver, "pin_code"));
    }

    @Test
    public void pinResetWaitsForTheLinkThatDropsJustAfterTheLockTookThePin() throws Exception {
        String mac = "C4:7F:51:00:07:17";
        LockStandIn lock = LockStandIn.at(mac);
        lock.pairWithPhone();
        JurisdictionActivity driver = driverOf(mac, "13900000717", "13900000718");
        connected(lock);
        click(driver, R.id.title_right);
        positive();
        // The PIN is set and stored as on, but the link has not dropped yet.
        assertTrue(until(() -> lock.pin.length() == 6 && "true".equals(BleHelper.getStringPref(driver, "PIN"))));
        // the screen sees the lock's answer; then the link drops (a timeout) and is made again a second later
        for (int i = 0; i < 15; i++) {
            // Idling and real sleeps alternate for about 300 ms so that background answers and
            // main-looper work can take turns.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The first GATT that is still open is the live link; firing its callback with a
        // disconnected state makes the app see the drop.
        BluetoothGatt gatt = shadowOf(LockStandIn.device(mac)).getBluetoothGatts().stream().filter(g -> !shadowOf(g).isClosed()).findFirst().get();
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        // A wall-clock wait before polling, so the reconnect can happen before the next checks.
        Thread.sleep(1500);
        assertTrue(until(() -> driver.isFinishing() && lock.pin.equals(ping(mac))));
        // the link made again: the lock gets the app's second handshake (before the next case starts)
        assertTrue(until(() -> new ArrayList<>(lock.frames).stream().filter(f -> Arrays.equals(f, LockCommands.magicHeader)).count() == 2));
    }

    @Test
    public void pinResetEndsItsWaitWhenTheLockNeverAnswers() throws Exception {
        // paired with the phone, but out of Bluetooth LE reach
        String far = "C4:7F:51:00:07:19";
        // No LockStandIn is created for this address, so the device is bonded and connected to the
        // system but nothing answers its frames.
        JurisdictionActivity driver = driverOf(far, "13900000719", "13900000720");
        BluetoothDevice device = LockStandIn.device(far);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        AppTestSupport.openHome();
        // The home screen picks the bonded device as its target before the driver is deleted.
        assertTrue(until(() -> far.equals(MyApplication.targetAddress)));
        click(driver, R.id.title_right);
        positive();
        // The loading dialog must show and then close by itself, and the driver screen stays open
        // because the reset never finished.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(driver.isFinishing());
    }

    @Test
    public void pairingRequestIsAnsweredWithTheStoredPin() throws Exception {
        // The stored pin_code is what the pairing receiver answers with; its bytes must reach the
        // device, and the pairing must be confirmed.
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "pin_code", "246810");
        BluetoothDevice lock = LockStandIn.device("C4:7F:51:00:07:12");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, lock), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("246810".getBytes(), shadowOf(lock).getPin());
        assertTrue(shadowOf(lock).getPairingConfirmation());
        assertEquals("配对成功", ShadowToast.getTextOfLatestToast());

        BluetoothDevice bonded = LockStandIn.device("C4:7F:51:00:07:13");
        // A device that is already bonded gets no PIN from the receiver.
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, bonded), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(bonded).getPin());
    }

    @Test
    public void volumeKeysStartAndStopTheVehicleWithThePowerKeySettingOn() throws Exception {
        String mac = "C4:7F:51:00:07:14";
        ownerOf("13900000714", mac);
        LockStandIn lock = LockStandIn.at(mac);
        MainActivity main = connected(lock);
        int frames = lock.frames.size();
        // With the power-key setting off, a volume key on the home screen sends nothing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(frames, lock.frames.size());
        CarSettingActivity set = settings(mac);
        // Turning the power-key setting on makes volume up send C3 02 01, which sets the lock
        // running, and volume down send C3 03 00, which stops it.
        click(set, R.id.power_ToggleButton_setting);
        lockGets(lock, () -> set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)),
                new byte[]{(byte) 0xC3, 0x02, 0x01});
        assertTrue(until(() -> lock.running));
        lockGets(lock, () -> set.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)),
                new byte[]{(byte) 0xC3, 0x03, 0x00});
        assertTrue(until(() -> !lock.running));
    }

    @Test
    public void frameLogShowsTheFramesOfItsTypes() throws Exception {
        String mac = "C4:7F:51:00:07:15";
        ownerOf("13900000715", mac);
        LockStandIn lock = LockStandIn.at(mac);
        connected(lock);
        TestLogActivity log = Robolectric.buildActivity(TestLogActivity.class).setup().get();
        // A 16-byte status frame of type C6 in byte 2; other differs only by C4 in that byte.
        byte[] status = {(byte) 0xC3, 0x0E, (byte) 0xC6, 1, 80, 0, 0x40, 0, 0, 48, 3, 0, 0, 0, 0x12, 0x34};
        byte[] other = status.clone();
        other[2] = (byte) 0xC4;
        // i = -1 sends the C4 frame once, then 26 C6 frames with byte 3 running from 0 to 25.
        for (int i = -1; i < 26; i++) {
            status[3] = (byte) i;
            lock.send(i < 0 ? other : status);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(until(() -> text(log, R.id.text).split("\n").length == 3));
        List<String> lines = Arrays.asList(text(log, R.id.text).split("\n"));
        assertEquals("C3 0E C6 00 50 00 40 00 00 30 03 00 00 00 12 34", lines.get(1));
        assertEquals("C3 0E C6 19 50 00 40 00 00 30 03 00 00 00 12 34", lines.get(2));
    }
}
