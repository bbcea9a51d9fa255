/*
 * Drives the camera preview and barcode decoding for a login QR code, then sends the decoded text
 * to the server's scan endpoint. The camera opens in onResume once the preview surface exists,
 * either right away or from surfaceCreated. It is released in onPause together with the decoding
 * handler. An empty decode, a rejected scan, or a cancel from the close button or back key reports
 * a result to the callback in QRCodeStaticField. An accepted scan finishes this activity and shows
 * QRCodeLoginConfirmDialog on the caller's activity, passing it the server's prompt and the code
 * key.
 */
package com.galmera.google.qrcode;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.api.GHomeApiBase;
import com.galmera.google.zxing.camera.CameraManager;
import com.galmera.google.zxing.decoding.CaptureActivityHandler;
import com.galmera.google.zxing.decoding.InactivityTimer;
import com.galmera.google.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback {
    private static final float BEEP_VOLUME = 0.1f;
    private static final String TAG = "GHome-QRCodeScanActivity";
    private static final long VIBRATE_DURATION = 200;
    private String characterSet;
    private Vector<BarcodeFormat> decodeFormats;
    private CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether scanInit can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    /**
     * Starts empty, so cancelling before any decode skips the server cancel report. After a decode
     * it holds the scanned text that is sent as codeKey.
     */
    private String mCodeKey = "";
    /**
     * Filled from the prompt field of the scan response and handed to the confirm dialog.
     */
    private String mPromote = "";
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    private ViewfinderView viewfinderView;

    public void drawViewfinder() {
        this.viewfinderView.drawViewfinder();
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    public ViewfinderView getViewfinderView() {
        return this.viewfinderView;
    }

    public Handler getHandler() {
        return this.handler;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(ResourceFinder.getLayoutId(this, "g_qrcodescan_activity"));
        // Initialised here, before initCamera and onPause call CameraManager.get().
        CameraManager.init(getApplication());
        this.viewfinderView = (ViewfinderView) findViewById(ResourceFinder.getId(this, "viewfinder_content"));
        TextView closeButton = (TextView) findViewById(ResourceFinder.getId(this, "btn_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QRCodeScanActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Reports the cancel to the server only if a code was already decoded,
                        // finishes the scanner, and then sends the canceled result with an empty
                        // qrdata.
                        if (!StringUtil.isEmpty(QRCodeScanActivity.this.mCodeKey)) {
                            QRCodeScanActivity.this.reportCancelLogin(QRCodeScanActivity.this.mCodeKey);
                        }
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put("qrdata", "");
                        QRCodeScanActivity.this.finish();
                        GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), ErrorCode.ERROR_CODE_QR_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_CODE_QR_CANCELED), hashMap, "scanQRCode");
                    }
                });
            }
        });
        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
    }

    /**
     * The same fire-and-forget cancel request as the dialog's, using this activity as the context
     * and the given code.
     */
    private void reportCancelLogin(String qrCodeStr) {
        Log.debug(TAG, "call reportCancelLogin");
        Map hashMap = new HashMap();
        hashMap.put("scene", QRCodeStaticField.qrcodeExtend);
        hashMap.put("codeKey", qrCodeStr);
        GHomeRequest.PostNoSign(this, Domain.HOST + "/web/qrcode/cancel", hashMap, new GHCApi.ResultHandler() {
            public void handleResult(int i, String str, Map<String, String> map) {
            }
        }, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key (4) gets the same cancel report and callback as the close button. The map
        // also carries an empty respcode, the method name is empty, and the event still goes on to
        // the default key handling.
        if (keyCode == 4) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!StringUtil.isEmpty(QRCodeScanActivity.this.mCodeKey)) {
                        QRCodeScanActivity.this.reportCancelLogin(QRCodeScanActivity.this.mCodeKey);
                    }
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("respcode", "");
                    hashMap.put("qrdata", "");
                    GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), ErrorCode.ERROR_CODE_QR_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_CODE_QR_CANCELED), hashMap, "");
                }
            });
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume because onPause tears down the camera and the decoding handler.
        scanInit();
    }

    private void scanInit() {
        SurfaceHolder holder = ((SurfaceView) findViewById(ResourceFinder.getId(this, "scanner_view"))).getHolder();
        if (this.hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
        // Both values are passed as they are to each CaptureActivityHandler built by initCamera or
        // by the restart in handleDecode.
        this.decodeFormats = null;
        this.characterSet = null;
        this.playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        // Beeps only in normal ringer mode (2). Silent or vibrate mode turns the beep off, and a
        // missing AudioManager leaves it on.
        if (audioManager != null && audioManager.getRingerMode() != 2) {
            this.playBeep = false;
        }
        initBeepSound();
        this.vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped before the camera driver closes, and it is nulled so initCamera
        // builds a fresh one on the next resume.
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    public void handleDecode(Result result) {
        this.inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        this.mCodeKey = result.getText();
        // Empty decoded text ends the scan with a result error and does not contact the server.
        if (StringUtil.isEmpty(this.mCodeKey)) {
            GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), ErrorCode.ERROR_CODE_QR_RESULT, ErrorCode.getErrMsg(ErrorCode.ERROR_CODE_QR_RESULT), new HashMap(), "scanQRCode");
            finish();
            return;
        }
        Map hashMap = new HashMap();
        hashMap.put("codeKey", this.mCodeKey);
        hashMap.put("scene", QRCodeStaticField.qrcodeExtend);
        GHomeRequest.PostNoSign(this, Domain.HOST + "/web/qrcode/scan", hashMap, new GHCApi.ResultHandler() {
            public void handleResult(int code, String str, Map<String, String> map) {
                if (code == 0) {
                    try {
                        // Code 0 with a null map falls through without finishing, so the delayed
                        // restart below resumes scanning.
                        if (map != null) {
                            JSONObject jSONObject = new JSONObject(map.get("data"));
                            QRCodeScanActivity.this.mPromote = jSONObject.optString("prompt");
                            // The scanner finishes with no transition animation, and the dialog is
                            // built on the caller's activity because this activity is going away.
                            QRCodeScanActivity.this.finish();
                            QRCodeScanActivity.this.overridePendingTransition(0, 0);
                            QRCodeLoginConfirmDialog qrCodeLoginConfirmDialog = new QRCodeLoginConfirmDialog(QRCodeStaticField.qrcodeActivity.get(), ResourceHelper.getId(QRCodeScanActivity.this, "R.style.GLCustomDialog"));
                            qrCodeLoginConfirmDialog.setInitData(QRCodeScanActivity.this.mPromote, QRCodeScanActivity.this.mCodeKey);
                            qrCodeLoginConfirmDialog.setCanceledOnTouchOutside(false);
                            qrCodeLoginConfirmDialog.show();
                        }
                    } catch (Exception e) {
                        // If parsing the data field fails, the error is only logged and this
                        // activity stays open, so scanning restarts after the delay.
                        Log.error(QRCodeScanActivity.TAG, e.getMessage());
                    }
                } else {
                    // A rejected code forwards the server's code and message with an empty map and
                    // closes the scanner.
                    GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity.get(), QRCodeStaticField.qrcodeCallback.get(), code, str, new HashMap(), "scanQRCode");
                    QRCodeScanActivity.this.finish();
                }
                // Restart decoding after a short pause if the activity stays open.
                if (!QRCodeScanActivity.this.isFinishing()) {
                    // Example: code 0 with unparsable data leaves the activity open, so 1000 ms
                    // later the old handler is quit and a new one is built with the same formats
                    // and character set. Every path that finishes the activity skips this.
                    new Handler(QRCodeScanActivity.this.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            // Checked again when the delay ends, because onPause may have nulled
                            // the handler or the activity may have started finishing in the
                            // meantime.
                            if (QRCodeScanActivity.this.handler != null && !QRCodeScanActivity.this.isFinishing()) {
                                QRCodeScanActivity.this.handler.quitSynchronously();
                                QRCodeScanActivity.this.handler = null;
                                QRCodeScanActivity.this.handler = new CaptureActivityHandler(QRCodeScanActivity.this, QRCodeScanActivity.this.decodeFormats, QRCodeScanActivity.this.characterSet);
                            }
                        }
                    }, 1000);
                }
            }
        }, false);
    }

    /**
     * The decoding handler is created only if none exists. An IOException or RuntimeException from
     * openDriver skips handler creation.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            if (this.handler == null) {
                this.handler = new CaptureActivityHandler(this, this.decodeFormats, this.characterSet);
            }
        } catch (IOException | RuntimeException e) {
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (!this.hasSurface) {
            this.hasSurface = true;
            initCamera(surfaceHolder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.hasSurface = false;
    }

    private void initBeepSound() {
        // A player is created only while none exists, so later resumes reuse it. If setup throws
        // IOException the player is set back to null and no beep plays.
        if (this.playBeep && this.mediaPlayer == null) {
            // Stream 3 is the music stream, so the hardware volume keys adjust the beep while the
            // scanner is shown.
            setVolumeControlStream(3);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setOnCompletionListener(this.beepListener);
            AssetFileDescriptor openRawResourceFd = getResources().openRawResourceFd(ResourceFinder.getRawId(this, "zxbeep"));
            try {
                this.mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                openRawResourceFd.close();
                this.mediaPlayer.setVolume(0.1f, 0.1f);
                this.mediaPlayer.prepare();
            } catch (IOException e) {
                this.mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (this.playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
        // scanInit always sets vibrate, so each decode vibrates for VIBRATE_DURATION ms whenever a
        // Vibrator is available.
        if (this.vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService("vibrator");
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * Rewinds the player after each play so the next decode starts the beep from the beginning.
     * Being a field initialiser, it is already set when onResume calls initBeepSound.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
