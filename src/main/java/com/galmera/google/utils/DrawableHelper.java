/*
 * Looks up a drawable by resource name through ResourceFinder and loads it from the given context.
 */
package com.galmera.google.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galmera.ghomecore.util.ResourceFinder;

public class DrawableHelper {
    public static Drawable getDrawable(Context context, String drawableName) {
        return context.getDrawable(ResourceFinder.getDrawableId(context, drawableName));
    }
}
