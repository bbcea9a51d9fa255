// Stand-in for the Facebook SDK's MessageDialog: shares in a Messenger message (see ShareDialogBase).
package com.facebook.share.widget;

import android.app.Activity;

public class MessageDialog extends ShareDialogBase {
    public static final int REQUEST_CODE = 0xfb03;

    public MessageDialog(Activity activity) {
        super(activity, REQUEST_CODE, false);
    }
}
