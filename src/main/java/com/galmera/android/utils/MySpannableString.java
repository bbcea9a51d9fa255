/*
 * A SpannableString that adds size, color, style, text-appearance and click spans over either an
 * index range or the first occurrence of given substrings. Most methods catch exceptions from
 * setSpan, such as those caused by a substring that is not found, and print them. The
 * context-taking setTextClick logs empty input and reports failures instead, while the
 * two-argument setTextClick lets exceptions reach the caller. Click spans respond only when the
 * TextView showing them uses a LinkMovementMethod.
 */
package com.galmera.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;

import com.galmera.ghomecore.util.GLogUtil;
import com.tellanix.ghomelog.GalmeRaLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 对指定的文本内容设置不同的文本样式<br>
 */
public class MySpannableString extends SpannableString {

    public MySpannableString(CharSequence source) {
        super(source);
    }


    /**
     * Applies absolute size in pixels, color and Typeface style from start inclusive to end
     * exclusive; a bad range is caught and printed.
     */
    public void setTextStyle(int start, int end, int color, int textSize, int style) {
        try {
            setSpan(new AbsoluteSizeSpan(textSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置指定字串的文本颜色、大小和样式
     *
     * @param spanStrs 指定字串组
     * @param spanTextColor 字串组的文本颜色
     */
    public void setTextStyle(int spanTextColor, int spanTextSize, int spanStyle, String... spanStrs) {
        try {
            if (spanStrs != null && spanStrs.length > 0) {
                String allStrs = toString();
                for (String spanStr : spanStrs) {
                    // Only the first occurrence is styled: for "Read the terms" and "terms", start
                    // is 9 and end 14. A missing substring gives start -1, setSpan throws, and the
                    // catch skips it and every later substring.
                    int start = allStrs.indexOf(spanStr);
                    int end = start + spanStr.length();
                    setSpan(new AbsoluteSizeSpan(spanTextSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setSpan(new ForegroundColorSpan(spanTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setSpan(new StyleSpan(spanStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a TextAppearanceSpan built from the given style resource to the first occurrence of
     * each substring; a missing one ends the loop through the catch.
     */
    public void setFontStyle(Context context, int resourceStyleId, String... spanStrs){
        try{
            if(spanStrs != null && spanStrs.length > 0){
                String allStrs = toString();
                for(String spanStr : spanStrs){
                    int start = allStrs.indexOf(spanStr);
                    int end = start + spanStr.length();
                    setSpan(new TextAppearanceSpan(context, resourceStyleId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves the theme attribute, treats value.data as a style to read textSize from in pixels,
     * defaulting to 0, and recycles the TypedArray to release it.
     */
    private static int getAttributeSize(Context context, int resourceId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(resourceId, value, true);

        int size = 0;
        int[] attribute = new int[] { android.R.attr.textSize };
        TypedArray array = context.obtainStyledAttributes(value.data, attribute);
        size = array.getDimensionPixelSize(0, 0);
        array.recycle();
        return size;
    }

    /**
     * 设置指定字串的文本颜色和大小
     *
     * @param spanStrs 指定字串组
     * @param spanTextColor 字串组的文本颜色
     */
    public void setTextStyle(int spanTextColor, int spanTextSize, String... spanStrs) {
        // Same first-occurrence search as above, adding only size and color spans.
        try {
            if (spanStrs != null && spanStrs.length > 0) {
                String allStrs = toString();
                for (String spanStr : spanStrs) {
                    int start = allStrs.indexOf(spanStr);
                    int end = start + spanStr.length();
                    setSpan(new AbsoluteSizeSpan(spanTextSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setSpan(new ForegroundColorSpan(spanTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds only a pixel-size span to each substring's first occurrence.
     */
    public void setTextStyleSize(int spanTextSize, String... spanStrs){
        try{
            if(spanStrs != null&& spanStrs.length > 0 ){
                String allStrs = toString();
                for(String spanStr: spanStrs){
                    int start = allStrs.indexOf(spanStr);
                    int end = start + spanStr.length();
                    setSpan(new AbsoluteSizeSpan(spanTextSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置指定字串的文本颜色
     *
     * @param spanStrs 指定字串组
     * @param spanTextColor 字串组的文本颜色
     */
    public void setTextStyle(int spanTextColor, String... spanStrs) {
        // Adds only a foreground color span, under the same first-occurrence and catch rules.
        try {
            if (spanStrs != null && spanStrs.length > 0) {
                String allStrs = toString();
                for (String spanStr : spanStrs) {
                    int start = allStrs.indexOf(spanStr);
                    int end = start + spanStr.length();
                    setSpan(new ForegroundColorSpan(spanTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for the click spans set by setTextClick; it receives the tapped view.
     */
    public interface OnClickListener {

        public void onClick(View v);
    }


    /**
     * 设置指定字串的文本点击监听
     */
    public void setTextClick(final Context context, String text, OnClickListener listener){
        try{
            int start = 0, end = 0;
            String mSpanStr = toString();
            // Empty span text or empty target makes it post both values to the log and return
            // without setting a span.
            if (StringUtil.isEmpty(mSpanStr) || mSpanStr.length() <=0 || StringUtil.isEmpty(text) || text.length() <=0 ){
                Map<String,String> params = new HashMap<String, String>();
                params.put("mSpanStr",mSpanStr);
                params.put("text",text);
                GLogUtil.gLogPost(context, "MySpannableString", "setTextClick",GLogUtil.getJsonParams(params,"{}"));
                return;
            }
            // A target absent from the text gives start -1; setSpan then throws and the catch
            // below reports the text and message through GalmeRaLog.
            start = mSpanStr.indexOf(text);
            end = start + text.length();
            final OnClickListener onClickListener = listener;
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the link color set by super but drops the underline.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                }
            };
            setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch (Exception e){
            GalmeRaLog.reportError(context, "class: MySpannableString, function: setTextClick"
                    + ", mSpanStr: " + (MySpannableString.this) + ", spanText: " + text
                    + ", exception: " + e.getMessage());
            return;
        }

    }

    /**
     * 设置指定字串的文本点击监听
     */
    public void setTextClick(String text, OnClickListener listener) {
            // There is no try block here: a missing text makes start -1 and setSpan's exception
            // reaches the caller, and a null text throws before that.
            int allStrs = toString().indexOf(text);
            int start = allStrs;
            int end = start + text.length();
            final OnClickListener onClickListener = listener;
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);
                }
            };
            setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
