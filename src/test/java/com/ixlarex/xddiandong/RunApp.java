/*
 * Drives the app by hand under Robolectric. main starts StandInServer, publishes its base URL and
 * the action file through system properties, runs the run test through JUnitCore and exits with 0
 * or 1. run prepares the phone, launches the launcher intent and then, for each input line, acts,
 * feeds location fixes, settles and reports. Robolectric does not keep an activity stack, so
 * RunApp keeps its own: it builds the activities the app starts, delivers results to callers and
 * pops finished screens. settle also answers permission dialogs, starts services, handles bonding,
 * loads web pages and answers LE scans. After each action, report prints the screen's texts,
 * pages, toast, dialog, broadcasts and lock frames and saves a PNG.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlarex.xddiandong.appliction.MyApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host of the start command: starts the server stand-in, runs the app from its launcher activity under
 * Robolectric and reads user actions one a line (file given as first argument, else stdin):
 * tap <id-name or visible text>, type <id-name> <text> (a date picker's day as yyyy-MM-dd), key <VOLUME_UP...>, back,
 * away, near, wait <ms>, open <ActivityClass> [key=value ...], broadcast <action> [key=value ...], quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RunApp.Bonding.class)
public class RunApp {

    public static void main(String[] args) throws Exception {
        // The base URL goes into xddiandong.baseUrl, which loadPages uses to decide which pages it
        // can fetch.
        StandInServer server = StandInServer.start(0);
        System.setProperty("xddiandong.baseUrl", server.baseUrl());
        if (args.length > 0) {
            System.setProperty("runapp.actions", args[0]);
        }
        // runClasses runs in the same JVM, so the properties set above are visible to run.
        org.junit.runner.Result result = JUnitCore.runClasses(RunApp.class);
        // A test failure means the app threw out of an action or out of settle. Each failure is
        // printed with its stack trace.
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println("! the app stopped: " + f.getTrace());
        }
        boolean ok = result.wasSuccessful();
        // System.exit ends the JVM even if threads started by the app are still running.
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    /** The system's Bluetooth: bonding with a device starts, and the system then asks the app for its PIN. */
    @Implements(BluetoothDevice.class)
    public static class Bonding extends ShadowBluetoothDevice {
        /**
         * Static, because Robolectric creates the shadow per device. settle drains the list into
         * pairingRequest, one device at a time.
         */
        static final List<BluetoothDevice> started = new ArrayList<>();
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected boolean createBond() {
            // Instead of bonding, the device is only recorded. Returning true tells the app that
            // bonding has started.
            started.add(device);
            return true;
        }
    }

    /** A started activity, and who asked for its result. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        /**
         * -1 means no result was asked for, and settle delivers a result only when requestCode is
         * 0 or more.
         */
        int requestCode = -1;
    }

    private final List<Screen> stack = new ArrayList<>();
    /**
     * Compared by identity, because getLastRequestedPermission keeps returning the same request in
     * every round and each request must be granted only once.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Keyed by class name, so a repeated startService reuses the instance created the first time.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** The page each WebView shows: its URL and, for a page of the stand-in, its HTML. */
    private final Map<WebView, String[]> pages = new HashMap<>();
    /**
     * The last intent launched or sent outside the app, which report prints.
     */
    private Intent lastIntent;
    private int shots;
    private boolean away;
    /**
     * lockFramesShown counts the frames of lock lockShownFor that have already been printed, and
     * it starts again at 0 when the current lock changes.
     */
    private int lockFramesShown;
    /**
     * Index into the app's list of sent broadcasts, so each report prints only the new ones.
     */
    private int broadcastsShown;
    private String lockShownFor;
    /**
     * Pairing lines collected since the last report and cleared once printed.
     */
    private String pairing = "";
    /** The LE scans the Bluetooth lock in range has answered. */
    private Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the system does for the app: the sticky connectivity broadcast, Picasso's provider, then the launcher activity.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        LockStandIn.systemBluetooth();
        AppTestSupport.photos("IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg", "IMG_0004.jpg"); // the phone's gallery
        phone(app);
        // The launcher screen has no caller, so its from is null.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        // Advances 3500 ms in 100 ms steps with a settle after each, so delayed work queued by the
        // first screen runs before the first report.
        advance(3500);
        report("start");
        String file = System.getProperty("runapp.actions");
        BufferedReader in = new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, and quit stops reading so the
            // test can end.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                act(line);
                // whoever asked for the phone's position gets its fix
                LocationManager lm = app.getSystemService(LocationManager.class);
                // Only providers with a listener get a fix. The check repeats after every action,
                // so a listener registered by that action receives a position at once.
                for (String provider : lm.getAllProviders()) {
                    if (!shadowOf(lm).getLocationUpdateListeners(provider).isEmpty()) {
                        shadowOf(lm).simulateLocation(fix(provider));
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            report(line);
        }
    }

    /** The phone: location and calls allowed in its settings, a fix in Shenzhen, the AMap app for navigation. */
    private static void phone(Application app) {
        // The permissions are granted ahead, as in the phone's settings, so their checks pass
        // without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.CALL_PHONE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A GPS fix is present before any listener exists.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(LocationManager.GPS_PROVIDER));
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Registering a package with AMap's name makes the app find it installed.
        shadowOf(app.getPackageManager()).installPackage(amap);
        // shared storage mounted; installing the app's updates allowed in the phone's settings
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    private static Location fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(22.545);
        fix.setLongitude(113.95);
        return fix;
    }

    private void act(String line) throws Exception {
        // The limit of 3 keeps "type note two words" as w[2] = "two words". tap uses everything
        // after "tap", so a target may contain spaces.
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap":
                tap(line.substring(4).trim());
                break;
            case "type":
                View v = find(w[1]);
                if (v instanceof DatePicker) { // a date picker's day is typed as yyyy-MM-dd
                    String[] d = w[2].split("-");
                    ((DatePicker) v).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                    break;
                }
                if (!(v instanceof EditText)) {
                    throw new IllegalArgumentException("no edit box " + w[1]);
                }
                ((EditText) v).setText(w.length > 2 ? w[2] : "");
                break;
            case "key":
                // "key VOLUME_UP" is looked up as KEYCODE_VOLUME_UP and sent to the top activity
                // as a key-down.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + w[1])));
                break;
            case "back":
                top().onBackPressed();
                break;
            case "away":
            case "near":
                // Only inReach reads this flag, so it takes effect from the next settle.
                away = w[0].equals("away");
                break;
            case "wait":
                advance(Long.parseLong(w[1]));
                break;
            case "open":
                String[] parts = line.split("\\s+");
                // A bare name such as MainActivity is taken from the app's activity package, while
                // a dotted name is used as it is. Each key=value becomes a string extra, and a
                // missing "=" gives "".
                String name = parts[1].contains(".") ? parts[1] : "com.ixlarex.xddiandong.acrivity." + parts[1];
                Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
                for (int i = 2; i < parts.length; i++) {
                    String[] kv = parts[i].split("=", 2);
                    intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                launch(intent, null);
                break;
            case "broadcast":
                // what a system service or SDK sends the app (e.g. a JPush push), with string extras
                String[] b = line.split("\\s+");
                if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(b[1])) { // about the current vehicle's lock
                    // No intent is sent from the line itself: the pairing request is played for
                    // the lock of the current vehicle through the same path as a bond started by
                    // the app.
                    pairingRequest(LockStandIn.device(MyApplication.deviceAddress));
                    break;
                }
                // Addressed to the app's package, so only its receivers get it.
                Intent sent = new Intent(b[1]).setPackage(RuntimeEnvironment.getApplication().getPackageName());
                for (int i = 2; i < b.length; i++) {
                    String[] kv = b[i].split("=", 2);
                    sent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                RuntimeEnvironment.getApplication().sendBroadcast(sent);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    private Activity top() {
        // The screen at the end of the list, which throws when the app has no screen left.
        return stack.get(stack.size() - 1).controller.get();
    }

    private void launch(Intent intent, Screen from) throws Exception {
        lastIntent = intent;
        // CLEAR_TASK destroys every screen before the new one is built. Otherwise the current top
        // is paused and stopped, unless it is finishing, in which case settle pops and destroys
        // it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty() && !top().isFinishing()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Screen s = new Screen();
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (from != null) {
            // from carries what settle found out about who asked for a result.
            s.caller = from.caller;
            s.requestCode = from.requestCode;
        }
        stack.add(s);
        s.controller = Robolectric.buildActivity(cls, intent).setup();
    }

    /** The locks in reach: the new one that LE scans find and the seed's 小刀一号; 小刀二号's (C8:FD:19:00:00:03) is far away. */
    private boolean inReach() {
        // Only the two addresses listed count as nearby, and "away" hides both.
        return !away && Arrays.asList("C8:FD:19:00:00:01", "C8:FD:19:00:00:02").contains(MyApplication.deviceAddress);
    }

    /** Runs the main looper, lets replies from the server arrive, starts what the app started, pops what it finished. */
    private void settle() throws Exception {
        // Stops after 4 rounds in a row with no change, or after 200 rounds. The 50 ms sleep
        // between rounds lets replies on other threads arrive, which gives about 10 s of real time
        // at most.
        for (int quiet = 0, round = 0; quiet < 4 && round < 200; round++) {
            // the current vehicle's lock is in reach if it is one of the locks nearby, unless the phone is away
            if (inReach()) {
                LockStandIn.at(MyApplication.deviceAddress);
            }
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent next;
            // Started intents are drained from the application-wide list, which holds the starts
            // of every activity.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Screen from = new Screen();
                // Robolectric keeps one list of starts for all activities: the caller is the screen on top
                ShadowActivity.IntentForResult r = stack.isEmpty() ? null : shadowOf(top()).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(next)) {
                    shadowOf(top()).getNextStartedActivityForResult();
                    from.caller = top();
                    from.requestCode = r.requestCode;
                }
                // An intent without a component, with no activity that resolves it, or naming
                // another package counts as leaving the app.
                if (next.getComponent() == null || RuntimeEnvironment.getApplication().getPackageManager()
                        .resolveActivity(next, 0) == null || !next.getComponent().getPackageName()
                        .equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    lastIntent = next; // outside the app (dialer, maps, settings...): only reported
                    if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction()) && from.caller != null) {
                        // the system's turn-on-Bluetooth dialog: the user allows it
                        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                        // The caller gets RESULT_OK once the adapter reports that Bluetooth is
                        // enabled.
                        shadowOf(from.caller).callOnActivityResult(from.requestCode, Activity.RESULT_OK, null);
                    }
                    continue;
                }
                launch(next, from);
                changed = true;
            }
            for (Screen s : new ArrayList<>(stack)) {
                ShadowActivity.PermissionsRequest asked = shadowOf(s.controller.get()).getLastRequestedPermission();
                if (asked != null && answered.add(asked)) { // the system's dialog: the user allows
                    shadowOf(s.controller.get()).grantPermissions(asked.requestedPermissions);
                    System.out.println("permissions allowed: " + String.join(", ", asked.requestedPermissions));
                    // A new int array holds only zeros, and 0 is PERMISSION_GRANTED, so every
                    // permission asked for is reported as granted.
                    s.controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                            new int[asked.requestedPermissions.length]);
                    changed = true;
                }
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // A service without a component is given an empty name and fails the package
                // check, so it is not started.
                String name = service.getComponent() == null ? "" : service.getComponent().getClassName();
                if (name.startsWith(RuntimeEnvironment.getApplication().getPackageName() + ".")) { // the app's own services
                    ServiceController<? extends Service> s = services.get(name);
                    if (s == null) {
                        // Created once per class, so later starts run only onStartCommand.
                        services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
                    }
                    s.withIntent(service).startCommand(0, services.size());
                    changed = true;
                }
            }
            while (!Bonding.started.isEmpty()) {
                pairingRequest(Bonding.started.remove(0));
                changed = true;
            }
            changed |= !stack.isEmpty() && loadPages();
            // one Bluetooth lock is in range: each new LE scan finds it
            Set<BluetoothAdapter.LeScanCallback> now = new HashSet<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
            for (BluetoothAdapter.LeScanCallback scan : now) {
                if (!scans.contains(scan)) {
                    BluetoothDevice lock = LockStandIn.device("C8:FD:19:00:00:01");
                    shadowOf(lock).setName("XIAODAO-01");
                    byte[] record = new byte[31]; // advertisement: 19 maker type, 20 version, 21 code 1.0
                    record[19] = 1;
                    record[20] = 0x10;
                    record[21] = 0x10;
                    // -60 is the signal strength passed with the scan result.
                    scan.onLeScan(lock, -60, record);
                    changed = true;
                }
            }
            scans = now;
            // Walking from the top down means that removing entry i does not shift the entries
            // still to be visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (s.controller.get().isFinishing()) {
                    stack.remove(i);
                    Activity a = s.controller.get();
                    s.controller.pause().stop().destroy();
                    // The result goes back only if the caller asked for one and has not been
                    // destroyed.
                    if (s.caller != null && s.requestCode >= 0 && !s.caller.isDestroyed()) {
                        shadowOf(s.caller).callOnActivityResult(s.requestCode, shadowOf(a).getResultCode(),
                                shadowOf(a).getResultIntent());
                    }
                    // i equal to the new size means the removed screen was the top. For example,
                    // with 3 screens and index 2 finishing, the screen at index 1 restarts and
                    // resumes.
                    if (i == stack.size() && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).controller.restart().resume();
                    }
                    changed = true;
                }
            }
            // An empty stack means the app has finished, and nothing more is settled.
            if (stack.isEmpty()) {
                return;
            }
            quiet = changed ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** The system asks for the PIN of a device being bonded: an ordered broadcast that the app may answer. */
    private void pairingRequest(BluetoothDevice device) {
        // An ordered broadcast with no required permission. Idling the looper lets the app's
        // receivers run before the PIN is read back from the device shadow.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
        shadowOf(Looper.getMainLooper()).idle();
        byte[] pin = shadowOf(device).getPin();
        pairing += "pairing " + device.getAddress() + ": PIN entered " + (pin == null ? "none" : new String(pin))
                + ", confirmed " + shadowOf(device).getPairingConfirmation() + "\n";
    }

    private void advance(long ms) throws Exception {
        for (long done = 0; done < ms; done += 100) {
            // 250 ms runs as slices of 100, 100 and 50 ms, with a settle after each slice.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            settle();
        }
    }

    /** The app's windows, the activity's first and the latest dialog or popup last. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        try {
            // WindowManagerGlobal's mViews holds every attached root view, including those of
            // dialogs and popups. If reflection fails, only the top activity's decor is returned.
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            for (View v : (List<View>) f.get(global)) {
                if (v.isShown() && !ofActivityBelow(v)) {
                    roots.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            roots.add(top().getWindow().getDecorView());
        }
        View decor = stack.isEmpty() ? null : top().getWindow().getDecorView();
        // The decor is moved first, so index 0 is the activity. report prints it as "texts:" and
        // screenshot uses it as the base.
        if (decor != null && roots.remove(decor)) {
            roots.add(0, decor);
        }
        return roots;
    }

    /**
     * A window of a stopped activity under the top one, or a dialog left by a finished one (Robolectric keeps
     * them shown; Android hides or removes them).
     */
    private boolean ofActivityBelow(View root) {
        Context c = root.getContext();
        // Unwraps a chain of context wrappers, such as a dialog's themed context, to reach the
        // activity behind the window.
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && ((Activity) c).isDestroyed()) {
            return true;
        }
        for (Screen s : stack) {
            Activity a = s.controller.get();
            // Any screen other than the top, matched by the window's context or by its decor view.
            if (a != top() && (a == c || a.getWindow().getDecorView() == root)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The web engine: a WebView's new URL is loaded (pages of the stand-in only; others stay blank), then its
     * client hears that the page finished and its chrome client that progress reached 100.
     */
    private boolean loadPages() throws Exception {
        boolean loaded = false;
        for (View root : windows()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
                // Skips views that are not WebViews, have no URL, or whose URL has already been
                // loaded. The && groups before the ||.
                if (url == null || pages.containsKey(v) && pages.get(v)[0].equals(url)) {
                    continue;
                }
                WebView web = (WebView) v;
                String html = "";
                // Only pages under the server's base URL are fetched. Any other page keeps empty
                // HTML but still gets the callbacks.
                if (url.startsWith(System.getProperty("xddiandong.baseUrl"))) {
                    try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
                        html = in.useDelimiter("\\A").hasNext() ? in.next() : "";
                    }
                }
                // Stored before the callbacks, so if a callback loads another URL, the next round
                // sees the mismatch and loads that one too.
                pages.put(web, new String[]{url, html});
                if (web.getWebViewClient() != null) {
                    web.getWebViewClient().onPageFinished(web, url);
                }
                if (web.getWebChromeClient() != null) {
                    web.getWebChromeClient().onProgressChanged(web, 100);
                }
                loaded = true;
            }
        }
        return loaded;
    }

    /** Taps a link shown in a page by its text: the WebView's client decides, else the WebView loads it. */
    private boolean tapLink(String target) {
        List<View> roots = windows();
        for (Map.Entry<WebView, String[]> page : pages.entrySet()) {
            WebView web = page.getKey();
            // Matches plain anchors whose text contains no tags. The trimmed text must equal
            // target exactly.
            Matcher a = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(page.getValue()[1]);
            // Only WebViews shown in one of the current windows count, so a page on a screen below
            // cannot be tapped.
            while (web.isShown() && roots.contains(web.getRootView()) && a.find()) {
                if (a.group(2).trim().equals(target)) {
                    // If the client returns true, it has handled the link. Otherwise loadUrl
                    // records the URL, and the next settle fetches it.
                    if (web.getWebViewClient() == null || !web.getWebViewClient().shouldOverrideUrlLoading(web, a.group(1))) {
                        web.loadUrl(a.group(1));
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private View find(String target) {
        List<View> roots = windows();
        // Looked up first as an app id, then as an android id. getIdentifier returns 0 when a name
        // is unknown.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(target, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            id = RuntimeEnvironment.getApplication().getResources().getIdentifier(target, "id", "android");
        }
        // The topmost window is searched first, so a dialog's button wins over the screen under
        // it. Within a window, an id match comes first, then exact text, then text containing
        // target.
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> all = new ArrayList<>();
            collect(roots.get(i), all);
            for (View v : all) {
                if (id != 0 && v.getId() == id) {
                    return v;
                }
            }
            for (View v : all) {
                if (v instanceof TextView && target.equals(((TextView) v).getText().toString().trim())) {
                    return v;
                }
            }
            for (View v : all) {
                if (v instanceof TextView && ((TextView) v).getText().toString().contains(target)) {
                    return v;
                }
            }
        }
        throw new IllegalArgumentException("nothing shown as " + target);
    }

    private void tap(String target) {
        if (tapLink(target)) {
            return;
        }
        View v = find(target);
        // A clickable span whose own text equals target is clicked directly, which handles links
        // inside text.
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(target)) {
                    span.onClick(v);
                    return;
                }
            }
        }
        View child = v;
        // Climbs from the found view until a clickable view is reached. If an AdapterView is met
        // first, the list's item click is performed for the row instead.
        for (ViewParent p = v.getParent(); p instanceof View; child = (View) p, p = p.getParent()) {
            if (child.isClickable()) {
                break;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // When no clickable view lies on the way up, the found view itself is pressed.
        View press = child.isClickable() ? child : v;
        press.setPressed(true); // a finger on it: listeners that ask isPressed() take it for a person's tap
        press.performClick();
        press.setPressed(false);
    }

    private static void collect(View v, List<View> out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void report(String action) {
        System.out.println("== " + action);
        if (stack.isEmpty()) {
            System.out.println("activity: (none, the app finished)");
            return;
        }
        System.out.println("activity: " + top().getClass().getName());
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            List<View> all = new ArrayList<>();
            collect(roots.get(i), all);
            StringBuilder texts = new StringBuilder();
            for (View v : all) {
                // Non-empty texts are joined with " | " in tree order. Window 0 is printed as
                // "texts:" and the others by their number.
                if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                    texts.append(texts.length() > 0 ? " | " : "").append(((TextView) v).getText());
                }
            }
            System.out.println((i == 0 ? "texts: " : "window " + i + ": ") + texts);
        }
        for (Map.Entry<WebView, String[]> page : pages.entrySet()) {
            if (page.getKey().isShown() && roots.contains(page.getKey().getRootView())) {
                // Drops head and script blocks and every tag, then collapses whitespace into
                // single spaces.
                String text = page.getValue()[1].replaceAll("(?s)<(head|script).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ");
                System.out.println("page: " + page.getValue()[0] + (text.trim().isEmpty() ? "" : " |" + text));
            }
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            String title = d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getTitle()) : "";
            // For a dialog that is not an AlertDialog, the message is read from the view with
            // android.R.id.message.
            View m = d.findViewById(android.R.id.message); // an AppCompat dialog's message
            String msg = d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage())
                    : m instanceof TextView ? ((TextView) m).getText().toString() : "";
            System.out.println("dialog: " + title + " / " + msg);
        }
        System.out.print(pairing);
        pairing = "";
        System.out.println("last intent: " + (lastIntent == null ? "" : lastIntent.toUri(0)));
        List<Intent> sentByApp = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        StringBuilder broadcasts = new StringBuilder();
        // The index also moves past skipped broadcasts, so each broadcast is looked at only once.
        for (; broadcastsShown < sentByApp.size(); broadcastsShown++) {
            String a = String.valueOf(sentByApp.get(broadcastsShown).getAction());
            if (a.startsWith("com.tuner168.") || a.startsWith("com.ixlarex.xddiandong.ota.")) {
                continue; // the Bluetooth link's own traffic
            }
            broadcasts.append(broadcasts.length() > 0 ? " | " : "").append(sentByApp.get(broadcastsShown).toUri(0));
        }
        System.out.println("broadcasts: " + broadcasts);
        if (inReach()) {
            List<byte[]> got = LockStandIn.at(MyApplication.deviceAddress).frames;
            // A change of current lock starts the count again at 0 for the new address.
            lockFramesShown = MyApplication.deviceAddress.equals(lockShownFor) ? lockFramesShown : 0;
            lockShownFor = MyApplication.deviceAddress;
            StringBuilder frames = new StringBuilder();
            // The read holds the list's own lock, the same one used for writes that synchronize on
            // it.
            synchronized (got) {
                for (; lockFramesShown < got.size(); lockFramesShown++) {
                    frames.append(frames.length() > 0 ? " | " : "").append(com.ble.api.a_2.a(got.get(lockFramesShown)));
                }
            }
            System.out.println("lock " + MyApplication.deviceAddress + " got: " + frames);
        }
        screenshot(roots);
    }

    private void screenshot(List<View> roots) {
        try {
            View decor = roots.get(0);
            // Sizes are at least 1, because createBitmap rejects a width or height of 0.
            int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            for (View v : roots) {
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                canvas.save();
                // Each window is drawn at its screen position over white, with the latest dialog
                // drawn last.
                canvas.translate(at[0], at[1]);
                v.draw(canvas);
                canvas.restore();
            }
            // Files are numbered 000.png, 001.png and so on in report order, and the folder is
            // created if it is missing.
            File out = new File("target/screens/" + String.format("%03d", shots++) + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("screen: " + out.getPath());
        } catch (Throwable e) {
            System.out.println("screen: none (" + e + ")");
        }
    }
}
