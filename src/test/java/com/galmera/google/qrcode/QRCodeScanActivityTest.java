/*
 * Checks the QR scanner activity against a local StubServer that issues login codes and records
 * their state: frames without a code are skipped, a refused code finishes the scanner with the
 * server's code, and closing the scanner or its confirm dialog reports a cancel. setUp points
 * Domain.HOST at the server and puts the game activity and a code-collecting callback in
 * QRCodeStaticField before the scanner activity is built. showToCamera encodes the text with zxing
 * into an NV21 frame and delivers it through the shadow camera's preview callback. MainLoop.until
 * repeats that until the scanner shows a dialog or reports a code.
 */
package com.galmera.google.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.galmera.MainLoop;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.IGHomeApi;
import com.galmera.google.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.QrEndpoints;
import standin.StubServer;

/** The QR scanner's rules: frames without a code, codes the server refuses, closing. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {
    /** The frames that the camera has shown. */
    private static int frames;
    private StubServer server;
    /**
     * Result codes in the order the callback got them; empty means the scanner has not reported
     * yet.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final IGHomeApi.Callback callback = (code, message, data) -> codes.add(code);
    /** The game's activity, held as its caller holds it (QRCodeStaticField keeps it only softly). */
    private Activity game;
    private QRCodeScanActivity scanner;

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        // Set before the scanner is built, so its requests go to the local server.
        Domain.HOST = server.url();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeStaticField.qrcodeActivity = new SoftReference<>(game);
        QRCodeStaticField.qrcodeCallback = new SoftReference<>(callback);
        // Registered before the scanner starts, so the beep it plays on a scan has a length under
        // Robolectric.
        beepPlays();
        scanner = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releases the camera that showToCamera opened through the shared CameraManager, so no
        // camera is left open for the next test.
        CameraManager.get().closeDriver();
        server.stop();
    }

    /** Robolectric's media player plays a sound file only when told how long it is: the beep lasts 200 ms. */
    public static void beepPlays() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** A login code as the PC page gets it from the server. */
    public static String newKey(StubServer server) throws Exception {
        // Calls the same endpoint the PC page uses and reads data.codeKey from the JSON answer;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(server.url() + "/web/qrcode/new").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("codeKey");
        }
    }

    /**
     * As the device does: the scanner's preview surface is created, and the camera hands one
     * preview frame showing the text as a QR code (none when null) to its one-shot callback. Each
     * frame shows the code a quarter turn further, as a hand-held phone moves: zxing finds about
     * one code in a hundred only when it is turned.
     */
    public static boolean showToCamera(QRCodeScanActivity scanner, String text) {
        // The scanner's own preview holder is handed to surfaceCreated, as the system does when
        // the preview surface appears.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(ResourceFinder.getId(scanner, "scanner_view"))).getHolder());
        try {
            // CameraManager keeps its Camera in a private field, read by reflection to reach its
            // shadow and preview size.
            Field field = CameraManager.class.getDeclaredField("camera");
            field.setAccessible(true);
            Camera camera = (Camera) field.get(CameraManager.get());
            Camera.Size size = camera.getParameters().getPreviewSize();
            // frames++ % 4 cycles through 0, 1, 2, 3 quarter turns; the counter is static, so the
            // turn carries on from one test to the next.
            shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height, frames++ % 4));
            // A one-shot callback is dropped after one frame on a device, so it is cleared here
            // too: a later frame only reaches a callback the scanner sets again.
            camera.setOneShotPreviewCallback(null);
        } catch (ReflectiveOperationException | WriterException e) {
            throw new IllegalStateException(e);
        }
        // Always true, so it can lead an && condition and feed one frame on every pass of
        // MainLoop.until.
        return true;
    }

    /** An NV21 preview frame showing the text as a QR code, turned by quarter turns. */
    private static byte[] frame(String text, int width, int height, int quarterTurns) throws WriterException {
        // The code fills three quarters of the shorter side, centred: a 640x480 preview gives side
        // 360, left 140 and top 60.
        int side = Math.min(width, height) * 3 / 4;
        // A null text gives an all-light square, a frame with nothing to decode.
        BitMatrix matrix = text == null ? new BitMatrix(side) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int i = 0; i < quarterTurns; i++) {
            matrix.rotate90();
        }
        // NV21 size is width*height luma bytes plus half that again for chroma; only the luma
        // plane is written, so the rest stays zero.
        byte[] frame = new byte[width * height * 3 / 2];
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && matrix.get(x - left, y - top);
                // 16 and 235 are the video-range black and white luma levels.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed one still held by ShadowDialog reads as
        // none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aFrameWithoutACodeIsPassedOverForTheNext() throws Exception {
        String key = newKey(server);
        showToCamera(scanner, null);
        // After one blank frame the key is shown until the confirm dialog appears; by then the
        // server marks the key scanned and no code has gone to the callback.
        MainLoop.until(() -> showToCamera(scanner, key) && shownDialog() != null, "the code in a later frame");
        assertEquals("scanned", server.qr.states.get(key));
        assertTrue(codes.isEmpty());
    }

    @Test
    public void aCodeTheServerRefusesEndsTheScanWithItsCode() throws Exception {
        // The server never issued this text, so the scan ends with the server's refusal code and
        // no confirm dialog.
        MainLoop.until(() -> showToCamera(scanner, "QR-never-issued") && !codes.isEmpty(), "the scan's result");
        assertEquals(QrEndpoints.CODE_KEY_INVALID, (int) codes.get(0));
        assertTrue(scanner.isFinishing());
        assertNull(shownDialog());
        // the scan does not start again on the closed screen
        long decoders = decodeThreads();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(decoders, decodeThreads());
    }

    private static long decodeThreads() {
        // Counts every thread in the JVM named qrcode-decode.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> "qrcode-decode".equals(t.getName())).count();
    }

    @Test
    public void closingTheScannerOrTheConfirmDialogCancels() throws Exception {
        scanner.findViewById(ResourceFinder.getId(scanner, "btn_close")).performClick();
        MainLoop.until(() -> !codes.isEmpty(), "the scanner's cancel");
        assertEquals(-10869633, (int) codes.get(0));
        assertTrue(scanner.isFinishing());

        codes.clear();
        String key = newKey(server);
        // A new scanner is built because the first is finishing; it reads the same activity and
        // callback that setUp put in QRCodeStaticField.
        scanner = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        MainLoop.until(() -> showToCamera(scanner, key) && shownDialog() != null, "the confirm dialog");
        shownDialog().findViewById(ResourceFinder.getId(scanner, "login_close")).performClick();
        // The server's record of the key as cancelled shows the dialog's close reached it before
        // the callback's code is checked.
        MainLoop.until(() -> "cancelled".equals(server.qr.states.get(key)), "the cancel on the server");
        assertEquals(-10869633, (int) codes.get(0));
        assertNull(shownDialog());
    }
}
