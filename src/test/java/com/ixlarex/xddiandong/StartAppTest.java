/*
 * Robolectric tests of the launch path through StartActivity into MainActivity. The first run
 * shows a privacy popup, saves agreement as "1" in the Privacy pref, and routes to MainActivity.
 * The tests check that a returning member gets a new session, that an unknown member or an offline
 * start continues as a guest, and that the route happens once and not after the screen is left.
 * Every test wait advances the main looper, mostly by 3000 ms, so delayed routing runs.
 * MainActivity's three tab fragments and the guest experience mode are covered too.
 */
package com.ixlarex.xddiandong;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.StartActivity;
import com.ixlarex.xddiandong.appliction.MyApplication;
import com.ixlarex.xddiandong.fragment.CarHomeFragment;
import com.ixlarex.xddiandong.fragment.MySettingFragment;
import com.ixlarex.xddiandong.fragment.ServiceFragment;
import com.ixlarex.xddiandong.utils.BleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Before
    public void online() throws Exception {
        AppTestSupport.server();
        // A sticky broadcast also reaches receivers registered after it was sent, so StartActivity
        // sees a connectivity change when it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void closeApp() throws Exception {
        AppTestSupport.closeHomes();
    }

    private StartActivity startAndWait() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Advances the main looper by 3 seconds so delayed work posted while starting up runs
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return start;
    }

    @Test
    public void firstRunAgreesToPrivacyThenShowsThreeTabsAsGuest() throws Exception {
        StartActivity start = startAndWait();
        assertNotNull(shown(R.id.agree));
        click(start, R.id.agree);
        // Agreeing stores "1" under Privacy; a later start reads this pref to decide whether to
        // skip the popup.
        assertEquals("1", BleHelper.getStringPref(start, "Privacy"));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        MainActivity main = AppTestSupport.openHome(next).get();
        assertNotNull(MainActivity.bleManager);
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        // The tabs are the home, service and me fragments, in that order. A guest sees the
        // not-logged-in view on the home tab, and the service tab is hidden.
        assertEquals(3, tabs.size());
        assertTrue(tabs.get(0) instanceof CarHomeFragment && tabs.get(1) instanceof ServiceFragment
                && tabs.get(2) instanceof MySettingFragment);
        assertTrue(shown(R.id.not_logged_in_linear) != null && !tabs.get(1).isVisible());
        click(main, R.id.tab_me);
        assertTrue(tabs.get(2).isVisible() && !tabs.get(0).isVisible());
        // Switching tabs adds no fragment, so the count stays at three.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());

        // a later start skips the popup
        StartActivity again = startAndWait();
        assertNull(shown(R.id.agree));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void cancellingThePrivacyPopupClosesTheApp() throws Exception {
        StartActivity start = startAndWait();
        click(start, R.id.cancel);
        assertTrue(start.isFinishing());
        assertEquals("", BleHelper.getStringPref(start, "Privacy"));
    }

    @Test
    public void returningMemberGetsAFreshSession() throws Exception {
        String[] member = AppTestSupport.newMember("13800000001");
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", member[0]);
        StartActivity start = startAndWait();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(member[0], MyApplication.memberId);
        assertNotEquals(member[1], MyApplication.sessionId);
        assertEquals(MyApplication.sessionId, BleHelper.getStringPref(start, "sessionId"));
    }

    @Test
    public void unknownMemberContinuesAsGuest() throws Exception {
        MyApplication.memberId = "no-such-member";
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", "no-such-member");
        startAndWait();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", MyApplication.memberId);
        AppTestSupport.openHome(next);
        assertEquals("", MyApplication.memberId);
        assertNotNull(shown(R.id.not_logged_in_linear));
    }

    @Test
    public void theStartScreenRoutesOnceAndNotAfterItIsLeft() throws Exception {
        MyApplication.memberId = "";
        // Agreement is already stored and there is no member, so no popup or session step stands
        // between the start and the route.
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "Privacy", "1");
        Robolectric.buildActivity(StartActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineDialogContinuesAsGuest() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        MyApplication.memberId = "someone";
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", MyApplication.memberId);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void experienceModeShowsTheDemoVehicleAndReturns() throws Exception {
        MyApplication.memberId = "";
        MainActivity main = AppTestSupport.openHome().get();
        View experience = main.findViewById(R.id.experience_linear);
        assertFalse(experience.isShown());
        click(main, R.id.virtual_experience_btn);
        assertTrue(experience.isShown());
        assertNull(shown(R.id.not_logged_in_linear));
        click(main, R.id.experience_return);
        assertNotNull(shown(R.id.not_logged_in_linear));
        assertFalse(main.findViewById(R.id.scrollView).isShown());
    }
}
