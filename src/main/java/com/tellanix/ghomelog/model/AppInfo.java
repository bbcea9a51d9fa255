/*
 * Holds app and SDK identity values read from a map, plus hashed phone identifiers set later, and
 * flattens them into an ordered Kv list under snake_case labels. The constructor fills most
 * fields, and setPhoneMd5 and setDeviceIdServer supply the rest. toKvList must run after those
 * setters for their values to appear. Strings that are still null at that point are sent as empty
 * strings.
 */
package com.tellanix.ghomelog.model;

import android.text.TextUtils;

import com.tellanix.ghomelog.Kv;
import com.tellanix.ghomelog.Kvable;
import com.tellanix.ghomelog.util.ToString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppInfo implements Kvable {

    public int gameId;
    public int sdkAppId;
    public String sdkVersion;
    public String channelId;
    public String subChannelId;
    public String appVersion;
    public String channehId;
    public String subChannehId;
    public String phoneMd5;
    public String packageName;
    public String midMd5;
    public String sndaIdMd5;
    public String productId;
    public String file_uuid = "";
    public String device_id_server = "";

    /**
     * Keys are read in a fixed order inside one try block, so a failed cast or a missing gameId or
     * sdkAppId aborts every later assignment, because null cannot unbox to int. For example, a map
     * without gameId leaves every field at its default. A null map also leaves all defaults.
     */
    public AppInfo(Map<String, ?> map) {

        if (null != map) {
            try {
                this.gameId = (Integer) map.get("gameId");
                this.sdkAppId = (Integer) map.get("sdkAppId");
                this.sdkVersion = (String) map.get("sdkVersion");
                this.channelId = (String) map.get("channelId");
                this.subChannelId = (String) map.get("subChannelId");
                this.appVersion = (String) map.get("appVersion");
                this.channehId = (String) map.get("channehId");
                this.subChannehId = (String) map.get("subChannehId");
                // The three optional keys are read only when present, so file_uuid keeps its ""
                // default instead of becoming null when it is absent. A key that is present with a
                // null value still stores null.
                if (map.containsKey("productId")) {
                    this.productId = (String) map.get("productId");
                }
                if (map.containsKey("file_uuid")) {
                    this.file_uuid = (String) map.get("file_uuid");
                }
                if (map.containsKey("packageName")) {
                    this.packageName = (String) map.get("packageName");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Maps null to "" so that toKvList never stores a null string value.
     */
    private static String getStringDefaultEmpty(String str) {
        if (null == str) {
            return "";
        } else {
            return str;
        }
    }

    public void setDeviceIdServer(String serverDeviceId) {
        this.device_id_server = serverDeviceId;
    }

    public void setPhoneMd5(String phoneMd5, String midMd5, String sndaIdMd5) {
        this.phoneMd5 = phoneMd5;
        this.midMd5 = midMd5;
        this.sndaIdMd5 = sndaIdMd5;
    }

    @Override
    public List<Kv> toKvList() {
        // The fourteen entries below are always added, in this order; platform is the fixed number
        // 1.
        ArrayList<Kv> list = new ArrayList<>();
        list.add(new Kv("game_id", this.gameId));
        list.add(new Kv("sdk_appid", this.sdkAppId));
        list.add(new Kv("sdk_version", getStringDefaultEmpty(this.sdkVersion)));
        list.add(new Kv("app_version", getStringDefaultEmpty(this.appVersion)));
        list.add(new Kv("phone_md5", getStringDefaultEmpty(this.phoneMd5)));
        list.add(new Kv("mid_md5", getStringDefaultEmpty(this.midMd5)));
        list.add(new Kv("sndaid_md5", getStringDefaultEmpty(this.sndaIdMd5)));
        list.add(new Kv("package_name", getStringDefaultEmpty(this.packageName)));
        list.add(new Kv("channel_id", getStringDefaultEmpty(this.channelId)));
        list.add(new Kv("sub_channel_id", getStringDefaultEmpty(this.subChannelId)));
        list.add(new Kv("channeh_id", getStringDefaultEmpty(this.channehId)));
        list.add(new Kv("sub_channeh_id", getStringDefaultEmpty(this.subChannehId)));
        list.add(new Kv("platform", 1));
        list.add(new Kv("device_id_server", getStringDefaultEmpty(this.device_id_server)));
        // product_id and gpop_guid are appended only when non-empty. For example, the default
        // file_uuid of "" adds no gpop_guid entry.
        if (!TextUtils.isEmpty(this.productId)) {
            list.add(new Kv("product_id", this.productId));
        }
        if (!TextUtils.isEmpty(this.file_uuid)) {
            list.add(new Kv("gpop_guid", this.file_uuid));
        }
        return list;
    }

    @Override
    public String toString() {
        return ToString.of(this);
    }
}
