package com.ixlarex.xddiandong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.BindingTypeActivity;
import com.ixlarex.xddiandong.acrivity.CarTypeActivity;
import com.ixlarex.xddiandong.acrivity.CodeActivity;
import com.ixlarex.xddiandong.acrivity.LoginActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a vehicle: device code, model and colour, Bluetooth lock, GPS tracker. */
@RunWith(RobolectricTestRunner.class)
public class BindVehicleTest {

    private String[] member;

    @Before
    public void online() throws Exception {
        AppTestSupport.server();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A member logged in as the login screens leave it: memory and prefs. */
    private void login(String phone) throws Exception {
        member = AppTestSupport.newMember(phone);
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", member[0]);
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "sessionId", member[1]);
    }

    private String api(String url, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        System.arraycopy(new String[]{"MEMBER_ID", member[0], "SESSION_ID", member[1]}, 0, all, 0, 4);
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(url, all);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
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
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
        ((EditText) code.findViewById(R.id.edit_text)).setText(imei);
        return code;
    }

    @Test
    public void bindByDeviceCodeFromTheHomeTabOpensModelChoice() throws Exception {
        login("13900000501");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(until(() -> ((TextView) main.findViewById(R.id.virtual_experience_btn)).getText().toString().equals("立即绑定")));
        click(main, R.id.virtual_experience_btn);
        BindingTypeActivity type = open(BindingTypeActivity.class, nextStarted());
        click(type, R.id.code_binding);
        CodeActivity code = open(CodeActivity.class, nextStarted());
        ((EditText) code.findViewById(R.id.edit_text)).setText("860000000000501");
        click(code, R.id.bingding);

        assertEquals(CarTypeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("860000000000501", MyApplication.imei);
        assertEquals("860000000000501", BleHelper.getStringPref(code, "imei"));
        assertTrue(api(ApiUrls.VEHICLE_LIST).contains("\"IMEI\":\"860000000000501\""));
    }

    @Test
    public void deviceCodeRulesAndServerAnswers() throws Exception {
        login("13900000502");
        CodeActivity code = typeCode(" ");
        click(code, R.id.bingding);
        assertEquals("请输入设备号", toast());

        // "3": already mine, with model and colour set -> the message, then the main screen alone
        api(ApiUrls.bindDeviceUrl, "IMEI", "860000000000502", "TYPE", "keren");
        api(ApiUrls.ADD_VEHICLE_INFO, "IMEI", "860000000000502", "MODEL_NAME", "XD-S1", "COLOR", "12");
        code = typeCode("860000000000502");
        click(code, R.id.bingding);
        Intent next = nextStarted();
        assertEquals("您已绑定该设备", toast());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        open(MainActivity.class, next);
        assertTrue(until(() -> "860000000000502".equals(MyApplication.frameNumber)));
        assertEquals("860000000000502", MyApplication.imei);

        // "2": another member's device -> no-permission dialog whose call button asks for the phone permission
        login("13900000503");
        code = typeCode("860000000000502");
        click(code, R.id.bingding);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您当前没有使用该车的权限,请联系车主,将您添为用车人,然后重试.", shadowOf(dialog).getMessage().toString());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(android.Manifest.permission.CALL_PHONE,
                shadowOf(code).getLastRequestedPermission().requestedPermissions[0]);

        // "-1": the session was replaced elsewhere -> dialog, then login alone
        MyApplication.sessionId = "stale";
        code = typeCode("860000000000503");
        click(code, R.id.bingding);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog));
        AlertDialog relogin = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已在别处登录，请重新登录", shadowOf(relogin).getMessage().toString());
        press(relogin, AlertDialog.BUTTON_POSITIVE);
        next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && code.isFinishing());
    }
}
