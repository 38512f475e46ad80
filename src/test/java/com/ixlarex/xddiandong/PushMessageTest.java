/*
 * Robolectric tests that feed the app's package broadcasts shaped like JPush deliveries and check
 * what the app's receiver hands on. push builds such an intent from alternating key/value
 * arguments, and sentOn waits for a broadcast with a given action and returns the newest one. The
 * first test walks a custom message, a notification and an opened notification in that order. The
 * second sends three messages whose extras are blank, an empty object or not JSON, and checks that
 * none of them is passed on with extras.
 */
package com.ixlarex.xddiandong;

import android.app.Application;
import android.content.Intent;

import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.receiver.MyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /** What the JPush SDK sends the app's package for a push. */
    static Intent push(String action, String... kv) {
        // An action of "MESSAGE_RECEIVED" becomes "cn.jpush.android.intent.MESSAGE_RECEIVED", and
        // the category names the app's package so the receiver's filter matches.
        Intent i = new Intent("cn.jpush.android.intent." + action).addCategory("com.ixlarex.xddiandong");
        // kv is read in pairs: ("MESSAGE", "a", "EXTRA", "{}") gives the extras
        // cn.jpush.android.MESSAGE=a and cn.jpush.android.EXTRA={}. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int n = 0; n < kv.length; n += 2) {
            i.putExtra("cn.jpush.android." + kv[n], kv[n + 1]);
        }
        return i;
    }

    static Intent sentOn(String action) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // until polls, so the hand-on may arrive after the send. Scanning from the end returns the
        // newest broadcast with that action, so an older one from an earlier step in the same test
        // is not picked up.
        until(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction())));
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int n = all.size() - 1; n >= 0; n--) {
            if (action.equals(all.get(n).getAction())) {
                return all.get(n);
            }
        }
        throw new AssertionError("not broadcast: " + action);
    }

    @Test
    public void pushesAreHandedOnAndAnOpenedNotificationOpensTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("MESSAGE_RECEIVED", "MESSAGE", "车辆已设防", "EXTRA", "{\"warningId\":\"7\"}"));
        Intent message = sentOn("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
        assertEquals("车辆已设防", message.getStringExtra("message"));
        assertEquals("{\"warningId\":\"7\"}", message.getStringExtra("extras"));
        // The hand-on is addressed to the app's own package, not sent to every app.
        assertEquals(app.getPackageName(), message.getPackage());

        app.sendBroadcast(push("NOTIFICATION_RECEIVED", "ALERT", "车辆震动报警", "EXTRA", "12"));
        Intent alarm = sentOn(MyReceiver.ACTION_RECEIVE_PUSH);
        assertEquals("车辆震动报警", alarm.getStringExtra("name"));
        assertEquals("12", alarm.getStringExtra("warningId"));

        app.sendBroadcast(push("NOTIFICATION_OPENED", "ALERT", "车辆震动报警", "EXTRA", "12"));
        // Opening a notification starts an activity instead of broadcasting, so it is read from
        // the started intents.
        Intent open = nextStarted();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("车辆震动报警", open.getStringExtra("MyReceviername"));
        assertEquals("12", open.getStringExtra("cn.jpush.android.EXTRA"));
        // Both flags must be present, because the start comes from a receiver rather than from an
        // activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aMessageWithoutJsonExtrasIsHandedOnWithoutThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("MESSAGE_RECEIVED", "MESSAGE", "a", "EXTRA", " "));
        app.sendBroadcast(push("MESSAGE_RECEIVED", "MESSAGE", "b", "EXTRA", "{}"));
        app.sendBroadcast(push("MESSAGE_RECEIVED", "MESSAGE", "c", "EXTRA", "not json"));
        // A count of exactly 3 shows that every message was passed on despite its bad extras,
        // before checking that none of them carries "extras".
        assertTrue(until(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(i.getAction())).count() == 3));
        shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(i.getAction()))
                .forEach(i -> assertFalse(i.hasExtra("extras")));
    }
}
