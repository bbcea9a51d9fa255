/*
 * Lists the four share targets that GShare's methods branch on.
 */
package com.velrizo.google.gshare;

public enum GShareChannel {
    /// 系统
    GHShareChannelSystem,
    /// Facebook
    GHShareChannelFacebook,
    /// Messenger
    GHShareChannelMessenger,
    /// WhatsApp
    GHShareChannelWhatsApp,
}
