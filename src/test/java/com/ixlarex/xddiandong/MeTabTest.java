/*
 * Robolectric tests for the home screen's "me" tab and the account, system-settings and message
 * screens it leads to, run against the server that AppTestSupport.server() starts. Before each
 * test, online() starts the server and sends a connectivity broadcast. login() writes the member
 * into the MyApplication statics and into prefs. Each test then opens screens, clicks views and
 * follows navigation by taking each started intent with nextStarted(), waiting with until() for
 * network-driven text or toasts. The tests share the statics, the prefs, the latest toast and the
 * started-activity queue, and closeApp() calls closeHomes() after each one.
 */
package com.ixlarex.xddiandong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixlarex.xddiandong.acrivity.AccountSettingActivity;
import com.ixlarex.xddiandong.acrivity.AllAlarmModeActivity;
import com.ixlarex.xddiandong.acrivity.ChoiceCarActivity;
import com.ixlarex.xddiandong.acrivity.FailureReportingActivity;
import com.ixlarex.xddiandong.acrivity.GetCodeActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.MessagePromptActivity;
import com.ixlarex.xddiandong.acrivity.ModifyPhoneActivity;
import com.ixlarex.xddiandong.acrivity.NickNameSettingActivity;
import com.ixlarex.xddiandong.acrivity.PasswordLoginActivity;
import com.ixlarex.xddiandong.acrivity.RechargeRecordActivity;
import com.ixlarex.xddiandong.acrivity.SettingPasswordActivity;
import com.ixlarex.xddiandong.acrivity.SystemSettingsActivity;
import com.ixlarex.xddiandong.acrivity.VerificationCodeActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.core.net.api.ApiUrls;
import app.core.net.config.AppConstants;
import cn.jpush.android.api.JPushInterface;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.server;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * The Robolectric application; it sends the broadcasts, holds the prefs written through
     * BleHelper, and its shadow grants permissions and lists receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void online() throws Exception {
        server();
        // The broadcast is sticky, so receivers registered later by the screens under test still
        // get it when they register.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
    }

    /** Logged in as after the SMS login: memory and prefs. */
    private void login(String phone) throws Exception {
        // newMember gives the member id at index 0 and the session id at index 1, and both are
        // written into memory and into prefs.
        String[] member = AppTestSupport.newMember(phone);
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(app, "memberId", member[0]);
        BleHelper.putStringPref(app, "sessionId", member[1]);
        // theAccountGetsANewNicknamePhoneAndPassword checks that the account screen shows this
        // phone number.
        BleHelper.putStringPref(app, "phone", phone);
    }

    /**
     * Checks that the intent targets cls before building from it, so a click that leads to the
     * wrong screen fails here. setup() runs the activity through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Fails with a cast error if the id is not a TextView, and with a null pointer if the view
     * lacks the id.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Turns any exception from shown into an unchecked one, so callers such as the until lambdas
     * need not declare it.
     */
    private static View view(int id) {
        try {
            return AppTestSupport.shown(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void confirm() {
        // Presses the positive button of the most recently shown dialog. The main looper is then
        // idled so work posted by the click has run before the test asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMeTabShowsTheMemberAndTheCurrentVehicle() throws Exception {
        login("13800138000"); // the seeded member with city and avatar
        // Binding and the vehicle are posted before the home screen opens, so the tab's first load
        // finds them on the server.
        post(ApiUrls.bindDeviceUrl, "MEMBER_ID", MyApplication.memberId, "IMEI", "861234500000001", "TYPE", "keren");
        post(ApiUrls.ADD_VEHICLE_INFO, "MEMBER_ID", MyApplication.memberId, "IMEI", "861234500000001",
                "MODEL_NAME", "XD-M2", "COLOR", "22");
        // Cleared before the home screen opens; the device name checked below must reach the tab
        // from the server's binding.
        MyApplication.imei = "";
        MainActivity main = AppTestSupport.openHome().get();
        click(main, R.id.tab_me);
        View me = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        // Device name and city arrive in network replies, so the test polls for both before
        // reading the other fields.
        assertTrue(until(() -> "XD-M2".equals(text(me, R.id.device_name)) && "深圳市".equals(text(me, R.id.city))));
        assertEquals("小刀车主", text(me, R.id.nick_name));
        assertEquals("XD-M2", text(me, R.id.model_name));
        // Picasso hands finished images over in batches 200 ms apart
        assertTrue(until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((ImageView) me.findViewById(R.id.user_image)).getDrawable() != null
                    && ((ImageView) me.findViewById(R.id.car_image)).getDrawable() != null;
        }));

        // The permission is granted first; the test expects the dial to come out as an ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        me.findViewById(R.id.make_a_call).performClick();
        // The call button is looked up through shown(), not in the fragment's view.
        TextView call = (TextView) view(R.id.call);
        assertEquals("呼叫 4001234567", call.getText().toString());
        call.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        // links and screens are parallel arrays: clicking links[i] must start screens[i], so both
        // arrays need the same length and order.
        int[] links = {R.id.failure_reporting_relative, R.id.recharge_record_relative, R.id.all_alarmmode, R.id.car_setting,
                R.id.car_background_relative_binding};
        Class<?>[] screens = {FailureReportingActivity.class, RechargeRecordActivity.class, AllAlarmModeActivity.class,
                SystemSettingsActivity.class, ChoiceCarActivity.class};
        for (int i = 0; i < links.length; i++) {
            // Idling first runs main-thread work left over from the previous click. Because
            // nextStarted() takes each intent, each pass reads only the intent its own click
            // started.
            shadowOf(Looper.getMainLooper()).idle();
            me.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void theMeTabListensForBindingChangesOnlyWhileItsViewIsThere() throws Exception {
        FragmentManager tabs = AppTestSupport.openHome().get().getSupportFragmentManager();
        Fragment me = tabs.findFragmentByTag("me");
        Intent changed = new Intent(AppConstants.ACTION_BINDING_CHANGED);
        // Counts are compared relative to this baseline, so receivers registered by other parts of
        // the app do not matter. Detaching must remove exactly one receiver and attaching must add
        // it back.
        int listening = shadowOf(app).getReceiversForIntent(changed).size();
        tabs.beginTransaction().detach(me).commitNow();
        assertEquals(listening - 1, shadowOf(app).getReceiversForIntent(changed).size());
        tabs.beginTransaction().attach(me).commitNow();
        assertEquals(listening, shadowOf(app).getReceiversForIntent(changed).size());
    }

    @Test
    public void theAccountGetsANewNicknamePhoneAndPassword() throws Exception {
        String phone = "13712341201", newPhone = "13712341202";
        login(phone);
        ActivityController<MainActivity> main = AppTestSupport.openHome();
        // The settings screen is built on its own, not reached from the tab; only the intent it
        // starts is used.
        click(Robolectric.buildActivity(SystemSettingsActivity.class).setup().get(), R.id.account_information);
        AccountSettingActivity account = open(AccountSettingActivity.class, nextStarted());
        assertEquals(phone, text(account, R.id.phone));

        click(account, R.id.nick_name_relative);
        Intent next = nextStarted();
        NickNameSettingActivity nick = open(NickNameSettingActivity.class, next);
        type(nick, R.id.nick_name_edit, "骑手小刀");
        click(nick, R.id.title_right);
        assertTrue(until(nick::isFinishing));
        // The two screens are built separately, so the nickname screen's result code and data are
        // handed to the account screen by hand, with the request intent it started.
        shadowOf(account).receiveResult(next, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("骑手小刀", text(account, R.id.nick_name));
        main.pause().resume(); // back on the Me tab
        assertTrue(until(() -> "骑手小刀".equals(text(main.get(), R.id.nick_name))));

        click(account, R.id.phone_relative);
        ModifyPhoneActivity modify = open(ModifyPhoneActivity.class, nextStarted());
        type(modify, R.id.phone, newPhone);
        click(modify, R.id.get_code_btn);
        GetCodeActivity code = open(GetCodeActivity.class, nextStarted());
        assertTrue(until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        // lastSmsCode reads the code the server sent to the new number, so the typed code is
        // correct.
        type(code, R.id.et_input, server().lastSmsCode(newPhone));
        // The confirmation appears only after the code is accepted, so the test waits for its
        // button.
        assertTrue(until(() -> view(R.id.sure) != null));
        assertEquals("您的登录手机号码将会被修改" + newPhone + "，确认继续修改？", ((TextView) view(R.id.phone_content)).getText().toString());
        view(R.id.sure).performClick();
        assertTrue(until(code::isFinishing));
        // A fresh account screen is built to show the phone number as stored after the change.
        account = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();
        assertEquals(newPhone, text(account, R.id.phone));

        click(account, R.id.password_relative);
        next = nextStarted();
        // The password screen gets the changed number as its "phone" extra, not the old one.
        assertEquals(newPhone, next.getStringExtra("phone"));
        SettingPasswordActivity password = open(SettingPasswordActivity.class, next);
        type(password, R.id.password, "ride2024");
        click(password, R.id.next_new_password);
        PasswordLoginActivity login = open(PasswordLoginActivity.class, nextStarted());
        assertEquals("", BleHelper.getStringPref(app, "PASSWORD")); // kept nowhere on the phone
        type(login, R.id.edit_number, newPhone);
        type(login, R.id.password, "ride2024");
        // The checkbox is clicked before the login button; login then starts MainActivity.
        click(login, R.id.checkbox_read_login);
        click(login, R.id.login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The member id after logging in with the new number is the id newMember returns for that
        // number.
        assertEquals(AppTestSupport.newMember(newPhone)[0], MyApplication.memberId);
    }

    @Test
    public void theAccountRefusesAnEmptyNicknameAShortPhoneAndABadPassword() throws Exception {
        login("13712341203");
        NickNameSettingActivity nick = Robolectric.buildActivity(NickNameSettingActivity.class).setup().get();
        click(nick, R.id.title_right);
        // An empty nickname yields a toast with empty text, and the screen stays open.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(!nick.isFinishing());

        ModifyPhoneActivity modify = Robolectric.buildActivity(ModifyPhoneActivity.class).setup().get();
        click(modify, R.id.get_code_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // A ten-digit number gets the "incorrect number" toast instead of "enter a number", and no
        // screen is started.
        type(modify, R.id.phone, "1371234120");
        click(modify, R.id.get_code_btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Old toasts are reset so the wait below sees only the reply to the code this screen asked
        // for.
        ShadowToast.reset();
        GetCodeActivity code = open(GetCodeActivity.class, new Intent(app, GetCodeActivity.class).putExtra("phone", "13712341204"));
        server.StandInServer stand = server();
        assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null)); // the reply to the code the screen asked for
        String sent = stand.lastSmsCode("13712341204");
        // The typed code always differs from the one sent: if "000000" was sent, "000001" is
        // typed, otherwise "000000".
        type(code, R.id.et_input, sent.equals("000000") ? "000001" : "000000");
        assertTrue(until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // After the wrong code, the resend label reads "获取验证码".
        assertEquals("获取验证码", text(code, R.id.again_code));

        // a number another member has: the server refuses it and the stored login number stays
        String taken = "13712341206";
        // Registering the number for another member first makes the server refuse it, and the
        // stored LOGINNAME pref stays empty.
        AppTestSupport.newMember(taken);
        ShadowToast.reset();
        code = open(GetCodeActivity.class, new Intent(app, GetCodeActivity.class).putExtra("phone", taken));
        assertTrue(until(() -> ShadowToast.getTextOfLatestToast() != null));
        type(code, R.id.et_input, stand.lastSmsCode(taken));
        assertTrue(until(() -> view(R.id.sure) != null));
        view(R.id.sure).performClick();
        assertTrue(until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("", BleHelper.getStringPref(app, "LOGINNAME"));

        SettingPasswordActivity password = open(SettingPasswordActivity.class,
                new Intent(app, SettingPasswordActivity.class).putExtra("phone", "13712341203"));
        // "abc-123" is refused on the phone with an empty-text toast and no next screen. The last
        // line checks that the server also has no login with it.
        type(password, R.id.password, "abc-123");
        click(password, R.id.next_new_password);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(post(ApiUrls.LOGIN_URL, "PHONE", "13712341203", "password", "abc-123").contains("手机号或密码错误"));
    }

    @Test
    public void systemSettingsClearTheCacheAndEndTheLogin() throws Exception {
        login("13712341205");
        // 2048 zero bytes in the cache directory show as 2048 / 1024 = "2.0KB"; after clearing,
        // the label reads "0.0KB".
        Files.write(new File(app.getCacheDir(), "picture.jpg").toPath(), new byte[2048]);
        ActivityController<SystemSettingsActivity> settings = Robolectric.buildActivity(SystemSettingsActivity.class).setup();
        assertEquals("2.0KB", text(settings.get(), R.id.clear_cache_text));
        click(settings.get(), R.id.clear_cache_relative);
        confirm();
        assertTrue(until(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("0.0KB", text(settings.get(), R.id.clear_cache_text));

        click(settings.get(), R.id.switch_account);
        confirm();
        Intent next = nextStarted();
        // The flags must be exactly CLEAR_TASK plus NEW_TASK, with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        open(VerificationCodeActivity.class, next);
        // Switching account empties the stored member and session ids.
        assertEquals("", BleHelper.getStringPref(app, "memberId"));
        assertEquals("", BleHelper.getStringPref(app, "sessionId"));

        // The member logs in again so that logging out has a login to end. The home screen started
        // by logging out must show the not-logged-in panel, with the member id empty in memory and
        // in prefs.
        login("13712341205");
        click(settings.get(), R.id.Log_out);
        confirm();
        MainActivity guest = AppTestSupport.openHome(nextStarted()).get();
        assertTrue(MyApplication.memberId.isEmpty() && BleHelper.getStringPref(app, "memberId").isEmpty());
        assertNotNull(AppTestSupport.shown(R.id.not_logged_in_linear));
    }

    @Test
    public void theMessageSwitchStopsAndResumesPush() throws Exception {
        click(Robolectric.buildActivity(SystemSettingsActivity.class).setup().get(), R.id.message_relative);
        Intent next = nextStarted();
        MessagePromptActivity prompt = open(MessagePromptActivity.class, next);
        ToggleButton toggle = prompt.findViewById(R.id.Message_prompt);
        // The first click turns the toggle on: push runs and the pref reads "true". The second
        // turns it off, stopping push and storing "false".
        toggle.performClick();
        assertTrue(toggle.isChecked() && !JPushInterface.pushStopped);
        assertEquals("true", BleHelper.getStringPref(app, "message_prompt"));
        toggle.performClick();
        assertTrue(JPushInterface.pushStopped);
        assertEquals("false", BleHelper.getStringPref(app, "message_prompt"));
        // The third click turns it back on. A new screen built from the same intent must show the
        // toggle checked, so the state outlives the screen that set it.
        toggle.performClick();
        toggle = open(MessagePromptActivity.class, next).findViewById(R.id.Message_prompt);
        assertTrue(toggle.isChecked());
    }
}
