/*
 * Builds one button per login provider that the server's login_type string enables, in a fixed
 * order: Guest, Google, Facebook, Apple, Twitter, Line. Each button carries its position as its
 * tag. onClick reads the tag back, stores that provider's ILogin in Config, and starts the login
 * through GHCApi.my_login; Apple instead opens AppleLoginDialog. Every path, the close icon
 * included, dismisses this dialog first.
 */
package com.galmera.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.login.AppleLoginDialog;

import java.util.HashMap;

/**
 * The login-mode picker shown when no stored session logs in by itself. The server's login_type
 * string is read from its end as in GCoreGHome.setInitChannel: position 1 Guest, 2 Facebook,
 * 3 Google, 6 Twitter, 7 Line; position 5 is Apple (positions 3, 5, 6 and 7 follow the company ids
 * 502, 504, 505 and 506 that GuestUpgradeDialog reads). One button is shown per position holding
 * '1'. A click picks that provider and starts the login; the close icon reports -10869501.
 */
public class SelectModeDialog extends BaseDialog implements View.OnClickListener {
    private static final String TAG = "GHome-SelectModeDialog";
    /**
     * Each value is a position counted from the end of loginType, where 1 is the last character.
     */
    private static final int GUEST = 1, FACEBOOK = 2, GOOGLE = 3, APPLE = 5, TWITTER = 6, LINE = 7;

    private final Activity activity;
    private final String loginType;
    private final GHCApi.ResultHandler handler;

    public SelectModeDialog(Activity activity, int themeResId, String loginType, GHCApi.ResultHandler handler) {
        super(activity, themeResId);
        this.activity = activity;
        // A null loginType becomes "", which enables no button, so only the close icon remains.
        this.loginType = loginType == null ? "" : loginType;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceFinder.getLayoutId(activity, "g_ghome_select_mode"));
        // The dialog cannot be cancelled, so the user either picks a provider or taps close, and
        // each choice reports through handler.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        LinearLayout buttons = findViewById(ResourceFinder.getId(activity, "ll_login_mode"));
        // Guest passes no icon, so addButton hides the icon view for it.
        addButton(buttons, GUEST, "Guest", null);
        addButton(buttons, GOOGLE, "Google", "icon_google");
        addButton(buttons, FACEBOOK, "Facebook", "icon_facebook");
        addButton(buttons, APPLE, "Apple", "icon_apple");
        addButton(buttons, TWITTER, "Twitter", "icon_twitter");
        addButton(buttons, LINE, "Line", "icon_line");
        findViewById(ResourceFinder.getId(activity, "iv_close")).setOnClickListener(v -> {
            dismiss();
            // The handler is held directly and is called without a null check, so a null handler
            // makes this tap throw.
            handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), new HashMap<String, String>());
        });
    }

    /** True when the character at this position, counted from the end, is '1'. */
    private boolean enabled(int position) {
        // For loginType "1000111" (length 7), position 1 reads index 6 ('1', Guest on), position 3
        // reads index 4 ('1', Google on) and position 5 reads index 2 ('0', Apple off).
        int index = loginType.length() - position;
        // A position longer than the string gives a negative index and counts as off. So "11"
        // enables only Guest and Facebook.
        return index >= 0 && loginType.charAt(index) == '1';
    }

    private void addButton(LinearLayout parent, int position, String name, String icon) {
        if (!enabled(position)) {
            return;
        }
        // Inflated against parent without attaching, so the parent's layout params apply; addView
        // attaches the button later.
        View btnView = LayoutInflater.from(activity).inflate(ResourceFinder.getLayoutId(activity, "g_ghome_horizontal_btn"), parent, false);
        View button = btnView.findViewById(ResourceFinder.getId(activity, "rl_login_button"));
        ((TextView) btnView.findViewById(ResourceFinder.getId(activity, "tv_btn_name"))).setText(name);
        ImageView iconView = btnView.findViewById(ResourceFinder.getId(activity, "iv_bind"));
        if (icon != null) {
            iconView.setImageResource(ResourceFinder.getDrawableId(activity, icon));
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The tag is an Integer, which onClick's (int) cast unboxes.
        button.setTag(position);
        button.setOnClickListener(this);
        parent.addView(btnView);
    }

    @Override
    public void onClick(View v) {
        // Only buttons built by addButton have this listener, so the tag is always set.
        int position = (int) v.getTag();
        Log.debug(TAG, "login mode " + position);
        dismiss();
        // Apple stores its ILogin but starts through AppleLoginDialog and never calls my_login.
        if (position == APPLE) {
            Config.setILogin(LoginConfig.mAppleLogin);
            new AppleLoginDialog(activity, handler).show();
            return;
        }
        switch (position) {
            case GUEST: Config.setILogin(LoginConfig.mGuestLogin); break;
            case FACEBOOK: Config.setILogin(LoginConfig.mLoginFacebook); break;
            case GOOGLE: Config.setILogin(LoginConfig.mLogin); break;
            case TWITTER: Config.setILogin(LoginConfig.mTwitterLogin); break;
            // default covers LINE. Only the six tags set above can arrive here.
            default: Config.setILogin(LoginConfig.mLineLogin); break;
        }
        // Called after setILogin, so the provider chosen above is the one in Config when my_login
        // starts.
        GHCApi.my_login(activity, false, handler);
    }
}
