/*
 * Shows a dialog that cannot be cancelled, offering a guest buttons for binding the account to a
 * third-party login. The constructor keeps the context and result handler in soft references,
 * along with a JSON array of company ids. onCreate inflates the layout and turns each recognised
 * id into a button through setBindShow, setLogibBtnShow and getView; it also wires the close icon
 * to report a bind-cancel error. Each button carries an integer tag that onClick uses to pick a
 * login route, after checking that the SDK is initialised and that a login type is stored in
 * shared preferences. The shared counter showBtnNum decides which of two rows each new button
 * lands in.
 */
package com.galmera.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.gcore.R;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.config.Config;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.config.LoginConfig;
import com.galmera.google.login.AppleLoginDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * Serves as the click listener for every bind button, so onClick tells the buttons apart only by
 * the tag set in setLogibBtnShow.
 */
public class GuestUpgradeDialog extends BaseDialog implements View.OnClickListener {

    private final String TAG = "GHome-GuestUpgradeDialog";
    /**
     * onClick casts this context to Activity for the Line, Google, Twitter and Facebook routes, so
     * a context that is not an Activity throws ClassCastException there.
     */
    private final SoftReference<Context> context;
    private final SoftReference<GHCApi.ResultHandler> handler;
    private LinearLayout llBindButton;
    private ImageView ivBind;
    private TextView tvBtnName;
    /**
     * Each element is read as a string, and only six values produce a button; any other value is
     * skipped.
     */
    private JSONArray companyIds;
    /**
     * Counts the buttons added so far. getView reads it before setLogibBtnShow increments it, so
     * it equals the zero-based index of the button being added.
     */
    private int showBtnNum = 0;
    private LinearLayout llHorizontalBind;
    private LinearLayout llHorizontalBindMore;
    private LayoutInflater inflater;

    public GuestUpgradeDialog(Context context, int themeResId, GHCApi.ResultHandler handler, JSONArray companyIds) {
        super(context, themeResId);

        this.context = new SoftReference<Context>(context);
        this.handler = new SoftReference<GHCApi.ResultHandler>(handler);
        this.companyIds = companyIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name at runtime through ResourceFinder rather than
        // through generated R fields.
        setContentView(ResourceFinder.getLayoutId(context.get(), "g_ghome_guest_upgrade"));
        // With both outside touches and back presses disabled, the dialog closes only through the
        // close icon or one of the login routes in onClick.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        inflater = LayoutInflater.from(context.get());
        llHorizontalBind = findViewById(ResourceFinder.getId(context.get(), "ll_horizontal_bind"));
        llHorizontalBindMore = findViewById(ResourceFinder.getId(context.get(), "ll_horizontal_bind_more"));
        // The two rows must be found before this call, because getView adds buttons to them; a
        // null or empty array leaves both rows empty.
        if (companyIds != null && companyIds.length() > 0) {
            setBindShow(companyIds);
        }

        this.findViewById(ResourceFinder.getId(this.context.get(), "iv_close")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reports ERROR_BIND_CANCEL with its message and an empty map before closing, so
                // the caller always hears back when the user closes the dialog.
                handler.get().handleResult(ErrorCode.ERROR_BIND_CANCEL, ErrorCode.getErrMsg(ErrorCode.ERROR_BIND_CANCEL), new HashMap<>());
                dismiss();
            }
        });
    }

    /**
     * Inflates one button and points llBindButton, tvBtnName and ivBind at its children, so the
     * caller must fill these fields before the next call overwrites them. With five ids, the
     * buttons at counts 0, 1 and 2 join the first row, and those at 3 and 4 join the second.
     */
    private void getView() {
        View btnView = inflater.inflate(R.layout.g_ghome_horizontal_btn, null);
        llBindButton = btnView.findViewById(ResourceFinder.getId(context.get(), "rl_login_button"));
        tvBtnName = btnView.findViewById(ResourceFinder.getId(context.get(), "tv_btn_name"));
        ivBind = btnView.findViewById(ResourceFinder.getId(context.get(), "iv_bind"));
        btnView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the first three buttons go in the first row, the rest in the second
        if (showBtnNum < 3) {
            // This hides the second row while the count is below three. Once the fourth button
            // shows it, it is never hidden again, since every later count is at least three.
            llHorizontalBindMore.setVisibility(View.GONE);
            llHorizontalBind.addView(btnView);
        } else {
            llHorizontalBindMore.setVisibility(View.VISIBLE);
            llHorizontalBindMore.addView(btnView);
        }

        // All buttons share this listener; the tag assigned afterwards in setLogibBtnShow is what
        // onClick relies on.
        llBindButton.setOnClickListener(this);
    }

    private void setBindShow(JSONArray companyIds) {

        try {

            // Walks the array in order, so the button order follows the id order, and a duplicate
            // id adds a second identical button.
            for (int i = 0; i < companyIds.length(); i++) {
                String id = companyIds.getString(i);

                if ("502".equals(id)) {
                    this.setLogibBtnShow("google");
                } else if ("503".equals(id)) {
                    this.setLogibBtnShow("facebook");
                } else if ("505".equals(id)) {
                    this.setLogibBtnShow("twitter");
                } else if ("506".equals(id)) {
                    this.setLogibBtnShow("line");
                } else if ("588".equals(id)) {
                    this.setLogibBtnShow("email");
                } else if ("504".equals(id)) {
                    this.setLogibBtnShow("apple");
                }
            }

        } catch (Exception e) {
            // Any exception, such as a JSONException from getString, ends the loop here, and the
            // buttons added before it stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Maps a name to an icon, a label and a tag from 1 to 6. The six checks are separate ifs, but
     * a given string can match only one of them; an unknown name adds nothing and leaves
     * showBtnNum unchanged.
     */
    public void setLogibBtnShow(String strEvent) {
        if (strEvent.equals("line")) {

            getView();
            ivBind.setImageDrawable(context.get().getResources().getDrawable(R.drawable.icon_line));
            tvBtnName.setText("Line");
            // These tag numbers must stay in step with the case labels in onClick.
            llBindButton.setTag(1);
            // The increment comes after getView, so the row choice used the count from before this
            // button.
            showBtnNum++;
        }

        if (strEvent.equals("google")) {

            getView();
            ivBind.setImageDrawable(context.get().getResources().getDrawable(R.drawable.icon_google));
            tvBtnName.setText("Google");
            llBindButton.setTag(2);
            showBtnNum++;
        }

        if (strEvent.equals("twitter")) {

            getView();
            ivBind.setImageDrawable(context.get().getResources().getDrawable(R.drawable.icon_twitter));
            tvBtnName.setText("Twitter");
            llBindButton.setTag(3);
            showBtnNum++;
        }

        if (strEvent.equals("facebook")) {

            getView();
            ivBind.setImageDrawable(context.get().getResources().getDrawable(R.drawable.icon_facebook));
            tvBtnName.setText("Facebook");
            llBindButton.setTag(4);
            showBtnNum++;
        }

        if (strEvent.equals("email")) {

            getView();
            ivBind.setImageDrawable(context.get().getResources().getDrawable(R.drawable.icon_email));
            tvBtnName.setText("Email");
            llBindButton.setTag(5);
            showBtnNum++;
        }

        if (strEvent.equals("apple")) {

            getView();
            ivBind.setImageDrawable(context.get().getResources().getDrawable(R.drawable.icon_apple));
            tvBtnName.setText("Apple");
            llBindButton.setTag(6);
            showBtnNum++;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is a boxed Integer set in setLogibBtnShow and unboxed here; any value outside 1
        // to 6 matches no case and does nothing.
        int id = (int) v.getTag();
        switch (id) {
            case 1: //Line
            {
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""));

                // Every case runs the same two checks: SDK initialisation first, then a non-empty
                // LoginType in shared preferences. Either failure shows a localised toast and
                // leaves this dialog open.
                if (Config.initOK()) {

                    if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""))) {

                        ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_login_error"));
                    } else {
                        // Selects the login implementation that my_login will use, then starts it
                        // with true and the same result handler. The dialog closes right away,
                        // without waiting for the login result.
                        Config.setILogin(LoginConfig.mLineLogin);
                        GHCApi.my_login((Activity) context.get(), true, this.handler.get());
                        // The isShowing check ensures dismiss runs only while the dialog is still
                        // on screen.
                        if (this.isShowing()) {
                            this.dismiss();
                        }
                    }
                } else {
                    ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_init"));
                }
                break;
            }
            case 2: //google
            {
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""));

                if (Config.initOK()) {

                    if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""))) {

                        ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_login_error"));
                    } else {
                        // Same flow as the Line case, with only the login implementation set
                        // beforehand changed.
                        Config.setILogin(LoginConfig.mLogin);
                        GHCApi.my_login((Activity) context.get(), true, this.handler.get());
                        if (this.isShowing()) {
                            this.dismiss();
                        }
                    }
                } else {
                    ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_init"));
                }
                break;
            }
            case 3://twitter
            {
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""));

                if (Config.initOK()) {

                    if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""))) {

                        ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_login_error"));
                    } else {
                        // Same flow as the Line case, with the Twitter login implementation.
                        Config.setILogin(LoginConfig.mTwitterLogin);
                        GHCApi.my_login((Activity) context.get(), true, this.handler.get());
                        if (this.isShowing()) {
                            this.dismiss();
                        }
                    }
                } else {
                    ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_init"));
                }
                break;
            }
            case 4: //facebook
            {
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""));

                if (Config.initOK()) {

                    if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""))) {

                        ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_login_error"));
                    } else {
                        // Same flow as the Line case, with the Facebook login implementation.
                        Config.setILogin(LoginConfig.mLoginFacebook);
                        GHCApi.my_login((Activity) context.get(), true, this.handler.get());
                        if (this.isShowing()) {
                            this.dismiss();
                        }
                    }
                } else {
                    ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_init"));
                }
                break;
            }
            case 5://email
            {
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""));

                if (Config.initOK()) {

                    if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""))) {

                        ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_login_error"));
                    } else {
                        // Email leaves the login configuration untouched and opens a separate bind
                        // dialog on top. This dialog closes only when that dialog's callback runs,
                        // whatever hasLoginSuccess holds.
                        GuestBindEmailDialog dialog = new GuestBindEmailDialog(context.get(), handler.get(), hasLoginSuccess -> {

                            if (this.isShowing()) {
                                this.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_init"));
                }
                break;
            }
            case 6://apple
            {
                Log.debug(TAG, SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""));

                if (Config.initOK()) {

                    if ("".equals(SharedPreferencesUtil.getSharedPreferencesValue(context.get(), "LoginType", ""))) {

                        ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_login_error"));
                    } else {
                        Config.setILogin(LoginConfig.mAppleLogin);
                        // Apple sets its login implementation but shows its own dialog instead of
                        // calling my_login. As with email, this dialog stays open until the
                        // callback fires.
                        AppleLoginDialog appleLoginDialog = new AppleLoginDialog(context.get(), this.handler.get(), true, hasLoginSuccess -> {
                            if (this.isShowing()) {
                                this.dismiss();
                            }
                        });
                        appleLoginDialog.show();

                    }
                } else {
                    ToastUtil.showMessage(context.get(), ResourceFinder.getString(context.get(), "gl_not_init"));
                }
                break;
            }
        }

    }
    
}
