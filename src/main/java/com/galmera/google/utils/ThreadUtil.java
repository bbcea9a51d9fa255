/*
 * Sends Runnables to the main thread through one static Handler bound to the main Looper, with a
 * plain, a delayed and a Context-aware variant. It also holds an escaper for JavaScript string
 * literals.
 */
package com.galmera.google.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread, from any thread and with any kind of Context.
 */
public class ThreadUtil {
    /**
     * Bound to the main looper when the class loads, so posting works from any thread, even one
     * that has no Looper.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // Always queued, even when called on the main thread, so the runnable runs later and never
        // inline.
        MAIN.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }

    /**
     * An Activity runs the work through its own runOnUiThread (at once when already on the UI
     * thread); any other Context posts it to the main looper.
     */
    public static void runOnUiThread(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            MAIN.post(runnable);
        }
    }

    /**
     * Escapes text for use inside a double-quoted JavaScript string literal.
     */
    public static String jsStringEncode(String text) {
        if (text == null) {
            return "";
        }
        // Sized with 16 characters of room for escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                // Single quotes are escaped too, so the result also fits a single-quoted literal:
                // it's becomes it\'s.
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // U+2028 and U+2029 end a line inside string literals in older JavaScript engines,
                // so they are written as escapes.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                // All other characters, other control characters included, pass through unchanged.
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
