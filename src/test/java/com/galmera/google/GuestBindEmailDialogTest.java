package com.galmera.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.galmera.MainLoop;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.util.ResourceFinder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountEndpoints;
import standin.StubServer;

/** Guest upgrade by e-mail: the bind dialog opens from the upgrade dialog and reports back to it. */
@RunWith(RobolectricTestRunner.class)
public class GuestBindEmailDialogTest {

    @Test
    public void theCodeSentToTheAddressBindsTheGuestAccount() throws Exception {
        StubServer server = new StubServer();
        Domain.HOST = server.url();
        HttpConfig.TOKEN = "";
        Map<String, String> sentCodes = new ConcurrentHashMap<>();
        AccountEndpoints.route(server, "/basic/email/init", exchange -> {
            StubServer.body(exchange);
            AccountEndpoints.reply(exchange, 0, "ok", new JSONObject().put("captchaParams", ""));
        });
        AccountEndpoints.route(server, "/basic/email/sendCode", exchange -> {
            Map<String, String> form = server.accounts.open(exchange);
            sentCodes.put(form.get("email"), String.valueOf(1000 + Math.abs(form.get("email").hashCode() % 9000)));
            AccountEndpoints.replySecure(exchange, form.get(""), new HashMap<>());
        });
        AccountEndpoints.route(server, "/nation/account/emailBind", exchange -> {
            Map<String, String> form = server.accounts.open(exchange);
            if (!form.get("code").equals(sentCodes.get(form.get("email")))) {
                AccountEndpoints.reply(exchange, 1003, "wrong code", null);
                return;
            }
            Map<String, Object> account = new HashMap<>();
            account.put("userid", "U-" + form.get("email"));
            account.put("autokey", "AK-" + form.get("deviceid"));
            account.put("loginType", 588);
            AccountEndpoints.replySecure(exchange, form.get(""), account);
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        AtomicReference<Boolean> bound = new AtomicReference<>();
        Dialog dialog = new GuestBindEmailDialog(activity, (code, msg, data) -> result.set(code == 0 ? data : null), bound::set);
        dialog.show();
        ((EditText) dialog.findViewById(ResourceFinder.getId(activity, "et_email"))).setText("guest@example.org");
        dialog.findViewById(ResourceFinder.getId(activity, "tv_send_code")).performClick();
        MainLoop.until(() -> sentCodes.containsKey("guest@example.org"), "the code sent to the address");
        ((EditText) dialog.findViewById(ResourceFinder.getId(activity, "et_code"))).setText(sentCodes.get("guest@example.org"));
        dialog.findViewById(ResourceFinder.getId(activity, "tv_bind")).performClick();
        MainLoop.until(() -> result.get() != null, "the bind result");
        server.stop();

        assertEquals("true", result.get().get("isBind"));
        assertEquals("U-guest@example.org", result.get().get("userid"));
        assertEquals("588", result.get().get("loginType"));
        assertEquals("email", SharedPreferencesUtil.getSharedPreferencesValue(activity, "LoginType", ""));
        assertTrue(bound.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closingTheEmailBindCancelsTheBindAndClosesBothDialogs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.initStat = Config.INIT_OK;
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "guest");
        AtomicReference<Integer> result = new AtomicReference<>();
        Dialog upgrade = new GuestUpgradeDialog(activity, ResourceFinder.getStyleId(activity, "GLCustomDialog"),
                (code, msg, data) -> result.set(code), new JSONArray().put("588"));
        upgrade.show();
        upgrade.findViewById(ResourceFinder.getId(activity, "rl_login_button")).performClick();
        MainLoop.until(() -> ShadowDialog.getLatestDialog() != upgrade, "the e-mail bind dialog");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof GuestBindEmailDialog);
        assertTrue(bind.isShowing());

        bind.findViewById(ResourceFinder.getId(activity, "iv_close")).performClick();
        MainLoop.until(() -> result.get() != null, "the bind result");
        assertEquals(-10869512, (int) result.get());
        assertFalse(bind.isShowing());
        assertFalse(upgrade.isShowing());
    }
}
