/*
 * Robolectric tests for fault reports, feedback, device messages and common problems, checked both
 * on screen and against the local server. Before each test, memberWithVehicle starts the server,
 * registers a fresh member, stores its ids in MyApplication and the prefs, and binds a vehicle
 * with ask(). Screens are reached in two ways: through tapInTab on MainActivity followed by
 * open(), which builds the activity the app just started, or by building an activity directly.
 * pick and pickPhotos walk through the permission notice, the MultiImageSelectorActivity and the
 * result delivery. holdRequests swaps the executor of the app's OkHttp Dispatcher so that upload
 * calls wait in the static held deque, letting a test choose their order and failures.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.CommonProbleActivity;
import com.ixlarex.xddiandong.acrivity.DeviceMessageActivity;
import com.ixlarex.xddiandong.acrivity.FailureReportingActivity;
import com.ixlarex.xddiandong.acrivity.FaultDetailsActivity;
import com.ixlarex.xddiandong.acrivity.FaultHistoryActivity;
import com.ixlarex.xddiandong.acrivity.FeedbackActivity;
import com.ixlarex.xddiandong.acrivity.FeedbackListActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.ProblemDetailsActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;
import com.ixlarex.xddiandong.utils.ImageUtils;
import com.ixlarex.xddiandong.utils.imageselector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.net.api.ApiUrls;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Faults, feedback, device messages and common problems, reached from the app's tabs. */
@RunWith(RobolectricTestRunner.class)
public class FaultFeedbackTest {

    /**
     * Set per test in memberWithVehicle and passed to every ask() made for this member.
     */
    private String memberId;
    private String frame;

    @Before
    public void memberWithVehicle() throws Exception {
        AppTestSupport.server();
        // A sticky broadcast also reaches receivers that register later, so screens opened
        // afterwards still get a connectivity change.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 137 followed by the last eight digits of nanoTime. For example, nanoTime ending in
        // 123456789 gives 13700000000 + 23456789 = 13723456789. This gives each test its own
        // member on the shared server.
        String phone = String.valueOf(13700000000L + System.nanoTime() % 100000000L);
        String[] member = AppTestSupport.newMember(phone);
        memberId = MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", memberId);
        // Cleared so that tapInTab's wait passes only once the home screen has loaded this test's
        // vehicle.
        MyApplication.frameNumber = "";
        frame = "LXD" + phone;
        // substring(1) drops the leading 1, leaving ten digits. The regex pairs them: 3723456789
        // becomes 37:23:45:67:89, and with the prefix C4:37:23:45:67:89.
        String mac = "C4:" + phone.substring(1).replaceAll("(..)(..)(..)(..)(..)", "$1:$2:$3:$4:$5");
        assertEquals("1", ask(ApiUrls.BIND_VEHICLE, "memberId", memberId, "equipmentCode", mac, "frameNumber", frame,
                "modelName", "XD-S1", "color", "11").getString("result"));
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
    }

    /** Asks the server stand-in directly, as another client would. */
    private static JSONObject ask(String url, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds alternating name and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        // Uses its own OkHttpClient rather than the app's Dispatcher, so these calls are never
        // held by holdRequests. The response is closed by try-with-resources.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // Checking the class first catches a wrong screen. The activity is then built with that
        // same intent, so its extras arrive.
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens the main screen on a tab ("car", "service", "me") once the vehicle has loaded, and taps a link there. */
    private void tapInTab(String tab, int tabId, int link) throws Exception {
        MainActivity main = AppTestSupport.openHome().get();
        assertTrue(until(() -> frame.equals(MyApplication.frameNumber)));
        click(main, tabId);
        // The tab's fragment is looked up by tag after the tab switch, and the link is clicked
        // only once the link is shown.
        View view = main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(link);
        assertTrue(until(view::isShown));
        view.performClick();
        // Runs the work the click posted, so that nextStarted then finds the started intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i as the list's own adapter draws it. */
    private static View row(ListView list, int i) {
        // With a null convertView the adapter builds a new row, separate from whatever is on
        // screen.
        return list.getAdapter().getView(i, null, list);
    }

    private String report(String content, String pictures) throws Exception {
        // The fixed recordDate and phone come back later on the details screen and in the device
        // message date.
        return ask(ApiUrls.SUBMIT_REPORT_URL, "memberId", memberId, "frameNumber", frame, "recordDate", "2024-05-06 07:08:09",
                "phone", "13912345678", "content", content, "pictureUrl", pictures).getString("result");
    }

    /** Adds pictures as a user does and waits for their uploads and previews. */
    private static void pickPhotos(Activity form, int n) throws Exception {
        pick(form, n);
        ViewGroup strip = form.findViewById(R.id.image_layout);
        // The strip holds one child per picture plus one more, so n + 1. The latest dialog, the
        // upload progress, must also be closed.
        assertTrue(until(() -> strip.getChildCount() == n + 1 && !ShadowDialog.getLatestDialog().isShowing()));
        long uploaded = System.currentTimeMillis();
        // A further 300 ms of real time. until's result is not asserted because this is only a
        // delay.
        until(() -> System.currentTimeMillis() > uploaded + 300); // the other pictures' replies
    }

    /** Adds pictures as a user does: the notice and the permission request allowed if asked, n pictures ticked. */
    private static void pick(Activity form, int n) throws Exception {
        click(form, R.id.action0);
        // The notice shows only while permissions are missing; button1 is its positive button.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            click(form, android.R.id.button1); // 知道了
            ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
            shadowOf(form).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission is
            // reported as granted.
            form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        Intent pick;
        do {
            // Implicit intents have no component and are skipped until the picker's explicit
            // intent comes up.
            pick = nextStarted(); // not the system's permission or all-files settings pages
        } while (pick.getComponent() == null);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        // The picker's layout is reached by position: child 0 of its root is the done button and
        // child 1 is the grid.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // Grid item 0 is not ticked; items 1 to n are.
        for (int i = 1; i <= n; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
        }
        assertEquals("完成(" + n + "/3)", ((TextView) root.getChildAt(0)).getText().toString());
        root.getChildAt(0).performClick();
        // Hands the picker's result code and intent back to the form, as the system would on
        // return.
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Static, so calls held in one test could outlive it; holdRequests(false) runs what is left.
     */
    private static final LinkedBlockingDeque<Runnable> held = new LinkedBlockingDeque<>();

    /** While held, the app's picture uploads wait in held until the test runs them (a slow network); other requests go out at once. */
    private static Dispatcher holdRequests(boolean hold) throws Exception {
        Dispatcher dispatcher = AppTestSupport.appCalls();
        Field pool = Dispatcher.class.getDeclaredField("executorService");
        pool.setAccessible(true);
        // executorService is OkHttp's private field. Null lets the Dispatcher build its default
        // executor again on next use, while the subclass intercepts execute().
        pool.set(dispatcher, !hold ? null : new ThreadPoolExecutor(1, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable call) {
                // Upload calls are parked in held; every other call runs at once on the pool.
                if (isUpload(call)) held.add(call);
                else super.execute(call);
            }
        });
        while (!hold && !held.isEmpty()) {
            held.poll().run(); // what a failed case left held, so that it frees the host's slots
        }
        return dispatcher;
    }

    private static boolean isUpload(Runnable call) {
        try {
            // The queued Runnable is OkHttp's call object. Its request() is reached by reflection
            // to read the URL.
            Method request = call.getClass().getDeclaredMethod("request");
            request.setAccessible(true);
            return ((Request) request.invoke(call)).url().encodedPath().endsWith("/uploadImage");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportsAFaultWithPicturesFromTheMeTab() throws Exception {
        AppTestSupport.photos("IMG_0001.jpg", "IMG_0002.jpg", "IMG_0003.jpg");
        // allowed before (on the feedback form): this form's notice has a blank button, so none shows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapInTab("me", R.id.tab_me, R.id.failure_reporting_relative);
        Activity form = open(FailureReportingActivity.class);
        pickPhotos(form, 2);
        type(form, R.id.phone, "13912345678");
        type(form, R.id.connect, "刹车异响");
        click(form, R.id.escalation);
        // A successful submit finishes the form.
        assertTrue(until(form::isFinishing));

        JSONObject stored = ask(ApiUrls.FAULT_HISTORY_LIST, "memberId", memberId).getJSONArray("faultDeclarationList").getJSONObject(0);
        assertEquals("刹车异响", stored.getString("content"));
        assertEquals(frame, stored.getString("frameNumber"));
        // pictureUrl joins the uploaded paths with commas, one per picture.
        assertEquals(2, stored.getString("pictureUrl").split(",").length);
        assertTrue(stored.getString("pictureUrl").contains("/upload/faultPicture/"));
    }

    @Test
    public void faultHistoryFromTheHomeTabOpensAFaultsDetails() throws Exception {
        assertEquals("1", report("仪表不亮", "upload/faultPicture/a.jpg,upload/faultPicture/b.jpg"));
        tapInTab("car", R.id.tab_car, R.id.failure_reporting_relative);
        Activity history = open(FaultHistoryActivity.class);
        ListView list = history.findViewById(R.id.listview);
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        View row = row(list, 0);
        assertEquals(frame, text(row, R.id.name));
        assertEquals("仪表不亮", text(row, R.id.connect));
        // The row's linear container holds one child per picture path in the report, two here.
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.linear)).getChildCount());

        list.performItemClick(row, 0, 0);
        Activity details = open(FaultDetailsActivity.class);
        View page = details.getWindow().getDecorView();
        assertTrue(until(() -> text(page, R.id.phone).equals("13912345678")));
        assertEquals("仪表不亮", text(page, R.id.connect));
        assertEquals("2024-05-06 07:08:09", text(page, R.id.time));
        assertEquals("XD-S1", text(page, R.id.fault_car_name));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.linear)).getChildCount());
    }

    @Test
    public void feedbackWithAPictureShowsInTheListOnReturn() throws Exception {
        AppTestSupport.photos("IMG_0001.jpg");
        tapInTab("service", R.id.tab_service, R.id.feedback_relative);
        ActivityController<FeedbackListActivity> listScreen = Robolectric.buildActivity(FeedbackListActivity.class, nextStarted()).setup();
        ListView list = listScreen.get().findViewById(R.id.liseView);
        click(listScreen.get(), R.id.title_right);
        Activity form = open(FeedbackActivity.class);
        // Pausing and stopping the list as if the form covered it lets restart().resume() below
        // act as a return to the list.
        listScreen.pause().stop();
        pickPhotos(form, 1);
        type(form, R.id.connect, "希望增加夜间模式");
        click(form, R.id.escalation);
        // The cannel button appears only after the submit has been answered.
        assertTrue(until(() -> isShown(R.id.cannel)));
        click(form, R.id.cannel);
        assertTrue(form.isFinishing());

        listScreen.restart().resume();
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        assertEquals("希望增加夜间模式", text(row(list, 0), R.id.connect));
        JSONObject stored = ask(ApiUrls.FEEDBACK_LIST, "memberId", memberId).getJSONArray("feedbackList").getJSONObject(0);
        assertTrue(stored.getString("pictureUrl").matches("upload/feedbackPicture/\\d+\\.jpg"));
    }

    @Test
    public void theUploadProgressStaysUntilEveryPictureHasAnsweredAndClosesOnFailure() throws Exception {
        AppTestSupport.photos("IMG_0001.jpg", "IMG_0002.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> screen : Arrays.asList(FeedbackActivity.class, FailureReportingActivity.class)) {
            Activity form = Robolectric.buildActivity(screen).setup().get();
            try {
                Dispatcher network = holdRequests(true);
                pick(form, 2);
                // One held upload per picked picture.
                assertEquals(2, held.size());
                // pollLast takes the most recently added call, so the second picture answers
                // first. The progress must stay up because the first one has not answered yet.
                held.pollLast().run(); // the second picture's upload answers first
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                // cancelAll marks the held call as cancelled, so when run it ends in failure
                // rather than a reply.
                network.cancelAll(); // the first one's fails
                held.poll().run();
            } finally {
                // Restores the default executor and runs anything still held, even when an
                // assertion failed.
                holdRequests(false);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // One failure closes the progress dialog and shows the network toast.
            assertEquals("操作失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void largePicturesAreStillCompressedAndAFailedSaveGivesNoPath() throws Exception {
        int side = 1800; // a detailed square photo: even quality 0 is over the 100 KiB aimed at
        int[] pixels = new int[side * side];
        // The fixed seed makes the noisy image the same on every run.
        Random random = new Random(26);
        for (int i = 0; i < pixels.length; i++) {
            // Random colour with full alpha in every pixel; such noise compresses poorly as JPEG.
            pixels[i] = 0xff000000 | random.nextInt();
        }
        Bitmap photo = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
        File original = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.jpg");
        try (FileOutputStream out = new FileOutputStream(original)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(new File(ImageUtils.compressAndSaveImage(original.getPath())).length() > 0);
        // The directory "missing" does not exist, so the save fails and must return null rather
        // than a path.
        assertNull(ImageUtils.saveBitmapToFile(photo, new File(original.getParentFile(), "missing").getPath(), "a.jpg"));
    }

    @Test
    public void deviceMessagesListTheFaultsAndMarkThemRead() throws Exception {
        assertEquals("1", report("电池电压低", ""));
        // The new report leaves the member with read state "1" before the messages screen opens.
        assertEquals("1", ask(ApiUrls.READ_STATE, "memberId", memberId).getString("State"));
        tapInTab("car", R.id.tab_car, R.id.xiaodao_news);
        Activity messages = open(DeviceMessageActivity.class);
        ListView list = messages.findViewById(R.id.liseView);
        assertTrue(until(() -> list.getAdapter().getCount() == 1));
        assertEquals("电池电压低", text(row(list, 0), R.id.connect));
        assertTrue(text(row(list, 0), R.id.reply).startsWith("故障申报 "));
        // Built from the report's recordDate, 2024-05-06 07:08:09.
        assertEquals("2024-5-6 周一", text(row(list, 0), R.id.date));
        // Opening the messages screen must set the server's read state back to "0".
        assertTrue(until(() -> "0".equals(readState())));
    }

    /**
     * Wraps shown's checked exception so the call can sit inside an until lambda.
     */
    private static boolean isShown(int id) {
        try {
            return shown(id) != null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String readState() {
        try {
            return ask(ApiUrls.READ_STATE, "memberId", memberId).getString("State");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void commonProblemsFilterByTextOrPinyinAndALikeCounts() throws Exception {
        tapInTab("service", R.id.tab_service, R.id.common_problem_relative);
        Activity faq = open(CommonProbleActivity.class);
        ListView list = faq.findViewById(R.id.listview);
        // The server lists three common problems.
        assertTrue(until(() -> list.getAdapter().getCount() == 3));
        // A pinyin query that matches one question.
        type(faq, R.id.title, "dingwei");
        click(faq, R.id.title_right);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("定位器显示离线是什么原因？", text(row(list, 0), R.id.common_proble_question));
        // Clearing the text restores all three rows without pressing search again.
        type(faq, R.id.title, "");
        assertEquals(3, list.getAdapter().getCount());
        type(faq, R.id.title, "用车人");
        click(faq, R.id.title_right);
        assertEquals("怎样添加用车人？", text(row(list, 0), R.id.common_proble_question));

        list.performItemClick(row(list, 0), 0, 0);
        Activity detail = open(ProblemDetailsActivity.class);
        assertEquals("车主在用车联系人页面输入对方手机号即可添加，至多5人。", text(detail.getWindow().getDecorView(), R.id.content));
        ImageView thumb = detail.findViewById(R.id.fabulous_img);
        assertTrue(until(() -> thumb.getDrawable() != null));
        click(detail, R.id.fabulous_relative);
        assertTrue(until(() -> text(detail.getWindow().getDecorView(), R.id.fabulous_number).equals("1")));
        // The like is stored on the server for question 3 and this member.
        assertEquals("1", ask(ApiUrls.FABULOUS_STATE, "questionId", "3", "memberId", memberId).getString("state"));
        click(detail, R.id.fabulous_relative);
        assertTrue(until(() -> text(detail.getWindow().getDecorView(), R.id.fabulous_number).equals(" ")));
        assertEquals("0", ask(ApiUrls.FABULOUS_STATE, "questionId", "3", "memberId", memberId).getString("state"));
    }

    @Test
    public void formMistakesGetTheCodesOwnMessagesAndSendNothing() throws Exception {
        Activity fault = Robolectric.buildActivity(FailureReportingActivity.class).setup().get();
        // Only ten digits, so the form must refuse to send.
        type(fault, R.id.phone, "1391234567");
        type(fault, R.id.connect, "刹车异响");
        click(fault, R.id.escalation);
        assertEquals("", ShadowToast.getTextOfLatestToast()); // the code's message is a blank literal
        assertFalse(fault.isFinishing());

        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        click(feedback, R.id.escalation);
        assertEquals("请输入要反馈的建议", ShadowToast.getTextOfLatestToast());
        // permissions refused: the code's toast and no picker
        click(feedback, R.id.action0);
        click(feedback, android.R.id.button1);
        ShadowActivity.PermissionsRequest asked = shadowOf(feedback).getLastRequestedPermission();
        // Every requested permission is refused.
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        feedback.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertEquals("权限被拒绝了,无法使用该功能", ShadowToast.getTextOfLatestToast());
        // Drains every started-for-result intent; none may use request code 3, which the comment
        // below names as the picker's.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(feedback).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(3, started.requestCode); // the picker's
        }

        // Neither rejected form stored anything on the server.
        assertEquals(0, ask(ApiUrls.FAULT_HISTORY_LIST, "memberId", memberId).getJSONArray("faultDeclarationList").length());
        assertEquals(0, ask(ApiUrls.FEEDBACK_LIST, "memberId", memberId).getJSONArray("feedbackList").length());
    }

    @Test
    public void guestsGetTheCodesToastsForFeedbackAndLikes() throws Exception {
        // A guest: no memberId, both in memory and in the prefs.
        MyApplication.memberId = "";
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", "");
        MainActivity main = AppTestSupport.openHome().get();
        click(main, R.id.tab_service);
        click(main, R.id.feedback_relative);
        assertEquals("未登录无法使用此功能", ShadowToast.getTextOfLatestToast());
        // The tap must only toast, starting no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Extras built directly, so the detail screen opens without a list.
        Intent row = new Intent().putExtra("questionId", "1").putExtra("question", "手机蓝牙连不上车怎么办？")
                .putExtra("answer", "请打开手机蓝牙并靠近车辆。").putExtra("praise", "0");
        Activity detail = Robolectric.buildActivity(ProblemDetailsActivity.class, row).setup().get();
        click(detail, R.id.fabulous_relative);
        assertEquals("请登录在执行此操作", ShadowToast.getTextOfLatestToast());
        // The guest's tap left the first problem's praise at "0" on the server.
        assertEquals("0", ask(ApiUrls.COMMON_PROBLEMS).getJSONArray("activityList").getJSONObject(0).getString("praise"));
    }
}
