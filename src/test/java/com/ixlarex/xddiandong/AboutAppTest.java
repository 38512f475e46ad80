/*
 * Drives the app's update flow from start to end. The about screen is opened from system settings,
 * the update dialog is answered, and the permission checks run before a download.
 * DownloadApkService then fetches the file from the server at ApiUrls.BASE_URL and starts the
 * installer. Robolectric shadows set the phone's side: storage permissions, package installs,
 * all-files access and notifications. The download cases check resuming a partial file, pausing
 * and going on through the pause broadcast, and rewriting from the start when the server answers
 * with the whole file.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.provider.Settings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlarex.xddiandong.acrivity.AboutAPPActivity;
import com.ixlarex.xddiandong.acrivity.SystemSettingsActivity;
import com.ixlarex.xddiandong.service.DownloadApkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() throws Exception {
        // The server is started at most once per JVM and shared by all test classes; this call
        // only makes sure it is running.
        AppTestSupport.server();
        // the phone's shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** What the person allows in the phone's settings. */
    private void allow() {
        // Grants both storage permissions and the right to install packages, which the update flow
        // checks before it downloads.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** The phone's "all files access" setting for the app. */
    private void allFiles(int mode) {
        // The all-files mode is stored per uid and package, so setting it for this process's uid
        // and package is what the app finds when it checks itself.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), mode);
    }

    private AboutAPPActivity about() throws Exception {
        // The about screen is reached by clicking the settings row and then building the activity
        // from the intent that was started, checked first to be AboutAPPActivity's.
        click(Robolectric.buildActivity(SystemSettingsActivity.class).setup().get(), R.id.about_app_relative);
        Intent next = nextStarted();
        assertEquals(AboutAPPActivity.class.getName(), next.getComponent().getClassName());
        AboutAPPActivity about = Robolectric.buildActivity(AboutAPPActivity.class, next).setup().get();
        View dot = about.findViewById(R.id.red_oval);
        // until() idles the main looper between polls, so work posted there can run and show the
        // red_oval view before the screen is used.
        assertTrue(until(dot::isShown));
        return about;
    }

    @Test
    public void anUpdateIsDownloadedFromTheServerAndInstalled() throws Exception {
        allow();
        AboutAPPActivity about = about();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        // The expected bytes are fetched from the same server URL, so the checks below compare
        // against exactly what is served.
        byte[] apk = AppTestSupport.get(ApiUrls.BASE_URL + "/download/app-release.apk");
        // a download broken off earlier left its first part on the phone: only the rest is fetched (Range)
        File file = new File(app.getExternalFilesDir(null), "download/app-release.apk");
        file.getParentFile().mkdirs();
        // The file starts 5000 bytes long and filled with 0x55, a value that any re-download of
        // its start would overwrite. The service must keep these bytes and add only bytes 5000
        // onward.
        byte[] before = new byte[5000];
        Arrays.fill(before, (byte) 0x55);
        Files.write(file.toPath(), before);

        click(about, R.id.update_relative);
        // The positive button of the update dialog starts the download. press() returns the
        // dialog's message, here the update notes.
        assertEquals("修复已知问题，提升蓝牙连接稳定性。", press(AlertDialog.BUTTON_POSITIVE));
        Intent[] service = new Intent[1];
        // The service start comes after work on the main looper, so the wait keeps idling it until
        // a started service is recorded.
        assertTrue(until(() -> (service[0] = shadowOf(app).getNextStartedService()) != null));
        assertEquals(DownloadApkService.class.getName(), service[0].getComponent().getClassName());
        // The service intent carries the full file length, known before the download, as
        // download_file_length.
        assertEquals(apk.length, service[0].getIntExtra("download_file_length", 0));
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1. The service then
        // runs in the foreground with a notification built on a custom content view.
        DownloadApkService download = Robolectric.buildService(DownloadApkService.class, service[0]).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(download).getLastForegroundNotification().contentView);
        assertTrue(until(() -> file.length() == apk.length));
        // the whole file is there before the service posts its finish (1 s later): wait until that has run
        assertTrue(until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return shadowOf(download).isStoppedBySelf(); }));
        byte[] got = Files.readAllBytes(file.toPath());
        // Bytes 0 to 4999 are still the old 0x55 bytes, and bytes 5000 onward match the same range
        // of the served file. This shows that only the rest was requested and appended.
        assertArrayEquals(before, Arrays.copyOf(got, 5000));
        assertArrayEquals(Arrays.copyOfRange(apk, 5000, apk.length), Arrays.copyOfRange(got, 5000, got.length));
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's file provider, under its
        // external_download root, and not a file path.
        assertEquals(Uri.parse("content://com.ixlarex.xddiandong.fileprovider/external_download/app-release.apk"),
                install.getData());
    }

    @Test
    public void aDownloadPausesResumesAndStartsOverWhenTheServerSendsItWhole() throws Exception {
        // The service is built directly from createIntent, skipping the about screen and its
        // permission checks.
        String url = ApiUrls.BASE_URL + "/download/app-release.apk";
        byte[] apk = AppTestSupport.get(url);
        File file = new File(app.getExternalFilesDir(null), "download/app-release.apk");
        // Deleting any earlier copy makes this download start from byte 0.
        file.delete();
        ServiceController<DownloadApkService> download =
                Robolectric.buildService(DownloadApkService.class, DownloadApkService.createIntent(app, url, apk.length)).create();
        // The broadcast is sent after create() and before the command starts, and the looper is
        // idled so the receiver runs. The download therefore begins paused, and the file stays
        // empty.
        app.sendBroadcast(new Intent("pause")); // the notification's pause button
        shadowOf(Looper.getMainLooper()).idle();
        download.startCommand(0, 1);
        // the paused download's reply is handled (its "paused" notification, posted 1 s later) before it goes on
        assertTrue(until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); return shadowOf(download.get()).getLastForegroundNotificationId() == 1; }));
        assertEquals(0, file.length());
        // The same pause action toggles the state, so a second broadcast lets the download go on.
        app.sendBroadcast(new Intent("pause")); // and again: go on
        // Because the file was deleted earlier, the whole file is fetched and must match the
        // served bytes exactly.
        assertTrue(until(() -> file.length() == apk.length));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // a page is sent whole (200) whatever the Range asked: it is written from the start
        url = ApiUrls.BASE_URL + "/Static/Clause/privacy.html";
        byte[] page = AppTestSupport.get(url);
        File part = new File(app.getExternalFilesDir(null), "download/privacy.html");
        // The first 10 bytes of the page are left on disk. The server answers 200 with the whole
        // page, and the service rewrites from the start instead of appending. The file therefore
        // ends equal to the page, not 10 bytes longer.
        Files.write(part.toPath(), Arrays.copyOf(page, 10));
        Robolectric.buildService(DownloadApkService.class, DownloadApkService.createIntent(app, url, page.length)).create().startCommand(0, 1);
        // Using >= lets the wait end even if bytes were appended, so the equality check below is
        // what tells rewriting from appending.
        assertTrue(until(() -> part.length() >= page.length));
        // Lets the service's finish, posted a second after the last write, run before the file is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(page, Files.readAllBytes(part.toPath()));
    }

    /**
     * Each setting is checked in turn, and the next is only reached once the one before allows it.
     * With notifications off, the app opens the app notification settings. With them on but
     * all-files access ignored, a dialog's button opens the all-files access setting. With that
     * allowed, the storage permissions are requested with code 3.
     */
    @Test
    public void beforeTheUpdateItAsksForNotificationsFilesAndStorage() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        AboutAPPActivity about = about();
        click(about, R.id.update_relative);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", nextStarted().getAction());

        shadowOf(nm).setNotificationsEnabled(true);
        allFiles(AppOpsManager.MODE_IGNORED);
        click(about, R.id.update_relative);
        assertEquals("APP被禁止访问所有文件，将不能正常使用下载文件功能，如果需要使用，请授权所有文件权限", press(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, nextStarted().getAction());

        allFiles(AppOpsManager.MODE_ALLOWED);
        click(about, R.id.update_relative);
        assertEquals("APP被禁止访问存储，将不能正常使用下载文件功能，如果需要使用，请授权存储权限", press(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest asked = shadowOf(about).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        // A denial ends in a toast. A grant shows the update dialog again, with its notes as the
        // message.
        about.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限被拒绝了,无法使用该功能", ShadowToast.getTextOfLatestToast());
        about.onRequestPermissionsResult(3, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The dialog after a grant is posted to the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("修复已知问题，提升蓝牙连接稳定性。", message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    /**
     * AlertDialog shows its message in the android.R.id.message text view, so the message is read
     * from there.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog shown last; returns the dialog's message. */
    private static String press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking that the dialog is showing and the button is visible makes a dismissed dialog
        // fail here, instead of a click that does nothing.
        assertTrue(dialog.isShowing() && dialog.getButton(button).isShown());
        dialog.getButton(button).performClick();
        // Idling runs the click's effects, such as new dialogs and started activities, before the
        // caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        // The message is read from the same dialog object after the click, even if the click
        // dismissed it.
        return message(dialog);
    }
}
