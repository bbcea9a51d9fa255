/*
 * A thin Dialog subclass that passes the theme through, giving the SDK's dialogs one shared parent
 * type.
 */
package com.galmera.google;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the SDK's own dialogs: a plain Dialog built with the SDK theme the caller passes.
 * Subclasses set their content in onCreate.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
