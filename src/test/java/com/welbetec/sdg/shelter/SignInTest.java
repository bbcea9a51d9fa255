/*
 * Drives the sign-in jobs that Unity calls on MainActivity (ShowGHomeLoginUI, LogoutGHome,
 * KickOff, WrittenOff) and the GHome logoff and bindAccount calls under Robolectric, then checks
 * both what reached Unity and what the stub server recorded. Results arrive as Unity messages,
 * which next polls for through MainLoop.until and consumes, so each message is read once. Dialogs
 * are found through ShadowDialog and driven by clicking views that are looked up by resource name.
 * runScreens plays the system's part by building each activity started for a result and passing
 * its result back to its caller. Every test must call start first, which waits for the init
 * callback, and each test gets a fresh server and a reset Accounts.
 */
package com.welbetec.sdg.shelter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.MainLoop;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.GuestUpgradeDialog;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.deleteaccount.LoginCancleTipDialog;
import com.galmera.google.deleteaccount.LogoffDialog;
import com.galmera.google.login.AppleLoginDialog;
import com.galmera.google.login.email.PicCaptchaDialog;
import com.galmera.google.supplement.SupplementDialog;
import com.unity3d.player.UnityPlayer;
import com.velrizo.sdk.GHome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.Accounts;
import standin.SignInEndpoints;
import standin.StubServer;

/** The sign-in jobs as Unity calls them on MainActivity, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Holds a new server per test; tests use its accounts to set the login type and its signIns to
     * mark deletion or supplement as pending and to read stored users.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Accounts is reset per test because tests arm it with cancelNext and failNext and read
        // provider tokens and accounts from it.
        server = MainActivityTest.serve();
        Accounts.reset();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Runs after every test, passed or failed, so a failed assertion still ends MainLoop's
        // init and stops the server.
        MainLoop.endInit();
        server.stop();
    }

    /** MainActivity after its SDK init; a pause and resume, as on a device, lets a new login start. */
    private static MainActivity start() throws Exception {
        // setup() takes the activity through create, start and resume before the extra pause and
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().resume();
        // Consumes the init message, so no later next call can match it.
        next("initresultcallback");
        return controller.get();
    }

    /** The next Unity message of that method (older ones are used up). */
    private static String next(String method) throws InterruptedException {
        // A one-element array lets the lambda hand back the payload, since a lambda cannot assign
        // a local variable.
        String[] found = new String[1];
        MainLoop.until(() -> {
            // Messages are scanned in list order, so the oldest matching message wins; m[1] holds
            // the method name and m[2] the payload.
            for (String[] m : UnityPlayer.messages) {
                if (m[1].equals(method)) {
                    // Removing during the for-each is only done right before returning, so
                    // iteration never continues over the changed list.
                    UnityPlayer.messages.remove(m);
                    found[0] = m[2];
                    return true;
                }
            }
            return false;
        }, method);
        return found[0];
    }

    private static JSONObject login() throws Exception {
        // The payload is JSON; tests read its "code" and, on success, its "user_id".
        return new JSONObject(next("loginresultcallback"));
    }

    private static Dialog await(Class<? extends Dialog> type) throws InterruptedException {
        // Both checks are needed: a dialog of the right type that has already been dismissed must
        // not count as the one awaited.
        MainLoop.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), type.getSimpleName());
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, String id) {
        // Ids are resolved by name at run time; idling the main looper runs the work the click
        // posted before the test goes on.
        dialog.findViewById(ResourceFinder.getId(dialog.getContext(), id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The buttons that a mode or bind dialog shows, by their names. */
    private static List<View> buttons(Dialog dialog) {
        List<View> found = new ArrayList<>();
        // Every button shares the rl_login_button id, so walking the whole tree from the decor
        // view collects all of them.
        collect(dialog.getWindow().getDecorView(), ResourceFinder.getId(dialog.getContext(), "rl_login_button"), found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        // isShown skips hidden buttons, so counts reflect what the user sees, such as 6 upgrade
        // buttons before Google is bound and 5 after.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        // The instanceof check in the loop condition ends recursion at leaf views; visiting a
        // parent before its children keeps buttons in screen-tree order, which the mode-name
        // assertion relies on.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static String name(View button) {
        // The label sits in the button's tv_btn_name child; the cast fails if that view is not a
        // TextView.
        return ((TextView) button.findViewById(ResourceFinder.getId(button.getContext(), "tv_btn_name"))).getText().toString();
    }

    /**
     * The first visible button whose label matches is clicked; with no match the test fails, e.g.
     * "no Apple button".
     */
    private static void press(Dialog dialog, String name) {
        for (View button : buttons(dialog)) {
            if (name(button).equals(name)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + name + " button");
    }

    /** Runs the screens the sign-in starts (login screen, provider screens) as the device would. */
    private static void runScreens(Activity main) throws InterruptedException {
        // The stack starts with the main activity; each screen built is pushed, and the top is
        // taken as the caller of the next one.
        List<Activity> screens = new ArrayList<>();
        screens.add(main);
        // All 50 rounds always run, so a screen started late in the flow is still picked up; with
        // nothing started the loop takes at least 50 × 20 ms = 1 s.
        for (int i = 0; i < 50; i++) {
            // A condition that is already true lets MainLoop run its pending work once before the
            // started intents are checked.
            MainLoop.until(() -> true, "");
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            // Nothing has been started yet, so the loop waits briefly and tries again.
            if (started == null) {
                Thread.sleep(20);
                continue;
            }
            // setup() runs the screen's create, start and resume, during which a screen that
            // answers at once calls finish.
            Activity screen = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup().get();
            Activity caller = screens.get(screens.size() - 1);
            screens.add(screen);
            // Only a screen that has already finished and was started with a real request code
            // sends a result back; a screen still open returns nothing here, and a plain
            // startActivity carries a request code of -1.
            if (screen.isFinishing() && started.requestCode >= 0) {
                shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent must name its component; getComponent is null for an implicit intent,
            // which would throw here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks a login mode in the dialog that ShowGHomeLoginUI opens, and runs its screens. */
    private static void choose(MainActivity activity, String mode) throws Exception {
        // Calls ShowGHomeLoginUI with the same argument every test uses.
        activity.ShowGHomeLoginUI("791000747");
        press(await(SelectModeDialog.class), mode);
        runScreens(activity);
    }

    /** Saves the birth date that the picker shows (1 May 1990) and confirms it. */
    private static void saveBirthDate(Activity activity) throws InterruptedException {
        // The picker opens after the sign-in screens, so its save button is waited for; the day is
        // left as shown, which the Google test expects to give "1990-05-01".
        MainLoop.until(() -> activity.findViewById(ResourceFinder.getId(activity, "btn_save")) != null, "the birth date picker");
        ((android.widget.NumberPicker) activity.findViewById(ResourceFinder.getId(activity, "year"))).setValue(1990);
        ((android.widget.NumberPicker) activity.findViewById(ResourceFinder.getId(activity, "month"))).setValue(5);
        activity.findViewById(ResourceFinder.getId(activity, "btn_save")).performClick();
        // Saving opens a confirmation dialog, and the date is only kept once it is confirmed.
        click(ShadowDialog.getLatestDialog(), "tv_dialog_confirm");
    }

    @Test
    public void firstLoginOffersTheServersModesAndClosingCancels() throws Exception {
        // The login type is set before start, since the SDK init happens inside start.
        server.accounts.loginType = "1010101";
        MainActivity activity = start();
        activity.ShowGHomeLoginUI("791000747");
        Dialog modes = await(SelectModeDialog.class);
        List<String> names = new ArrayList<>();
        buttons(modes).forEach(b -> names.add(name(b)));
        // The exact order of the names is asserted, not just the set.
        assertEquals(List.of("Guest", "Google", "Apple", "Line"), names);

        click(modes, "iv_close");
        // Closing the mode dialog gives the same code that a cancelled provider sign-in gives.
        assertEquals(-10869501, login().getInt("code"));
    }

    @Test
    public void googleAsksTheBirthDateOnceAndKnowsTheAccountByItsToken() throws Exception {
        MainActivity activity = start();
        choose(activity, "Google");
        saveBirthDate(activity);
        JSONObject first = login();
        assertEquals(0, first.getInt("code"));
        // The server stores the user under the company "502" and the token Accounts issues for
        // Google.
        SignInEndpoints.User user = server.signIns.user("502", Accounts.token("google"));
        assertEquals(user.id, first.getString("user_id"));
        assertEquals("1990-05-01", user.birthday);

        // The second sign-in skips saveBirthDate, so the date is asked only once, and it must map
        // to the same user_id.
        activity.LogoutGHome();
        assertEquals("0", next("logoutresultcallback"));
        choose(activity, "Google");
        assertEquals(first.getString("user_id"), login().getString("user_id"));
    }

    @Test
    public void closingTheBirthDateLogsOutWithTheSdksCode() throws Exception {
        MainActivity activity = start();
        choose(activity, "Facebook");
        // The picker's close button is waited for in the same way btn_save is.
        MainLoop.until(() -> activity.findViewById(ResourceFinder.getId(activity, "iv_close")) != null, "the birth date picker");
        activity.findViewById(ResourceFinder.getId(activity, "iv_close")).performClick();
        click(ShadowDialog.getLatestDialog(), "tv_dialog_confirm");
        assertEquals(-10869634, login().getInt("code"));
        // The user record exists after the provider sign-in, but its birthday stays null because
        // the date was never confirmed.
        assertNull(server.signIns.user("503", Accounts.token("facebook")).birthday);

        // no stored user: the next login asks for the mode again
        activity.ShowGHomeLoginUI("791000747");
        await(SelectModeDialog.class);
    }

    /** Each provider: a sign-in reaches the server under the provider's identity; cancel and error reach Unity. */
    private void provider(String mode, String provider, String company, String identity, int cancelCode) throws Exception {
        // The first sign-in succeeds, so the cancelled and failed attempts that follow never reach
        // the birth date picker.
        MainActivity activity = start();
        choose(activity, mode);
        saveBirthDate(activity);
        JSONObject ok = login();
        assertEquals(0, ok.getInt("code"));
        assertEquals(server.signIns.user(company, identity).id, ok.getString("user_id"));
        activity.LogoutGHome();
        next("logoutresultcallback");

        // cancelNext and failNext arm only the next attempt of that provider, so each is set just
        // before its own choose.
        Accounts.cancelNext(provider);
        choose(activity, mode);
        assertEquals(cancelCode, login().getInt("code"));
        Accounts.failNext(provider, "no network");
        choose(activity, mode);
        // A provider error gives -10869500 for every provider, while the cancel code is passed in
        // because it differs.
        assertEquals(-10869500, login().getInt("code"));
    }

    @Test
    public void facebookSignInCancelAndError() throws Exception {
        provider("Facebook", "facebook", "503", Accounts.token("facebook"), -10869501);
    }

    @Test
    public void lineSignInThroughItsScreenCancelAndError() throws Exception {
        // The LINE identity on the server is the account with a "U" in front.
        provider("Line", "line", "506", "U" + Accounts.account("line"), -10869501);
    }

    @Test
    public void twitterSignInCancelAndError() throws Exception {
        // Twitter Kit reports a cancelled authorization as a failure
        provider("Twitter", "twitter", "505", Accounts.account("twitter"), -10869500);
    }

    @Test
    public void googleCancelAndError() throws Exception {
        // No sign-in comes first here, so the armed cancel and failure apply to the very first
        // attempts.
        MainActivity activity = start();
        Accounts.cancelNext("google");
        choose(activity, "Google");
        assertEquals(-10869501, login().getInt("code"));
        Accounts.failNext("google", "no network");
        choose(activity, "Google");
        assertEquals(-10869500, login().getInt("code"));
    }

    @Test
    public void appleSignInThroughItsPage() throws Exception {
        server.accounts.loginType = "10001";
        MainActivity activity = start();
        activity.ShowGHomeLoginUI("791000747");
        press(await(SelectModeDialog.class), "Apple");
        // The bridge payload's data field is itself a JSON string, hence the double escaping; the
        // server keys the user by appleUserId.
        js(page(await(AppleLoginDialog.class), "webview_supplement"), "appleLoginJsBridge", "AuthCallback",
                "{\"code\":0,\"data\":\"{\\\"appleUserId\\\":\\\"001.apple\\\",\\\"appleToken\\\":\\\"t1\\\"}\"}");
        saveBirthDate(activity);
        // The assertion looks the user up by the appleUserId that the page sent.
        assertEquals(server.signIns.user("504", "001.apple").id, login().getString("user_id"));
    }

    @Test
    public void aLaterStartLogsInByTheKeyAndLeadsThroughDeletionAndSupplement() throws Exception {
        // The guest sign-in on the first activity leaves a stored user, which the later activity
        // picks up.
        MainActivity first = start();
        choose(first, "Guest");
        String userId = login().getString("user_id");

        MainActivity later = start();
        later.ShowGHomeLoginUI("791000747");
        // No mode dialog is driven here: the stored key alone must log the same user in.
        assertEquals(userId, login().getString("user_id"));

        server.signIns.deletePending(userId);
        later.ShowGHomeLoginUI("791000747");
        // Choosing tv_login on the deletion tip keeps the account and must clear its pending flag
        // on the server.
        click(await(LoginCancleTipDialog.class), "tv_login");
        JSONObject kept = login();
        assertEquals(0, kept.getInt("code"));
        assertEquals(userId, kept.getString("user_id"));
        assertFalse(server.signIns.users.get(userId).deletePending);

        server.signIns.supplementPending(userId);
        later.ShowGHomeLoginUI("791000747");
        Dialog supplement = await(SupplementDialog.class);
        // Closing the supplement opens a question dialog, and its cancel button is the "not now"
        // choice.
        click(supplement, "iv_close");
        click(ShadowDialog.getLatestDialog(), "tv_dialog_cancel");
        assertFalse(supplement.isShowing());
        // "not now" logs out: the next login asks for the mode
        MainLoop.until(() -> SharedPreferencesUtil.getSharedPreferencesValue(later, "UserId", "").isEmpty(), "the logout");
        // With UserId cleared, the login must ask for the mode again.
        later.ShowGHomeLoginUI("791000747");
        await(SelectModeDialog.class);
    }

    @Test
    public void autoLoginWithARefusedKeyClearsItAndAsksTheMode() throws Exception {
        MainActivity activity = start();
        choose(activity, "Guest");
        login();
        // A key that the server refuses replaces the one saved by the guest sign-in.
        SharedPreferencesUtil.setSharedPreferences(activity, "AutoKey", "stale");
        // A new activity shares the same preferences, so its auto login uses the stale key.
        start().ShowGHomeLoginUI("791000747");
        await(SelectModeDialog.class);
        // The default "x" tells an emptied key apart from a missing one.
        assertEquals("", SharedPreferencesUtil.getSharedPreferencesValue(activity, "AutoKey", "x"));
    }

    @Test
    public void kickOffLogsOutAndTheNextLoginAsksTheMode() throws Exception {
        MainActivity activity = start();
        // Logging out with no one signed in gives a nonzero code instead of "0".
        activity.LogoutGHome();
        assertEquals("-10869544", next("logoutresultcallback")); // no one signed in
        choose(activity, "Guest");
        login();
        // KickOff reports through the same logout callback as LogoutGHome.
        activity.KickOff();
        assertEquals("0", next("logoutresultcallback"));
        activity.ShowGHomeLoginUI("791000747");
        await(SelectModeDialog.class);
    }

    /** Calls a method of a page's JS bridge, as the page's script does. */
    private static void js(WebView page, String bridge, String method, String... args) throws Exception {
        // The bridge object is looked up by its registered name, then the public method whose
        // parameter count matches args, all of type String.
        Object target = shadowOf(page).getJavascriptInterface(bridge);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = target.getClass().getMethod(method, types);
        // setAccessible lets the call succeed even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(target, (Object[]) args);
    }

    private static WebView page(Dialog dialog, String id) {
        WebView page = dialog.findViewById(ResourceFinder.getId(dialog.getContext(), id));
        // Robolectric loads no pages, so the client's onPageStarted is called by hand with the
        // current URL and no favicon.
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        return page;
    }

    @Test
    public void writtenOffGetsTheWebTicketAndLogsOutOnRevoke() throws Exception {
        MainActivity activity = start();
        choose(activity, "Guest");
        login();
        activity.WrittenOff();
        Dialog logoff = await(LogoffDialog.class);
        WebView page = page(logoff, "webview_logoff");
        // The deletion page is opened on the server's revoke path.
        assertTrue(page.getUrl().startsWith(server.url() + "/revoke?"));
        // The second argument names the page function that should receive the ticket.
        js(page, "logoffJsBridge", "GHomeUnregisterGetWebTicket", "{}", "onTicket");
        // The SDK answers by loading a javascript: URL that calls onTicket, which is why the page
        // URL is polled.
        MainLoop.until(() -> page.getUrl().startsWith("javascript:onTicket("), "the web ticket");
        assertTrue(page.getUrl().contains("ticket"));

        js(page, "logoffJsBridge", "RevokeCallback", "{\"code\":0}");
        assertEquals("0", next("logoutresultcallback"));
        // The default "x" proves UserId was set to empty by the revoke, not merely missing.
        assertEquals("", SharedPreferencesUtil.getSharedPreferencesValue(activity, "UserId", "x"));
    }

    @Test
    public void deletionCancelledOnThePageOrByClosingGivesTheSdksCode() throws Exception {
        MainActivity activity = start();
        choose(activity, "Guest");
        login();
        AtomicReference<Integer> code = new AtomicReference<>();
        GHome.getInstance().logoff(activity, "791000747", (c, m, d) -> code.set(c));
        Dialog logoff = await(LogoffDialog.class);
        // A page result of -2 is reported to the logoff callback as -10869518.
        js(page(logoff, "webview_logoff"), "logoffJsBridge", "RevokeCallback", "{\"code\":-2}");
        MainLoop.until(() -> code.get() != null, "the deletion result");
        assertEquals(-10869518, (int) code.get());

        code.set(null);
        GHome.getInstance().logoff(activity, "791000747", (c, m, d) -> code.set(c));
        click(await(LogoffDialog.class), "iv_close");
        // Confirming the close dialog gives the same code as a cancel from the page.
        click(ShadowDialog.getLatestDialog(), "tv_dialog_confirm");
        MainLoop.until(() -> code.get() != null, "the deletion result");
        assertEquals(-10869518, (int) code.get());
        // WrittenOff reports only success to Unity
        activity.WrittenOff();
        click(await(LogoffDialog.class), "iv_close");
        click(ShadowDialog.getLatestDialog(), "tv_dialog_confirm");
        // Pending loop work runs once, so any logout message would already be queued before the
        // check.
        MainLoop.until(() -> true, "");
        assertTrue(UnityPlayer.messages.stream().noneMatch(m -> m[1].equals("logoutresultcallback")));
    }

    private static Map<String, String> bind(AtomicReference<Map<String, String>> result) throws InterruptedException {
        // getAndSet(null) clears the slot, so the next bind call waits for its own result rather
        // than reading an old one.
        MainLoop.until(() -> result.get() != null, "the bind result");
        return result.getAndSet(null);
    }

    @Test
    public void aGuestBindsByProviderAppleAndEmail() throws Exception {
        MainActivity activity = start();
        choose(activity, "Guest");
        String guest = login().getString("user_id");
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        AtomicReference<Integer> code = new AtomicReference<>();
        IGHomeCallback callback = new IGHomeCallback(result, code);

        GHome.getInstance().bindAccount(activity, callback);
        Dialog upgrade = await(GuestUpgradeDialog.class);
        assertEquals(6, buttons(upgrade).size());
        press(upgrade, "Google");
        runScreens(activity);
        saveBirthDate(activity);
        Map<String, String> google = bind(result);
        assertEquals("true", google.get("isBind"));
        assertEquals(guest, google.get("userid"));
        // After binding, the Google identity maps to the guest's user id, not to a new user.
        assertEquals(guest, server.signIns.user("502", Accounts.token("google")).id);

        GHome.getInstance().bindAccount(activity, callback);
        upgrade = await(GuestUpgradeDialog.class);
        assertEquals(5, buttons(upgrade).size());
        press(upgrade, "Apple");
        Dialog apple = await(AppleLoginDialog.class);
        js(page(apple, "webview_supplement"), "appleLoginJsBridge", "AuthCallback",
                "{\"code\":0,\"data\":\"{\\\"appleUserId\\\":\\\"001.apple\\\",\\\"appleToken\\\":\\\"t1\\\"}\"}");
        assertEquals("504", bind(result).get("loginType"));
        // A successful Apple bind also closes the upgrade dialog.
        assertFalse(upgrade.isShowing());
        assertEquals(guest, server.signIns.user("504", "001.apple").id);

        // e-mail: a repeated code asks the picture check first
        GHome.getInstance().bindAccount(activity, callback);
        press(await(GuestUpgradeDialog.class), "Email");
        // The e-mail dialog is read straight after the press, without await.
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(ResourceFinder.getId(activity, "et_email"))).setText("guest@example.org");
        click(email, "tv_send_code");
        MainLoop.until(() -> server.signIns.mail("guest@example.org") != null, "the first code");
        String stale = server.signIns.mail("guest@example.org");
        // A second send for the same address opens the picture check instead of sending at once.
        click(email, "tv_send_code");
        Dialog check = await(PicCaptchaDialog.class);
        WebView picture = page(check, "webView");
        // The challenge is the hex captchaParams value from the check page's URL, and the server
        // supplies its answer for the ret 0 reply.
        String challenge = picture.getUrl().replaceAll(".*captchaParams=([0-9a-f]+).*", "$1");
        js(picture, "jsBridge", "AuthCallback", new JSONObject().put("code", 0)
                .put("data", new JSONObject().put("ret", 0).put("ticket", challenge).put("randstr", server.signIns.picture(challenge)).toString()).toString());
        // The new code must differ from the first one before it is typed in.
        MainLoop.until(() -> !stale.equals(server.signIns.mail("guest@example.org")), "the second code");
        ((EditText) email.findViewById(ResourceFinder.getId(activity, "et_code"))).setText(server.signIns.mail("guest@example.org"));
        click(email, "tv_bind");
        // A bind through e-mail reports loginType "588", and the server maps the address to the
        // guest.
        assertEquals("588", bind(result).get("loginType"));
        assertEquals(guest, server.signIns.user("588", "guest@example.org").id);
    }

    @Test
    public void bindingAnIdentityOfAnotherAccountGivesTheServersCode() throws Exception {
        MainActivity activity = start();
        // A Google user is created first, so the guest's later bind meets an identity that already
        // belongs to another account.
        choose(activity, "Google");
        saveBirthDate(activity);
        login();
        activity.LogoutGHome();
        next("logoutresultcallback");
        choose(activity, "Guest");
        login();

        AtomicReference<Integer> code = new AtomicReference<>();
        // A fresh result slot is passed because only the code of a failed bind is read.
        GHome.getInstance().bindAccount(activity, new IGHomeCallback(new AtomicReference<>(), code));
        press(await(GuestUpgradeDialog.class), "Google");
        runScreens(activity);
        MainLoop.until(() -> code.get() != null, "the bind result");
        // The server's own code reaches the bind callback unchanged.
        assertEquals(SignInEndpoints.CODE_ALREADY_BOUND, (int) code.get());
        // The stored user is still not the Google account, so a failed bind does not switch
        // accounts.
        assertNotEquals(server.signIns.user("502", Accounts.token("google")).id,
                SharedPreferencesUtil.getSharedPreferencesValue(activity, "UserId", ""));
    }

    /** The bind callback: the data of a success, the code of anything else. */
    private static final class IGHomeCallback implements com.galmera.google.api.IGHomeApi.Callback {
        /**
         * Both slots are shared with the test, which polls them from the test thread.
         */
        private final AtomicReference<Map<String, String>> result;
        private final AtomicReference<Integer> code;

        IGHomeCallback(AtomicReference<Map<String, String>> result, AtomicReference<Integer> code) {
            this.result = result;
            this.code = code;
        }

        @Override
        public void callback(int c, String message, Map<String, String> data) {
            // The data is set before the code, so anyone waiting on the code already finds the
            // success data in place.
            if (c == 0) {
                result.set(data);
            }
            code.set(c);
        }
    }
}
