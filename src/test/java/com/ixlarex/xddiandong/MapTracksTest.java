/*
 * Robolectric tests for the screens reached from a member's home tab: vehicle position, the web
 * map, the day-by-day track list, track playback and cycling statistics. home creates a new member
 * with a bound vehicle, and a GPS tracker if asked; seeded uses the seed's member and vehicles,
 * which already have rides. Both end in homeOf, which puts the member into MyApplication and the
 * preferences, opens home and waits for the vehicle list reply. The fields main and frame are
 * shared with the helpers: main is the home screen the buttons are clicked on, and frame is the
 * vehicle that reply must name. The After step binds back the seeded tracker that
 * seededWithoutTracker removes.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.ixlarex.xddiandong.acrivity.CarPositionActivity;
import com.ixlarex.xddiandong.acrivity.CarWebActivity;
import com.ixlarex.xddiandong.acrivity.CyclingStatisticsActivity;
import com.ixlarex.xddiandong.acrivity.HistoricalActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.RechargeActivity;
import com.ixlarex.xddiandong.acrivity.TrackListActivity;
import com.ixlarex.xddiandong.acrivity.UnbindGPSActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Map, tracks and cycling statistics, reached from the home tab of a member's vehicle. */
@RunWith(RobolectricTestRunner.class)
public class MapTracksTest {

    /**
     * Static, so it keeps counting across the tests of this class and each new member gets its own
     * phone, equipment code, frame number and IMEI; with seq 10 they are 13910000010,
     * AA:BB:CC:DD:90:0A, FN9010 and 860000000901010.
     */
    private static int seq;
    /**
     * The home screen of the current member; replaced each time homeOf or a test opens home again.
     */
    private MainActivity main;
    /**
     * The frame number homeOf waits for in the vehicle list reply; set by home and seeded before
     * homeOf runs.
     */
    private String frame;

    @Before
    public void online() throws Exception {
        // The server is started before anything in the app sends a request.
        AppTestSupport.server();
        // Sticky, so connectivity receivers registered later by the screens still see the network
        // as connected.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // what the system does for Picasso's manifest provider before the app starts
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** A new member's vehicle (Bluetooth lock, a GPS tracker if asked) bound on the server, on the home tab. */
    private String[] home(boolean tracker) throws Exception {
        seq++;
        String[] m = AppTestSupport.newMember(String.format("1391%07d", seq));
        // These endpoints are addressed by path on the server's base URL rather than through
        // ApiUrls.
        String api = AppTestSupport.server().baseUrl() + "/api/";
        frame = "FN90" + seq;
        AppTestSupport.post(api + "bindVehicle", "memberId", m[0], "equipmentCode", String.format("AA:BB:CC:DD:90:%02X", seq),
                "frameNumber", frame, "modelName", "XD-S1", "color", "11");
        if (tracker) {
            // Without this, the vehicle has only the Bluetooth lock, and the track screens take
            // their Bluetooth paths.
            AppTestSupport.post(api + "bindGps", "memberId", m[0], "frameNumber", frame, "imei", "86000000090" + (1000 + seq));
        }
        return homeOf(m);
    }

    /**
     * The seed's member 13900139000 on the home tab of his 小刀一号 (XD20240001) or 小刀二号 (XD20240002): each has a
     * tracker and trips today and on days before.
     */
    private String[] seeded(String frameNumber) throws Exception {
        // Must be set before homeOf, which waits for the vehicle list reply to report this frame.
        frame = frameNumber;
        return homeOf(AppTestSupport.newMember("13900139000"));
    }

    /** 小刀二号 without its tracker, for the Bluetooth tracks; @After binds it again. */
    private void seededWithoutTracker() throws Exception {
        // Unbound before home opens, so the vehicle list reply already shows the vehicle without a
        // tracker.
        AppTestSupport.post(ApiUrls.UNBIND_GPS, "frameNumber", "XD20240002", "imei", "868120300000002");
        seeded("XD20240002");
    }

    @After
    public void trackerBack() throws Exception {
        AppTestSupport.closeHomes();
        // Rebinds after every test, whether or not it unbound the tracker, so later tests find the
        // seeded vehicle with its tracker.
        AppTestSupport.post(ApiUrls.BIND_URL, "frameNumber", "XD20240002", "imei", "868120300000002");
    }

    private String[] homeOf(String[] m) throws Exception {
        MyApplication.frameNumber = frame;
        MyApplication.memberId = m[0];
        MyApplication.sessionId = m[1];
        // Only memberId goes to the preferences; the session and frame stay in the static fields.
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", m[0]);
        MyApplication.currentFrameNumber = ""; // set only by the vehicle list's reply: wait for that reply, not for the frame set above
        main = AppTestSupport.openHome().get();
        // Waits until the reply names this vehicle and the home tab's map1 entry is visible, so
        // the buttons clicked next act on this vehicle.
        until(() -> frame.equals(MyApplication.currentFrameNumber) && main.findViewById(R.id.map1).isShown());
        return m;
    }

    /** Taps map2 until the home tab has the vehicle's status and opens its position (before, it toasts a blank). */
    private Intent vehiclePosition() throws Exception {
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> {
            // Each pass clicks, idles the main looper so the click's posted work runs, then takes
            // any started activity; it repeats while nothing has been started.
            main.findViewById(R.id.map2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    /** The phone: location allowed, the network provider on, and its last GPS fix. */
    private static LocationManager phoneAt(double lat, double lng) {
        // With these permissions granted, the position screen shows no permission dialog;
        // refusedLocationShowsTheCodesDialogAndNavigatesNowhere leaves them out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The network provider is enabled while the last fix is set on the GPS provider; the tests
        // check the resulting start point and the network-provider updates separately.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, lat, lng));
        return lm;
    }

    private static Location fix(String provider, double lat, double lng) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        return fix;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String texts(View v) {
        // Walks the view tree depth-first: a group joins its children's texts with "|", a TextView
        // gives its text and any other view gives an empty string, so a row's fields come out in
        // layout order.
        if (v instanceof ViewGroup) {
            List<String> all = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.add(texts(((ViewGroup) v).getChildAt(i)));
            }
            return String.join("|", all);
        }
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    private static String row(ListView rows, int position) {
        // Builds a fresh row view from the adapter with no view to reuse, so the text does not
        // depend on what the ListView has laid out.
        return texts(rows.getAdapter().getView(position, null, rows));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String day(int offset) {
        // Uses the default time zone and today's date plus offset days, in the format the date
        // label shows.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String week(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the seven-character
        // string that starts with Sunday.
        return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** Picks a day in the date dialog that the date label opens. */
    private static void pick(TrackListActivity list, int offset) throws Exception {
        click(list, R.id.now_time);
        // The dialog opened by the date label is taken as the latest dialog and assumed to be a
        // DatePickerDialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Calendar months are 0-based, matching what updateDate expects, so they are passed
        // through unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work that the dialog's positive button posts, so the toast or label
        // change is visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The track list, once it shows this many rides (the date header is row 0). */
    private TrackListActivity trackList(int button, int rides) throws Exception {
        click(main, button);
        TrackListActivity list = open(TrackListActivity.class, nextStarted());
        ListView rows = list.findViewById(R.id.listview);
        // The count includes the date header, hence rides + 1; the rows come from an asynchronous
        // reply, hence the wait.
        assertTrue(until(() -> rows.getAdapter().getCount() == rides + 1));
        return list;
    }

    /** The row's screen, started from the list's ride n (from 1). */
    private static HistoricalActivity ride(TrackListActivity list, int n) throws Exception {
        ListView rows = list.findViewById(R.id.listview);
        // Because the header is row 0, ride n is both child n and position n.
        rows.performItemClick(rows.getChildAt(n), n, 0);
        return open(HistoricalActivity.class, nextStarted());
    }

    /** Lets the seek bar's playback run n seconds and returns what it shows. */
    private static String play(HistoricalActivity h, int seconds) {
        // idleFor moves the main looper's clock forward, running each playback step posted during
        // that time; 0 only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return text(h, R.id.speed) + " " + text(h, R.id.state) + " " + text(h, R.id.mileage);
    }

    @Test
    public void vehiclePositionShowsTheCarAndNavigatesFromThePhone() throws Exception {
        // The phone's fix is set before any screen opens, so the position screen finds permission
        // granted and a last known location.
        phoneAt(22.55, 114.10);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // A map app package is installed so that the navigation tap has an app to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
        home(true);
        CarPositionActivity position = open(CarPositionActivity.class, vehiclePosition());
        assertEquals("车辆定位", text(position, R.id.title));
        // Permissions were granted above, so no location dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AMap map = ((MapView) position.findViewById(R.id.map)).getMap();
        // The first marker is the car's position on the map.
        LatLng car = map.getMarkers().get(0).getPosition();
        // the tracker's 22.540503,114.054540 (GPS) in the map's coordinates
        assertEquals(22.537780, car.latitude, 1e-6);
        // The same converted point is the first point of the GPS playback line in
        // gpsPlaybackDrawsConvertedPointsAndSumsTheDistance.
        assertEquals(114.059650, car.longitude, 1e-6);

        // Navigation starts from the phone's last GPS fix and ends at the car marker; 114.10 shows
        // as 114.1 because the coordinate is a double.
        click(position, R.id.linear);
        Intent navigation = nextStarted();
        assertEquals("com.autonavi.minimap", navigation.getPackage());
        assertTrue(navigation.getDataString(), navigation.getDataString().contains("slat=22.55&slon=114.1&sname=" + android.net.Uri.encode("起点")
                + "&dlat=" + car.latitude + "&dlon=" + car.longitude + "&dname=" + android.net.Uri.encode("终点")));

        click(position, R.id.setting);
        assertEquals("GPS设置", text(open(UnbindGPSActivity.class, nextStarted()), R.id.title));
        // The payment entry opens the recharge screen.
        click(position, R.id.payment);
        open(RechargeActivity.class, nextStarted());
    }

    @Test
    public void refusedLocationShowsTheCodesDialogAndNavigatesNowhere() throws Exception {
        // phoneAt is not called, so location permission is missing when the position screen opens.
        home(true);
        CarPositionActivity position = open(CarPositionActivity.class, vehiclePosition());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        assertEquals("APP被禁止访问定位，将不能正常使用定位功能，如导航服务，如果需要使用，请授权定位权限",
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button requests the three permissions together under request code
        // 3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE}, shadowOf(position).getLastRequestedPermission().requestedPermissions);
        assertEquals(3, shadowOf(position).getLastRequestedPermission().requestCode);
        nextStarted(); // the system's permission screen

        // Still without permission, the navigation tap starts nothing.
        click(position, R.id.linear);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webMapLoadsTheVehiclePageAndThePhonesPosition() throws Exception {
        LocationManager lm = phoneAt(22.55, 114.10);
        String[] m = home(true);
        // The car's coordinates are passed as string extras.
        CarWebActivity web = Robolectric.buildActivity(CarWebActivity.class, new Intent(main, CarWebActivity.class)
                .putExtra("latitude", "22.540503").putExtra("longitude", "114.054540")).setup().get();
        WebView page = web.findViewById(R.id.webview);
        // The page URL carries MyApplication.imei, filled in by the home load, and the member's id
        // and session.
        String vehiclePage = AppTestSupport.server().baseUrl() + "/static/news/Tmap/kerenTmapPoint.html?imei="
                + MyApplication.imei + "&memberId=" + m[0] + "&sessionId=" + m[1];
        assertEquals(vehiclePage, shadowOf(page).getLastLoadedUrl());

        // My location waits for a location update; the one simulated from the network provider
        // puts its coordinates into the personal page's URL.
        click(web, R.id.relative_my_location);
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.56, 114.12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppTestSupport.server().baseUrl() + "/static/news/Tmap/kerenTmapPersonalPoint.html?lat=22.56&lon=114.12",
                shadowOf(page).getLastLoadedUrl());
        // The listener is removed after that one fix.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        click(web, R.id.relative_car_location);
        // The car entry reloads the vehicle page built above.
        assertEquals(vehiclePage, shadowOf(page).getLastLoadedUrl());

        // navigation takes a fix too, and opens a map app only where one is installed: none is here
        click(web, R.id.navigation);
        shadowOf(lm).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 22.56, 114.12));
        shadowOf(Looper.getMainLooper()).idle();
        // Navigation also removes its listener after one fix, and with no map app installed it
        // leaves the page as it was and starts nothing.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(vehiclePage, shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void webMapLocatesAfterTheLocationSettingsAndLetsGoWhenClosed() throws Exception {
        LocationManager lm = phoneAt(22.55, 114.10);
        // GPS is turned off, so asking for my location prompts to open location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<CarWebActivity> screen = Robolectric.buildActivity(CarWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarWebActivity.class)).setup();
        CarWebActivity web = screen.get();
        click(web, R.id.relative_my_location);
        assertEquals("请打开定位服务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The prompt's positive button opens the settings screen for a result.
        Intent settings = shadowOf(web).getNextStartedActivityForResult().intent;
        // the user turns location on; the settings screen gives no result of its own
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The result code is ignored: on any return the screen checks the provider again, finds it
        // on and registers one listener.
        shadowOf(web).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // closed before the fix came
        screen.pause().stop().destroy();
        // Destroying the screen removes the listener that never got a fix.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackListShowsEachDaysRidesOfTheVehicle() throws Exception {
        // The first seeded vehicle has a tracker and two rides today.
        seeded("XD20240001");
        TrackListActivity list = trackList(R.id.map1, 2);
        // The list opens on today's date.
        assertEquals(day(0), text(list, R.id.now_time));
        ListView rows = list.findViewById(R.id.listview);
        assertEquals(day(0) + " " + week(0), row(rows, 0));
        // duration, distance, speed, (blank), time span and weekday
        assertEquals("00:22|4.3|12||8:10-8:32 " + week(0), row(rows, 1));
        // Minutes are not zero-padded in the time span, as 18:5 shows.
        assertEquals("00:23|4.4|11||18:5-18:28 " + week(0), row(rows, 2));

        // The previous-day button updates the label and header at once; the rows follow the
        // server's reply, hence the wait below.
        click(list, R.id.Thedaybefore);
        assertEquals(day(-1), text(list, R.id.now_time));
        assertEquals(day(-1) + " " + week(-1), row(rows, 0));
        assertTrue(until(() -> rows.getAdapter().getCount() == 2));
        assertEquals("00:11|2.1|12||12:0-12:11 " + week(-1), row(rows, 1));
        // a tracker's owner gets the GPS rows, which open by their time span
        Intent ride = nextStartedRide(rows);
        // Start and end times are the ride's date and its span with seconds set to 00; no
        // trajectoryId is passed.
        assertEquals(day(-1) + " 12:00:00", ride.getStringExtra("startTime"));
        assertEquals(day(-1) + " 12:11:00", ride.getStringExtra("endTime"));
        assertNull(ride.getStringExtra("trajectoryId"));
        // a day without rides shows none
        click(list, R.id.Thedaybefore);
        assertTrue(until(() -> rows.getAdapter().getCount() == 1));
        // an expired session leaves none of the day's rows on the list
        click(list, R.id.Afteroneday);
        assertTrue(until(() -> rows.getAdapter().getCount() == 2));
        // An unknown member id makes the server refuse the day; the list drops to the header
        // alone, in the adapter and in the ListView.
        MyApplication.memberId = "0";
        click(list, R.id.Afteroneday);
        assertTrue(until(() -> rows.getAdapter().getCount() == 1));
        assertEquals(1, rows.getCount());
    }

    private static Intent nextStartedRide(ListView rows) throws Exception {
        // Row 1 is the first ride, below the date header.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Intent ride = nextStarted();
        assertEquals(HistoricalActivity.class.getName(), ride.getComponent().getClassName());
        return ride;
    }

    @Test
    public void trackDatesStayWithinFifteenDaysAndNeverPastToday() throws Exception {
        // A new member without tracker has no rides, so the list shows just the header.
        home(false);
        TrackListActivity list = trackList(R.id.track_query, 0);
        // Going past today is refused with a toast, both by the next-day button and by picking
        // tomorrow.
        click(list, R.id.Afteroneday);
        assertEquals("选择时间不能超过当前时间", ShadowToast.getTextOfLatestToast());
        pick(list, 1);
        assertEquals("选择时间不能超过当前时间", ShadowToast.getTextOfLatestToast());
        pick(list, -20);
        assertEquals("暂不支持15天以前的轨迹查询", ShadowToast.getTextOfLatestToast());
        // The refused picks left the label on today.
        assertEquals(day(0), text(list, R.id.now_time));

        // Exactly 15 days back is still allowed.
        pick(list, -15);
        assertEquals(day(-15), text(list, R.id.now_time));
        // Toasts are cleared so the assertion below can only see a toast raised by this click.
        ShadowToast.reset();
        click(list, R.id.Thedaybefore);
        assertEquals("暂不支持15天以前的轨迹查询", ShadowToast.getTextOfLatestToast());
        // Forward one day from the limit lands on day -14.
        click(list, R.id.Afteroneday);
        assertEquals(day(-14), text(list, R.id.now_time));
    }

    @Test
    public void bluetoothTracksForVehiclesWithoutTrackerAndForDrivers() throws Exception {
        seededWithoutTracker();
        TrackListActivity list = trackList(R.id.map1, 1);
        // without a tracker the rows open by their trip
        ListView rows = list.findViewById(R.id.listview);
        // Without a tracker, rows pass a trajectoryId and no start time.
        Intent ride = nextStartedRide(rows);
        assertNotNull(ride.getStringExtra("trajectoryId"));
        assertNull(ride.getStringExtra("startTime"));
        // a day the server refuses leaves none of the rows on the list
        MyApplication.frameNumber = "XD20249999";
        click(list, R.id.Thedaybefore);
        assertTrue(until(() -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, rows.getCount());

        // a driver of a tracker's vehicle is told so and gets the Bluetooth rows
        String[] owner = home(true);
        // The owner adds the driver's phone as a contact on the tracker vehicle, then the driver
        // logs in and opens home.
        AppTestSupport.post(AppTestSupport.server().baseUrl() + "/api/addContact", "memberId", owner[0], "frameNumber", frame,
                "phone", "13920000000");
        String[] driver = AppTestSupport.newMember("13920000000");
        MyApplication.memberId = driver[0];
        MyApplication.sessionId = driver[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", driver[0]);
        main = AppTestSupport.openHome().get();
        // Waits until the home load sets userType to "2", the value this driver account is given.
        until(() -> "2".equals(MyApplication.userType));
        // The driver's list opens with no rides, and the toast explains why.
        trackList(R.id.map1, 0);
        assertEquals("用车人无法查看GPS轨迹", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsPlaybackDrawsConvertedPointsAndSumsTheDistance() throws Exception {
        seeded("XD20240001");
        TrackListActivity list = trackList(R.id.map1, 2);
        HistoricalActivity ride = ride(list, 1);
        AMap map = ((MapView) ride.findViewById(R.id.map)).getMap();
        // Progress 1 means the line has been drawn and playback has started.
        until(() -> ((SeekBar) ride.findViewById(R.id.seekbar)).getProgress() == 1);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        assertEquals(8, line.size());
        // The first point is converted from GPS to map coordinates, matching the car marker in the
        // position test.
        assertEquals(22.537780, line.get(0).latitude, 1e-6);
        assertEquals(114.059650, line.get(0).longitude, 1e-6);
        List<LatLng> shown = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                shown.add(marker.getPosition());
            }
        }
        // The first two visible markers sit on the line's first and last points.
        assertEquals(Arrays.asList(line.get(0), line.get(7)), shown.subList(0, 2));

        assertEquals("0km/h 静止中 0.0KM", play(ride, 0));
        // Each second of idling advances one point; the distance adds up along the way: 0.6, then
        // 1.2, then 2.4 after two more seconds.
        assertEquals("12km/h 骑行中 0.6KM", play(ride, 1));
        assertEquals("14km/h 骑行中 1.2KM", play(ride, 1));
        assertEquals("10km/h 骑行中 2.4KM", play(ride, 2));
        assertEquals(8, ((SeekBar) ride.findViewById(R.id.seekbar)).getMax());
        // dragged back or ahead by several points, it shows the distance to the point
        ((SeekBar) ride.findViewById(R.id.seekbar)).setProgress(2);
        assertEquals("12km/h 骑行中 0.6KM", play(ride, 0));
        ((SeekBar) ride.findViewById(R.id.seekbar)).setProgress(5);
        assertEquals("10km/h 骑行中 2.4KM", play(ride, 0));

        // the day's other ride plays back its own points
        HistoricalActivity other = ride(list, 2);
        // The second ride has its own point count, and it starts where the first ride ended.
        assertTrue(until(() -> ((SeekBar) other.findViewById(R.id.seekbar)).getMax() == 7));
        assertEquals(line.get(7).toString(),
                ((MapView) other.findViewById(R.id.map)).getMap().getPolylines().get(0).getPoints().get(0).toString());

        // a time span without positions draws nothing and ends the loading
        Robolectric.buildActivity(HistoricalActivity.class, new Intent().putExtra("startTime", day(-30) + " 00:00:00")
                .putExtra("endTime", day(-30) + " 23:59:00")).setup();
        assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void bluetoothPlaybackDrawsPointsAsSentWithTheServersMileage() throws Exception {
        // The second seeded vehicle without its tracker, so its ride plays back Bluetooth points.
        seededWithoutTracker();
        TrackListActivity list = trackList(R.id.map1, 1);
        // a tracker bound since the vehicle list came (its IMEI known, the vehicle's type not yet) changes nothing
        MyApplication.imei = "868120300000002";
        HistoricalActivity ride = ride(list, 1);
        AMap map = ((MapView) ride.findViewById(R.id.map)).getMap();
        until(() -> ((SeekBar) ride.findViewById(R.id.seekbar)).getProgress() == 1);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The four Bluetooth points are drawn without conversion, so the first point's coordinates
        // match the server's exactly.
        assertEquals(4, line.size());
        assertEquals("22.533013,113.94451", line.get(0).latitude + "," + line.get(0).longitude);
        // The last marker added sits on the first point.
        assertEquals(line.get(0).toString(), map.getMarkers().get(map.getMarkers().size() - 1).getPosition().toString());
        assertEquals("0.0km/h 静止中 0.0KM", play(ride, 0));
        // Bluetooth speeds keep one decimal, unlike the whole numbers in GPS playback, and the
        // mileage is the server's value.
        assertEquals("14.0km/h 骑行中 0.7KM", play(ride, 1));
        // the last point shows the vehicle still, with the mileage before it
        assertEquals("0 静止中 1.5KM", play(ride, 10));
    }

    @Test
    public void cyclingStatisticsLoadsThePageForTheMemberAndVehicle() throws Exception {
        // A vehicle with a tracker loads the GPS statistics page; one without a tracker loads a
        // different page. Both pages are given the member id and the frame.
        String[] m = home(true);
        click(main, R.id.Cyclingstatistics_relative);
        WebView page = open(CyclingStatisticsActivity.class, nextStarted()).findViewById(R.id.webview);
        assertEquals(AppTestSupport.server().baseUrl() + "/Static/Trajectory/GpsTrajectoryRecord.html?memberId=" + m[0]
                + "&frameNumber=" + frame, shadowOf(page).getLastLoadedUrl());

        m = home(false);
        click(main, R.id.Cyclingstatistics_relative);
        page = open(CyclingStatisticsActivity.class, nextStarted()).findViewById(R.id.webview);
        assertEquals(AppTestSupport.server().baseUrl() + "/Static/Trajectory/TrajectoryRecord.html?memberId=" + m[0]
                + "&frameNumber=" + frame, shadowOf(page).getLastLoadedUrl());
    }
}
