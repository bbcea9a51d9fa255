// Stand-in for the Facebook SDK's ShareDialog: shares to the Facebook feed (see ShareDialogBase).
package com.facebook.share.widget;

import android.app.Activity;

public class ShareDialog extends ShareDialogBase {
    public static final int REQUEST_CODE = 0xfb02;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }
}
