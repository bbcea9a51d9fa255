/*
 * Runs the scan loop between the UI thread and a decode thread. Each DECODE message carries one
 * preview frame to the decode thread. A failure there asks the camera for the next frame, and a
 * decode result stops the loop and goes to the activity. Auto focus is re-armed on the UI thread
 * while scanning. The state decides which messages still act, and quitSynchronously ends the loop
 * from outside.
 */
package com.galmera.google.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.galmera.google.qrcode.QRCodeScanActivity;
import com.galmera.google.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Drives the scan on the UI thread: preview frames go to a decode thread, one at a time; a failed
 * frame asks for the next one, and a decoded text goes to QRCodeScanActivity.handleDecode.
 * Formats default to QR codes.
 */
public final class CaptureActivityHandler extends Handler {
    /**
     * DECODE is handled on the decode thread; the other three are handled on the UI thread.
     */
    private static final int DECODE = 1, DECODE_SUCCEEDED = 2, DECODE_FAILED = 3, AUTO_FOCUS = 4;

    /**
     * PREVIEW means scanning, SUCCESS means between a decode and a restart (and is also the
     * starting state), and DONE means quit, with every message ignored.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final QRCodeScanActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("qrcode-decode");
    private final Handler decodeHandler;
    /**
     * Hints are set here before the decode thread starts; after that the reader is used only on
     * that thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    public CaptureActivityHandler(QRCodeScanActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Uses the main looper, so handleMessage and the activity calls run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty format list means QR codes only.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        // decode is this Handler's callback on the decode thread. Returning true consumes the
        // message.
        decodeHandler = new Handler(decodeThread.getLooper(), this::decode);
        // Starts in SUCCESS so that restartPreviewAndDecode passes its check and moves to PREVIEW.
        state = State.SUCCESS;
        // The preview must be running first, because the camera ignores frame and focus requests
        // otherwise.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** Runs on the decode thread. */
    private boolean decode(Message message) {
        if (message.what != DECODE) {
            return false;
        }
        Result result = null;
        try {
            // The frame size comes from arg1 and arg2, which requestPreviewFrame set.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Runs in both outcomes, so no decoder state carries over to the next frame.
            reader.reset();
        }
        if (result != null) {
            // The result is posted back to this handler, so it is handled on the UI thread.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        // After quitSynchronously, late results and focus callbacks are dropped here.
        if (state == State.DONE) {
            return;
        }
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus is re-armed only while scanning.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // this handler decodes no further frame (the activity makes a new one to scan on)
                state = State.SUCCESS;
                // The decode thread stops, so no further frame is decoded by this handler.
                decodeThread.quit();
                activity.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                // A failed frame keeps the loop going with the next one.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                break;
        }
    }

    public void quitSynchronously() {
        // Set first, so any message already queued is ignored from now on.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode that is still running.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared.
            Thread.currentThread().interrupt();
        }
        // Drops results that the decode thread posted before it stopped.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            // Redrawn each time a new scan round starts.
            activity.drawViewfinder();
        }
    }
}
