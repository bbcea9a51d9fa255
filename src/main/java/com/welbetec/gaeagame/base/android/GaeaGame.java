/*
 * Acts as the static entry point of the game SDK. The two init methods check their arguments,
 * register the handler manager, store the context in CONTEXT and set up server URLs. They then
 * obtain the advertising ID before calling PassportRequest.init with the caller's listener. The
 * gaeaSDKon* hooks act only for activities of CONTEXT's class: start opens a Branch session whose
 * deep-link values go to shared preferences and to handler message 23, resume reapplies the
 * configured language, and destroy releases the singletons and clears CONTEXT. Other methods open
 * the user center page, send custom ad events, set the language and game ID, and report login
 * state.
 */
package com.welbetec.gaeagame.base.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welbetec.gaeagame.base.android.adstrack.PassportRequest;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameCheckConfigUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.base.android.view.GaeaGameUserCenterActivity;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class GaeaGame {
    /**
     * Both init methods set this and gaeaSDKonDestory clears it; the lifecycle hooks,
     * verifyLanguage and the Branch callback all read it, so they depend on init having run.
     */
    public static Context CONTEXT = null;
    public static Handler GaeaGameHandler = null;
    public static String LOGIN_AUTH_DATA = "";
    public static String LOGIN_AUTH_TOKEN = "";
    public static String LOGIN_AUTH_USERID = "";
    public static final int SDK_SYSTERM_ERROR = -1;
    private static final String TAG = "GaeaGame";
    public static boolean isConfigCollectAndroidID = true;
    /**
     * Only ever set, to true, by initDebugLogging.
     */
    public static boolean isShowLog = false;

    public static void createUserCenter(Context activity, String serverId, String serverName, String roleId, String roleName) {
        // Each of the four strings must pass GaeaGameStringUtil.isEmpty, or a NullPointerException
        // is thrown before any NetConstant field changes; the values stored here remain after the
        // call.
        Objects.requireNonNull(activity, "parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(serverId)) {
            throw new NullPointerException("parameters is null or empty");
        } else if (GaeaGameStringUtil.isEmpty(serverName)) {
            throw new NullPointerException("parameters is null or empty");
        } else if (GaeaGameStringUtil.isEmpty(roleId)) {
            throw new NullPointerException("parameters is null or empty");
        } else if (GaeaGameStringUtil.isEmpty(roleName)) {
            throw new NullPointerException("parameters is null or empty");
        } else {
            NetConstant.serverId = serverId;
            NetConstant.serverName = serverName;
            NetConstant.roleId = roleId;
            NetConstant.roleName = roleName;
            Map<String, String> params = new HashMap<>();
            params.put("gameId", GaeaConfig.getGameID());
            // These fields were just assigned from validated arguments, so each key is normally
            // added; the checks guard only the static fields themselves.
            if (NetConstant.serverId != null) {
                params.put("serverId", NetConstant.serverId);
            }
            if (NetConstant.serverName != null) {
                params.put("serverName", NetConstant.serverName);
            }
            if (NetConstant.roleId != null) {
                params.put("roleId", NetConstant.roleId);
            }
            if (NetConstant.roleName != null) {
                params.put("roleName", NetConstant.roleName);
            }
            // The user center URL gets the game, server and role parameters appended, and the
            // activity receives the result as its "url" extra.
            String userCenterUrl = GaeaGameNetUtils.getUcUrlParams(GameURL.getUserCenterURL(), params);
            GaeaLog.i(TAG, "createUserCenter url : " + userCenterUrl);
            Intent intent = new Intent(activity, GaeaGameUserCenterActivity.class);
            intent.putExtra("url", userCenterUrl);
            activity.startActivity(intent);
        }
    }

    public static void gaeaAdPlayGame(Context activity, String contentID, String contentType, String currency, String price) {
        GaeaLog.i(TAG, "mobileAppTracker GaeaAdPlayGamer  " + contentID);
        // All five arguments go unchanged to GaeaGameADUtil.setCustomEvent; only contentID is
        // logged.
        GaeaGameADUtil.setCustomEvent(activity, contentID, contentType, currency, price);
    }

    public static void gaeaOnActivityResult(Context activity, int requestCode, int resultCode, Intent data) {
        GaeaLog.i(TAG, "OnActivityResult执行");
    }

    public static void gaeaSDKonCreate(Activity activity) {
        // Classes are compared rather than instances, so a re-created instance of the same
        // Activity class still passes, and every hook is inert while CONTEXT is null.
        if (CONTEXT != null && CONTEXT.getClass() == activity.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityCreate执行");
        }
    }

    public static void gaeaSDKonDestory(Activity activity) {
        if (CONTEXT != null && CONTEXT.getClass() == activity.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityDestory执行");
            try {
                // Drops the cached common request parameters; setLanguage checks this for null, so
                // nothing may assume it exists after destroy.
                GaeaGameNetUtils.commonParametersInstance = null;
                GaeaUser.getInstance().gaeaUserInstance = null;
                GaeaGameUtil.dismissProgressDialog();
                GaeaZKToast.onDestroy();
                if (GaeaGameHandler != null) {
                    // A null token removes every pending callback and message before the handler
                    // is dropped.
                    GaeaGameHandler.removeCallbacksAndMessages(null);
                    GaeaGameHandler = null;
                }
                GaeaGameGaeaLoginNotice.onDestroy();
                GaeaGameHandlerManageUtil.onDestroy();
                GaeaGameImageUtil.getInstance().onDestroy();
                GaeaGameDBDao.getInstance(activity).onDestroy();
                GaeaGameSharedPreferencesUtil.spInstance = null;
                // Cleared only after the cleanups above; until init runs again, every gaeaSDKon*
                // call finds null and does nothing.
                CONTEXT = null;
                // Optional modules are notified by reflection, so they need not be on the classpath.
                try {
                    // The login module is reached through its getInstance singleton and an
                    // instance method, whereas share and pay below are called as static methods
                    // with a null receiver.
                    Class<?> aClass = Class.forName("com.welbetec.gaeagame.login.GaeaGameLogin");
                    Method getInstanceMethod = aClass.getDeclaredMethod("getInstance");
                    Object instance = getInstanceMethod.invoke((Object) null);
                    Method onDestroyMethod = aClass.getDeclaredMethod("gaeaSDKonDestory", Context.class);
                    onDestroyMethod.invoke(instance, activity);
                } catch (Exception e) {
                    // getStackTrace only reads the trace without printing it, so a missing module
                    // or a failing hook is ignored and the next module is still tried.
                    e.getStackTrace();
                }
                try {
                    Method method = Class.forName("com.welbetec.gaeagame.share.GaeaGameShare").getDeclaredMethod("gaeaSDKonDestory", Context.class);
                    method.invoke((Object) null, activity);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    Method gaeaGamePayMethod = Class.forName("com.welbetec.gaeagame.gaeapay.GaeaGamePay").getDeclaredMethod("gaeaSDKonDestory", Context.class);
                    gaeaGamePayMethod.invoke((Object) null, activity);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void gaeaSDKonPause(Activity activity) {
        if (CONTEXT != null && CONTEXT.getClass() == activity.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityPause执行");
        }
    }

    public static void gaeaSDKonResume(Activity activity) {
        if (CONTEXT != null && CONTEXT.getClass() == activity.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityResume执行");
            // Reapplies the configured language when the activity comes back, in case the system
            // configuration changed the locale meanwhile.
            verifyLanguage();
        }
    }

    public static void gaeaSDKonStart(Activity activity) {
        if (CONTEXT != null && CONTEXT.getClass() == activity.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityStart执行");
            // The session is opened with the Branch key from GaeaConfig, and results are handled
            // only when error is null.
            Branch.getAutoInstance(CONTEXT, GaeaConfig.branch_key).initSession(new Branch.BranchReferralInitListener() {
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    try {
                        if (error == null) {
                            // optString returns "" rather than null for a missing key.
                            String deeplinkPath = referringParams.optString("$deeplink_path");
                            String adjustDeepLink = referringParams.optString("~referring_link");
                            // Values are stored only when non-empty, so a value saved by an
                            // earlier session survives one that lacks it; commit writes
                            // synchronously.
                            if (!TextUtils.isEmpty(deeplinkPath)) {
                                Editor editor = GaeaGameSharedPreferencesUtil.getSharedPreferences(GaeaGame.CONTEXT).edit();
                                editor.putString(NetConstant.PLAYINSTALL, deeplinkPath);
                                editor.commit();
                            }
                            if (!TextUtils.isEmpty(adjustDeepLink)) {
                                Editor editor2 = GaeaGameSharedPreferencesUtil.getSharedPreferences(GaeaGame.CONTEXT).edit();
                                editor2.putString(NetConstant.CHANNELADJUSTDEEPLINK, adjustDeepLink);
                                editor2.commit();
                            }
                            // Unlike the isEmpty checks above, this tests only for null, so
                            // message 23, carrying CONTEXT, is sent even when the value is empty.
                            if (!(deeplinkPath == null || GaeaGameHandlerManageUtil.GaeaGame_Handler == null)) {
                                Message message = GaeaGameHandlerManageUtil.GaeaGame_Handler.obtainMessage(23);
                                message.obj = GaeaGame.CONTEXT;
                                message.sendToTarget();
                            }
                            if (adjustDeepLink != null && GaeaGameHandlerManageUtil.GaeaGame_Handler != null) {
                                Message message2 = GaeaGameHandlerManageUtil.GaeaGame_Handler.obtainMessage(23);
                                message2.obj = GaeaGame.CONTEXT;
                                message2.sendToTarget();
                            }
                            if (referringParams.has("~channel")) {
                                GaeaLog.i("NetInterface", "push.session.ok branch:" + adjustDeepLink);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, activity.getIntent().getData(), activity);
        }
    }

    public static void gaeaSDKonStop(Activity activity) {
        if (CONTEXT != null && CONTEXT.getClass() == activity.getClass()) {
            GaeaLog.i(TAG, "GaeaSDK onActivityStop执行");
        }
    }

    private static void getGoogleAdid(final Context activity, final IGaeaInitCallbackListener iInitListener) {
        // Either branch ends in PassportRequest.init: after the ID lookup on a new thread when no
        // device ID is stored, otherwise directly on the caller's thread. The lookup runs off the
        // caller's thread because getAdvertisingIdInfo blocks and throws IllegalStateException on
        // the main thread.
        if (GaeaGameSharedPreferencesUtil.getDeviceID(activity) == null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The ID is fetched with the passed context but stored through
                        // GaeaGame.CONTEXT; if the lookup fails, nothing is stored.
                        GaeaGameSharedPreferencesUtil.setGaidId(GaeaGame.CONTEXT, AdvertisingIdClient.getAdvertisingIdInfo(activity).getId());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the lookup succeeded, so the listener's callback can
                    // arrive on this background thread.
                    PassportRequest.init(iInitListener);
                }
            }).start();
        } else {
            PassportRequest.init(iInitListener);
        }
    }

    public static void init(Context context, IGaeaInitCallbackListener iInitListener) {
        GaeaConfig.getVersionName();
        Objects.requireNonNull(context, "parameters is null or empty");
        // This overload needs GaeaConfig.game_id to be set beforehand, for example through
        // setGameId, and throws NullPointerException otherwise.
        if (GaeaGameStringUtil.isEmpty(GaeaConfig.game_id)) {
            throw new NullPointerException("parameters is null or empty");
        }
        Objects.requireNonNull(iInitListener, "parameters is null or empty");
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(context);
        // CONTEXT must be set before setInitParameters, the URL host setup and the ID lookup,
        // because the lookup thread stores the ID through it.
        CONTEXT = context;
        GaeaLog.i(TAG, "Init SDK:v2.6.3");
        GaeaConfig.setInitParameters();
        GameURL.initGameURLHost();
        getGoogleAdid(context, iInitListener);
    }

    public static void init(Context context, String language, String gameId, IGaeaInitCallbackListener iInitListener) {
        GaeaConfig.getVersionName();
        Objects.requireNonNull(context, "parameters is null or empty");
        if (GaeaGameStringUtil.isEmpty(gameId)) {
            throw new NullPointerException("parameters is null or empty");
        }
        Objects.requireNonNull(iInitListener, "parameters is null or empty");
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(context);
        // setLanguage throws on an empty language, so this overload also needs a non-empty
        // language and applies it before CONTEXT is set.
        setLanguage(context, language);
        // setGameId keeps a game_id that is already configured: with "A" already set, passing "B"
        // leaves "A".
        setGameId(gameId);
        CONTEXT = context;
        // Tests the effective GaeaConfig.game_id, not the argument; the dialog, shown with no
        // message, is dismissed in gaeaSDKonDestory if it is still open.
        if ("1020006".equals(GaeaConfig.game_id) || "1420006".equals(GaeaConfig.game_id)) {
            GaeaGameUtil.showProgressDialog((String) null);
        }
        GaeaLog.i(TAG, "Init SDK:v2.6.3");
        GaeaConfig.setInitParameters();
        GameURL.initGameURLHost();
        getGoogleAdid(context, iInitListener);
    }

    /**
     * Points the request addresses at the server that GaeaConfig.setServerUrl chose.
     */
    public static void initServerURLParams(Context context) {
        GameURL.initGameURLHost();
        GaeaLog.i(TAG, context.getPackageName() + " server : " + GaeaConfig.getServerUrl());
    }

    /**
     * A long toast, shown from the main thread.
     */
    public static void showToastMessage(Context context, String message) {
        GaeaGameToastUtil.ShowLongInfo(context, message);
    }

    public static void initDebugLogging(Context context) {
        // Logging is turned on when either the stored debug flag or GaeaLog's own flag is set;
        // when both are false nothing is turned off, so an earlier enable stays.
        if (GaeaGameSharedPreferencesUtil.getDebug(context) || GaeaLog.getDebugFlag(context)) {
            isShowLog = true;
            GaeaLog.setLoggingEnabled(true);
            GaeaGameCheckConfigUtil.setManifestConfigToJson(context);
        }
    }

    public static boolean isLogin() {
        // Logged in means the GaeaUser singleton holds a non-null, non-empty loginToken; both null
        // and "" give false.
        return !(GaeaUser.getInstance().loginToken == null || GaeaUser.getInstance().loginToken.equals(""));
    }

    @Deprecated
    public static void setCollectAndroidID(boolean isCollect) {
    }

    public static void setGameId(String gameId) {
        // The first non-empty value wins: an empty argument throws, and an existing game_id is
        // never overwritten, so calling with "1" and then "2" leaves "1".
        if (GaeaGameStringUtil.isEmpty(gameId)) {
            throw new NullPointerException("The parameter 'gameId' cannot be an empty string.");
        } else if (GaeaGameStringUtil.isEmpty(GaeaConfig.game_id)) {
            GaeaConfig.game_id = gameId;
        }
    }

    public static void setLanguage(Context activity, String language) {
        Objects.requireNonNull(activity, "The parameter 'context' cannot be an empty string.");
        if (GaeaGameStringUtil.isEmpty(language)) {
            throw new NullPointerException("The parameter 'language' cannot be an empty string.");
        }
        // Stored before the try block, so the tag is kept even if applying the locale fails.
        GaeaConfig.language = language;
        try {
            Resources resources = activity.getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            GaeaLog.i("setLanguage", language);
            // Tags are matched exactly and case-sensitively; any other tag, such as "en-US" or
            // "de", falls back to English, while GaeaConfig.language still holds the original
            // string.
            if (language.equals("en")) {
                configuration.locale = Locale.ENGLISH;
            } else if (language.equals("de-DE")) {
                configuration.locale = Locale.GERMAN;
            } else if (language.equals("es-ES")) {
                configuration.locale = new Locale("es");
            } else if (language.equals("fr-FR")) {
                configuration.locale = Locale.FRENCH;
            } else if (language.equals("id-ID")) {
                configuration.locale = new Locale("in");
            } else if (language.equals("it-IT")) {
                configuration.locale = Locale.ITALIAN;
            } else if (language.equals("ja-JP")) {
                configuration.locale = Locale.JAPANESE;
            } else if (language.equals("ko-KR")) {
                configuration.locale = Locale.KOREAN;
            } else if (language.equals("pt-BR")) {
                configuration.locale = new Locale("pt", "BR");
            } else if (language.equals("ru-RU")) {
                configuration.locale = new Locale("ru");
            } else if (language.equals("th-TH")) {
                configuration.locale = new Locale("th");
            } else if (language.equals("tr-TR")) {
                configuration.locale = new Locale("tr");
            } else if (language.equals("vi-VN")) {
                configuration.locale = new Locale("vi");
            } else if (language.equals("zh-CN")) {
                configuration.locale = Locale.CHINA;
            } else if (language.equals("zh-Hant-TW")) {
                configuration.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                configuration.locale = Locale.ENGLISH;
            }
            // Also changes the process-wide default Locale, which affects Locale-dependent
            // formatting everywhere, not just this context's resources.
            Locale.setDefault(configuration.locale);
            GaeaLog.i("setLanguage", configuration.locale.toString());
            resources.updateConfiguration(configuration, dm);
            resources.flushLayoutCache();
            // Keeps the cached request parameters in step when they exist; after gaeaSDKonDestory
            // they are null and only the locale changes.
            if (GaeaGameNetUtils.commonParametersInstance != null) {
                GaeaGameNetUtils.commonParametersInstance.put("language", language);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void verifyLanguage() {
        Configuration config;
        try {
            config = CONTEXT.getResources().getConfiguration();
            GaeaLog.i("verifyLanguage", GaeaConfig.getLanguage());
            // Locale.toString gives forms such as "pt_BR" while tags look like "pt-BR", so for
            // "pt-BR" the strings differ and setLanguage runs on every resume, whereas "en"
            // matches Locale.ENGLISH and is skipped; a null CONTEXT ends in the catch.
            if (!config.locale.toString().equals(GaeaConfig.getLanguage())) {
                setLanguage(CONTEXT, GaeaConfig.getLanguage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
