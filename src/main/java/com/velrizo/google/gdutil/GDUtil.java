/*
 * Gathers device, app and locale facts into one shared map of string values and hands them out as
 * a JSON object string. init must run first: it keeps the Activity in a SoftReference, loads the
 * field switches from a JSON asset, then fills most entries once. It also creates or reuses the
 * persistent trace id and writes a new run id each time. getDeviceInfo later refreshes the entries
 * that change while the app runs (user id, local time, network type, language) and serializes the
 * whole map. Each switch in GDeviceConfigInfo decides whether its entry is written. The trace and
 * run ids have no switch and are always added.
 */
package com.velrizo.google.gdutil;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GDUtil {
    /**
     * Static and shared by init and getDeviceInfo. Entries build up across calls, and a repeated
     * key overwrites the earlier value.
     */
    private static final Map<String, String> dInfoMap = new HashMap<>();
    public static final String TAG = "GHome.GDUtil";
    /**
     * Set only by init. getDeviceInfo dereferences it, so it depends on init having run and on the
     * Activity still being reachable.
     */
    private static SoftReference<Activity> activityContext;
    /**
     * Starts with every switch on, so a missing or unreadable config asset leaves all fields
     * enabled.
     */
    private static GDeviceConfigInfo deviceConfigInfo = new GDeviceConfigInfo();

    public static void init(Activity activity, String appId) {
        activityContext = new SoftReference<>(activity);
        // Must come before any switch check below, so the asset's settings decide which entries
        // init writes.
        readJson(activity);
        if (deviceConfigInfo.ghome_app_id) dInfoMap.put("ghome_app_id", appId);
        // The trace id persists across launches. A new one is generated only when none is stored,
        // and only that run also gets app_trace_id_set_time.
        if (SharedPreferencesUtil.getSharedPreferencesValue(activity, "GDUtil_AppTraceId", "") == null ||
                SharedPreferencesUtil.getSharedPreferencesValue(activity, "GDUtil_AppTraceId", "").equals(""))
            getAppTraceId(activity);
        else
            dInfoMap.put("app_trace_id", SharedPreferencesUtil.getSharedPreferencesValue(activity, "GDUtil_AppTraceId", ""));
        // Unlike the trace id, a new run id is created and stored on every init.
        getAppRunStartId(activity);
        // Runs before getInstallTime, which looks at the android_package_name entry this call may
        // write.
        getGHomeChannelMsg(activity);
        if (deviceConfigInfo.app_install_time) getInstallTime(activity);
        if (deviceConfigInfo.device_carrier) getCarrier(activity);
        getCountryCode(activity);
        getBuildInfo(activity);
        if (deviceConfigInfo.device_type) getDType(activity);
        if (deviceConfigInfo.hardware_disk_size) getDiskSize();
        if (deviceConfigInfo.hardware_rom_size) getRamSize(activity);
        getScreenParams(activity);
        if (deviceConfigInfo.zone_offset) getZoneOffset();
        if (deviceConfigInfo.device_os) dInfoMap.put("device_os", "Android");
    }

    public static String getDeviceInfo() {
        // These four are re-read on every call, so the JSON reflects the current user, clock,
        // network and locale rather than their state at init.
        if (deviceConfigInfo.ghome_userid) getGHomeUserId(activityContext.get());
        if (deviceConfigInfo.system_local_time) getLocalTime();
        if (deviceConfigInfo.network_type) getNetworkType(activityContext.get());
        getSysLanguage(activityContext.get());
        // Every value in the map is a String, so every JSON field comes out as a string, numbers
        // included.
        JSONObject jsonObject = new JSONObject(dInfoMap);
        return jsonObject.toString();
    }

    /**
     * Loads the field switches from the ghome_device_config.json asset.
     */
    public static void readJson(Activity activity) {
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(activity.getAssets().open("ghome_device_config.json"), StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            inputStreamReader.close();
            Gson gson = new Gson();
            // Gson builds the object through its no-argument constructor. Switches missing from
            // the JSON therefore keep their default of true.
            deviceConfigInfo = gson.fromJson(builder.toString(), GDeviceConfigInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "GDutiful.deviceConfigInfo=" + deviceConfigInfo.toString());
    }

    private static void getAppTraceId(Context activity) {
        // The random UUID's MD5 is 32 lowercase hex characters, appended to a fixed prefix.
        String appTraceId = "Android_GDUtil_AppTraceId_" + MD5Util.md5(UUID.randomUUID().toString());
        // Local time with a numeric zone offset such as +0800. The same pattern is used for every
        // timestamp in this class.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String setTime = simpleDateFormat.format(new Date());
        // Saved first so the next init takes the stored branch and reuses this id.
        SharedPreferencesUtil.setSharedPreferences(activity, "GDUtil_AppTraceId", appTraceId);
        SharedPreferencesUtil.setSharedPreferences(activity, "GDUtil_AppTraceIdSetTime", setTime);
        dInfoMap.put("app_trace_id", appTraceId);
        dInfoMap.put("app_trace_id_set_time", setTime);
    }

    private static void getAppRunStartId(Context activity) {
        String app_run_start_id = "Android_GDUtil_AppRunStartId_" + MD5Util.md5(UUID.randomUUID().toString());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        String setTime = simpleDateFormat.format(new Date());
        SharedPreferencesUtil.setSharedPreferences(activity, "GDUtil_AppRunStartId", app_run_start_id);
        SharedPreferencesUtil.setSharedPreferences(activity, "GDUtil_AppRunStartIdSetTime", setTime);
        dInfoMap.put("app_run_start_id", app_run_start_id);
        dInfoMap.put("app_run_start_id_set_time", setTime);
    }

    private static void getGHomeChannelMsg(Context activity) {
        if (deviceConfigInfo.ghome_channel_id_main)
            dInfoMap.put("ghome_channel_id_main", SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_SDK_Enging", ""));
        if (deviceConfigInfo.ghome_sdk_version)
            dInfoMap.put("ghome_sdk_version", SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_SDK_Version", ""));
        String versionName;
        try {
            // versionName and packageName come from two separate getPackageInfo calls on the same
            // package. A lookup failure skips both entries.
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            if (deviceConfigInfo.app_version) dInfoMap.put("app_version", versionName);
            String packageName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).packageName;
            if (deviceConfigInfo.android_package_name) dInfoMap.put("android_package_name", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void getGHomeUserId(Context activity) {
        dInfoMap.put("ghome_userid", SharedPreferencesUtil.getSharedPreferencesValue(activity, "GHome_SDK_UserId", ""));
    }

    private static void getNetworkType(Activity activity) {
        // Stays empty when the permission is missing or no network is active. Otherwise it holds
        // the numeric ConnectivityManager type, such as "1" for Wi-Fi.
        String NetType = "";
        // isCheckSelfPermission returns true when the permission is not granted, so the negation
        // means the permission is granted.
        if (!isCheckSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                NetType = String.valueOf(info.getType());
            }
        }
        dInfoMap.put("network_type", NetType);
    }

    private static boolean isCheckSelfPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private static void getCarrier(Activity activity) {
        String carrierName = "";
        if (hasSim(activity)) {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
            // getSimOperator returns the numeric operator code (MCC followed by MNC), not a
            // display name.
            carrierName = tm.getSimOperator();
        }
        dInfoMap.put("device_carrier", carrierName);
    }

    private static boolean hasSim(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. An absent, locked or not-yet-ready SIM leaves the carrier
        // and SIM country entries unset.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @SuppressLint("MissingPermission")
    private static void getCountryCode(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (hasSim(activity)) {
                // The SIM country needs a ready SIM, but the network country below is read whether
                // or not a SIM is present.
                if (deviceConfigInfo.android_sim_country_iso)
                    dInfoMap.put("android_sim_country_iso", telephonyManager.getSimCountryIso());
            }
            if (deviceConfigInfo.android_network_country_iso)
                dInfoMap.put("android_network_country_iso", telephonyManager.getNetworkCountryIso());
        }
    }

    private static void getZoneOffset() {
        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        int offset = timeZone.getRawOffset();
        // The raw offset ignores daylight saving, and the conversion truncates toward zero. For
        // +5:30, 19,800,000 ms gives "5"; for -3:30 it gives "-3".
        dInfoMap.put("zone_offset", String.valueOf(TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS)));
    }

    @SuppressLint("HardwareIds")
    private static void getBuildInfo(Activity activity) {
        if (deviceConfigInfo.android_id)
            dInfoMap.put("android_id", Settings.System.getString(activity.getContentResolver(), Settings.System.ANDROID_ID));
        if (deviceConfigInfo.system_version_release)
            dInfoMap.put("system_version_release", Build.VERSION.RELEASE);
        if (deviceConfigInfo.system_version_sdk_int)
            dInfoMap.put("system_version_sdk_int", String.valueOf(Build.VERSION.SDK_INT));
        if (deviceConfigInfo.android_board)
            dInfoMap.put("android_board", Build.BOARD);
        if (deviceConfigInfo.android_bootloader)
            dInfoMap.put("android_bootloader", Build.BOOTLOADER);
        if (deviceConfigInfo.android_brand)
            dInfoMap.put("android_brand", Build.BRAND);
        if (deviceConfigInfo.android_device)
            dInfoMap.put("android_device", Build.DEVICE);
        if (deviceConfigInfo.android_display)
            dInfoMap.put("android_display", Build.DISPLAY);
        if (deviceConfigInfo.android_fingerprint)
            dInfoMap.put("android_fingerprint", Build.FINGERPRINT);
        if (deviceConfigInfo.android_hardware)
            dInfoMap.put("android_hardware", Build.HARDWARE);
        if (deviceConfigInfo.android_manufacturer)
            dInfoMap.put("android_manufacturer", Build.MANUFACTURER);
        if (deviceConfigInfo.android_model)
            dInfoMap.put("android_model", Build.MODEL);
        if (deviceConfigInfo.android_product)
            dInfoMap.put("android_product", Build.PRODUCT);
        if (deviceConfigInfo.android_supported_abis)
            dInfoMap.put("android_supported_abis", Arrays.toString(Build.SUPPORTED_ABIS));
        if (deviceConfigInfo.android_tags)
            dInfoMap.put("android_tags", Build.TAGS);
    }

    private static void getDType(Activity activity) {
        Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width and height in inches come from pixels divided by dpi. For example, 1080 px / 420
        // dpi = 2.57 and 1920 px / 420 dpi = 4.57, so the diagonal is about 5.25 inches.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // a screen diagonal of 7 inches or more counts as a tablet
        if (screenInches >= 7.0) {
            dInfoMap.put("device_type", "tablet");
        } else {
            dInfoMap.put("device_type", "phone");
        }
    }

    private static void getSysLanguage(Activity activity) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        LocaleList locales = configuration.getLocales();
        // Only the first, highest-priority locale in the user's list is used.
        Locale locale = locales.get(0);
        if (deviceConfigInfo.device_country)
            dInfoMap.put("device_country", locale.getCountry());
        if (deviceConfigInfo.system_language)
            dInfoMap.put("system_language", locale.getLanguage());
        if (deviceConfigInfo.system_language_process) {
            // Locale.toString joins parts with underscores, and the last one is cut off. "en_US"
            // becomes "en", and "zh_CN_#Hans" becomes "zh_CN". A string with no underscore, such
            // as "en", is kept whole.
            String lang = locale.toString();
            int separator = lang.lastIndexOf("_");
            if (separator >= 0) {
                lang = lang.substring(0, separator);
            }
            dInfoMap.put("system_language_process", lang);
        }
    }

    private static void getInstallTime(Activity activity) {
        // The entry is skipped only when it was stored as an empty string. A missing key gives
        // null, which does not equal "", so the lookup still runs.
        if (!"".equals(dInfoMap.get("android_package_name"))) {
            try {
                PackageManager pm = activity.getApplicationContext().getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                // firstInstallTime is a millisecond epoch value. The formatter accepts it as a
                // Number and formats it in local time.
                dInfoMap.put("app_install_time", formatter.format(packageInfo.firstInstallTime));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static void getLocalTime() {
        SimpleDateFormat simpleDateForm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        dInfoMap.put("system_local_time", simpleDateForm.format(new Date()));
    }

    private static void getScreenParams(Activity activity) {
        if (deviceConfigInfo.screen_width)
            dInfoMap.put("screen_width", String.valueOf(activity.getResources().getDisplayMetrics().widthPixels));
        if (deviceConfigInfo.screen_height)
            dInfoMap.put("screen_height", String.valueOf(activity.getResources().getDisplayMetrics().heightPixels));
    }

    private static void getRamSize(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // totalMem is the device's total RAM in bytes, stored under the hardware_rom_size key.
        dInfoMap.put("hardware_rom_size", String.valueOf(outInfo.totalMem));
    }

    private static void getDiskSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long blockSize = statFs.getBlockSizeLong();
        long blockCount = statFs.getBlockCountLong();
        // Total capacity of the data partition in bytes, not free space. For example, 4096-byte
        // blocks × 15,000,000 blocks = 61,440,000,000.
        dInfoMap.put("hardware_disk_size", String.valueOf(blockSize * blockCount));
    }
}
