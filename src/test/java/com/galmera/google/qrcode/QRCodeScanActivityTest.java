package com.galmera.google.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.galmera.MainLoop;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.IGHomeApi;
import com.galmera.google.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.AccountEndpoints;
import standin.StubServer;

/** The QR scanner: camera preview frames are decoded on the zxing core and the key is sent on. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {
    private StubServer server;
    private final AtomicReference<Map<String, String>> scanned = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new StubServer();
        Domain.HOST = server.url();
        AccountEndpoints.route(server, "/web/qrcode/scan", exchange -> {
            scanned.set(AccountEndpoints.parseForm(StubServer.body(exchange)));
            AccountEndpoints.reply(exchange, 0, "ok", new org.json.JSONObject().put("prompt", "Log in on the PC?"));
        });
        // the beep's sound file plays for 200 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFrameHoldingAQrCodeIsDecodedSentAndConfirmed() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QRCodeStaticField.qrcodeActivity = new SoftReference<>(game);
        IGHomeApi.Callback callback = (code, message, data) -> { };
        QRCodeStaticField.qrcodeCallback = new SoftReference<>(callback);
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class).setup().get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(ResourceFinder.getId(scanner, "scanner_view"))).getHolder());

        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame("K-7f3a", size.width, size.height));

        MainLoop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), "the confirm dialog");
        assertEquals("K-7f3a", scanned.get().get("codeKey"));
        assertEquals("sdkQrCodeLogin", scanned.get().get("scene"));
        assertTrue(scanner.isFinishing());
    }

    /** An NV21 preview frame showing the text as a QR code. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && matrix.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
