/*
 * Tests for the service and profile screens, driven against the server. Before each test, a new
 * member is registered with a random phone number and tracker IMEI, and a vehicle is bound to that
 * member and logged in through MyApplication's static fields and the memberId preference. After
 * each test, the home screens are closed. main opens the home, waits until the app has picked up
 * the IMEI, and then taps a tab. open skips queued starts until one is for the wanted screen and
 * builds that screen from the app's own intent, so its extras arrive. Some tests change
 * MyApplication's fields partway through to see how the screens react to a missing tracker or a
 * session taken over elsewhere.
 */
package com.ixlarex.xddiandong;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlarex.xddiandong.acrivity.MainActivity;
import com.ixlarex.xddiandong.acrivity.PackageQueryActivity;
import com.ixlarex.xddiandong.acrivity.PaymentOrderActivity;
import com.ixlarex.xddiandong.acrivity.PaymentTypeActivity;
import com.ixlarex.xddiandong.acrivity.RechargeActivity;
import com.ixlarex.xddiandong.acrivity.RechargeRecordActivity;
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

import java.net.URL;
import java.time.LocalDate;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.net.api.ApiUrls;

import static com.ixlarex.xddiandong.AppTestSupport.click;
import static com.ixlarex.xddiandong.AppTestSupport.nextStarted;
import static com.ixlarex.xddiandong.AppTestSupport.post;
import static com.ixlarex.xddiandong.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data plan, recharge and payment (the billing stand-ins answer unpaid), and the recharge records. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /**
     * The tracker IMEI of this test's member, which the screens should end up showing or sending.
     */
    private String imei;
    /**
     * The result of newMember: element 0 is the member id and element 1 is the session id.
     */
    private String[] member;

    /** A member whose XD-S1 carries a GPS tracker, logged in on this phone. */
    @Before
    public void memberWithTracker() throws Exception {
        // "1360000" plus a number from 1000 to 9998 gives an 11-digit phone number such as
        // 13600004321. The IMEI is "86200000" plus 7 digits from 1000000 to 9998998, 15 digits in
        // all.
        member = AppTestSupport.newMember("1360000" + (int) (1000 + Math.random() * 8999));
        imei = "86200000" + (int) (1000000 + Math.random() * 8999999);
        // The device is bound to the member first, then a vehicle with model XD-S1 is added for
        // the same IMEI. That model name is what the plan and record screens are expected to show.
        post(ApiUrls.bindDeviceUrl, "MEMBER_ID", member[0], "IMEI", imei);
        post(ApiUrls.ADD_VEHICLE_INFO, "MEMBER_ID", member[0], "IMEI", imei, "MODEL_NAME", "XD-S1", "COLOR", "11");
        // Setting both statics and the preference makes the app behave as if this member had
        // logged in on the phone.
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        BleHelper.putStringPref(RuntimeEnvironment.getApplication(), "memberId", member[0]);
        // Picasso's provider is registered as the system would do at app start, so Picasso has its
        // context before any screen loads an image.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void closeApp() throws Exception {
        // Closes the homes opened through openHome, so screens from one test do not stay alive
        // into the next.
        AppTestSupport.closeHomes();
    }

    private MainActivity main(int tab) throws Exception {
        MainActivity main = AppTestSupport.openHome().get();
        // MyApplication.imei is filled in only after the home has loaded the member's vehicle. A
        // tab tapped before that would show screens without a tracker.
        assertTrue(until(() -> imei.equals(MyApplication.imei)));
        click(main, tab);
        return main;
    }

    /** Starts the next screen the app asked for, of this class. */
    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // Starts queued by earlier steps, for example the home's own, are skipped until one names
        // the requested class.
        Intent next;
        do {
            next = nextStarted();
        } while (!next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void dataPlanShowsTheTrackersPackageAndOpensRecharge() throws Exception {
        MainActivity main = main(R.id.tab_service);
        click(main, R.id.query_linear);
        PackageQueryActivity plan = open(PackageQueryActivity.class);
        View screen = plan.getWindow().getDecorView();
        assertTrue(until(() -> !text(screen, R.id.time_days).isEmpty()));
        // Expiry is expected to be today plus 365 days while the remaining-days field reads 364.
        // The package count is expected to be 0.
        assertEquals(LocalDate.now().plusDays(365).toString(), text(screen, R.id.time_days));
        assertEquals("364", text(screen, R.id.Days));
        assertEquals("0", text(screen, R.id.Number_pieces));
        assertEquals("XD-S1", text(screen, R.id.device_name));
        click(plan, R.id.Recharge);
        assertEquals(RechargeActivity.class.getName(), nextStarted().getComponent().getClassName());

        // without a tracker the server's message
        MyApplication.imei = "";
        // With the IMEI cleared, the fresh screen asks the server without a tracker and shows the
        // server's reply as a toast.
        Robolectric.buildActivity(PackageQueryActivity.class).setup();
        assertTrue(until(() -> "定位器未绑定".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rechargeOfferOpensPaymentTypeAndNeitherWalletPays() throws Exception {
        MainActivity main = main(R.id.tab_service);
        click(main, R.id.Recharge_linear);
        RechargeActivity recharge = open(RechargeActivity.class);
        WebView web = recharge.findViewById(R.id.webview);
        assertTrue(until(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page;
        // The page's HTML is fetched directly, because Robolectric's WebView renders nothing. The
        // "\\A" delimiter makes the whole stream a single token.
        try (Scanner in = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8")) {
            page = in.useDelimiter("\\A").next();
        }
        // Finds the href of the link whose text starts the 30-day traffic offer. The page is
        // passed as the assertion message so a failure shows it.
        Matcher link = Pattern.compile("<a href=\"([^\"]*)\">流量套餐 30天").matcher(page);
        assertTrue(page, link.find());
        // A true return means the app's WebViewClient handles the link itself and starts the
        // payment screen instead of loading the link in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent next = nextStarted();
        assertEquals(imei, next.getStringExtra("imei"));
        assertEquals("TRAFFIC030", next.getStringExtra("trafficofone"));
        assertEquals("traffic", next.getStringExtra("traffic"));
        assertEquals("30.00", next.getStringExtra("money"));
        assertEquals("001", next.getStringExtra(""));

        // Built from the intent the app produced, so the payment type screen sees the offer's
        // extras unchanged.
        PaymentTypeActivity pay = Robolectric.buildActivity(PaymentTypeActivity.class, next).setup().get();
        click(pay, R.id.weixin_relative);
        assertTrue(until(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast())));
        click(pay, R.id.zhifubao_relative);
        assertTrue(until(() -> "".equals(ShadowToast.getTextOfLatestToast())));

        // a member without a tracker gets the server's message instead of a page
        MyApplication.imei = "";
        RechargeActivity none = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertTrue(until(() -> "定位器未绑定".equals(ShadowToast.getTextOfLatestToast())));
        // With no tracker, no URL is ever loaded into the WebView.
        assertEquals(null, shadowOf((WebView) none.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void paymentOrderShowsTheAmountAndAsWrittenAlwaysAsksWechat() throws Exception {
        // These are the extras the payment order screen reads. The amount shown must be
        // totalAmount exactly as passed.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PaymentOrderActivity.class).putExtra("imei", imei)
                .putExtra("body", "YEARSVC365").putExtra("totalAmount", "60.00").putExtra("subject", "定位服务");
        PaymentOrderActivity order = Robolectric.buildActivity(PaymentOrderActivity.class, open).setup().get();
        assertEquals("60.00", text(order.getWindow().getDecorView(), R.id.amount_of_money));
        click(order, R.id.alipay_relative);
        click(order, R.id.Recharge);
        assertTrue(until(() -> "正常调起支付".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void rechargeRecordsOnOpenAndOnEachTab() throws Exception {
        // Opens the Me tab as the fresh member, then switches the statics to the seeded account
        // before the records screen asks the server.
        MainActivity main = main(R.id.tab_me);
        // the records are the member's own: the seeded member has two
        String[] seeded = AppTestSupport.newMember("13800138000");
        MyApplication.memberId = seeded[0];
        MyApplication.sessionId = seeded[1];
        click(main, R.id.recharge_record_relative);
        RechargeRecordActivity records = open(RechargeRecordActivity.class);
        ListView list = records.findViewById(R.id.liseView);
        // The adapter fills only after the server replies, so the test waits until it holds both
        // seeded records.
        assertTrue(until(() -> list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("流量充值", text(row, R.id.SUBJECT));
        assertEquals("2024-03-02 10:15:20", text(row, R.id.time));
        assertEquals("30.00", text(row, R.id.money));
        assertEquals("充值车辆：XD-S1", text(row, R.id.recharge_car_name));
        assertEquals("流量套餐", text(row, R.id.recharge_type));
        assertEquals("TRAFFIC030", text(row, R.id.recharge_content));
        // The second seeded record is a phone recharge, so its row names the phone instead of a
        // vehicle.
        assertEquals("充值手机：13800000000", text(list.getAdapter().getView(1, null, list), R.id.recharge_car_name));
        // The first item is kept so that a change of identity proves tab rb0 replaced the rows
        // with a fresh reply.
        Object first = list.getAdapter().getItem(0);
        click(records, R.id.rb0);
        assertTrue(until(() -> list.getAdapter().getItem(0) != first)); // its rows land before the session goes stale
        // each tab asks again: with a session taken over elsewhere each gets the server's message, rows stay
        MyApplication.sessionId = "stale";
        for (int tab : new int[]{R.id.rb1, R.id.rb2}) {
            // The toast is reset before each tab, so each tab's stale-session message must be its
            // own and not left over from the tab before.
            ShadowToast.reset();
            click(records, tab);
            assertTrue(until(() -> "您的账号已在别处登录".equals(ShadowToast.getTextOfLatestToast())));
        }
        // The failed reloads leave the two earlier rows in place.
        assertEquals(2, list.getAdapter().getCount());
        // a new member has none
        MyApplication.memberId = member[0];
        MyApplication.sessionId = member[1];
        // Back as the fresh member, rb0 reloads and the list empties.
        click(records, R.id.rb0);
        assertTrue(until(() -> list.getAdapter().getCount() == 0));
    }
}
