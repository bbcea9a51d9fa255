// Stand-in for the Facebook SDK's AppEventsConstants: the names of app events and of their
// parameters.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_PURCHASED = "fb_mobile_purchase";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";

    private AppEventsConstants() {
    }
}
