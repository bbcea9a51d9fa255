/*
 * A check box whose starting checked state is read from a stored preference each time it is built,
 * so all three constructors end in the same lookup.
 */
package com.galmera.android.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.galmera.android.utils.SharedPreferencesUtil;

public class AgreementCheckBox extends CheckBox {
    public AgreementCheckBox(Context context) {
        super(context);
        initState(context);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public AgreementCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState(context);
    }

    private void initState(Context context) {
        // When the key has no stored value the box starts unchecked, and this class never writes
        // the key back when the user toggles it.
        boolean isChecked = SharedPreferencesUtil.getSharedPreferencesValue(context, "agreement_checkbox_selected", false);
        setChecked(isChecked);
    }
}
