/*
 * A singleton around the back camera. init creates it once, openDriver opens the camera on the
 * preview surface, startPreview begins frames, and the request methods each arm one frame or one
 * focus callback. closeDriver stops and releases the camera. The previewing flag guards every
 * request, so a stopped or closed camera ignores them. The preview size read at open is attached
 * to every frame sent out.
 */
package com.galmera.google.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The one back camera of the QR scanner (android.hardware.Camera): opens it onto the preview
 * surface, runs the preview, hands single preview frames and auto-focus results to a Handler,
 * and turns a frame into zxing's luminance source.
 */
public final class CameraManager {
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Created by init. get returns null until init has run.
     */
    private static CameraManager cameraManager;

    private Camera camera;
    private int previewWidth;
    private int previewHeight;
    private boolean previewing;

    private CameraManager() {
    }

    /**
     * A second init keeps the existing instance together with its camera.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // While a camera is open, a further call does nothing and the first holder stays in use.
        if (camera == null) {
            // The no-argument Camera.open opens the first back-facing camera and returns null when
            // the device has none.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            camera.setPreviewDisplay(holder);
            // Read only once, at open. Every frame is sent out with this width and height.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // The preview is stopped before release, which clears the pending frame and focus
            // callbacks.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the frame callback and cancelling focus first means no frame or focus
            // result reaches a handler after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to the handler as message.obj, with its width and height as arg1/arg2. */
    public void requestPreviewFrame(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // A one-shot callback delivers exactly one frame per request, so the decoder must ask
            // again for each further frame.
            camera.setOneShotPreviewCallback((data, cam) ->
                    handler.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget());
        }
    }

    /** When the focus settles the handler gets the message again after a pause, to focus anew. */
    public void requestAutoFocus(final Handler handler, final int message) {
        if (camera != null && previewing) {
            // The success flag is ignored: both outcomes arm the next focus after 1.5 s.
            camera.autoFocus((success, cam) -> handler.sendEmptyMessageDelayed(message, AUTO_FOCUS_INTERVAL_MS));
        }
    }

    /** The whole frame is searched: a QR code is found in any position and rotation. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop rectangle is the full frame, and the frame is not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
