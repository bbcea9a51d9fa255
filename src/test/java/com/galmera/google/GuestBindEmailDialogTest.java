/*
 * Checks that closing the e-mail bind dialog, opened from the guest upgrade dialog, reports one
 * code to the upgrade callback and closes both dialogs. The SDK is marked initialised and the
 * login type set to guest before the upgrade dialog is built. MainLoop.until runs the main looper
 * between the clicks, and ShadowDialog's latest dialog is taken as the one just opened.
 */
package com.galmera.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.galmera.MainLoop;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.util.ResourceFinder;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;


/** Guest upgrade by e-mail: the bind dialog opens from the upgrade dialog and reports back to it (the bind itself: SignInTest). */
@RunWith(RobolectricTestRunner.class)
public class GuestBindEmailDialogTest {

    @Test
    public void closingTheEmailBindCancelsTheBindAndClosesBothDialogs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Config.initStat = Config.INIT_OK;
        SharedPreferencesUtil.setSharedPreferences(activity, "LoginType", "guest");
        // Stays null until the callback runs, which is the condition the second wait polls for.
        AtomicReference<Integer> result = new AtomicReference<>();
        Dialog upgrade = new GuestUpgradeDialog(activity, ResourceFinder.getStyleId(activity, "GLCustomDialog"),
                (code, msg, data) -> result.set(code), new JSONArray().put("588"));
        upgrade.show();
        upgrade.findViewById(ResourceFinder.getId(activity, "rl_login_button")).performClick();
        // The click opens the bind dialog later, so the loop runs until the newest dialog is no
        // longer the upgrade dialog.
        MainLoop.until(() -> ShadowDialog.getLatestDialog() != upgrade, "the e-mail bind dialog");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof GuestBindEmailDialog);
        assertTrue(bind.isShowing());

        bind.findViewById(ResourceFinder.getId(activity, "iv_close")).performClick();
        MainLoop.until(() -> result.get() != null, "the bind result");
        // Unboxing throws if no code arrived, but the wait above only ends once one has.
        assertEquals(-10869512, (int) result.get());
        assertFalse(bind.isShowing());
        assertFalse(upgrade.isShowing());
    }
}
