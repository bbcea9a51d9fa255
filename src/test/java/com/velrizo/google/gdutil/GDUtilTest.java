/*
 * Checks what GDUtil.init puts into the JSON that getDeviceInfo returns, first with the config the
 * app ships and then with a config that turns fields off. The @Before hook empties GDUtil's static
 * dInfoMap through reflection, so each test sees only the fields its own init collected.
 * ConfigActivity lets a test give init an AssetManager opened on a temporary zip, which is how a
 * different ghome_device_config.json reaches it.
 */
package com.velrizo.google.gdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.AssetManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GDUtilTest {
    /** An activity whose assets can be swapped for a package holding another device config. */
    public static class ConfigActivity extends Activity {
        /**
         * Null until a test sets it, in which case getAssets falls back to the activity's own
         * assets.
         */
        AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }
    }

    @Before
    public void clearCollectedFields() throws Exception {
        // The field is private and static, so it is reached by reflection, and it would keep
        // entries from one test to the next unless cleared here.
        Field map = GDUtil.class.getDeclaredField("dInfoMap");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
    }

    @Test
    public void deviceInfoHoldsWhatTheShippedConfigAllows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The user id is read from shared preferences under this key and reported as ghome_userid.
        SharedPreferencesUtil.setSharedPreferences(activity, "GHome_SDK_UserId", "u42");
        GDUtil.init(activity, "game1");
        JSONObject info = new JSONObject(GDUtil.getDeviceInfo());
        assertEquals("game1", info.getString("ghome_app_id"));
        assertEquals("Android", info.getString("device_os"));
        assertEquals("u42", info.getString("ghome_userid"));
        assertEquals(activity.getPackageName(), info.getString("android_package_name"));
        assertEquals("en", info.getString("system_language"));
        assertTrue(info.getString("app_trace_id").startsWith("Android_GDUtil_AppTraceId_"));
        assertTrue(info.has("screen_width") && info.has("device_type") && info.has("system_local_time")
                && info.has("app_install_time"));

        // A second init keeps the same app_trace_id but issues a new app_run_start_id, so the
        // trace id lasts across inits while the start id marks each one.
        GDUtil.init(activity, "game1");
        JSONObject again = new JSONObject(GDUtil.getDeviceInfo());
        assertEquals(info.getString("app_trace_id"), again.getString("app_trace_id"));
        assertNotEquals(info.getString("app_run_start_id"), again.getString("app_run_start_id"));
    }

    @Test
    public void aSwitchOffLeavesItsFieldOut() throws Exception {
        // Packed the way an APK holds assets, so addAssetPath can open it; each key set to false
        // in this config should drop that field from the device info.
        File apk = File.createTempFile("config", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ghome_device_config.json"));
            zip.write("{\"device_os\": false, \"ghome_app_id\": false, \"app_install_time\": false}".getBytes(StandardCharsets.UTF_8));
        }
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        activity.assets = new AssetManager();
        activity.assets.addAssetPath(apk.getPath());
        GDUtil.init(activity, "game1");
        JSONObject info = new JSONObject(GDUtil.getDeviceInfo());
        assertFalse(info.has("device_os"));
        assertFalse(info.has("ghome_app_id"));
        assertFalse(info.has("app_install_time"));
        // Keys the config does not mention stay on, as android_package_name shows.
        assertTrue(info.has("android_package_name"));
    }
}
