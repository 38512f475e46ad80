package com.ixlarex.xddiandong;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.net.http.HttpClient;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: one server stand-in for the JVM, waiting for replies, and the app's windows. */
public final class AppTestSupport {

    private static StandInServer server;
    /** The home screens the running case opened, for closeHomes(). */
    private static final List<ActivityController<MainActivity>> homes = new ArrayList<>();

    private AppTestSupport() {
    }

    /** Starts the stand-in once, where ApiUrls.BASE_URL points. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            // the build reserves the port and sets the property for the whole test JVM
            server = StandInServer.start(java.net.URI.create(System.getProperty("xddiandong.baseUrl")).getPort());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, letting the server's replies arrive (5 s at most). */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity the app started, waiting for replies first. */
    public static Intent nextStarted() throws InterruptedException {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The dispatcher of the app's own HTTP client: its running and queued calls. */
    public static Dispatcher appCalls() throws ReflectiveOperationException {
        Field client = HttpClient.class.getDeclaredField("client");
        client.setAccessible(true);
        return ((OkHttpClient) client.get(null)).dispatcher();
    }

    /** Opens the home screen (with the intent that starts it, or none); closeHomes() closes it once the case ends. */
    public static ActivityController<MainActivity> openHome(Intent intent) {
        if (intent != null) {
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, intent).setup();
        homes.add(home);
        return home;
    }

    public static ActivityController<MainActivity> openHome() {
        return openHome(null);
    }

    /**
     * Closes the home screens the case opened, so that their polling and replies can't reach a later case: the replies
     * still on their way land first, then each home tab goes and its timers with it.
     */
    public static void closeHomes() throws Exception {
        if (homes.isEmpty()) {
            return;
        }
        MyApplication.imei = "";
        Dispatcher calls = appCalls();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the last reply, handed to the main thread as its call ended
        try {
            for (ActivityController<MainActivity> home : homes) {
                if (!home.get().isDestroyed()) {
                    home.pause().stop().destroy();
                }
            }
        } finally {
            homes.clear(); // a home that failed to close can't fail the next case's close too
        }
    }

    /** Makes a member through the server's own SMS login and returns {memberId, sessionId}. */
    public static String[] newMember(String phone) throws Exception {
        String base = server().baseUrl() + "/api/";
        post(base + "sendCode", "phone", phone);
        String reply = post(base + "codeLogin", "phone", phone, "check", server.lastSmsCode(phone), "phoneType", "1");
        org.json.JSONObject json = new org.json.JSONObject(reply);
        return new String[]{json.getString("memberId"), json.getString("sessionId")};
    }

    static String post(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return r.body().string();
        }
    }

    static byte[] get(String url) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return r.body().bytes();
        }
    }

    /** The view shown last with this id in any window (activity, dialog or popup), or null. */
    @SuppressWarnings("unchecked")
    public static View shown(int id) throws Exception {
        Class<?> g = Class.forName("android.view.WindowManagerGlobal");
        Field f = g.getDeclaredField("mViews");
        f.setAccessible(true);
        List<View> roots = (List<View>) f.get(g.getMethod("getInstance").invoke(null));
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Clicks a view and lets the click's debounce reset, as a person's next tap would find it. */
    public static void click(Activity activity, int id) throws Exception {
        View v = shown(id);
        if (v == null) {
            throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
        }
        v.setPressed(true); // a finger on it: listeners that ask isPressed() take it for a person's tap
        v.performClick();
        v.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pictures in the device's gallery: JPEG files listed by Robolectric's media provider; returns their paths. */
    public static List<String> photos(String... names) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            File file;
            try (Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                file = new File(c.getString(0));
            }
            file.getParentFile().mkdirs();
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(0xff000000 | name.hashCode());
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }
}
