/*
 * Adds no behaviour to Dialog; it gives those screens one shared type, which handler message 10
 * casts to and dismisses.
 */
package com.welbetec.gaeagame.base.android.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that the login and agreement screens are built in, with the theme they look up by
 * name.
 */
public class MainDialog extends Dialog {

    public MainDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
