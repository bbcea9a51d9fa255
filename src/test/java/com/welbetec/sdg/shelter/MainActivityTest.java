/*
 * Drives MainActivity's methods the way Unity calls them and checks the answers MainActivity sends
 * back, which pile up in UnityPlayer.messages as {object, method, payload}. serve, also used by
 * GHomeInitTest, points every SDK host at a fresh StubServer and resets the SDK's static init
 * state, the session token, the messages and PlayStore, so no test inherits another's state. A
 * test builds MainActivity with start, which sets off the SDK init, then waits with awaitMessage
 * for the callback it expects; guestLogin adds a signed-in player. Hot-update tests lay out patch
 * files before start.
 */
package com.welbetec.sdg.shelter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.PlayStore;
import com.galmera.MainLoop;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.login.LoginActivity;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.SelectModeDialog;
import com.galmera.google.supplement.SupplementDialog;
import com.galmera.google.supplement.SupplementJsBridge;
import com.galmera.google.qrcode.QRCodeLoginConfirmDialog;
import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.qrcode.QRCodeScanActivityTest;
import com.ralbelio.il2cpphotupdate.GIL2CppHotUpdateInterface;
import com.tellanix.ghomelog.GalmeRaLogTest;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Map;

import standin.PayEndpoints;
import standin.StubServer;

/** The program's jobs as Unity calls them on the MainActivity that Robolectric builds from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = serve();
        app = RuntimeEnvironment.getApplication();
    }

    /** A server stand-in that the SDK is pointed at, as for a fresh process: no init, no session key. */
    public static StubServer serve() throws Exception {
        GalmeRaLogTest.keepLogContext();
        StubServer server = new StubServer();
        // All five hosts, including pay, log, supplement and picture, go to the same server, so
        // every request the SDK makes lands there.
        GHCApi.my_setHostApiBiz(server.url());
        GHCApi.my_setHostApiPay(server.url());
        GHCApi.my_setHostApiLog(server.url());
        GHCApi.my_setHostApiSupplement(server.url());
        GHCApi.my_setHostApiPic(server.url());
        Config.initStat = Config.NO_INIT;
        HttpConfig.TOKEN = "";
        UnityPlayer.messages.clear();
        PlayStore.reset();
        return server;
    }

    @After
    public void tearDown() throws InterruptedException {
        MainLoop.endInit();
        server.stop();
    }

    private static String message(String method) {
        // Returns the payload of the first message for the method, so a test clears messages
        // before waiting for a method that already answered once.
        for (String[] m : UnityPlayer.messages) {
            if (m[1].equals(method)) {
                return m[2];
            }
        }
        return null;
    }

    /** Runs the main looper, waiting for the SDK's HTTP threads, until Unity got the message. */
    private static String awaitMessage(String method) throws InterruptedException {
        MainLoop.until(() -> message(method) != null, method);
        return message(method);
    }

    /** Guest login as a player does it: the mode dialog, its guest button, then the login screen. */
    private static JSONObject guestLogin(MainActivity activity) throws Exception {
        // The login mode dialog opens for this app id; findViewById returns the first
        // rl_login_button, which the assert checks is the Guest one.
        activity.ShowGHomeLoginUI("791000747");
        MainLoop.until(() -> ShadowDialog.getLatestDialog() instanceof SelectModeDialog, "the login mode dialog");
        Dialog modes = ShadowDialog.getLatestDialog();
        View guest = modes.findViewById(ResourceFinder.getId(activity, "rl_login_button"));
        assertEquals("Guest", ((TextView) guest.findViewById(ResourceFinder.getId(activity, "tv_btn_name"))).getText().toString());
        guest.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the LoginActivity start without running it, so the activity is built
        // from the recorded intent, and its setup completes the guest login.
        Robolectric.buildActivity(LoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        return new JSONObject(awaitMessage("loginresultcallback"));
    }

    private static ActivityController<MainActivity> start() {
        // setup runs the activity through create, start and resume, and that alone starts the SDK
        // init, as startInitializesTheSdk shows.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void startInitializesTheSdk() throws Exception {
        start();
        JSONObject init = new JSONObject(awaitMessage("initresultcallback"));
        assertEquals(0, init.getInt("code"));
        // The first message of all goes to the SDKMsgHandler object.
        assertEquals("SDKMsgHandler", UnityPlayer.messages.get(0)[0]);
    }

    @Test
    public void backKeyIsSwallowedUntilALoginCallback() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        // Before any login callback the back press is consumed and the activity keeps running;
        // after the guest login the same press finishes it.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        assertEquals(0, guestLogin(activity).getInt("code"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ticketAndAreaLoginAfterALogin() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        JSONObject login = guestLogin(activity);
        assertEquals("googleplay", login.getString("marketCode"));

        // The ticket comes back as the payload, and the server's record for it names the logged-in
        // user, the app id and area 2.
        activity.GetTicket("791000747", "2");
        String ticket = awaitMessage("getticketcallback");
        Map<String, String> issued = server.logins.tickets.get(ticket);
        assertEquals(login.getString("user_id"), issued.get("userid"));
        assertEquals("791000747", issued.get("appid"));
        assertEquals("2", issued.get("areaid"));

        activity.LoginArea("2");
        // The server records an area login as "userId:area".
        MainLoop.until(() -> server.logins.areaLogins.contains(login.optString("user_id") + ":2"), "the area login");
    }

    @Test
    public void qrCodeLoginAsksForTheCameraScansAndConfirms() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        String userId = guestLogin(activity).getString("user_id");
        // Cleared so the loginresultcallback awaited at the end is the QR login's, not the guest
        // login's.
        UnityPlayer.messages.clear();
        activity.ScanQRCode();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Scanning asks for the camera with request code 157; a denial shows a dialog whose title
        // is the camera permission tip.
        assertEquals(157, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(157, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.zx_camera_permission_tips), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(ResourceFinder.getId(activity, "tv_custom_dialog_title"))).getText().toString());

        // The permission is granted in the shadow too, so the granted result leads to the scan
        // activity being started.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(157, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        QRCodeScanActivityTest.beepPlays();
        ActivityController<QRCodeScanActivity> scan = Robolectric.buildActivity(QRCodeScanActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        QRCodeScanActivity scanner = scan.get();
        String key = QRCodeScanActivityTest.newKey(server);
        // Retried until the scanner has seen the key and the confirm dialog shows; a successful
        // scan then finishes the scanner, plays the beep and vibrates for 200 ms.
        MainLoop.until(() -> QRCodeScanActivityTest.showToCamera(scanner, key)
                && ShadowDialog.getLatestDialog() instanceof QRCodeLoginConfirmDialog, "the confirm dialog");
        assertTrue(scanner.isFinishing());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(scanner, "mediaPlayer")).isPlaying());
        assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        // The scanner is torn down first; the confirm dialog outlives it, and confirming logs in
        // and ties the scanned key to the player on the server.
        scan.pause().stop().destroy();
        ShadowDialog.getLatestDialog().findViewById(ResourceFinder.getId(activity, "login_confirm")).performClick();
        assertEquals(0, new JSONObject(awaitMessage("loginresultcallback")).getInt("code"));
        assertEquals(userId, server.qr.users.get(key));
    }

    @Test
    public void gamePermissionsAreCheckedRequestedAndADenialToasted() {
        MainActivity activity = start().get();
        // Before any grant, request 0 needs asking; granting READ_PHONE_STATE makes 1 need none
        // while 2 still does.
        assertTrue(activity.HavePermissionRequest(0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(activity.HavePermissionRequest(1));
        assertTrue(activity.HavePermissionRequest(2));

        // READ_PHONE_STATE is already granted, so only WRITE_EXTERNAL_STORAGE is requested, under
        // request code 1.
        activity.CheckRequestGamePermissionJava(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Denying request 1 leads to the toast checked next.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("部分权限未开启,游戏可能不能正常运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionNeedingExplanationIsNamedInAToastAndNotRequested() {
        MainActivity activity = start().get();
        // When a rationale should be shown for READ_PHONE_STATE, it counts as needing no request,
        // is left out of the request and is named in a toast instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        assertFalse(activity.HavePermissionRequest(1));

        activity.CheckRequestGamePermissionJava(0);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("保证游戏正常运行,请手动打开权限 , " + Manifest.permission.READ_PHONE_STATE, ShadowToast.getTextOfLatestToast());

        // A cancelled request (no results) and an allowed one show no toast.
        int toasts = ShadowToast.shownToastCount();
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void restartSchedulesTheLaunchIntentThenEndsTheProcess() {
        MainActivity activity = start().get();
        int[] exits = new int[1];
        // exitProcess is a static hook; replacing it with a counter keeps the test process alive,
        // and finally puts the original back for the tests that follow.
        Runnable exit = AndroidSystemUtil.exitProcess;
        AndroidSystemUtil.exitProcess = () -> exits[0]++;
        try {
            long before = System.currentTimeMillis();
            activity.RestartAPP(200);

            assertEquals(1, exits[0]);
            ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // The trigger time lies between the call time plus 200 and now plus 200, so RestartAPP
            // schedules the launch 200 ms after it is called; the PendingIntent opens MainActivity
            // as an activity.
            assertTrue(alarm.triggerAtTime >= before + 200 && alarm.triggerAtTime <= System.currentTimeMillis() + 200);
            Intent launch = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
            assertTrue(shadowOf(alarm.operation).isActivity());
        } finally {
            AndroidSystemUtil.exitProcess = exit;
        }
    }

    @Test
    public void musicPatchMutesOnPauseAndRestoresOnResume() {
        ActivityController<MainActivity> controller = start();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume 7 survives a pause without the patch; with it, a pause mutes the music stream to
        // 0 and resume brings back the saved 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        controller.pause().resume();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        controller.get().SetAndroidFixMusicPlayPatch();
        controller.pause();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        controller.resume();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void smallCalls() throws Exception {
        MainActivity activity = start().get();
        // Evaluate opens the given URI with ACTION_VIEW.
        activity.Evaluate("market://details?id=com.welbetec.sdg.shelter");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("market://details?id=com.welbetec.sdg.shelter"), view.getData());

        Locale locale = Locale.getDefault();
        // GetDisplayCountry follows the default locale, so Locale.CANADA gives "Canada"; the old
        // default is restored even if the assert fails.
        Locale.setDefault(Locale.CANADA);
        try {
            assertEquals("Canada", activity.GetDisplayCountry());
        } finally {
            Locale.setDefault(locale);
        }

        File asset = new File(app.getFilesDir(), "assetpacks/maps/assets/level1.bin");
        asset.getParentFile().mkdirs();
        Files.write(asset.toPath(), new byte[] {1});
        assertEquals(asset.getAbsolutePath(), activity.getAssetPackPath("maps", "level1.bin"));
        assertEquals("", activity.getAssetPackPath("maps", "level2.bin"));
        assertEquals("", activity.getAssetPackPath("music", "level1.bin"));

        // These calls only have to not throw; DestroyGalmeRa is then confirmed by the onDestroy
        // log record reaching the server, awaited for up to 250 × 20 ms = 5 s.
        activity.DoExtend(1, "k", "v", "p");
        activity.InitGPush("10001", "https://example.invalid/push.json");
        activity.DestroyGalmeRa();
        for (int i = 0; i < 250 && !server.logs.records().toString().contains("onDestroy"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(server.logs.records().toString().contains("onDestroy"));
    }

    /** A patch in the internal ResDir, as an earlier hot update leaves it, with the stand-in libil2cpp. */
    private File preparePatch(String version) throws Exception {
        // The built libil2cpp.so becomes the installed APK's native library and also the patch's
        // library for the current ABI, beside a metadata file and a version file. The returned
        // directory, app_libs under the data dir, is where start puts a patch it loads.
        File apkLibs = new File(app.getFilesDir(), "apk-lib");
        copy(new File("target/native/libil2cpp.so"), new File(apkLibs, "libil2cpp.so"));
        app.getApplicationInfo().nativeLibraryDir = apkLibs.getPath(); // the installed APK's libraries
        File patch = new File(app.getFilesDir(), "ResDir");
        copy(new File("target/native/libil2cpp.so"), new File(patch, "libs/" + Build.CPU_ABI + "/libil2cpp.so"));
        File metadata = new File(patch, "libs/other/global-metadata.dat");
        metadata.getParentFile().mkdirs();
        Files.write(metadata.toPath(), "patched metadata".getBytes(StandardCharsets.UTF_8));
        File versionFile = new File(patch, "res/local_version.dat");
        versionFile.getParentFile().mkdirs();
        // The tests put the line at 1.0.0: a patch of 1.0.1 is loaded, while 1.0.0 and 0.9.9 are
        // not.
        Files.write(versionFile.toPath(), ("local_version=" + version + "\n").getBytes(StandardCharsets.UTF_8));
        return app.getDir("libs", Context.MODE_PRIVATE);
    }

    private static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void startLoadsANewerHotUpdate() throws Exception {
        File loaded = preparePatch("1.0.1");
        start();
        File library = new File(loaded, "libil2cpp.so");
        assertTrue(library.exists());
        // /proc/self/maps lists files mapped into this process, so the library's canonical path
        // appearing there shows it was really loaded, not only copied.
        String maps = new String(Files.readAllBytes(new File("/proc/self/maps").toPath()), StandardCharsets.UTF_8);
        assertTrue(maps.contains(library.getCanonicalPath()));
        // GetGlobalMetaDataPatchDirEx names the load directory, and the patched metadata was
        // copied into it.
        assertEquals(loaded.getPath(), GIL2CppHotUpdateInterface.GetGlobalMetaDataPatchDirEx());
        assertEquals("patched metadata", new String(Files.readAllBytes(new File(loaded, "global-metadata.dat").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void startLeavesAnOlderOrEqualHotUpdateUnloaded() throws Exception {
        File loaded = preparePatch("1.0.0");
        start();
        assertFalse(new File(loaded, "libil2cpp.so").exists());
        // Writing the patch again with 0.9.9 replaces the version file, and neither the library
        // nor the metadata is copied either time.
        preparePatch("0.9.9");
        start();
        assertFalse(new File(loaded, "libil2cpp.so").exists());
        assertFalse(new File(loaded, "global-metadata.dat").exists());
    }

    @Test
    public void aNewerPatchOnExternalStorageWinsOverTheInternalOne() throws Exception {
        File loaded = preparePatch("1.0.1");
        // A patch under the app's external files dir at 1.0.2 beats the internal one at 1.0.1, so
        // its metadata is the one copied.
        File sd = new File(Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files/ResDir");
        copy(new File("target/native/libil2cpp.so"), new File(sd, "libs/" + Build.CPU_ABI + "/libil2cpp.so"));
        new File(sd, "libs/other").mkdirs();
        Files.write(new File(sd, "libs/other/global-metadata.dat").toPath(), "sd metadata".getBytes(StandardCharsets.UTF_8));
        new File(sd, "res").mkdirs();
        Files.write(new File(sd, "res/local_version.dat").toPath(), "local_version=1.0.2\n".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("sd metadata", new String(Files.readAllBytes(new File(loaded, "global-metadata.dat").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void versionsCompareByNumberPartByPart() {
        // Parts compare as numbers, so 9 < 10 puts 1.9.0 first, though a string comparison would
        // not; missing parts count as 0, so 1.0 equals 1.0.0 and 1.0.0 is below 1.0.0.1.
        assertTrue(UtilTool.compareVersion("1.9.0", "1.10.0") < 0);
        assertTrue(UtilTool.compareVersion("2.0", "1.99.99") > 0);
        assertEquals(0, UtilTool.compareVersion("1.0", "1.0.0"));
        assertTrue(UtilTool.compareVersion("1.0.0", "1.0.0.1") < 0);
    }

    @Test
    public void payEndsUnpaidUnlessTheStorePaysThenTheOrderIsVerifiedAndThePurchaseConsumed() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        guestLogin(activity);
        // PlayStore was not told to pay, so the pay ends with -10869509.
        activity.GHomePay("g-1", "1", "shelter.gems.60", "s1", "");
        assertEquals(-10869509, new JSONObject(awaitMessage("payresultcallback")).getInt("code"));

        // Cleared so the next wait finds the second pay's answer, not the first's.
        UnityPlayer.messages.clear();
        PlayStore.payNextPurchase();
        activity.GHomePay("g-2", "1", "shelter.gems.330", "s1", "");
        JSONObject paid = new JSONObject(awaitMessage("payresultcallback"));
        assertEquals(0, paid.getInt("code"));
        assertEquals("g-2", paid.getString("orderId"));
        assertEquals("shelter.gems.330", paid.getString("productId"));
        Map<String, String> order = server.pay.orders.values().stream().filter(o -> "g-2".equals(o.get("gameOrderNo"))).findFirst().get();
        assertEquals("paid", order.get("state"));
        // Consumption may finish after the answer, so it is awaited separately.
        MainLoop.until(() -> PlayStore.unconsumed().isEmpty(), "the purchase consumed");
    }

    @Test
    public void purchasesLeftUnconsumedAreVerifiedAfterALoginAndOnlyOneMatchingItsOrderIsConsumed() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        String device = SystemInfo.getDeviceIdAndroidId(activity);
        String order = server.pay.placeOrder(device, "shelter.gems.60", "1", "g-0");
        // Two purchases left unconsumed: the first matches its order's product, the second names
        // shelter.gems.1280 though its order was placed for shelter.gems.60.
        PlayStore.leaveUnconsumed(activity.getPackageName(), "shelter.gems.60", order);
        String otherOrder = server.pay.placeOrder(device, "shelter.gems.60", "1", "g-00");
        PlayStore.leaveUnconsumed(activity.getPackageName(), "shelter.gems.1280", otherOrder);

        guestLogin(activity);
        // After the login both are verified, with verifies entries reading "orderNo:code"; the
        // matching purchase is consumed and its order paid, while the mismatched one fails
        // verification, stays unconsumed and leaves its order prepared.
        MainLoop.until(() -> server.pay.verifies.size() == 2 && PlayStore.unconsumed().size() == 1, "both checked, the matching one consumed");
        assertTrue(server.pay.verifies.contains(otherOrder + ":" + PayEndpoints.CODE_VERIFY_FAILED));
        assertEquals("paid", server.pay.orders.get(order).get("state"));
        assertEquals("shelter.gems.1280", new JSONObject(PlayStore.unconsumed().get(0).getOriginalJson()).getString("productId"));
        assertEquals("prepared", server.pay.orders.get(otherOrder).get("state"));
    }

    @Test
    public void aRefundedOrderOpensTheSupplementPageWhoseBridgeListsAndPaysIt() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        guestLogin(activity);
        String owed = server.pay.placeOrder(SystemInfo.getDeviceIdAndroidId(activity), "shelter.gems.330", "2", "g-0");
        // With a refunded order on the account, GHomePay opens the supplement page on the server's
        // /refund URL.
        server.pay.refund(owed);
        activity.GHomePay("g-1", "1", "shelter.gems.60", "s1", "");
        MainLoop.until(() -> ShadowDialog.getLatestDialog() instanceof SupplementDialog, "the supplement page");
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(ResourceFinder.getId(activity, "webview_supplement"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/refund?"));

        // the page's script calls the bridge
        SupplementJsBridge bridge = (SupplementJsBridge) shadowOf(web).getJavascriptInterface("supplementJsBridge");
        // The bridge answers by loading javascript:onList(...) in the web view, with the owed
        // order in the argument.
        bridge.GetSupplementList("", "onList");
        MainLoop.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onList("), "the list handed to the page");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains(owed));
        PlayStore.payNextPurchase();
        // Paying the owed order through the bridge, with the store set to pay, settles it; the
        // page closes when nothing is owed, the order is paid and the purchase consumed.
        bridge.SupplementPay(new JSONObject().put("payOrderNo", owed).put("areaId", "2").put("productId", "shelter.gems.330")
                .put("payChannelCode", "google").toString(), "onPaid");
        MainLoop.until(() -> !page.isShowing(), "the page closed once nothing is owed");
        assertEquals("paid", server.pay.orders.get(owed).get("state"));
        assertTrue(PlayStore.unconsumed().isEmpty());
    }

    @Test
    public void productConfigIsTheServersListFromTheCatalogue() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        activity.GetProductConfig();
        // The payload reads code&…&JSON; splitting into at most three parts keeps any & inside the
        // JSON in the last part.
        String[] answer = awaitMessage("getproductcallback").split("&", 3);
        assertEquals("0", answer[0]);
        JSONArray products = new JSONArray(answer[2]);
        // One entry per catalogue product, with shelter.gems.330 second at 4.99.
        assertEquals(PlayStore.catalogue().size(), products.length());
        assertEquals("shelter.gems.330", products.getJSONObject(1).getString("productId"));
        assertEquals("4.99", products.getJSONObject(1).getString("priceAmount"));
    }

    @Test
    public void storeProductInfoMergesEachProductWithItsOfferAndLeavesUnknownIdsOut() throws Exception {
        MainActivity activity = start().get();
        awaitMessage("initresultcallback");
        // Ids are comma-separated; the unknown one is dropped and the rest come back in request
        // order.
        activity.GetGoogleProductInfo("shelter.gems.330,no.such.product,shelter.gems.60");
        JSONArray products = new JSONArray(awaitMessage("getstoreproductsresultcallback"));
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("shelter.gems.330", gems.getString("productId"));
        assertEquals("330 Gems (Shelter)", gems.getString("title"));
        assertEquals("US$4.99", gems.getString("formattedPrice"));
        // 4.99 in micros: 4.99 × 1,000,000 = 4,990,000.
        assertEquals(4990000, gems.getLong("priceAmountMicros"));
        assertEquals("shelter.gems.60", products.getJSONObject(1).getString("productId"));
    }
}
