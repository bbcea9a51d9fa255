/*
 * Drives the APK self-update through the static GApkUpdateU3dWrap calls as Unity's C# would,
 * against one StubServer that answers the version check, serves the APK bytes with Range support
 * and collects submitted events. Results arrive as UnityPlayer.messages entries of object, method
 * and JSON payload. await and waitUntil idle the main looper and poll until the wanted message,
 * dialog or started activity appears. Each test publishes a release first, then runs download,
 * resume, MD5 check, the unknown-sources permission round trip and the install intent, or the
 * dialog-driven UpdateWithUI path.
 */
package com.ralbelio.gameplus.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Supplier;

import standin.StubServer;
import standin.UpdateEndpoints;

/** J26: the APK self-update as Unity's C# drives it through GApkUpdateU3dWrap. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    /**
     * The same area id is used when publishing a release and when checking for one, so the two
     * match.
     */
    private static final String AREA = "1001";
    private static final String UNITY_OBJECT = "ApkUpdater";
    /**
     * Request code expected on the unknown-sources settings screen and passed back through
     * onActivityResult.
     */
    private static final int UNKNOWN_SOURCES_REQUEST = 195462;
    /** One server for the class: EventSubmit keeps the first submit URL it is given. */
    private static StubServer server;

    /**
     * Bytes served as the APK; setUp fills them from seed 26, so every test gets the same content.
     */
    private final byte[] apk = new byte[200_000];
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        new Random(26).nextBytes(apk);
        // External storage is mounted and reports 100 000 blocks total, free and available, for
        // any space check the updater makes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UpgradeUtility.setMainActivity(activity); // as MainActivity.onCreate does
        // await takes the latest matching message, so messages left from an earlier test are
        // cleared.
        UnityPlayer.messages.clear();
        // Resets the throttle of the shared server, which the first test raises to stop a download
        // midway.
        server.update.limitRate(0);
        GApkUpdateU3dWrap.SetDataSubmitUrl(server.url() + UpdateEndpoints.EVENT_PATH);
        GApkUpdateU3dWrap.SetVerCtrlUrl(server.url() + UpdateEndpoints.VERSION_PATH);
    }

    @Test
    public void newerVersionDownloadsResumesAfterStopAndInstallsOncePermitted() throws Exception {
        // check returns the code of onUpgradeInfoResult: 1 for a newer release here, 0 for the
        // same version in sameVersionNeedsNoUpdate.
        assertEquals(1, check("1.0.1"));

        // Slows the download so it is still running when StopUpdate follows the first progress
        // message.
        server.update.limitRate(50_000);
        GApkUpdateU3dWrap.StartUpdate(UNITY_OBJECT);
        await("onDownloadChange");
        GApkUpdateU3dWrap.StopUpdate();
        await("onDownloadCancel");
        // The partial file keeps what was written before the stop: more than 0 bytes but fewer
        // than the 200 000 of the APK.
        long stoppedAt = downloaded("1.0.1").length();
        assertTrue(stoppedAt > 0 && stoppedAt < apk.length);

        server.update.limitRate(0);
        GApkUpdateU3dWrap.StartUpdate(UNITY_OBJECT);
        assertEquals(1, await("onMD5CheckFinish").getInt("code"));
        // The last Range header the server got; bytes=81920- becomes 81920 once the regex keeps
        // only the digits.
        String range = server.update.ranges.get(server.update.ranges.size() - 1);
        long resumedFrom = Long.parseLong(range.replaceAll("bytes=(\\d+)-", "$1"));
        // A resume offset at or past the stop point shows the bytes already on disk were not
        // fetched again.
        assertTrue(resumedFrom >= stoppedAt && resumedFrom < apk.length);
        assertArrayEquals(apk, Files.readAllBytes(downloaded("1.0.1").toPath()));

        // Once the file verifies, the updater asks for the unknown-sources permission before any
        // install intent.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(UNKNOWN_SOURCES_REQUEST, settings.requestCode);
        shadowOf(activity).clearNextStartedActivities();
        // as MainActivity.onActivityResult hands the settings screen's answer on: refused, then allowed
        UpgradeUtility.onActivityResult(activity, UNKNOWN_SOURCES_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals(UNKNOWN_SOURCES_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        UpgradeUtility.onActivityResult(activity, UNKNOWN_SOURCES_REQUEST, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.welbetec.sdg.shelter.update.fileprovider", install.getData().getAuthority());
        // The install is also reported to the event URL, carrying the new version.
        waitUntil(() -> server.update.events.stream().anyMatch(e -> e.contains("\"apktversion\":\"1.0.1\"")));
    }

    @Test
    public void sameVersionNeedsNoUpdate() throws Exception {
        assertEquals(0, check("1.0.0"));
    }

    @Test
    public void corruptApkFailsMd5AndIsDeleted() throws Exception {
        check("1.0.1");
        byte[] corrupt = apk.clone();
        // Flipping one bit changes the MD5 but keeps the length, so only the hash check can catch
        // it.
        corrupt[1000] ^= 1;
        Files.write(downloaded("1.0.1").toPath(), corrupt);

        // With the corrupt file already in place, the run ends with MD5 code 0, the file deleted
        // and no install started.
        GApkUpdateU3dWrap.StartUpdate(UNITY_OBJECT);
        assertEquals(0, await("onMD5CheckFinish").getInt("code"));
        assertFalse(downloaded("1.0.1").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void updateWithUiWarnsOnMobileDataAndRetriesAfterBadMd5() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected mobile LTE network, which is what makes UpdateWithUI show its
        // mobile-data warning first.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The release is published directly, with no CheckForUpdates call before UpdateWithUI.
        server.update.release("googleplay", AREA, "1.0.1", apk);
        byte[] corrupt = apk.clone();
        corrupt[5] ^= 1;
        Files.write(downloaded("1.0.1").toPath(), corrupt);

        GApkUpdateU3dWrap.UpdateWithUI(AREA, 0); // area id and a 0 MB mobile-data limit
        // Confirms the two dialogs in order: the mobile-data warning, then the MD5 failure on the
        // corrupt file, whose positive button retries the download.
        clickPositive(awaitDialog("更新结果检测："), "当前您处于移动网络，更新内容大于0M,请确认处于WiFi环境下或点击下载");
        clickPositive(awaitDialog("文件验证出错"), "check files MD5 failed");

        // The retry downloads again, so the permission request shows up only after the fresh file
        // verifies.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(UNKNOWN_SOURCES_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(apk, Files.readAllBytes(downloaded("1.0.1").toPath()));
        // A dialog with the in-progress title was shown during the retry and has since been
        // dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> "正在更新，请稍等".equals(String.valueOf(shadowOf(d).getTitle())) && !d.isShowing()));
    }

    private int check(String version) throws Exception {
        server.update.release("googleplay", AREA, version, apk);
        // Publishes first, so the check always sees the release of this version.
        GApkUpdateU3dWrap.CheckForUpdates(UNITY_OBJECT, 3000, AREA);
        return await("onUpgradeInfoResult").getInt("code");
    }

    private File downloaded(String version) {
        File dir = new File(activity.getExternalFilesDir(null), "GAPKUpdateService");
        // mkdirs lets a test write a file there before the updater has created the folder.
        dir.mkdirs();
        return new File(dir, "Shelter_" + version + ".apk");
    }

    private static void clickPositive(AlertDialog dialog, String message) {
        // The message is asserted before the click, so a wrong dialog fails the test instead of
        // being confirmed.
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static AlertDialog awaitDialog(String title) throws Exception {
        // Returns the first showing AlertDialog with that title, or null so waitUntil keeps
        // polling.
        return waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && d.isShowing())
                .filter(d -> title.equals(String.valueOf(shadowOf(d).getTitle())))
                .map(d -> (AlertDialog) d).findFirst().orElse(null));
    }

    /** The payload of the latest message that Unity got for method since the test began. */
    private static JSONObject await(String method) throws Exception {
        // reduce((a, b) -> b) keeps the last match, so the newest payload for the method wins;
        // m[2] is the payload string parsed as JSON.
        return new JSONObject(waitUntil(() -> UnityPlayer.messages.stream()
                .filter(m -> m[1].equals(method) && m[0].equals(UNITY_OBJECT))
                .map(m -> m[2]).reduce((a, b) -> b).orElse(null)));
    }

    /** Runs the main looper, waiting for the HTTP threads, until the condition holds. */
    private static <T> T waitUntil(Supplier<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            // Idling runs the work that background threads have posted to the main thread, such as
            // the callbacks that send Unity messages.
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // Null and Boolean.FALSE mean not yet; any other value, such as Boolean.TRUE or a
            // found dialog, ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                // The failure lists every Unity message, showing how far the flow got within the
                // 20 second limit.
                throw new AssertionError("timed out; Unity got " + UnityPlayer.messages.stream()
                        .map(Arrays::toString).reduce("", String::concat));
            }
            // The pause gives the HTTP threads time to run between idles.
            Thread.sleep(20);
        }
    }
}
