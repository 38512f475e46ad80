/*
 * Robolectric tests that drive the login screens against the test server: SMS code login, password
 * login with a remembered form, resetting a forgotten password, where the welcome screen sends
 * guests and members, and clearing a session the server no longer knows. Each test starts as a
 * guest and builds each next screen from the intent the previous one started. It then checks
 * toasts, started intents, MyApplication's static session fields, stored preferences and the
 * server's own replies. The open helper refuses an intent aimed at another class. loggedInMain
 * checks the whole signed-in state before the home screen is built.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.BindingTypeActivity;
import com.ixlarex.xddiandong.acrivity.ForgotPasswordActivity;
import com.ixlarex.xddiandong.acrivity.InputCodeActivity;
import com.ixlarex.xddiandong.acrivity.LoginActivity;
import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.PasswordLoginActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.server;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Runs before each test so it starts as a guest with the server up and the network reported as
     * connected.
     */
    @Before
    public void guest() throws Exception {
        server();
        // Sent as a sticky broadcast, so receivers registered later, when the screens are created,
        // still get the connectivity change.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // memberId and sessionId are static, so they are reset here; otherwise a login from an
        // earlier test would carry into this one.
        MyApplication.memberId = "";
        MyApplication.sessionId = "";
    }

    @After
    public void closeApp() throws Exception {
        // Runs after each test, including failed ones, so home screens opened by one test do not
        // remain open into the next.
        AppTestSupport.closeHomes();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Checks that the started intent targets the expected screen, so a navigation to the wrong
        // activity fails here rather than building a screen the app never opened; setup() then
        // takes the activity through create, start and resume.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Compares against the latest toast only, so an older toast with the same text no longer
     * counts once another toast has been shown.
     */
    private static boolean toast(String text) throws Exception {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sets a member's password the way the server allows it: a verified SMS code, then the new password. */
    private static void setPassword(String phone, String password) throws Exception {
        // The order matters: CHECK_CODE needs the code that SEND_CODE produced, and
        // FORGET_PASSWORD is refused for a phone whose code was not checked first, as
        // forgotPasswordRefusesABadPasswordAndAWrongCode shows.
        post(ApiUrls.SEND_CODE, "phone", phone);
        post(ApiUrls.CHECK_CODE, "phone", phone, "check", server().lastSmsCode(phone));
        post(ApiUrls.FORGET_PASSWORD, "PHONE", phone, "PASSWORD", password);
    }

    private static MainActivity loggedInMain(Intent next, String phone) throws Exception {
        // New task plus clear task means the login screens are gone from the back stack once home
        // opens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(!MyApplication.memberId.isEmpty() && !MyApplication.sessionId.isEmpty());
        // The ids must also be mirrored in the preferences, where a restarted app reads them back.
        assertEquals(MyApplication.memberId, BleHelper.getStringPref(RuntimeEnvironment.getApplication(), "memberId"));
        assertEquals(MyApplication.sessionId, BleHelper.getStringPref(RuntimeEnvironment.getApplication(), "sessionId"));
        // A MEMBER_INFO reply containing the phone proves the stored session is valid on the
        // server for this member, not just non-empty.
        assertTrue(post(ApiUrls.MEMBER_INFO_URL, "MEMBER_ID", MyApplication.memberId,
                "SESSION_ID", MyApplication.sessionId).contains(phone));
        return AppTestSupport.openHome(next).get();
    }

    @Test
    public void smsLoginFromTheHomeTabOpensTheMembersVehicle() throws Exception {
        String phone = "13712340001";
        // The vehicle is bound first so that the home tab has a vehicle to show after login; index
        // 0 of newMember's result is the member id.
        post(ApiUrls.BIND_VEHICLE, "memberId", AppTestSupport.newMember(phone)[0], "equipmentCode", "C0:11:22:33:44:01",
                "frameNumber", "F13712340001", "modelName", "XD-S1", "color", "白");
        MainActivity guest = AppTestSupport.openHome().get();
        // As a guest, the home tab's login link leads to the phone entry screen.
        click(guest, R.id.go_login);
        VerificationCodeActivity enter = open(VerificationCodeActivity.class, nextStarted());
        type(enter, R.id.phone, phone);
        click(enter, R.id.get_code);
        Intent next = nextStarted();
        // The phone number travels to the code screen as an extra.
        assertEquals(phone, next.getStringExtra("phone"));
        InputCodeActivity code = open(InputCodeActivity.class, next);
        // The code is read from what the server recorded for this phone, in place of an SMS.
        type(code, R.id.et_input, server().lastSmsCode(phone));
        click(code, R.id.login);
        TextView car = loggedInMain(nextStarted(), phone).findViewById(R.id.car_nick_name);
        // The nickname comes from the vehicle list reply, which arrives asynchronously, hence the
        // wait; XD-S1 is the modelName bound above.
        assertTrue(until(() -> car.isShown() && car.getText().toString().equals("XD-S1")));
    }

    @Test
    public void aWrongCodeResetsTheCountdownAndANewCodeCanBeSent() throws Exception {
        String phone = "13712340002";
        VerificationCodeActivity enter = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        // Seven digits are rejected with a toast and no screen is started.
        type(enter, R.id.phone, "1371234");
        click(enter, R.id.get_code);
        assertTrue(toast("请输入正确的手机号"));
        type(enter, R.id.phone, phone);
        click(enter, R.id.get_code);
        Intent next = nextStarted();
        InputCodeActivity code = open(InputCodeActivity.class, next);
        TextView again = code.findViewById(R.id.again_code);
        // The countdown label is already running when the code screen opens.
        assertTrue(again.getText().toString().matches("\\d+s后可重新获取验证码"));
        String sent = server().lastSmsCode(phone);
        // Picks a code that cannot equal the sent one: 000001 if the server sent 000000, otherwise
        // 000000.
        type(code, R.id.et_input, sent.equals("000000") ? "000001" : "000000");
        click(code, R.id.login);
        assertTrue(toast("验证码错误"));
        // A wrong code stops the countdown: the label reverts and the view is clickable again, so
        // a new code can be requested at once.
        assertTrue(again.getText().toString().equals("获取验证码") && again.isClickable());
        // No login took place, so the static member id is still the empty value set by guest().
        assertEquals("", MyApplication.memberId);
        click(code, R.id.again_code);
        assertTrue(toast("验证码已发送"));
        // Resending restarts the countdown and makes the label unclickable again.
        assertTrue(again.getText().toString().matches("\\d+s后可重新获取验证码") && !again.isClickable());

        // left alone, the countdown ends after 60 s
        again = open(InputCodeActivity.class, next).findViewById(R.id.again_code);
        // The fresh screen from the same intent starts its own countdown; idling the main looper
        // for 60 s runs every posted tick until it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", again.getText().toString());
    }

    @Test
    public void passwordLoginRemembersTheFormForNextTime() throws Exception {
        String phone = "13712340003";
        AppTestSupport.newMember(phone);
        // The password is set through the server, so the UI only has to log in.
        setPassword(phone, "pass1234");
        // The password screen is reached from the SMS screen's password-login link.
        click(Robolectric.buildActivity(VerificationCodeActivity.class).setup().get(), R.id.password_login);
        PasswordLoginActivity login = open(PasswordLoginActivity.class, nextStarted());
        type(login, R.id.edit_number, phone);
        type(login, R.id.password, "pass1234");
        // Ticking the terms box is required; passwordLoginNeedsTheTermsTickedAndTheRightPassword
        // shows that login does nothing without it.
        click(login, R.id.checkbox_read_login);
        click(login, R.id.remember_password_checkbox);
        click(login, R.id.login);
        loggedInMain(nextStarted(), phone);

        // A brand-new instance restores the phone, password and checkbox state stored by the login
        // above.
        PasswordLoginActivity again = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        assertEquals(phone, ((EditText) again.findViewById(R.id.edit_number)).getText().toString());
        assertEquals("pass1234", ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.remember_password_checkbox)).isChecked());
    }

    @Test
    public void passwordLoginNeedsTheTermsTickedAndTheRightPassword() throws Exception {
        String phone = "13712340004";
        AppTestSupport.newMember(phone);
        setPassword(phone, "pass1234");
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        type(login, R.id.edit_number, phone);
        // Deliberately not the password set above.
        type(login, R.id.password, "pass9999");
        click(login, R.id.login);
        // With the terms unticked, the click produces no new toast text and stores nothing under
        // LOGINNAME.
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals("", BleHelper.getStringPref(login, "LOGINNAME"));
        click(login, R.id.checkbox_read_login);
        click(login, R.id.login);
        // Only with the terms ticked does the request go out and the server's refusal show up as a
        // toast.
        assertTrue(toast("手机号或密码错误"));
        assertEquals("", MyApplication.memberId);
        // A refused login starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsSetAgainWithAnSmsCode() throws Exception {
        String phone = "13712340005";
        AppTestSupport.newMember(phone);
        click(Robolectric.buildActivity(PasswordLoginActivity.class).setup().get(), R.id.forgot_password);
        Intent next = nextStarted();
        // The forgot link marks the screen with setting_password "0"; the next test builds the
        // same intent by hand.
        assertEquals("0", next.getStringExtra("setting_password"));
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, next);
        type(forgot, R.id.edit_number, phone);
        click(forgot, R.id.get_code);
        assertTrue(toast("验证码已发送"));
        // After sending, the get_code button shows only digits: the seconds left on its countdown.
        assertTrue(((TextView) forgot.findViewById(R.id.get_code)).getText().toString().matches("\\d+"));
        type(forgot, R.id.edit_code, server().lastSmsCode(phone));
        type(forgot, R.id.password, "newpass88");
        click(forgot, R.id.next_sure);
        next = nextStarted();
        // A successful reset goes straight to home with the task cleared, without a separate
        // login.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", BleHelper.getStringPref(forgot, "PASSWORD")); // kept nowhere on the phone
        // Logging in with the new password returns result 1, proving the server stored it.
        assertTrue(post(ApiUrls.LOGIN_URL, "PHONE", phone, "password", "newpass88").contains("\"result\":\"1\""));
    }

    @Test
    public void forgotPasswordRefusesABadPasswordAndAWrongCode() throws Exception {
        String phone = "13712340006";
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class).putExtra("setting_password", "0"));
        type(forgot, R.id.edit_number, phone);
        click(forgot, R.id.get_code);
        assertTrue(toast("验证码已发送"));
        String sent = server().lastSmsCode(phone);
        type(forgot, R.id.edit_code, sent);
        // A five-character password is refused on the phone: no toast, and, as the check below
        // shows, no code check reaches the server.
        type(forgot, R.id.password, "abc12");
        click(forgot, R.id.next_sure);
        assertEquals("", ShadowToast.getTextOfLatestToast());
        // the code was never checked: the server refuses a new password for this phone
        assertTrue(post(ApiUrls.FORGET_PASSWORD, "PHONE", phone, "PASSWORD", "abc123").contains("请先验证手机号"));

        // Same trick as in the SMS test: a code guaranteed to differ from the one sent.
        type(forgot, R.id.edit_code, sent.equals("000000") ? "000001" : "000000");
        type(forgot, R.id.password, "abc123");
        click(forgot, R.id.next_sure);
        assertTrue(toast("验证码错误"));
        // A wrong code also resets the get_code countdown to its initial label.
        assertEquals("获取验证码", ((TextView) forgot.findViewById(R.id.get_code)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theWelcomeScreenOffersLoginToGuestsAndBindingToMembers() throws Exception {
        LoginActivity welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // For a guest, login_register opens the phone entry screen and virtual_experience_btn
        // opens home.
        click(welcome, R.id.login_register);
        open(VerificationCodeActivity.class, nextStarted());
        click(welcome, R.id.virtual_experience_btn);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With a member id set, a fresh welcome screen relabels the same button, which now opens
        // the binding type screen.
        MyApplication.memberId = AppTestSupport.newMember("13712340007")[0];
        welcome = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("立即绑定", ((TextView) welcome.findViewById(R.id.virtual_experience_btn)).getText().toString());
        click(welcome, R.id.virtual_experience_btn);
        open(BindingTypeActivity.class, nextStarted());
    }

    @Test
    public void aLoginTheServerNoLongerKnowsIsClearedForANewOne() throws Exception {
        // Ids the server does not know, set both in memory and in the preferences, as after an
        // earlier login.
        MyApplication.memberId = "gone";
        MyApplication.sessionId = "old";
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", "gone");
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "sessionId", "old");
        // Opening home with these ids ends on the phone entry screen in a cleared task, with both
        // ids wiped from memory and from the preferences.
        AppTestSupport.openHome();
        Intent next = nextStarted();
        open(VerificationCodeActivity.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(MyApplication.memberId.isEmpty() && MyApplication.sessionId.isEmpty());
        assertEquals("", BleHelper.getStringPref(RuntimeEnvironment.getApplication(), "memberId"));
        assertEquals("", BleHelper.getStringPref(RuntimeEnvironment.getApplication(), "sessionId"));
    }
}
