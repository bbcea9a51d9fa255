/*
 * Runs GHome's init, login, pay and supplement-list calls against a StubServer that
 * MainActivityTest.serve points every SDK host at, with PlayStore's static state deciding whether
 * the store pays or leaves purchases unconsumed. Each test first calls initialize, which creates
 * GHome on the activity, initializes it with the app id and waits through MainLoop.until for the
 * callback, whose code, message and data land in answer. Later calls reuse answer after setting it
 * to null, so the next wait stops only at the new callback. tearDown ends MainLoop's init and
 * stops the server.
 */
package com.velrizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.PlayStore;
import com.galmera.MainLoop;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.login.LoginLoadingDialog;
import com.galmera.ghomecore.pay.PayInternalHandler;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.GCoreGHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.welbetec.sdg.shelter.MainActivityTest;

import standin.StubServer;

/** J1: SDK init as MainActivity does it, against the server stand-in; the rules of pay; J31 the orders to pay again. */
@RunWith(RobolectricTestRunner.class)
public class GHomeInitTest {
    private StubServer server;
    private Activity activity;
    /**
     * Holds {code, message, data} of the latest callback; null means none has arrived yet.
     */
    private final AtomicReference<Object[]> answer = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = MainActivityTest.serve();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        MainLoop.endInit();
        server.stop();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> initialize() throws InterruptedException {
        GHome.getInstance().create(activity);
        GHome.getInstance().initialize(activity, "791000747", (code, message, data) -> answer.set(new Object[]{code, message, data}));
        MainLoop.until(() -> answer.get() != null, "the init callback");
        // The init callback's data is a map of strings, hence the unchecked cast.
        return (Map<String, String>) answer.get()[2];
    }

    @Test
    public void initExchangesTheKeyAndReportsTheConfig() throws Exception {
        Map<String, String> data = initialize();

        assertEquals(0, answer.get()[0]);
        assertTrue(Config.initOK());
        // The server holds the client's RANDOM_KEY under the session TOKEN, which shows the key
        // exchange finished.
        assertEquals(HttpConfig.RANDOM_KEY, server.accounts.keyOf(HttpConfig.TOKEN));
        JSONObject config = new JSONObject(data.get("data"));
        // The config is a JSON string inside the data JSON, so it is parsed twice.
        assertEquals("1100111", new JSONObject(config.getString("config")).getString("login_type"));
        assertFalse(config.getString("deviceIdServ").isEmpty());
        assertTrue(data.get("userServiceAgreementUrl").startsWith(server.url() + "/agreement/page/service"));
        // The GHome.init log record may reach the log host after the callback, so the test waits
        // for it separately.
        MainLoop.until(() -> server.logs.records().stream().anyMatch(r -> "GHome.init".equals(r.optString("event_name"))),
                "the GHome.init record at the log host");
    }

    @Test
    public void refusedHandshakeFailsTheInit() throws Exception {
        server.accounts.refuseHandshake(true);
        initialize();

        // A refused handshake still answers, with -10869560, and Config.initOK stays false.
        assertEquals(-10869560, answer.get()[0]);
        assertFalse(Config.initOK());
    }

    @Test
    public void loginWithoutSessionOffersOneButtonPerEnabledTypeAndCloseCancels() throws Exception {
        initialize();
        // Cleared so the wait below ends on the login callback rather than the init one.
        answer.set(null);
        GHome.getInstance().login(activity, (code, message, data) -> answer.set(new Object[]{code, message, data}));
        MainLoop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "the login mode dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();

        List<String> names = new ArrayList<>();
        // collectTexts walks the views depth-first, so the names come in layout order.
        collectTexts(dialog.findViewById(ResourceFinder.getId(activity, "ll_login_mode")), names);
        assertEquals(List.of("Guest", "Google", "Facebook", "Twitter", "Line"), names);
        dialog.findViewById(ResourceFinder.getId(activity, "iv_close")).performClick();
        MainLoop.until(() -> answer.get() != null, "the login callback");
        // The close button ends the login with -10869501 and dismisses the dialog.
        assertEquals(-10869501, answer.get()[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payLooksTheProductUpInTheStoreFirstBehindALoadingDialog() throws Exception {
        initialize();
        answer.set(null);
        GHome.getInstance().pay(activity, "order-1", "1", "no.such.product", (code, message, data) -> answer.set(new Object[]{code, message, data}));
        // The loading dialog is already showing when pay returns, before the looper has run; it is
        // dismissed once the unknown product ends the pay with -10869510.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoginLoadingDialog);
        assertTrue(loading.isShowing());

        MainLoop.until(() -> answer.get() != null, "the pay callback");
        assertEquals(-10869510, answer.get()[0]);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aSecondPayWhileOneRunsIsRefused() throws Exception {
        initialize();
        List<Object[]> answers = new ArrayList<>();
        GHome.getInstance().pay(activity, "g-1", "1", "shelter.gems.60", (code, message, data) -> answers.add(new Object[]{code, "g-1"}));
        // one main-thread task at a time, so that no server answer can end the first pay meanwhile
        for (int i = 0; i < 100 && !PayInternalHandler.mAsyncInProgress; i++) {
            // At most 100 tasks, each followed by a check of mAsyncInProgress, the static flag
            // that marks the first pay as under way.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue("the first pay under way", PayInternalHandler.mAsyncInProgress);
        // as the supplement page pays: straight to the core, no store check first
        GCoreGHome.getInstance().pay(activity, "g-2", "1", "shelter.gems.330", (code, message, data) -> answers.add(new Object[]{code, "g-2"}));
        MainLoop.until(() -> answers.size() == 2, "both pay callbacks");
        // The second pay is refused at once with -10869505; the first then ends with -10869509, as
        // a pay does when PlayStore was not told to pay it.
        assertEquals(List.of(-10869505, "g-2"), List.of(answers.get(0)));
        assertEquals(List.of(-10869509, "g-1"), List.of(answers.get(1)));
    }

    @Test
    public void aPurchaseLeftUnconsumedIsRestoredBeforeAPayWithoutCountingAsThatPay() throws Exception {
        initialize();
        // An order placed on the server and its purchase left unconsumed in PlayStore, as if an
        // earlier pay stopped before consuming it.
        String earlier = server.pay.placeOrder(SystemInfo.getDeviceIdAndroidId(activity), "shelter.gems.60", "1", "g-0");
        PlayStore.leaveUnconsumed(activity.getPackageName(), "shelter.gems.60", earlier);
        List<Integer> answers = new ArrayList<>();
        GHome.getInstance().pay(activity, "g-1", "1", "shelter.gems.330", (code, message, data) -> answers.add(code));
        // The pay restores the earlier purchase, consuming it and marking its order paid, while
        // its own callback still reports -10869509.
        MainLoop.until(() -> !answers.isEmpty() && PlayStore.unconsumed().isEmpty(), "the pay's end and the earlier purchase consumed");
        // Ten rounds of idling and a 20 ms sleep give a stray second callback about 200 ms to
        // arrive.
        for (int i = 0; i < 10; i++) { // time for a second answer, if one came
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(List.of(-10869509), answers);
        // Two orders: the earlier one and the one this pay placed.
        assertEquals(2, server.pay.orders.size());
        assertEquals("paid", server.pay.orders.get(earlier).get("state"));
    }

    @Test
    public void aPayWhileTheBillingServiceIsDisconnectedEndsUnpaidAndReconnects() throws Exception {
        // Initialized through GCoreGHome with an explicit GooglePlayPay so the test can reach its
        // connection flag; GHome.create is still called first.
        GooglePlayPay store = new GooglePlayPay();
        GHome.getInstance().create(activity);
        GCoreGHome.getInstance().initialize(activity, "791000747", store, (code, message, data) -> answer.set(new Object[]{code}));
        MainLoop.until(() -> answer.get() != null && store.mGooglePlayPay.isServiceConnected, "the init and the billing connection");
        // With the flag false, the pay ends with -10869510 without reaching the store: the queued
        // payNextPurchase is not used, nothing is left unconsumed and no order is paid.
        store.mGooglePlayPay.isServiceConnected = false; // the service dropped
        PlayStore.payNextPurchase();
        answer.set(null);
        GHome.getInstance().pay(activity, "g-1", "1", "shelter.gems.60", (code, message, data) -> answer.set(new Object[]{code}));
        MainLoop.until(() -> answer.get() != null, "the pay callback");
        assertEquals(-10869510, answer.get()[0]);
        assertTrue(PlayStore.unconsumed().isEmpty());
        assertFalse(server.pay.orders.values().stream().anyMatch(o -> "paid".equals(o.get("state"))));

        // The SDK reconnects on its own; the payNextPurchase queued above is still pending, so the
        // next pay is paid and answers 0.
        MainLoop.until(() -> store.mGooglePlayPay.isServiceConnected, "the reconnect");
        answer.set(null);
        GHome.getInstance().pay(activity, "g-2", "1", "shelter.gems.60", (code, message, data) -> answer.set(new Object[]{code}));
        MainLoop.until(() -> answer.get() != null, "the pay callback");
        assertEquals(0, answer.get()[0]);
    }

    @Test
    public void supplementOrderListIsTheAccountsRefundedOrders() throws Exception {
        initialize();
        String device = SystemInfo.getDeviceIdAndroidId(activity);
        // Of the two orders only the refunded one is owed, so the list holds exactly that one.
        server.pay.placeOrder(device, "shelter.gems.60", "1", "g-0");
        String owed = server.pay.placeOrder(device, "shelter.gems.330", "1", "g-1");
        server.pay.refund(owed);
        answer.set(null);
        GHome.getInstance().querySupplementOrderList(activity, (code, message, data) -> answer.set(new Object[]{code, message, data}));
        MainLoop.until(() -> answer.get() != null, "the list");
        assertEquals(0, answer.get()[0]);
        // The list arrives as a value in the data map; its string form is parsed as a JSON array.
        JSONArray list = new JSONArray(((Map<?, ?>) answer.get()[2]).get("supplementOrderList").toString());
        assertEquals(1, list.length());
        assertEquals(owed, list.getJSONObject(0).getString("payOrderNo"));
        assertEquals("g-1", list.getJSONObject(0).getString("gameOrderNo"));
    }

    /**
     * TextView is tested first, so buttons, which extend it, count as text; a view that is neither
     * is skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
