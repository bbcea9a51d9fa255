/*
 * Resolves Android resource ids by name at runtime within the app's own package. Most lookups go
 * through Resources.getIdentifier with a fixed type string and return 0 when nothing matches.
 * Styleable entries are instead read by reflection from nested classes of the generated R class.
 */
package com.galmera.ghomecore.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 *
 * <p>ResourceFinder</p >
 *
 */
public class ResourceFinder {

    /**
     * Only static lookups are offered, so instances are blocked.
     */
    private ResourceFinder() {
    }

    public static int getId(Context context, String resType, String resName) {
        // resType is the type folder name such as "drawable"; the package is always the context's
        // own package name.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    public static int getId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "id", context.getPackageName());
    }

    public static int getAnimId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "anim", context.getPackageName());
    }

    public static int getArrayId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "array", context.getPackageName());
    }

    public static int getRawId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "raw", context.getPackageName());
    }

    public static int getLayoutId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
    }

    public static int getColorId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "color", context.getPackageName());
    }

    public static int getDrawableId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    public static int getAttrId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "attr", context.getPackageName());
    }

    public static int getStyleId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "style", context.getPackageName());
    }

    public static int getStringId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "string", context.getPackageName());
    }

    public static String getString(Context context, String resName) {
        // If the name is unknown the id is 0, and Context.getString then throws
        // Resources.NotFoundException rather than returning null.
        return context.getString(context.getResources().getIdentifier(resName, "string", context.getPackageName()));
    }

    public static int getDimenId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "dimen", context.getPackageName());
    }

    public static int getIntegerId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "integer", context.getPackageName());
    }

    public static int getBoolId(Context context, String resName) {
        return context.getResources().getIdentifier(resName, "bool", context.getPackageName());
    }

    /**
     * Returns the static field value, which is an Integer or an int[], or null if the R class, the
     * type or the name is not found.
     */
    private static Object getResourceId(Context ctx, String name, String type) {
        Object result = null;
        String packageName = ctx.getPackageName();
        try {
            Class<?> rClass = null;
            // The R class is looked up under the package name, so an R class generated under a
            // different package makes Class.forName throw, and the result is null.
            String rClassName = packageName + ".R";
            rClass = Class.forName(rClassName);
            for (Class<?> childClass : rClass.getClasses()) {
                if (childClass.getSimpleName().equals(type)) {
                    for (Field f : childClass.getFields()) {
                        if (f.getName().equals(name)) {
                            result = f.get(null);
                            break;
                        }
                    }
                    // The search stops at the first nested class with a matching type name,
                    // whether or not the field was found in it.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getStyleable(Context ctx, String name) {
        // The cast unboxes the result, so a missing name throws NullPointerException here instead
        // of returning 0.
        return (Integer) getResourceId(ctx, name, "styleable");
    }

    public static int[] getStyleableArray(Context ctx, String name) {
        // A missing name returns null, so callers must check before indexing.
        return (int[]) getResourceId(ctx, name, "styleable");
    }

}
