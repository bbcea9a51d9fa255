/*
 * Reads text styling from the current theme. getTypeValue resolves a theme attribute into a
 * TypedValue. The three getters then read textSize, textColor or alpha from the style whose
 * resource id the caller passes in that TypedValue's data.
 */
package com.galmera.google.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class StyleUtil {

    public static TypedValue getTypeValue(Context context, int styleResultId) {
        TypedValue backgroundTypedValue = new TypedValue();
        context.getTheme().resolveAttribute(styleResultId, backgroundTypedValue, true);
        return backgroundTypedValue;
    }

    public static int getTextSize(Context context, TypedValue typedValue) {
        int[] textSizeAttr = new int[]{android.R.attr.textSize};
        int indexOfAttrTextSize = 0;  // 索引0代表 android.R.attr.textSize
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textSizeAttr);;
        // Returns -1 when the style defines no textSize.
        int textSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
        // recycle returns the TypedArray to the framework's pool, so it must not be read
        // afterwards.
        a.recycle();
        return textSize;
    }

    public static int getTextColor(Context context, TypedValue typedValue) {
        int[] textColorAttr = new int[]{android.R.attr.textColor};
        int indexOfAttrTextColor = 0;  // 索引0代表 android.R.attr.textColor
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textColorAttr);
        // As a color int, -1 is opaque white (0xFFFFFFFF), which is the value returned when the
        // style sets no textColor.
        int textColor = a.getColor(indexOfAttrTextColor, -1);
        a.recycle();
        return textColor;
    }


    public static float getTextAlpha(Context context, TypedValue typedValue) {
        int[] textColorAttr = new int[]{android.R.attr.alpha};
        int indexOfAttrAlpha = 0;
        TypedArray a = context.obtainStyledAttributes(typedValue.data, textColorAttr);
        // A style without alpha yields 0f.
        float alpha = a.getFloat(indexOfAttrAlpha, 0f);
        a.recycle();
        return alpha;
    }
}
