/*
 * Holds the SDK's configuration as static state shared by the whole SDK, filled from three
 * sources: the bundled assets file, the server's init JSON and a later operations request.
 * initLocalConfig reads the local file, which must run first because the game id it sets is sent
 * with the operations request and the Facebook app id is compared against the server's. The
 * JSONObject overload of setConfigurationParameters applies the server's answer and writes each
 * value to shared preferences. The no-argument overload reads those same keys back. Banner and
 * update settings then either show a stored banner or start initOperationConfig, whose answer
 * reaches setOperationConfigParam.
 */
package com.welbetec.gaeagame.base.android;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the values are process-wide and the last writer wins; nothing here
 * synchronises access between the network callback thread and callers.
 */
public class GaeaConfig {

    /**
     * Log tag used for every message this class writes through GaeaLog.
     */
    static String TAG = GaeaConfig.class.getSimpleName();

    public static final String GAEASDK_VERSION_NAME = "v2.6.3";
    public static final String GAEALIB_VERSION_NAME = "v1.0.0";
    public static final String GAEABASE_VERSION_NAME = "v1.0.0";
    public static final String GAEALOGIN_VERSION_NAME = "v1.0.0";
    public static final String GAEASHARE_VERSION_NAME = "v1.0.0";
    public static final String GAEAPAY_VERSION_NAME = "v1.0.0";
    public static final String DGDPAY_VERSION_NAME = "v1.0.0";
    public static final String GOOGLEPAY_VERSION_NAME = "v1.0.0";
    public static final String ONESTORE_VERSION_NAME = "v1.0.0";
    public static final String BLUEPAY_VERSION_NAME = "v1.0.0";
    public static final String MYCARD_VERSION_NAME = "v1.0.0";

    /**
     * gaeasdk版本号，外部展示
     */
    private static Map<String, String> versionNameMap = new HashMap<String, String>();

    static {
        // Module names map to their version strings; getVersionName serialises exactly the entries
        // put here, so a module missing from this block is absent from its output.
        versionNameMap.put("GAEASDK", GAEASDK_VERSION_NAME);
        versionNameMap.put("GAEALIB", GAEALIB_VERSION_NAME);
        versionNameMap.put("GAEABASE", GAEABASE_VERSION_NAME);
        versionNameMap.put("GAEALOGIN", GAEALOGIN_VERSION_NAME);
        versionNameMap.put("GAEASHARE", GAEASHARE_VERSION_NAME);
        versionNameMap.put("GAEAPAY", GAEAPAY_VERSION_NAME);
        versionNameMap.put("DGDPAY", DGDPAY_VERSION_NAME);
        versionNameMap.put("GOOGLEPAY", GOOGLEPAY_VERSION_NAME);
        versionNameMap.put("MYCARD", MYCARD_VERSION_NAME);
    }

    /**
     * 平台信息
     */
    public static final String PLATFORM_SOURCE_OVEASEAS = "overseas";
    /**
     * Alternative values for platform_source; initLocalConfig replaces the default with whatever
     * the assets file gives.
     */
    public static final String PLATFORM_SOURCE_BURNINGGAME = "burninggame";
    public static final String PLATFORM_SOURCE_DOUWU = "douwu";

    /**
     * 应用版本号，运营用来区分后台版本
     */
    private static String _clientVersion = "";


    /**
     * 公告横幅是否显示的标识位标识
     */
    private static int bannerVisible;

    /**
     * Stays null in the shown code, so getBannerItemList returns null unless another class assigns
     * it.
     */
    private static List<BannerItem> bannerItemList;

    /**
     * 管理员自定义公告横幅是否展示的标识位
     */
    private static int useUnConfig_banner;

    /**
     * 控制公告webView是否可关闭标识位，1不可关闭，0可以关闭
     */
    private static int notice_webclose_disable;

    /**
     * 控制游戏公告是否在系统浏览器中打开的标识位,1:系统浏览器打开,0:应用内打开
     */
    private static int notice_browser_open;

    /**
     * 控制用户中心是否在系统浏览器中打开的标识位,1:系统浏览器打开,0:应用内打开
     */
    private static int uc_browser_open;

    /**
     * 控制用户webView是否可关闭标识位，1不可关闭，0可以关闭
     */
    private static int uc_webclose_disable;

    /**
     * 客服邮箱地址
     */
    private static String cs_email = "";

    /**
     * 最新版本号
     */
    private static String latestVersion = "";

    /**
     * 是否强制升级
     */
    private static boolean forcedUpdate;

    /**
     * 公告中展示的登录方式
     */
    public static int loginTypeOptions = 0;

    /**
     * 用户协议地址
     */
    private static String userAgreementURL = "";

    /**
     * 隐私政策地址
     */
    private static String privacyPolicyURL = "";

    /**
     * 是否同意用户协议，1为同意，0为不同意
     */
    private static int accept_privacy;

    /**
     * ins分享回调activity
     */
    public static String INS_SHAREACTIVITY_NAME = "";

    /**
     * 登陆类型，google+
     */
    public static final int GAEA_LOGIN_TYPE_GOOGLE = 1 << 0;
    /**
     * 登陆类型，facebook
     */
    public static final int GAEA_LOGIN_TYPE_FACEBOOK = 1 << 1;
    /**
     * 登陆类型，twitter
     */
    public static final int GAEA_LOGIN_TYPE_TWITTER = 1 << 2;
    /**
     * 登陆类型，游客
     */
    public static final int GAEA_LOGIN_TYPE_GUEST = 1 << 3;
    /**
     * 登陆类型，gaea
     */
    public static final int GAEA_LOGIN_TYPE_GAEA = 1 << 4;

    /**
     * 默认的分享跳转链接
     */
    public static final String GAEA_SHARE_LINK_URL = "http://passport.example/agreement/facebook";
    /**
     * Starts at the default share link and is public, so callers can point shares elsewhere at
     * runtime.
     */
    public static String shareLinkUrl = GAEA_SHARE_LINK_URL;

    /**
     * 游戏自定义内购提示文案
     */
    public static Map<String, String> payPromptMap = new HashMap<String, String>();

    /**
     * 预注册奖励id
     */
    public static String preRegistrationRewardsID;

    /**
     * GAEASDK申请的Google Play Key
     */
    public static String google_play_key;

    /**
     * GAEASDK申请的Google Client ID
     */
    public static String google_client_id;

    /**
     * OneStore白名单公钥
     */
    public static String onestore_pay_key;

    /**
     * 强制更新:0-否，1-是
     */
    public static String forced_update = "0";

    /* facebook配置参数 */
    /**
     * GAEASDK申请的Facebook AppID
     */
    public static String AppId_fb;

    /**
     * GAEASDK申请的Facebook AppSecret
     */
    public static String APPSecret_fb;

    /**
     * GAEASDK申请的Facebook CallBackUrl
     */
    public static String callbackurl_fb;
    /* facebook配置参数结束 */

    /* twitter配置参数 */
    /**
     * GAEASDK申请的Twitter CONSUMER_KEY
     */
    public static String oauthConsumerKey_twitter;

    /**
     * GAEASDK申请的Twitter CONSUMER_SECRET
     */
    public static String oauthConsumerSecret_twitter;

    /**
     * GAEASDK申请的Twitter CALLBACK_URL
     */
    public static String oauthCallback_twitter;
    /* twitter配置参数结束 */


    /*
     * GAEASDK申请的预注册bluepay key apppid
     *
     * */
    public static String bluepay_key;

    /**
     * Stored and restored as an int through the preferences helper, unlike the other BluePay
     * fields, which are strings.
     */
    public static int bluepay_appId;

    /**
     * The default only holds until either overload of setConfigurationParameters assigns the
     * value.
     */
    public static String bluepay_promotionId = "1000";

    /**
     * Only read through getLanguage here; no code shown assigns it.
     */
    public static String language;

    /**
     * 最新版本
     */
    public static String latest_version;

    /**
     * 下载地址
     */
    public static String down_url;

    /**
     * 商店包名
     */
    public static String marketPkg = "";

    /**
     * 平台来源
     */
    public static String platform_source = PLATFORM_SOURCE_OVEASEAS;

    /**
     * 平台参数： param1，param2
     */
    public static String param1;
    /**
     * Both param fields come from initLocalConfig through optString, so an absent key yields an
     * empty string rather than null.
     */
    public static String param2;

    /**
     * 广告参数： collectAndroidId
     */
    public static boolean isCollectAndroidID = true;

    /**
     * Holds the Branch key from the manifest meta-data; initLocalConfig sets open_branch at the
     * same time, so the two change together.
     */
    public static String branch_key = "";

    /**
     * 是否打开Branch SDK
     */
    public static boolean open_branch;

    /***
     * pay_channel
     */
    public static int PAY_CHANNEL = 1;

    /**
     * Both fields are read from the assets file; an absent pay_channel_id becomes 0 through
     * optInt.
     */
    public static String developer_product_id;

    public static int pay_channel_id;

    /**
     * 第一次打开APP
     */
    public static boolean first_open;


    /* AppsFlyer 参数 */

    /**
     * AppsFlyer - key
     */
    public static String appflyer_key;

    /**
     * Set only by initLocalConfig; initOperationConfig sends it as gameId, so that request depends
     * on the local file having been parsed.
     */
    public static String game_id;

    /**
     * Derived in the JSONObject overload from the gata_channel meta-data: a channel of "Google
     * Play" becomes "update_googleplay", and a missing one becomes "update_gaea". The result is
     * the init JSON key holding this build's update settings.
     */
    public static String updateChannel;

    /**
     * Facebook app secret for the web sign-in's token exchange; the game sets it.
     */
    public static String App_Secret;

    /* The update dialog's store targets, set by the game. */
    /**
     * Google Play channel: the store app's package, which must also end package_url.
     */
    public static String updatego;

    /**
     * Google Play channel: the address of the game's store page.
     */
    public static String package_url;

    /**
     * OneStore channel: the store app's package, launched for the update.
     */
    public static String packagename;

    /**
     * OneStore channel: the game's id in that store.
     */
    public static String subgame;

    /**
     * MyCard channel: the package of the game's Google Play page.
     */
    public static String packageName;

    /**
     * The user agreement's and the privacy policy's text addresses, for the agreement dialog; the
     * game sets them.
     */
    public static String userAgreement;
    /**
     * Separate from userAgreementURL and privacyPolicyURL, which come from the server rather than
     * from the game.
     */
    public static String userPolicy;

    /**
     * The SDK server's address; test mode can switch it.
     */
    private static String serverUrl = "http://passport.example";

    /**
     * The server environment that test mode has chosen.
     */
    private static int testModleEnvironment;

    /**
     * The context the SDK was initialised with (GaeaGame.CONTEXT).
     */
    public static Context getContext() {
        // Returns the static context GaeaGame keeps, so it is null until the SDK has been
        // initialised with one.
        return GaeaGame.CONTEXT;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Takes effect for requests once GaeaGame.initServerURLParams has run.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /**
     * Test mode, where the register screen can switch server environments: on while the SDK's
     * debug logging is (GaeaGame.initDebugLogging).
     */
    public static boolean isTestModel() {
        // Test mode has no flag of its own, so turning debug logging on or off switches it too.
        return GaeaGame.isShowLog;
    }

    public static int getTestModleEnvironment() {
        return testModleEnvironment;
    }

    public static void setTestModleEnvironment(int environment) {
        testModleEnvironment = environment;
    }

    /**
     * Records the user's answer to the user agreement (1 agreed) and keeps it in preferences.
     */
    public static void setAccept_privacy(Context context, int accept) {
        // The field changes at once, and the preference keeps the answer for the next start; the
        // JSONObject overload later overwrites both from the server's accept_privacy.
        accept_privacy = accept;
        GaeaGameSharedPreferencesUtil.setInt(context, "ACCEPT_PRIVACY", accept);
    }

    public static String getCs_email() {
        return cs_email;
    }

    public static boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public static String getGameID() {
        return game_id;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static String getUserAgreementURL() {
        return userAgreementURL;
    }

    public static String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public static int getAccept_privacy() {
        return accept_privacy;
    }

    public static int getBrowserOpen() {
        return notice_browser_open;
    }

    public static int getUcWebCloseDisable() {
        return uc_webclose_disable;
    }

    public static int getUcBrowserOpen() {
        return uc_browser_open;
    }

    public static int getWebCloseDisable() {
        return notice_webclose_disable;
    }

    /**
     * Returns the raw int from the server's gaea_notice.open, where 0 is the default after restore
     * when nothing was stored.
     */
    public static int isBannerVisible() {
        return bannerVisible;
    }

    public static List<BannerItem> getBannerItemList() {
        return bannerItemList;
    }

    public static String getClientVersion() {
        return _clientVersion;
    }

    /**
     * Builds a fresh JSONObject from versionNameMap on every call, so output key order follows the
     * HashMap and is not fixed; on failure the empty string is returned.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, String> entry : versionNameMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            versionName = jsonObject.toString();
            GaeaLog.d(TAG, "versionName=" + versionName);
        } catch (Exception e) {
            GaeaLog.e(TAG, e.toString());
        }
        return versionName;
    }

    public static int getLoginTypeOptions() {
        return loginTypeOptions;
    }

    /**
     * 设置客户端版本号
     */
    public static void setInitParameters() {
        // The client version comes from GaeaGameUtil for the SDK context and is trimmed, so
        // surrounding whitespace never reaches the server.
        _clientVersion = String.valueOf(GaeaGameUtil.getVersionName(GaeaGame.CONTEXT)).trim();
    }


    /**
     * 调用游戏初始化标识位，获取公告首页和用户中心是否展示设置和控制是否能打开webView公告的标识位
     */
    public static void setConfigurationParameters() {
        // Each int and string read here uses the same key that the JSONObject overload wrote, so
        // this restores the last server answer without a network call.
        bannerVisible = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "BANNER_VISIBLE");

        notice_webclose_disable = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "NOTICE_WEBCLOSE_DISABLE");

        notice_browser_open = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "NOTICE_BROWSER_OPEN");

        useUnConfig_banner = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "USEUNCONFIG_BANNER");

        // The flag picks one of three paths: 1 shows the game's own banner from stored image JSON,
        // 0 asks the server for operational banners, and any other value does neither.
        if (useUnConfig_banner == 1) {
            // 直接传图片地址到SDK进行弹框
            try {
                // Both stored strings must parse as JSON objects; if either fails, the catch skips
                // the banner, and execution still continues with the remaining settings below.
                JSONObject imageURLJson = new JSONObject(GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "NOTICE_IMAGES"));
                JSONObject imageLinkJson = new JSONObject(GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "NOTICE_IMAGE_LINKS"));
                // An empty image object means there is nothing to show, so initOwnBanner is called
                // only when at least one image entry exists.
                if (imageURLJson.length() > 0) {
                    GaeaGameGaeaLoginNotice.initOwnBanner(GaeaGame.CONTEXT, imageURLJson, imageLinkJson);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        } else if (useUnConfig_banner == 0) {

            //运营版本列表
            GaeaConfig.initOperationConfig();
        }

        // The Instagram activity name and the other strings below come back exactly as the server
        // last sent them.
        cs_email = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "CS_EMAIL");
        loginTypeOptions = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "LOGINBTN_EXT");
        userAgreementURL = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "USER_AGREEMENT_TXT");
        // The _TXT key is preferred and the plain key is only a fallback, matching how the
        // JSONObject overload chooses between user_agreement_txt and user_agreement.
        if (TextUtils.isEmpty(userAgreementURL)) {
            userAgreementURL = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "USER_AGREEMENT");
        }
        privacyPolicyURL = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "PRIVARY_POLICY_TXT");
        if (TextUtils.isEmpty(privacyPolicyURL)) {
            privacyPolicyURL = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "PRIVARY_POLICY");
        }
        accept_privacy = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "ACCEPT_PRIVACY");
        INS_SHAREACTIVITY_NAME = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "INS_SHARE");

        uc_webclose_disable = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "UC_WEBCLOSE_DISABLE");

        uc_browser_open = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "UC_BROWSER_OPEN");

        // Refills payPromptMap from the stored product-id JSON, mapping each product id to its
        // prompt text; a missing or malformed value is caught and leaves the map as it was.
        try {
            JSONObject prompt = new JSONObject(GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "ANDROID_PRODUCT_ID"));
            Iterator it = prompt.keys();
            while (it.hasNext()) {
                String promptKey = it.next().toString();
                GaeaLog.i(TAG, "product_id : " + promptKey + ", product_name : " + prompt.optString(promptKey));
                payPromptMap.put(promptKey, prompt.optString(promptKey));
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        preRegistrationRewardsID = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "REWARD_PRODUCT_ID");

        google_play_key = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "GOOGLE_PLAY_KEY");
        google_client_id = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "GOOGLE_CLIENT_ID");

        onestore_pay_key = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "ONESTORE_PAY_KEY");

        bluepay_key = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "BLUEPAY_KEY");
        // Restores the BluePay app id as an int, matching how the JSONObject overload stored it.
        bluepay_appId = GaeaGameSharedPreferencesUtil.getInt(GaeaGame.CONTEXT, "BLUEPAY_APPID");
        bluepay_promotionId = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "BLUEPAY_PROMOTIONID");

        //facebook
        String appId = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "APPID_FB");
        GaeaLog.i(TAG, "facebook_appid : " + appId);
        // AppId_fb, set from the assets file, is never replaced here; a different stored id only
        // produces an error log.
        if (!appId.equals(AppId_fb)) {
            GaeaLog.e(TAG, "facebook_appid is mismatching in http.");
        }
        APPSecret_fb = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "APPSECRET_FB");
        callbackurl_fb = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "CALLBACKURL_FB");

        //twitter
        oauthConsumerKey_twitter = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "OAUTHCONSUMERKEY_TWITTER");
        oauthConsumerSecret_twitter = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "OAUTHCONSUMERSECRET_TWITTER");
        oauthCallback_twitter = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "OAUTHCALLBACK_TWITTER");

        // Update fields are restored only in own-banner mode; with 0 the update info arrives
        // instead through initOperationConfig and setOperationConfigParam.
        if (useUnConfig_banner == 1) {
            latest_version = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "LATEST_VERSION");

            down_url = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "DOWN_URL");

            marketPkg = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "MARKETPKG");

            forced_update = GaeaGameSharedPreferencesUtil.getString(GaeaGame.CONTEXT, "FORCED_UPDATE");

            // Message 6 goes to GaeaGame's handler only after the four update fields are assigned,
            // so they are already in place when the message is handled.
            Message msg = new Message();
            msg.what = 6;
            msg.obj = GaeaGame.CONTEXT;
            GaeaGame.GaeaGameHandler.sendMessage(msg);
        }
    }


    /**
     * Returns false only for a null argument, since a non-null JSONObject always passes the
     * instanceof test; any other input yields true, even if parts failed.
     */
    public static boolean setConfigurationParameters(JSONObject jsonObject) {
        GaeaLog.i(TAG, "开始解析 init数据" + jsonObject);

        if (null == jsonObject || !(jsonObject instanceof JSONObject)) {
            return false;
        }

        // isNull is true for both a missing key and JSON null, so absent sections leave the
        // current values and stored preferences untouched.
        if (!jsonObject.isNull("gaea_notice")) {
            JSONObject gaea_notice_optJSONObject = jsonObject.optJSONObject("gaea_notice");

            // Each notice flag is stored and then logged; optInt gives 0 for a missing flag, so an
            // omitted open turns the banner flag off.
            if (!TextUtils.isEmpty(gaea_notice_optJSONObject.toString())) {
                bannerVisible = gaea_notice_optJSONObject.optInt("open");
                GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "BANNER_VISIBLE", bannerVisible);
                GaeaLog.i(TAG, "gaea_notice : " + bannerVisible);

                notice_webclose_disable = gaea_notice_optJSONObject.optInt("close_disable");
                GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "NOTICE_WEBCLOSE_DISABLE", notice_webclose_disable);
                GaeaLog.i(TAG, "close_disable : " + notice_webclose_disable);

                notice_browser_open = gaea_notice_optJSONObject.optInt("browser_open");
                GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "NOTICE_BROWSER_OPEN", notice_browser_open);
                GaeaLog.i(TAG, "browser_open : " + notice_browser_open);

                useUnConfig_banner = gaea_notice_optJSONObject.optInt("useUnConfig");
                GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "USEUNCONFIG_BANNER", useUnConfig_banner);
                GaeaLog.i(TAG, "useUnConfig_banner : " + useUnConfig_banner);
            }
        }
        // Uses useUnConfig_banner as it stands after the notice block; if gaea_notice was absent,
        // the value restored earlier or left from a previous call decides.
        if (useUnConfig_banner == 1) {
            JSONObject imageURLJson = jsonObject.optJSONObject("notice_images");
            JSONObject imageLinkJson = jsonObject.optJSONObject("notice_image_links");
            // Images and links are saved separately, so a response lacking one keeps the
            // previously stored copy of it.
            if (imageURLJson != null) {
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "NOTICE_IMAGES", imageURLJson.toString());
            }
            if (imageLinkJson != null) {
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "NOTICE_IMAGE_LINKS", imageLinkJson.toString());
            }
            GaeaLog.i(TAG, "imageURLJson: " + imageURLJson);
            GaeaLog.i(TAG, "imageLinkJson: " + imageLinkJson);
            if (imageURLJson != null && imageURLJson.length() > 0) {
                GaeaGameGaeaLoginNotice.initOwnBanner(GaeaGame.CONTEXT, imageURLJson, imageLinkJson);
            }
        } else if (useUnConfig_banner == 0) {
            initOperationConfig();
        }
        if (!jsonObject.isNull("other")) {
            GaeaLog.i(TAG, "other:");

            JSONObject other_optJSONObject = jsonObject.optJSONObject("other");

            // The fields inside other are replaced together, and optString or optInt turn missing
            // ones into an empty string or 0.
            if (!TextUtils.isEmpty(other_optJSONObject.toString())) {
                cs_email = other_optJSONObject.optString("cs_email");
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "CS_EMAIL", cs_email);

                loginTypeOptions = other_optJSONObject.optInt("loginbtn_ext");
                GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "LOGINBTN_EXT", loginTypeOptions);

                // The _txt address wins; the plain one is read and stored only when the _txt key
                // is missing or null.
                if (!other_optJSONObject.isNull("user_agreement_txt")) {
                    userAgreementURL = other_optJSONObject.optString("user_agreement_txt");
                    GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "USER_AGREEMENT_TXT", userAgreementURL);
                } else {
                    if (!other_optJSONObject.isNull("user_agreement")) {
                        userAgreementURL = other_optJSONObject.optString("user_agreement");
                        GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "USER_AGREEMENT", userAgreementURL);
                    }
                }

                if (!other_optJSONObject.isNull("privacy_policy_txt")) {
                    privacyPolicyURL = other_optJSONObject.optString("privacy_policy_txt");
                    GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "PRIVARY_POLICY_TXT", privacyPolicyURL);
                } else {
                    if (!other_optJSONObject.isNull("privacy_policy")) {
                        privacyPolicyURL = other_optJSONObject.optString("privacy_policy");
                        GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "PRIVARY_POLICY", privacyPolicyURL);
                    }
                }

                accept_privacy = other_optJSONObject.optInt("accept_privacy");
                GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "ACCEPT_PRIVACY", accept_privacy);

                INS_SHAREACTIVITY_NAME = other_optJSONObject.optString("ins_share");
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "INS_SHARE", INS_SHAREACTIVITY_NAME);
                GaeaLog.i(TAG, "INS_SHAREACTIVITY_NAME : " + INS_SHAREACTIVITY_NAME);
            }
        }

        // Both user-center flags default to 0 through optInt when the section exists without them.
        if (!jsonObject.isNull("user_center")) {
            JSONObject user_center_optJSONObject = jsonObject.optJSONObject("user_center");

            uc_webclose_disable = user_center_optJSONObject.optInt("close_disable");
            GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "UC_WEBCLOSE_DISABLE", uc_webclose_disable);
            GaeaLog.i(TAG, "uc_webclose_disable : " + uc_webclose_disable);

            uc_browser_open = user_center_optJSONObject.optInt("browser_open");
            GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "UC_BROWSER_OPEN", uc_browser_open);
            GaeaLog.i(TAG, "uc_browser_open : " + uc_browser_open);
        }


        // Stores the raw product-id object for the no-argument restore, then copies each id and
        // its prompt text into payPromptMap; existing entries are overwritten by id and never
        // removed.
        if (!jsonObject.isNull("android_product_id")) {
            GaeaLog.i(TAG, "开始解析android_product_id");

            JSONObject android_product_id_optJSONObject = jsonObject.optJSONObject("android_product_id");
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "ANDROID_PRODUCT_ID", android_product_id_optJSONObject.toString());

            Iterator it = android_product_id_optJSONObject.keys();
            while (it.hasNext()) {
                String promptKey = it.next().toString();
                GaeaLog.i(TAG, "product_id : " + promptKey + ", product_name : " + android_product_id_optJSONObject.optString(promptKey));
                payPromptMap.put(promptKey, android_product_id_optJSONObject.optString(promptKey));
            }
        }
        if (!jsonObject.isNull("pre_registration_reward")) {
            JSONObject reward_optJSONObject = jsonObject.optJSONObject("pre_registration_reward");
            preRegistrationRewardsID = reward_optJSONObject.optString("product_id");
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "REWARD_PRODUCT_ID", preRegistrationRewardsID);
            GaeaLog.i(TAG, "REWARD_PRODUCT_ID : " + preRegistrationRewardsID);
        }
        if (!jsonObject.isNull("googleplay")) {
            JSONObject google_play_key_optJSONObject = jsonObject.optJSONObject("googleplay");
            // optString with a null fallback stores null rather than an empty string when the key
            // is absent.
            google_play_key = google_play_key_optJSONObject.optString("key", null);
            GaeaLog.i(TAG, "google_play_key:" + google_play_key);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "GOOGLE_PLAY_KEY", google_play_key);
        }
        if (!jsonObject.isNull("googlesignin")) {
            JSONObject google_client_id_optJSONObject = jsonObject.optJSONObject("googlesignin");
            google_client_id = google_client_id_optJSONObject.optString("clientid", null);
            GaeaLog.i(TAG, "google_play_clientid:" + google_client_id);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "GOOGLE_CLIENT_ID", google_client_id);
        }
        if (!jsonObject.isNull("onestore")) {
            JSONObject onestore_pay_key_optJSONObject = jsonObject.optJSONObject("onestore");
            onestore_pay_key = onestore_pay_key_optJSONObject.optString("key", null);
            GaeaLog.i(TAG, "onestore_key:" + onestore_pay_key);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "ONESTORE_PAY_KEY", onestore_pay_key);
        }
        if (!jsonObject.isNull("bluepay")) {
            JSONObject bluepay_key_optJSONObject = jsonObject.optJSONObject("bluepay");
            bluepay_key = bluepay_key_optJSONObject.optString("key");
            GaeaLog.i(TAG, "bluepay_key:" + bluepay_key);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "BLUEPAY_KEY", bluepay_key);

            // An absent promotionId becomes an empty string through optString, replacing the
            // "1000" default.
            bluepay_appId = bluepay_key_optJSONObject.optInt("appId");
            GaeaLog.i(TAG, "bluepay_appId:" + bluepay_appId);
            GaeaGameSharedPreferencesUtil.setInt(GaeaGame.CONTEXT, "BLUEPAY_APPID", bluepay_appId);
            bluepay_promotionId = bluepay_key_optJSONObject.optString("promotionId");
            GaeaLog.i(TAG, "bluepay_promotionId:" + bluepay_promotionId);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "BLUEPAY_PROMOTIONID", bluepay_promotionId);
        }
        if (!jsonObject.isNull("facebook")) {
            JSONObject facebook = jsonObject.optJSONObject("facebook");
            // Only the locally configured AppId_fb is written to APPID_FB; the server's key is
            // used just for the mismatch log.
            if (!facebook.isNull("key")) {
                String appId = facebook.optString("key");
                GaeaLog.i(TAG, "facebook_appid : " + appId);
                if (!appId.equals(AppId_fb)) {
                    GaeaLog.e(TAG, "facebook_appid is mismatching in http.");
                }
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "APPID_FB", AppId_fb);
            }
            // Secret and callback are updated only when present, so a partial facebook section
            // keeps the other stored values.
            if (!facebook.isNull("secret")) {
                APPSecret_fb = facebook.optString("secret");
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "APPSECRET_FB", APPSecret_fb);
            }
            if (!facebook.isNull("callback")) {
                callbackurl_fb = facebook.optString("callback");
                GaeaLog.i(TAG, "facebook_callbackurl : " + callbackurl_fb);
                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "CALLBACKURL_FB", callbackurl_fb);
            }

        }
        if (!jsonObject.isNull("twitter")) {
            JSONObject twitter = jsonObject.optJSONObject("twitter");
            // Missing twitter fields become empty strings and are stored that way, overwriting
            // earlier values.
            oauthConsumerKey_twitter = twitter.optString("key");
            oauthConsumerSecret_twitter = twitter.optString("secret");
            oauthCallback_twitter = twitter.optString("callback");
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "OAUTHCONSUMERKEY_TWITTER", oauthConsumerKey_twitter);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "OAUTHCONSUMERSECRET_TWITTER", oauthConsumerSecret_twitter);
            GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "OAUTHCALLBACK_TWITTER", oauthCallback_twitter);
            GaeaLog.i(TAG, "oauthConsumerKey_twitter : " + oauthConsumerKey_twitter);
            GaeaLog.i(TAG, "oauthCallback_twitter : " + oauthCallback_twitter);
        }

        // Scans every top-level key for the one equal to updateChannel; getJSONObject or getInt
        // throwing for a wrong type jumps to the catch and ends the scan.
        try {
            Iterator keys = jsonObject.keys();

            updateChannel = GameUtils.getApplicationMetaData(GaeaGame.CONTEXT, "gata_channel");

            if (!TextUtils.isEmpty(updateChannel)) {
                // Spaces are removed and the name is lower-cased before the prefix is added, so
                // "One Store" matches the key "update_onestore".
                updateChannel = "update_" + updateChannel.replaceAll(" ", "").toLowerCase();
            } else {
                updateChannel = "update_gaea";
            }

            while (keys.hasNext()) {
                String channelKey = keys.next().toString();
                if (channelKey.equals(updateChannel)) {
                    GaeaLog.i(TAG, "upadte_channel：" + channelKey);
                    JSONObject update_optJSONObject = jsonObject.getJSONObject(channelKey);

                    if (update_optJSONObject.has("useUnConfig")) {
                        // Only a value of 1 applies the update fields; 0 or any other value leaves
                        // the previous update info as it is.
                        int isUseConfig = update_optJSONObject.getInt("useUnConfig");//看是否动态控制更新,1是动态0是静态
                        if (isUseConfig == 1) {

                            if (update_optJSONObject.has("latest_version")) {
                                latest_version = update_optJSONObject.getString("latest_version");
                                GaeaLog.i(TAG, "latest_version:" + latest_version);
                                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "LATEST_VERSION", latest_version);
                            }

                            if (update_optJSONObject.has("down_url")) {

                                down_url = update_optJSONObject.getString("down_url");
                                GaeaLog.i(TAG, "down_url:" + down_url);
                                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "DOWN_URL", down_url);
                            }

                            if (update_optJSONObject.has("marketPkg")) {
                                marketPkg = update_optJSONObject.getString("marketPkg");
                                GaeaLog.i(TAG, "marketPkg:" + marketPkg);
                                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "MARKETPKG", marketPkg);
                            }

                            if (update_optJSONObject.has("forced_update")) {
                                forced_update = update_optJSONObject.getString("forced_update");
                                GaeaLog.i(TAG, "forced_update:" + forced_update);
                                GaeaGameSharedPreferencesUtil.setString(GaeaGame.CONTEXT, "FORCED_UPDATE", forced_update);
                            }

                            Message msg = new Message();
                            msg.what = 6;
                            msg.obj = GaeaGame.CONTEXT;
                            GaeaGame.GaeaGameHandler.sendMessage(msg);

                            // Only one channel entry can match, so the scan stops once the update
                            // message is sent.
                            break;
                        }
                    }

                }

            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return true;
    }

    /**
     * 从assets根目录下读取config配置json
     */
    public static void initLocalConfig(Context context) {
        try {
            GaeaLog.i(TAG, "开始解析本地配置项");
            // The file name is fixed and read from the assets root; a missing file ends in the
            // IOException catch with only a log.
            InputStream inputStream = context.getAssets().open("gaeaconfig.json");
            // The buffer is sized by available() and filled with a single read call, so the whole
            // file is expected to arrive in one read.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String result = new String(buffer);

            JSONObject jsonObject = new JSONObject(result);
            game_id = jsonObject.optString("game_id");
            if (TextUtils.isEmpty(game_id)) {
                // The NullPointerException is not caught by either catch below, so an empty
                // game_id fails the caller's initialisation instead of being logged.
                throw new NullPointerException("gameId is null.");
            }
            GaeaLog.i(TAG, "game_id : " + game_id);

            // The key is optional, but if present it must not be empty, again by a
            // NullPointerException that reaches the caller.
            if (!jsonObject.isNull("facebook_appid")) {
                AppId_fb = jsonObject.optString("facebook_appid");
                if (TextUtils.isEmpty(AppId_fb)) {
                    throw new NullPointerException("facebook_appid is null.");
                }
                GaeaLog.i(TAG, "facebook_appid : " + AppId_fb);
            }

            if (!jsonObject.isNull("appsflyer_key")) {
                appflyer_key = jsonObject.optString("appsflyer_key");
                if (TextUtils.isEmpty(appflyer_key)) {
                }
                GaeaLog.i(TAG, "appsflyer_key : " + appflyer_key);
            }
            // optString gives an empty string when the key is missing, replacing the overseas
            // default.
            platform_source = jsonObject.optString("platform_source");
            GaeaLog.i(TAG, "platform_source : " + platform_source);
            if (TextUtils.isEmpty(platform_source)) {
            }

            param1 = jsonObject.optString("param1");
            GaeaLog.i(TAG, "param1 : " + param1);
            if (TextUtils.isEmpty(param1)) {
            }

            param2 = jsonObject.optString("param2");
            GaeaLog.i(TAG, "param2 : " + param2);
            if (TextUtils.isEmpty(param2)) {
            }


            // The meta-data value is cast to Boolean, so the manifest entry must be a boolean; a
            // missing entry keeps the default true.
            Object isCollectAndroidIDObject = GameUtils.getAppMetaData(context, "com.gaeamobile.sdk.CollectAndroidId");
            if (null != isCollectAndroidIDObject) {
                isCollectAndroidID = (Boolean) isCollectAndroidIDObject;
                GaeaLog.i(TAG, "isCollectAndroidID : " + isCollectAndroidID);
            }


            // A Branch key in the manifest both enables Branch and supplies its key.
            Object object = GameUtils.getAppMetaData(context, "io.branch.sdk.BranchKey");
            if (null != object) {
                open_branch = true;
                branch_key = object.toString();
            }
            // optInt yields 0 when pay_channel is absent, replacing the default of 1.
            PAY_CHANNEL = jsonObject.optInt("pay_channel");
            GaeaLog.i(TAG, "pay_channel : " + PAY_CHANNEL);

            developer_product_id = jsonObject.optString("developer_product_id");
            pay_channel_id = jsonObject.optInt("pay_channel_id");

            // The flag is read with default true and then set to false with commit, so it is true
            // only on the first run after install or after data is cleared.
            first_open = GaeaGameSharedPreferencesUtil.getSharedPreferences(context).getBoolean("first_open", true);
            GaeaGameSharedPreferencesUtil.getSharedPreferences(context).edit().putBoolean("first_open", false).commit();


        } catch (IOException e) {
            GaeaLog.e(TAG, e.toString());
        } catch (JSONException e) {
            GaeaLog.e(TAG, e.toString());
        }
    }

    /**
     * 初始化运营版本参数，主要是gaea公告，gaea版本运营
     */
    public static void initOperationConfig() {
        // TreeMap iterates in key order, so the parameters reach signParam as configStr then
        // gameId.
        final Map<String, String> opParams = new TreeMap<String, String>();
        opParams.put("gameId", GaeaConfig.getGameID());
        opParams.put("configStr", "multi_banner,update");
        GaeaGameNetUtils.asyncRequest(GameURL.getAppConfigURL(),
                GaeaGameNetUtils.signParam(opParams), "POST", new GaeaGameNetUtils.HttpCallBack() {
                    @Override
                    public void onFailure(int resCode, String resDes) {
                    }

                    @Override
                    public void onSuccess(String resultJson) {

                        GaeaLog.i(TAG, "运营版本参数接口返回 : " + resultJson);
                        try {
                            JSONObject resultJsonObJect = new JSONObject(resultJson);
                            // Only a code equal to HTTP_SUCCESS_CODE passes data on; other codes
                            // are dropped without a log.
                            if (GaeaGameConstant.HTTP_SUCCESS_CODE == resultJsonObJect.optInt("code")) {
                                GaeaConfig.setOperationConfigParam(resultJsonObJect.optJSONObject("data"));
                            }
                        } catch (JSONException e) {
                            GaeaLog.e(TAG, e.getMessage());

                        }

                    }
                });
    }

    /**
     * 解析运营version接口
     */
    static void setOperationConfigParam(JSONObject dataJsonObject) {
        // Both sections are parsed under separate try blocks, so a bad multi_banner value does not
        // prevent the version section from being read.
        if (!dataJsonObject.isNull("multi_banner")) {
            try {
                String multiBannerStr = dataJsonObject.getString("multi_banner");
                GaeaLog.i(TAG, "multiBannerStr = " + multiBannerStr);
                // An empty banner string is skipped, so the notice code is called only with
                // content.
                if (!TextUtils.isEmpty(multiBannerStr)) {
                    GaeaGameGaeaLoginNotice.initOperationMultiBanner(GaeaGame.CONTEXT, multiBannerStr);
                }

            } catch (Exception e) {
                e.getStackTrace();
                GaeaLog.e(TAG, e.getMessage());
            }
        }
        if (!dataJsonObject.isNull("gaea_version")) {
            try {
                JSONObject gaeaVersionJSONObject = dataJsonObject.getJSONObject("gaea_version");
                // Requires a non-empty object; the message is still sent when none of the four
                // known keys are present.
                if (gaeaVersionJSONObject.length() > 0 && !gaeaVersionJSONObject.equals("0")) {
                    if (gaeaVersionJSONObject.has("latest_version")) {
                        // Unlike the JSONObject overload of setConfigurationParameters, these
                        // update values are kept only in memory and are not written to
                        // preferences.
                        latest_version = gaeaVersionJSONObject.getString("latest_version");
                        GaeaLog.i(TAG, "latest_version:" + latest_version);
                    }
                    if (gaeaVersionJSONObject.has("down_url")) {
                        down_url = gaeaVersionJSONObject.getString("down_url");
                        GaeaLog.i(TAG, "down_url:" + down_url);
                    }
                    if (gaeaVersionJSONObject.has("marketPkg")) {
                        marketPkg = gaeaVersionJSONObject.getString("marketPkg");
                        GaeaLog.i(TAG, "marketPkg:" + marketPkg);
                    }
                    if (gaeaVersionJSONObject.has("forced_update")) {
                        forced_update = gaeaVersionJSONObject.getString("forced_update");
                    }

                    // The message is sent after the fields are assigned, the same order used in
                    // both overloads of setConfigurationParameters.
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = GaeaGame.CONTEXT;
                    GaeaGame.GaeaGameHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.getStackTrace();
                GaeaLog.e(TAG, e.getMessage());
            }

        }
    }

}
