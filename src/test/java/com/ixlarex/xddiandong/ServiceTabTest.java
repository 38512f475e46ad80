/*
 * Robolectric tests drive the service tab of MainActivity and the pages it opens: the nearest-site
 * card, the site list, the web information pages and the model activity list. Before each test a
 * new member is registered through AppTestSupport.newMember and stored in MyApplication's static
 * fields and in the memberId pref. A package with the map app's name is installed in the shadow
 * package manager so route intents can target it. Phone positions are fed in with at(). Results
 * are read from views, fresh adapter rows, started intents, dialogs and toasts, and until() polls
 * for replies that arrive asynchronously.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.AboutAPPActivity;
import com.ixlarex.xddiandong.acrivity.CarGroundingActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.ServiceNetWorkActivity;
import com.ixlarex.xddiandong.acrivity.TaskDetailsActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.service.LocationService;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service tab: the nearest site, the site list, the information pages and the model activities. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    /**
     * Shared by the helpers below; Robolectric supplies a new application for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void member() throws Exception {
        // Math.random()*899 lies in [0, 899), so the suffix is 100 to 998 and the number has 11
        // digits, e.g. "13700000" + 523 gives "13700000523"; each test is likely to register a
        // number not used before.
        String[] member = AppTestSupport.newMember("13700000" + (int) (100 + Math.random() * 899));
        // newMember returns the member id at index 0 and the session id at index 1.
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(app, "memberId", member[0]);
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // After this the package counts as installed, so navigation can build the route intent
        // checked in the tests, which names this package.
        shadowOf(app.getPackageManager()).installPackage(amap);
        // PicassoProvider sets up Picasso's context when it is created; doing it here means that
        // happens before any activity loads an image.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void closeApp() throws Exception {
        // JUnit runs this after each test, also when the test fails.
        AppTestSupport.closeHomes();
    }

    /**
     * Builds a GPS fix stamped with the current time and hands it to the shadow LocationManager,
     * which passes it to registered listeners and keeps it as the last known position.
     */
    private void at(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private String text(int id) throws Exception {
        return ((TextView) shown(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passing null as the recycled view makes the adapter build a new row from its current data,
     * so the row reflects the latest search or reply.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void nearestSiteCardCallsAndNavigates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE);
        at(22.545, 113.95);
        MainActivity main = AppTestSupport.openHome().get();
        click(main, R.id.tab_service);
        assertTrue(until(() -> "南山服务网点".equals(((TextView) main.findViewById(R.id.network_name)).getText().toString())));
        assertEquals("09:00-20:00", text(R.id.date));
        assertEquals("深圳市南山区科技园南路18号", text(R.id.network_address_name));
        assertEquals("1.4", text(R.id.network_address_location));

        click(main, R.id.call_phone);
        assertEquals("075587654321", text(R.id.call));
        click(main, R.id.call);
        assertEquals("APP被禁止访问呼叫电话，将不能正常使用打电话功能，如果需要使用，请授权呼叫电话权限",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        click(main, android.R.id.button1);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Discards the permission request's activity so the next started activity read is the
        // call.
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.call);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("075587654321", call.getDataString());

        click(main, R.id.navigation_here_linear);
        Intent route = nextStarted();
        assertEquals("com.autonavi.minimap", route.getPackage());
        assertTrue(route.getDataString(), route.getDataString().contains("slat=22.545&slon=113.95&sname=&dlat=22.533013&dlon=113.94451"));

        // LocationService, started with the tab, sends each new fix; the nearest site there has no phone
        Intent service;
        // Other services are started as well, so started services are skipped until the
        // LocationService one turns up.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(LocationService.class.getName()));
        TextView siteName = main.findViewById(R.id.network_name);
        // Clearing the name lets until() tell when the reply to the service's fix has landed,
        // because the same site name comes back.
        siteName.setText("");
        // Robolectric does not run a started service itself, so the test builds it from the
        // captured intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        // its first fix is the last known position: let that site's reply land before the device moves
        assertTrue(until(() -> "南山服务网点".equals(siteName.getText().toString())));
        // The second fix makes a different site the nearest one, with distance "378". That site
        // has no phone, so call_phone shows a toast instead of the number.
        at(22.66, 114.03);
        assertTrue(until(() -> "龙华便民点".equals(siteName.getText().toString())));
        assertEquals("378", text(R.id.network_address_location));
        click(main, R.id.call_phone);
        assertEquals("未获取到电话", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigationWaitsForASlowFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE);
        MainActivity main = AppTestSupport.openHome().get();
        click(main, R.id.tab_service);
        click(main, R.id.navigation_here_linear);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        at(22.545, 113.95);
        Intent route = nextStarted();
        assertTrue(route.getDataString(), route.getDataString().contains("slat=22.545&slon=113.95&sname=&dlat=22.533013&dlon=113.94451"));
    }

    @Test
    public void siteListNearestFirstSearchAndRowButtons() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        at(23.13, 113.32);
        MainActivity main = AppTestSupport.openHome().get();
        click(main, R.id.tab_service);
        click(main, R.id.network_relative);
        ServiceNetWorkActivity sites = Robolectric.buildActivity(ServiceNetWorkActivity.class, nextStarted()).setup().get();
        ListView list = sites.findViewById(R.id.liseView);
        assertTrue(until(() -> list.getAdapter().getCount() == 4));
        assertEquals("天河服务网点", text(row(list, 0), R.id.network_name));
        assertEquals("距离最近", text(row(list, 0), R.id.lately));
        assertEquals("m", text(row(list, 0), R.id.km));
        assertEquals("km", text(row(list, 1), R.id.km));

        ((EditText) sites.findViewById(R.id.edit_text)).setText("南山");
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        assertEquals("南山服务网点", text(row(list, 0), R.id.network_name));
        row(list, 0).findViewById(R.id.call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("075587654321", call.getDataString());
        row(list, 0).findViewById(R.id.navigation).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("&dlat=22.533013&dlon=113.94451"));
    }

    @Test
    public void siteListWithoutLocationPermissionAsksAndFindsByKeywordOnly() throws Exception {
        ServiceNetWorkActivity sites = Robolectric.buildActivity(ServiceNetWorkActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("APP被禁止访问定位，将不能正常使用服务网点功能，如果需要使用，请授权定位权限",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(sites, android.R.id.button1);
        // Runs the work the dialog click posted, so the permission request has been made before it
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(sites).getLastRequestedPermission().requestCode);
        sites.onRequestPermissionsResult(3, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", ShadowToast.getTextOfLatestToast());
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        ListView list = sites.findViewById(R.id.liseView);
        assertEquals(0, list.getAdapter().getCount());

        // a site found by its name has no route without the phone's position
        ((EditText) sites.findViewById(R.id.edit_text)).setText("南山");
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        row(list, 0).findViewById(R.id.navigation).performClick();
        // Without a fix the row's navigation button shows a toast and starts no activity.
        assertEquals("未获取到定位", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Returns the last URL the page's WebView (id webview) was told to load.
     */
    private static String loaded(android.app.Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void informationPagesLoadFromTheirLinks() throws Exception {
        MainActivity main = AppTestSupport.openHome().get();
        click(main, R.id.tab_service);
        AboutAPPActivity about = Robolectric.buildActivity(AboutAPPActivity.class).setup().get();
        // Each entry holds the activity to click in, the view id to click, and the URL the opened
        // page must load. The after-sale page is built from ApiUrls.BASE_URL.
        Object[][] links = {
                {main, R.id.instructions_relative, "http://vehicle.example/IntelligentVehicleApi/Static/Explain/explain.html"},
                {main, R.id.functional_display_relative, "https://app.example/IntelligentVehicleApi/Static/Video/video.html"},
                {main, R.id.after_sale_relative, ApiUrls.BASE_URL + "/Static/News/SanBao.html"},
                {main, R.id.shop_relative, "https://shop.m.jd.com/shop/home?shopId=10000000&utm_source=pdappwakeupup_20170002"},
                {about, R.id.nickname_relative, "http://vehicle.example/IntelligentVehicleApi/Static/Explain/explain.html"},
                {about, R.id.read_privacy, "http://vehicle-api.example/IntelligentVehicleApi/Static/Clause/privacy.html"},
                {about, R.id.TermsofUse, "http://docs.example/IntelligentVehicleApi/Static/Clause/useInstructions.html"}};
        for (Object[] link : links) {
            ((android.app.Activity) link[0]).findViewById((int) link[1]).performClick();
            Intent next = nextStarted();
            // The class is loaded from the intent's component name, so a single loop can build
            // whichever activity each link opens.
            android.app.Activity page = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
            assertEquals(link[2], loaded(page));
        }
    }

    @Test
    public void modelActivitiesOpenTheirPages() throws Exception {
        Intent open = new Intent(app, CarGroundingActivity.class).putExtra("activityModel", "XD-S1");
        CarGroundingActivity activities = Robolectric.buildActivity(CarGroundingActivity.class, open).setup().get();
        ListView list = activities.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        assertEquals("XD-S1 免费检测", text(row(list, 1), R.id.connect));
        assertEquals("2024-06-01--2024-06-15", text(row(list, 1), R.id.time));
        assertEquals("福田服务中心", text(row(list, 1), R.id.address));
        // Clicks position 1 with item id 1, as a tap on the second row would.
        list.performItemClick(row(list, 1), 1, 1);
        Intent next = nextStarted();
        assertEquals("2", next.getStringExtra("activityId"));
        TaskDetailsActivity details = Robolectric.buildActivity(TaskDetailsActivity.class, next).setup().get();
        // The page URL is set only after a reply arrives, so the test polls until the WebView has
        // loaded something.
        assertTrue(until(() -> loaded(details) != null));
        assertTrue(loaded(details).endsWith("/IntelligentVehicleApi/Static/Activity/2.html"));

        // another model sees only the activities for every model; an unknown activity gives the server's message
        open.putExtra("activityModel", "XD-M2");
        CarGroundingActivity other = Robolectric.buildActivity(CarGroundingActivity.class, open).setup().get();
        assertTrue(until(() -> ((ListView) other.findViewById(R.id.listview)).getAdapter().getCount() == 1));
        Robolectric.buildActivity(TaskDetailsActivity.class, new Intent().putExtra("activityId", "9")).setup();
        assertTrue(until(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast())));
    }
}
