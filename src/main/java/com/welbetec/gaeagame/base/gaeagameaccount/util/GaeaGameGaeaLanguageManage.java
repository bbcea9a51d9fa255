/*
 * A lazily created singleton that turns a string resource name into its text. It delegates to
 * GaeaGameStringUtil with the SDK's stored context and keeps no state of its own.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.util;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

/**
 * The SDK's texts in the language that GaeaGame.setLanguage put in force (the app's string
 * resources, looked up by name).
 */
public class GaeaGameGaeaLanguageManage {
    private static GaeaGameGaeaLanguageManage instance;

    public static synchronized GaeaGameGaeaLanguageManage getInstance() {
        if (instance == null) {
            instance = new GaeaGameGaeaLanguageManage();
        }
        return instance;
    }

    public String getString(String name) {
        return GaeaGameStringUtil.resIdtoString(GaeaGame.CONTEXT, name);
    }
}
