/*
 * Walks through binding a vehicle against the server. Each member is made through the server's SMS
 * login, screens are built with Robolectric and driven by clicks, and server state is set up or
 * checked with direct API posts that carry the member's id and session. Device codes are tested
 * against the server's answers: already yours, another member's, or a replaced session. Model and
 * colour are picked from grids. A Bluetooth lock is found through a shadowed LE scan with a fixed
 * advertisement record. A GPS tracker is bound from a scanned label. Each case logs in under its
 * own phone numbers.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.BindingTypeActivity;
import com.ixlarex.xddiandong.acrivity.CarColorActivity;
import com.ixlarex.xddiandong.acrivity.CarTypeActivity;
import com.ixlarex.xddiandong.acrivity.ChoiceCarActivity;
import com.ixlarex.xddiandong.acrivity.CodeActivity;
import com.ixlarex.xddiandong.acrivity.HandBindingActivity;
import com.ixlarex.xddiandong.acrivity.LoginActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.MipcaActivityCapture;
import com.ixlarex.xddiandong.acrivity.QuitActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.view.MyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a vehicle: device code, model and colour, Bluetooth lock, GPS tracker. */
@RunWith(RobolectricTestRunner.class)
public class BindVehicleTest {

    /**
     * Holds {memberId, sessionId} from newMember; api() adds both to every direct call.
     */
    private String[] member;

    @Before
    public void online() throws Exception {
        AppTestSupport.server();
        // A sticky broadcast is kept by the system, so screens that register for connectivity
        // changes later still receive it when they register.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void closeApp() throws Exception {
        // Closes the home screens this case opened, so their polling and late replies cannot reach
        // the next case.
        AppTestSupport.closeHomes();
    }

    /** A member logged in as the login screens leave it: memory and prefs. */
    private void login(String phone) throws Exception {
        // Both the in-memory fields and the preferences are set, matching what the login screens
        // leave behind.
        member = AppTestSupport.newMember(phone);
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", member[0]);
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "sessionId", member[1]);
    }

    private String api(String url, String... kv) throws Exception {
        // Puts MEMBER_ID and SESSION_ID in front of the given pairs. For example, api(url, "IMEI",
        // x) posts a six-entry array, that is, three fields.
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"MEMBER_ID", member[0], "SESSION_ID", member[1]}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(url, all);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the started intent names the expected screen before building that screen
        // from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CodeActivity typeCode(String imei) {
        // Built without an intent, so the screen starts with no extras, and the code is typed into
        // its field.
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
        ((EditText) code.findViewById(R.id.edit_text)).setText(imei);
        return code;
    }

    @Test
    public void bindByDeviceCodeFromTheHomeTabOpensModelChoice() throws Exception {
        login("13900000501");
        MainActivity main = AppTestSupport.openHome().get();
        // The wait idles the looper until the server's reply has set the button's text to the bind
        // label.
        assertTrue(until(() -> ((TextView) main.findViewById(R.id.virtual_experience_btn)).getText().toString().equals("立即绑定")));
        click(main, R.id.virtual_experience_btn);
        BindingTypeActivity type = open(BindingTypeActivity.class, nextStarted());
        click(type, R.id.code_binding);
        CodeActivity code = open(CodeActivity.class, nextStarted());
        ((EditText) code.findViewById(R.id.edit_text)).setText("860000000000501");
        // The click sends the typed code to the server; the next screen opens only after its
        // reply.
        click(code, R.id.bingding);

        assertEquals(CarTypeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After the reply, the code is kept both in MyApplication.imei and in the "imei"
        // preference, and the server lists it among the member's vehicles.
        assertEquals("860000000000501", MyApplication.imei);
        assertEquals("860000000000501", BleHelper.getStringPref(code, "imei"));
        assertTrue(api(ApiUrls.VEHICLE_LIST).contains("\"IMEI\":\"860000000000501\""));
    }

    @Test
    public void deviceCodeRulesAndServerAnswers() throws Exception {
        login("13900000502");
        CodeActivity code = typeCode(" ");
        // A code that is only a space is refused with a toast.
        click(code, R.id.bingding);
        assertEquals("请输入设备号", toast());

        // "3": already mine, with model and colour set -> the message, then the main screen alone
        api(ApiUrls.bindDeviceUrl, "IMEI", "860000000000502", "TYPE", "keren");
        api(ApiUrls.ADD_VEHICLE_INFO, "IMEI", "860000000000502", "MODEL_NAME", "XD-S1", "COLOR", "12");
        // The code was bound, with model and colour, through the API just above, so the server
        // answers "3" for it.
        code = typeCode("860000000000502");
        click(code, R.id.bingding);
        Intent next = nextStarted();
        assertEquals("您已绑定该设备", toast());
        // FLAG_ACTIVITY_CLEAR_TASK makes the main screen the only one left in the task.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        AppTestSupport.openHome(next);
        // The home screen opened from that intent loads the vehicle, and its frame number comes
        // back as this code.
        assertTrue(until(() -> "860000000000502".equals(MyApplication.frameNumber)));
        assertEquals("860000000000502", MyApplication.imei);

        // "2": another member's device -> no-permission dialog whose call button asks for the phone permission
        login("13900000503");
        // The same code under the second member is another member's device, which is the "2"
        // answer.
        code = typeCode("860000000000502");
        click(code, R.id.bingding);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前没有使用该车的权限,请联系车主,将您添为用车人,然后重试.", shadowOf(dialog).getMessage().toString());
        // The negative button is the dialog's call button; pressing it requests CALL_PHONE first
        // instead of dialling.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(android.Manifest.permission.CALL_PHONE,
                shadowOf(code).getLastRequestedPermission().requestedPermissions[0]);

        // "-1": the session was replaced elsewhere -> dialog, then login alone
        MyApplication.sessionId = "stale";
        // With the in-memory session changed to one the server does not know, the next request is
        // answered "-1".
        code = typeCode("860000000000503");
        click(code, R.id.bingding);
        // The wait compares with the previous dialog object, because the no-permission dialog
        // stays the latest until the new one is shown.
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已在别处登录，请重新登录", shadowOf(relogin).getMessage().toString());
        press(relogin, AlertDialog.BUTTON_POSITIVE);
        next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen starts in a cleared task, and the code screen finishes.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && code.isFinishing());
    }
    private static void pick(Activity activity, int gridId, int position) throws Exception {
        GridView grid = (GridView) activity.findViewById(gridId);
        // Waits until the grid has a laid-out child at that position; performItemClick then passes
        // the position as the row id too.
        assertTrue(until(() -> grid.getChildCount() > position));
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chooseModelAndColourForANewVehicleOpensTheBluetoothBind() throws Exception {
        login("13900000511");
        api(ApiUrls.bindDeviceUrl, "IMEI", "860000000000511", "TYPE", "keren");
        MyApplication.imei = "860000000000511";
        // CodeActivity opens the model grid without extras
        CarTypeActivity types = Robolectric.buildActivity(CarTypeActivity.class).setup().get();
        // Position 1 of the model grid is XD-M2, as the colour screen's name field shows next.
        pick(types, R.id.gridview, 1);
        CarColorActivity colours = open(CarColorActivity.class, nextStarted());
        // The colour name shows the list's first colour once the list has loaded; picking position
        // 1 replaces it.
        assertTrue(until(() -> text(colours, R.id.color_name).equals("银")));
        assertEquals("XD-M2", text(colours, R.id.name));
        pick(colours, R.id.gridView, 1);
        assertEquals("蓝", text(colours, R.id.color_name));
        // Confirming a new vehicle saves the model and colour and goes on to QuitActivity, the
        // Bluetooth bind screen.
        click(colours, R.id.confirm);

        assertEquals(QuitActivity.class.getName(), nextStarted().getComponent().getClassName());
        String list = api(ApiUrls.VEHICLE_LIST);
        assertTrue(list, list.contains("\"modelName\":\"XD-M2\"") && list.contains("\"color\":\"蓝\""));
    }

    @Test
    public void changeModelAndColourFromMyVehicles() throws Exception {
        login("13900000512");
        api(ApiUrls.bindDeviceUrl, "IMEI", "860000000000512", "TYPE", "keren");
        api(ApiUrls.ADD_VEHICLE_INFO, "IMEI", "860000000000512", "MODEL_NAME", "XD-M2", "COLOR", "21");
        ChoiceCarActivity choice = Robolectric.buildActivity(ChoiceCarActivity.class).setup().get();
        // car_setting only exists once the vehicle list has loaded, so the wait checks for the
        // view itself and not whether it is shown.
        assertTrue(until(() -> choice.findViewById(R.id.car_setting) != null));
        click(choice, R.id.car_setting);
        CarTypeActivity types = open(CarTypeActivity.class, nextStarted());
        pick(types, R.id.gridview, 0);
        CarColorActivity colours = open(CarColorActivity.class, nextStarted());
        assertTrue(until(() -> text(colours, R.id.color_name).equals("白")));
        // Model position 0 is XD-S1, and colour position 2 is the one the server then lists for
        // the vehicle.
        pick(colours, R.id.gridView, 2);
        click(colours, R.id.confirm);
        assertTrue(until(() -> "修改成功".equals(toast())));
        String list = api(ApiUrls.VEHICLE_LIST);
        assertTrue(list, list.contains("\"modelName\":\"XD-S1\"") && list.contains("\"color\":\"红\""));

        // a new vehicle's colours for an IMEI the member has not bound: the server's message
        MyApplication.imei = "860000000000599";
        // The intent carries MODEL_ID and MODEL_NAME the way the model grid sends them, but for a
        // code this member has not bound.
        CarColorActivity unbound = open(CarColorActivity.class,
                new Intent(choice, CarColorActivity.class).putExtra("MODEL_ID", "1").putExtra("MODEL_NAME", "XD-S1"));
        assertTrue(until(() -> text(unbound, R.id.color_name).equals("白")));
        click(unbound, R.id.confirm);
        assertTrue(until(() -> "请先绑定设备".equals(toast())));
    }
    @Test
    public void vehicleChoiceConfirmsNothingWithoutVehiclesAndKeepsOneDotEachAfterComingBack() throws Exception {
        login("13900000513");
        MyApplication.imei = "";
        // With no vehicles, the determine button changes nothing, and the imei stays empty.
        click(Robolectric.buildActivity(ChoiceCarActivity.class).setup().get(), R.id.determine);
        assertEquals("", MyApplication.imei);

        api(ApiUrls.bindDeviceUrl, "IMEI", "860000000000513", "TYPE", "keren");
        api(ApiUrls.ADD_VEHICLE_INFO, "IMEI", "860000000000513", "MODEL_NAME", "XD-M2", "COLOR", "21");
        ActivityController<ChoiceCarActivity> choice = Robolectric.buildActivity(ChoiceCarActivity.class).setup();
        RadioGroup dots = choice.get().findViewById(R.id.pager_radiogroup);
        // The radio group holds one dot per vehicle, so one bound vehicle gives one dot.
        assertTrue(until(() -> dots.getChildCount() == 1));
        // back from the scanner or the background: the list loads again
        choice.pause().stop().restart().resume();
        // assertFalse(until(...)) waits the full five seconds and passes only if the dots never go
        // above one. A reload after restart must replace the dots and not add to them.
        assertFalse(until(() -> dots.getChildCount() > 1));
    }

    /** A lock's advertisement: 11 distinguish, 19 maker type, 20 version, 21 code (BCD 0x25 = 2.5). */
    private static final byte[] RECORD = new byte[31];

    static {
        // Bytes not set stay zero, and every device reported in range uses this same record.
        RECORD[11] = 2;
        RECORD[19] = 3;
        RECORD[20] = 0x12;
        RECORD[21] = 0x25;
    }

    private static BluetoothAdapter adapter() {
        // Under Robolectric the default adapter is shadowed, so the scan callbacks the screen
        // registers can be called directly.
        return BluetoothAdapter.getDefaultAdapter();
    }

    private static void inRange(String name, String address) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Reports the device to the one LE scan callback the screen registered, as if it had been
        // seen at -60 dBm with the fixed record.
        shadowOf(adapter()).getSingleLeScanCallback().onLeScan(device, -60, RECORD);
    }

    /** QuitActivity as BindingTypeActivity opens it: location allowed (or not), Bluetooth turned on in the system dialog. */
    private QuitActivity bluetoothBind(boolean allow) throws Exception {
        // Clicking the Bluetooth choice starts QuitActivity, which asks for fine location as soon
        // as it opens.
        BindingTypeActivity type = Robolectric.buildActivity(BindingTypeActivity.class).setup().get();
        click(type, R.id.ble_binding);
        QuitActivity quit = open(QuitActivity.class, nextStarted());
        String[] asked = shadowOf(quit).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        if (!allow) {
            quit.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
            return quit;
        }
        // The permission is granted in the shadow as well as answered, so later permission checks
        // by the screen find it held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        quit.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult enable = shadowOf(quit).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Bluetooth is turned on before the result arrives. The started activities are cleared so
        // that nextStarted() later finds only what pairing starts.
        shadowOf(adapter()).setEnabled(true);
        shadowOf(quit).receiveResult(enable.intent, Activity.RESULT_OK, null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Waits until the screen has started its LE scan, since devices can only be reported to a
        // registered callback.
        assertTrue(until(() -> !shadowOf(adapter()).getLeScanCallbacks().isEmpty()));
        return quit;
    }

    private static ListView scanned(QuitActivity quit, int locks) throws Exception {
        ListView list = (ListView) quit.findViewById(R.id.devicesListView_quit);
        // The list has one row more than the locks found, so one lock gives two rows. The child
        // count also waits for the rows to be laid out.
        assertTrue(until(() -> list.getAdapter().getCount() == 1 + locks && list.getChildCount() == 1 + locks));
        return list;
    }

    private static void pair(QuitActivity quit) throws Exception {
        ListView list = scanned(quit, 1);
        // Row 1 is the first lock, after the extra row 0; clicking it asks whether to connect.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否连接该设备？", shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void bindABluetoothLockFromTheBindingChoice() throws Exception {
        login("13900000521");
        QuitActivity quit = bluetoothBind(true);
        // Two devices are reported but one row is listed: the device named "Phone" is left out.
        // The lock's row shows its address, not its name.
        inRange("Phone", "11:22:33:44:55:66");
        inRange("XIAODAO-21", "C8:FD:19:00:05:21");
        ListView list = scanned(quit, 1);
        assertEquals("C8:FD:19:00:05:21", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        pair(quit);

        Intent main = nextStarted();
        // The main screen is started with extra quit set to "1", and the bind screen finishes.
        assertEquals("1", main.getStringExtra("quit"));
        assertTrue(quit.isFinishing());
        // The preferences hold values from the advertisement record: 3 from offset 19, 0x12 from
        // offset 20, "2.5" from offset 21, and the lock's address.
        assertEquals("2.5", BleHelper.getStringPref(quit, "versiocode"));
        assertEquals(3, BleHelper.getIntPref(quit, "Manufacturertype"));
        assertEquals(0x12, BleHelper.getIntPref(quit, "versionname"));
        assertEquals("C8:FD:19:00:05:21", BleHelper.getStringPref(quit, "address"));
        MainActivity home = AppTestSupport.openHome(main).get();
        assertTrue(until(() -> text(home, R.id.car_nick_name).equals("测试")));
        assertEquals("C8:FD:19:00:05:21", MyApplication.deviceAddress);
        // The home tab loads the bound vehicle and takes the lock address and the frame number
        // from it.
        assertEquals("123451", MyApplication.frameNumber);
    }

    @Test
    public void bluetoothBindRulesRescanAndRefusals() throws Exception {
        login("13900000522");
        // With location denied, the screen shows a toast, starts no scan and stays open.
        QuitActivity denied = bluetoothBind(false);
        assertEquals("未获取权限", toast());
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty() && !denied.isFinishing());

        // pulling the list during the scan stops it; pulling again clears the list and scans anew
        QuitActivity quit = bluetoothBind(true);
        inRange("Xiao-22", "C8:FD:19:00:05:22");
        MyListView list = (MyListView) scanned(quit, 1);
        // The first pull during a scan stops it. The second pull clears the list and scans again,
        // so no lock rows remain until a device is reported again.
        pull(list, true);
        assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        pull(list, true);
        assertTrue(!shadowOf(adapter()).getLeScanCallbacks().isEmpty());
        scanned(quit, 0);

        // a lock another member has bound: the server's message, the screen stays
        api(ApiUrls.BIND_VEHICLE, "equipmentCode", "C8:FD:19:00:05:23", "frameNumber", "FN-0523", "modelName", "XD-S1", "color", "白");
        // The lock was bound through the API under the previous member. The same screen is then
        // used under a new login, so pairing is refused by the server.
        login("13900000523");
        inRange("XIAODAO-23", "C8:FD:19:00:05:23");
        pair(quit);
        // The toast comes only after the server's reply, so it is waited for.
        assertTrue(until(() -> "该车已被他人绑定".equals(toast())));
        assertTrue(!quit.isFinishing());

        // Bluetooth left off: pulling the list says so and the header goes back
        shadowOf(adapter()).setEnabled(false);
        // A fresh screen built with Bluetooth off starts no scan, and pulling its list only shows
        // the toast.
        QuitActivity off = open(QuitActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuitActivity.class));
        pull((MyListView) off.findViewById(R.id.devicesListView_quit), false);
        assertEquals(off.getString(R.string.bluetooth_is_not_available), toast());
    }

    /** Pulls the list past the threshold: the header shows the refresh while a scan restarts, then it goes back. */
    private static void pull(MyListView list, boolean scans) throws Exception {
        // All four events share one timestamp. The finger moves from y 100 to 350, 250 pixels down
        // in two moves, before it is lifted.
        long t = SystemClock.uptimeMillis();
        int[] ys = {100, 200, 350};
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, ys[2], 0));
        TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
        // Right after release, the header shows the refreshing text only when a scan restarts.
        // With Bluetooth off it is already back to the pull text, and the wait then confirms the
        // return.
        assertEquals(scans ? "正在刷新..." : "下拉刷新", tips.getText().toString());
        assertTrue(until(() -> tips.getText().toString().equals("下拉刷新")));
    }
    /** A member's vehicle with a Bluetooth lock and no tracker, shown on the home tab. */
    private ActivityController<MainActivity> homeWithLock(String phone, String mac, String frame) throws Exception {
        login(phone);
        // The lock is bound through the API with no tracker code, and the wait lasts until the
        // home tab has this frame number and shows the map button.
        api(ApiUrls.BIND_VEHICLE, "equipmentCode", mac, "frameNumber", frame, "modelName", "XD-S1", "color", "白");
        ActivityController<MainActivity> main = AppTestSupport.openHome();
        assertTrue(until(() -> frame.equals(MyApplication.frameNumber) && main.get().findViewById(R.id.map2).isShown()));
        return main;
    }

    /** The scanner hands back its text, as MipcaActivityCapture does with replacetype "2". */
    private static void scan(HandBindingActivity hand, String text) throws Exception {
        click(hand, R.id.scanning);
        ShadowActivity.IntentForResult scanner = shadowOf(hand).getNextStartedActivityForResult();
        // The scanner is started for a result with replacetype "2", and its "result" extra carries
        // the scanned text back.
        assertEquals("2", scanner.intent.getStringExtra("replacetype"));
        shadowOf(hand).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    @Test
    public void bindAGpsTrackerFromTheHomeTabMap() throws Exception {
        ActivityController<MainActivity> home = homeWithLock("13900000531", "C8:FD:19:00:05:31", "FN-0531");
        MainActivity main = home.get();
        // the home tab's tracker query from before the bind (none yet: it sets the signal icon) lands before the one after it
        assertTrue(until(() -> (int) ReflectionHelpers.getField(main.findViewById(R.id.gsm_icon), "mResource") == R.mipmap.single_00));
        click(main, R.id.map2);
        HandBindingActivity hand = open(HandBindingActivity.class, nextStarted());
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.VIBRATE};
        // Both permissions are granted beforehand, so clicking scanning opens the scanner at once,
        // without the request seen in trackerBindRefusals.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        scan(hand, "TK801B-XD860000000000531");
        // The "TK801B-XD" prefix is removed from the label, leaving the 15-digit code in the
        // field.
        assertEquals("860000000000531", text(hand, R.id.edit_text));
        click(hand, R.id.bingding);

        assertTrue(until(hand::isFinishing));
        assertEquals("绑定成功", toast());
        assertEquals("860000000000531", MyApplication.imei);
        // the home tab polls the tracker: it shows online, the add-tracker hint goes
        ImageView gps = (ImageView) main.findViewById(R.id.gps_image);
        // The tracker is online once the GPS image comes from gps_blue_image and the add-tracker
        // view is hidden; both come from the home tab's polling.
        assertTrue(until(() -> shadowOf(gps.getDrawable()).getCreatedFromResId() == R.mipmap.gps_blue_image
                && !main.findViewById(R.id.add_gps).isShown()));
    }

    @Test
    public void aScannedTrackerCodeBindsTheCurrentVehicle() throws Exception {
        login("13900000535");
        api(ApiUrls.BIND_VEHICLE, "equipmentCode", "C8:FD:19:00:05:35", "frameNumber", "FN-0535", "modelName", "XD-S1", "color", "白");
        // The frame number set directly picks the vehicle that the scanned tracker is bound to.
        MyApplication.frameNumber = "FN-0535";
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        ((EditText) scanner.findViewById(R.id.scan_result)).setText("TK801B-XD860000000000535");
        click(scanner, R.id.scan_confirm);
        assertTrue(until(scanner::isFinishing));
        assertEquals("绑定成功", toast());
        assertEquals("860000000000535", MyApplication.imei);
        // Besides the toast and the new imei, a BIND_STATE broadcast is sent after the bind.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppConstants.BIND_STATE.equals(i.getAction())));
    }

    @Test
    public void trackerBindRefusals() throws Exception {
        homeWithLock("13900000532", "C8:FD:19:00:05:32", "FN-0532");
        HandBindingActivity hand = Robolectric.buildActivity(HandBindingActivity.class).setup().get();
        // With the field empty, the bind button gives a toast.
        click(hand, R.id.bingding);
        assertEquals("请输入设备号", toast());
        // the camera is asked for first; the scanner opens once it is allowed
        click(hand, R.id.scanning);
        String[] asked = shadowOf(hand).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Answering the camera request with code 3 opens the scanner for a result, and the scanned
        // code fills the field.
        hand.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(hand).receiveResult(shadowOf(hand).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "TK801B-XD860000000000532"));
        assertEquals("860000000000532", text(hand, R.id.edit_text));
        // scans that are not a tracker's code label
        scan(hand, "QR860000000000533");
        // Text without the "TK801B-XD" prefix is refused with a toast, and the field keeps the
        // earlier code.
        assertEquals("扫码错误，绑定失败", toast());
        // Clearing the toasts makes the next check pass only if a second refusal shows its own
        // toast.
        ShadowToast.reset();
        scan(hand, "TK801B-XD12");
        // A prefix followed by too few digits is refused the same way, and the field still holds
        // the code from the first scan.
        assertEquals("扫码错误，绑定失败", toast());
        assertEquals("860000000000532", text(hand, R.id.edit_text));
        // a tracker already on another vehicle: the server's message, the screen stays
        api(ApiUrls.bindDeviceUrl, "IMEI", "860000000000534", "TYPE", "keren");
        ((TextView) hand.findViewById(R.id.edit_text)).setText("860000000000534");
        // The code was bound through the API beforehand, so the server refuses it with its message
        // and the screen stays open.
        click(hand, R.id.bingding);
        assertTrue(until(() -> "该设备已被绑定".equals(toast())));
        assertTrue(!hand.isFinishing());
    }
}
