/*
 * Keeps one instance holding a soft reference to an activity. The static share methods build an
 * ACTION_SEND intent and start it from that activity through send. getInstance must run before any
 * share call, and each call replaces the instance, so the latest activity is used.
 */
package com.velrizo.google.gshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Sends text, links and images through ACTION_SEND: to the system chooser when no package is
 * given, else straight to that app. Images go out as content Uris of GShareProvider, whose
 * authority is the package name + ".fileprovider" (see the manifest).
 */
public class ShareUtil {

    private static ShareUtil instance;

    /**
     * Soft, so the collector may clear the activity, after which get returns null.
     */
    private final SoftReference<Activity> m_activity;

    private ShareUtil(Activity activity) {
        m_activity = new SoftReference<Activity>(activity);
    }

    public static ShareUtil getInstance(Activity activity) {
        instance = new ShareUtil(activity);
        return instance;
    }

    public static void shareText(String packageName, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(packageName, title, intent);
    }

    public static void shareUrl(String packageName, String text, String url) {
        // Empty text sends the link alone. Otherwise text and link are joined by a newline, so
        // "Play" and a link give "Play", a line break, then the link.
        shareText(packageName, null, TextUtils.isEmpty(text) ? url : text + "\n" + url);
    }

    public static void shareImg(String packageName, String imagePath) {
        Activity activity = instance.m_activity.get();
        // FileProvider throws if this authority has no matching provider or the file lies outside
        // its configured paths.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imagePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(packageName, null, intent);
    }

    private static void send(String packageName, String title, Intent intent) {
        Activity activity = instance.m_activity.get();
        if (TextUtils.isEmpty(packageName)) {
            activity.startActivity(Intent.createChooser(intent, title));
        } else {
            intent.setPackage(packageName);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setPackage(null);
                activity.startActivity(Intent.createChooser(intent, title));
            }
        }
    }
}
