/*
 * Looks up resource ids at run time by name and type in the host app's package. Each public method
 * fixes the type and shares a single getIdentifier call.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

/**
 * Finds the app's resources by name (the SDK ships none of its own ids); 0 when there is none.
 */
public class GaeaGameRhelperUtil {

    public static int getIdResIDByName(Context context, String name) {
        return getResIDByName(context, name, "id");
    }

    public static int getLayoutResIDByName(Context context, String name) {
        return getResIDByName(context, name, "layout");
    }

    public static int getDrawableResIDByName(Context context, String name) {
        return getResIDByName(context, name, "drawable");
    }

    public static int getStringResIDByName(Context context, String name) {
        return getResIDByName(context, name, "string");
    }

    public static int getStyleIdByName(Context context, String name) {
        return getResIDByName(context, name, "style");
    }

    private static int getResIDByName(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name; passing 0 on to a lookup such as getString
        // then throws Resources.NotFoundException.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
