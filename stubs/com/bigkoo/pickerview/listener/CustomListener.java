// Stand-in for PickerView's CustomListener: lets the caller bind the buttons of its own layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
