/*
 * Checks GShare's share calls channel by channel: each call answers through a callback with the
 * channel, a GShareResultCode and a message, which add joins into one string so a test can compare
 * the whole sequence at once. setUp resets the Accounts outcomes, builds a HostActivity and passes
 * it to GShare.init; HostActivity hands activity results back to GShare. Whether an app channel is
 * usable depends on the packages known to Robolectric's package manager, which install sets up.
 */
package com.velrizo.google.gshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Accounts;

@RunWith(RobolectricTestRunner.class)
public class GShareTest {
    /** Forwards activity results to GShare, as the game's activity does. */
    public static class HostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            GShare.onActivityResult(requestCode, resultCode, data);
        }
    }

    private HostActivity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        Accounts.reset();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        GShare.init(activity);
    }

    /**
     * Idling the main looper runs whatever the call posted, so its answer is in results before the
     * next call begins and the order of results matches the order of calls.
     */
    private void share(Runnable call) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void add(GShareChannel channel, GShareResultCode code, String message) {
        results.add(channel + " " + code + " " + message);
    }

    /**
     * Only packageName is set; registering it with the shadow package manager is enough for the
     * installed-app check these tests rely on.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void facebookLinkShareReportsWhatTheShareScreenAnswers() {
        install("com.facebook.katana");
        // With nothing queued the share succeeds; cancelNext and failNext each shape only the
        // following share, and the failure text becomes the message.
        share(() -> GShare.shareUrlWithChannel(GShareChannel.GHShareChannelFacebook, "quote", "https://example.org/a", this::add));
        Accounts.cancelNext("facebook");
        share(() -> GShare.shareUrlWithChannel(GShareChannel.GHShareChannelFacebook, "quote", "https://example.org/a", this::add));
        Accounts.failNext("facebook", "no network");
        share(() -> GShare.shareUrlWithChannel(GShareChannel.GHShareChannelFacebook, "quote", "https://example.org/a", this::add));
        assertEquals(List.of("GHShareChannelFacebook GShareResultSuccess SUCCESS",
                "GHShareChannelFacebook GShareResultCancel CANCEL",
                "GHShareChannelFacebook GShareResultError no network"), results);
    }

    @Test
    public void systemChooserGetsTheImageThroughTheProvider() throws Exception {
        // A 4×4 PNG written to the cache dir; the second call points at a path that does not exist
        // and gets GShareResultImageNull instead.
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share(() -> GShare.shareImageWithChannel(GShareChannel.GHShareChannelSystem, image.getPath(), this::add));
        share(() -> GShare.shareImageWithChannel(GShareChannel.GHShareChannelSystem, image.getPath() + ".gone", this::add));
        assertEquals(List.of("GHShareChannelSystem GShareResultSuccess SUCCESS",
                "GHShareChannelSystem GShareResultImageNull 分享图片为空"), results);

        // The chooser taken here is the one started by the first, successful call.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", send.getType());
        // The read grant is what lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.welbetec.sdg.shelter.fileprovider", uri.getAuthority());
        // Querying the provider URI returns the file's size, so the provider serves the same file
        // that was written.
        try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(image.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void appChannelsReachOnlyInstalledApps() {
        // The app channel targets its package directly and carries the text as EXTRA_TEXT.
        install("com.whatsapp");
        share(() -> GShare.shareTextWithChannel(GShareChannel.GHShareChannelWhatsApp, "hello", this::add));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));

        // GHShareChannelMessenger first fails with GShareResultChannelNotInstall and succeeds once
        // its package is installed; a text share on GHShareChannelFacebook is refused as a type
        // that channel does not support, and a null channel gets GShareResultUnknowChannel with
        // the channel printed as null.
        share(() -> GShare.shareUrlWithChannel(GShareChannel.GHShareChannelMessenger, "look", "https://example.org/b", this::add));
        install("com.facebook.orca");
        share(() -> GShare.shareUrlWithChannel(GShareChannel.GHShareChannelMessenger, "look", "https://example.org/b", this::add));
        share(() -> GShare.shareTextWithChannel(GShareChannel.GHShareChannelFacebook, "hello", this::add));
        share(() -> GShare.shareTextWithChannel(null, "hello", this::add));
        assertEquals(List.of("GHShareChannelWhatsApp GShareResultSuccess SUCCESS",
                "GHShareChannelMessenger GShareResultChannelNotInstall App not install",
                "GHShareChannelMessenger GShareResultSuccess SUCCESS",
                "GHShareChannelFacebook GShareResultIDisableShareType 渠道不支持该分享",
                "null GShareResultUnknowChannel 未知渠道"), results);
        // The GHShareChannelWhatsApp intent was taken above, so this shows that none of the later
        // calls started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
