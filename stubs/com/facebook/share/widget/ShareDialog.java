// Stand-in for the Facebook SDK's ShareDialog: shares to the Facebook feed (see ShareDialogBase),
// through the Facebook app's share screen (NATIVE, when the app com.facebook.katana is installed)
// or, in AUTOMATIC mode without the app, through the web share screen, which takes links and Open
// Graph stories but not photos.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends ShareDialogBase {
    public static final int REQUEST_CODE = 0xfb02;

    /** Which share screen a dialog may use. */
    public enum Mode {
        AUTOMATIC,
        NATIVE
    }

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE, true);
    }

    /**
     * Shares the content through a new dialog; its result reaches whatever callback is registered
     * for the share dialog's request code.
     */
    public static void show(Activity activity, ShareContent content) {
        new ShareDialog(activity).show(content);
    }

    /** Whether a share screen of this mode can show the content. */
    public boolean canShow(ShareContent content, Mode mode) {
        if (content == null || !canShow(content.getClass())) {
            return false;
        }
        return facebookAppInstalled() || (mode == Mode.AUTOMATIC && !(content instanceof SharePhotoContent));
    }

    /** Shows the content in a screen of this mode; without one, the callback gets an error. */
    public void show(ShareContent content, Mode mode) {
        if (canShow(content, mode)) {
            show(content);
        } else {
            fail("Unable to show the provided content via the web or the installed version of the Facebook app.");
        }
    }

    private boolean facebookAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
