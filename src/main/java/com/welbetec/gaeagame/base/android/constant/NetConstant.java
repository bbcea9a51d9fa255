/*
 * Shared static values: preference keys for Branch install data, and the user centre's current
 * server and role.
 */
package com.welbetec.gaeagame.base.android.constant;

public class NetConstant {
    /** Preference key of the deep link path that Branch gave the install. */
    public static final String PLAYINSTALL = "play_install";
    /** Preference key of the referring link that Branch gave the install. */
    public static final String CHANNELADJUSTDEEPLINK = "channel_adjust_deeplink";

    /** The game server and role of the user centre, as GaeaGame.createUserCenter last got them. */
    public static String serverId;
    /**
     * These are plain static fields, so each new createUserCenter call replaces the previous
     * values.
     */
    public static String serverName;
    public static String roleId;
    public static String roleName;
}
