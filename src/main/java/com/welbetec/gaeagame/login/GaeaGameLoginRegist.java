/*
 * Runs the SDK's login dialog: one MainDialog holding three panels inflated from ViewStubs on
 * first use, the login/register form, the forgot-password form and the second-login panel run by
 * GaeaGameLoginCenterTwice. gaeaLoginOrRegist stores the context and listener, builds the dialog
 * if needed, picks a panel and shows the dialog. Later panel changes only switch visibility and
 * the back button. User actions become IGaeaLoginCenterListener callbacks. Once the forgot form
 * has been seen, back from login leads to the second-login panel.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaUIConfig;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.http.GaeaGameRequestBody;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameUIUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameLoginRegist {

    private static final String TAG = "GaeaGameLoginOrRegist";

    /**
     * 当前是否为注册界面
     */
    public Boolean isRegist = false;
    /**
     * Set once the forgot form has been shown, and this class never clears it; while it is true,
     * back from the login form goes to the second-login panel.
     */
    Boolean isFogetPsw = false;
    /**
     * 注册、登录对话框
     */
    public MainDialog dialogLoginCenter;
    /**
     * Each inflated panel stays null until first shown, so null means not yet inflated. All three
     * are reset when the dialog is rebuilt for another activity.
     */
    View loginRegistContent;
    View forgetContent;
    View loginTwiceContent;
    /**
     * After inflation a stub still forwards setVisibility to its inflated panel, and
     * initGaeaLoginTwiceView relies on that.
     */
    ViewStub vs_loginregist;
    ViewStub vs_fgpsw;
    ViewStub vs_logintwice;
    /**
     * Must be an Activity: it becomes the dialog's owner and is cast where the dialog is shown.
     */
    Context mContext;
    IGaeaLoginCenterListener igaeaLoginCenterListener;
    public static GaeaGameLoginRegist gaeaGameLoginRegist;
    ImageView btn_back;
    /**
     * 登录注册 view
     */
    Button btn_registOrlogin;
    ImageView btn_hidePwd, btn_showPwd;
    TextView btn_agreement;
    EditText userName;
    EditText userPwd;
    TextView tv_zc_forgotpsw;
    TextView tv_zc_justregist;
    /**
     * 忘记密码 view
     */
    EditText userName_foget;
    /**
     * GAEA的LOGO
     */
    ImageView im_zc_logo;
    /**
     * 测试模式下连续点击LOGO的计时与计数
     */
    long clickImgTime = 0L;
    /**
     * Counts logo taps in the current run, with clickImgTime holding the time of the run's first
     * tap; see setTestModle.
     */
    int clickNum = 0;

    private GaeaGameLoginRegist() {

    }

    /**
     * Double-checked creation under the class lock; later calls return the same object.
     */
    public static GaeaGameLoginRegist getInstance() {
        if (gaeaGameLoginRegist == null) {
            synchronized (GaeaGameLoginRegist.class) {
                if (gaeaGameLoginRegist == null) {
                    gaeaGameLoginRegist = new GaeaGameLoginRegist();
                }
            }
        }

        return gaeaGameLoginRegist;
    }

    private void initGaeaLoginCenter() {

        /**
         * 语言初始化
         */
        GaeaGame.verifyLanguage();
        // The dialog and its global listeners are built once per owner activity; a call with a
        // different activity rebuilds them and the panels.
        if (dialogLoginCenter != null && dialogLoginCenter.getOwnerActivity() != mContext) {
            dialogLoginCenter = null;
            loginRegistContent = null;
            forgetContent = null;
            loginTwiceContent = null;
        }
        // The dialog is built once per owner: not cancelable, with the root layout holding the
        // three stubs, and then the back button and logo are bound.
        if (dialogLoginCenter == null) {
            dialogLoginCenter = new MainDialog(
                    mContext,
                    mContext.getResources().getIdentifier(
                            "Translucent_NoTitle", "style",
                            mContext.getPackageName()));
            dialogLoginCenter.setOwnerActivity((Activity) mContext);
            dialogLoginCenter.setCancelable(false);
            // Acts only on key release and returns false, so the dialog still handles the key;
            // since it is not cancelable, that does not close it.
            dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        // While the second-login panel is visible, back runs
                        // initGaeaLoginTwiceView again unless isOnlyGuest is set, in which case it
                        // does nothing.
                        if (GaeaGameLoginCenterTwice.getInstance().ll_login_twice != null
                                && GaeaGameLoginCenterTwice.getInstance().ll_login_twice.getVisibility() == View.VISIBLE) {
                            try {
                                if (GaeaGameLoginCenterTwice.getInstance().isOnlyGuest) {

                                } else {
                                    initGaeaLoginTwiceView();
                                }
                            } catch (Exception e) {
                                GaeaGameExceptionUtil.handle(e);
                            }
                        } else if (loginRegistContent != null && loginRegistContent.getVisibility() == View.VISIBLE) {
                            // From the login form, back goes to the second-login panel only after
                            // the forgot form was visited. It also sets isTwiceForget, so a later
                            // forgot form prefills from the second-login name. On the forgot form
                            // itself, only the back button reacts.
                            if (isFogetPsw) {
                                try {
                                    GaeaGameLoginCenterTwice.getInstance().isTwiceForget = true;
                                    initGaeaLoginTwiceView();
                                } catch (Exception e) {
                                    GaeaGameExceptionUtil.handle(e);
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(
                    mContext,
                    "com_gaeagame_gaea_login_root"));
            /**
             * 初始化一些组件
             */
            btn_back = (ImageView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "im_zc_fh"));
            im_zc_logo = (ImageView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "im_zc_logo"));
            // Binds the hidden environment switch to the logo.
            setTestModle();
            /**
             * 初始化事件
             */
            initGloableClickListener();
        }

    }

    /**
     * Gaea登录，注册，二次登录界面交互实现
     */

    public void gaeaLoginOrRegist(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener, Boolean isLoginRegist) {

        // The listener and context are replaced on every call before the dialog is built, because
        // initGaeaLoginCenter compares the dialog's owner with mContext.
        this.igaeaLoginCenterListener = iGaeaLoginCenterListener;
        mContext = context;

        /**
         * 创建对象
         */
        initGaeaLoginCenter();
        /**
         * 根据情况显示，登录、注册、二次登录
         */
        if (isLoginRegist) {
            // isLoginRegist must not be null, since it is unboxed here: true opens the login form,
            // false the second-login panel.
            initGaeaLoginView();

        } else {

            initGaeaLoginTwiceView();

        }
        /**
         * 显示对话框
         */
        if (!((Activity) context).isFinishing()) {
            dialogLoginCenter.show();
        }
    }

    /**
     * 忘记密码 view
     */
    void initGaeaForgetPswView() {
        GaeaLog.i(TAG, "initGaeaForgetPswView");
        // The forgot panel is inflated and wired once; later calls only switch visibility and
        // refill the name.
        if (forgetContent == null) {
            vs_fgpsw = (ViewStub) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "vs_fgpsw"));
            forgetContent = vs_fgpsw.inflate();
            Button btn_fgpsw = (Button) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "btn_fgpsw_commit"));
            // 显示邮件验证提示及客服邮箱
            TextView tvLxkf = (TextView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "tv_fgpsw_lxkf"));
            // The tip is built as HTML, the resource text followed by the support email in
            // full-width parentheses and a colored font, and Html.fromHtml renders it.
            String cnt = GaeaGameStringUtil.resIdtoString(mContext,
                    "eamil_verify_tip")
                    + "<font color='#a5d1f9'>（"
                    + GaeaConfig.getCs_email() + "）" + "</font>";
            tvLxkf.setText(Html.fromHtml(cnt));

            userName_foget = (EditText) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "et_username_foget"));


            /**
             * 忘记密码发送
             */

            btn_fgpsw.setOnClickListener(new OnClickListener() {
                // Sends the trimmed name with no checks, then returns to the login form.
                @Override
                public void onClick(View v) {
                    /**
                     * 发送用户名
                     */
                    igaeaLoginCenterListener.onFgpsw(userName_foget.getText().toString().trim());
                    /**
                     * 返回主页面
                     */
                    initGaeaLoginView();
                }

            });

        }

        // Only panels that exist are touched, and exactly the forgot panel is left visible.
        if (loginRegistContent != null)
            loginRegistContent.setVisibility(View.GONE);
        if (forgetContent != null) {
            forgetContent.setVisibility(View.VISIBLE);
        }
        if (loginTwiceContent != null) {
            loginTwiceContent.setVisibility(View.GONE);
        }
        /**
         * 预填用户名，从二次登录进入时取二次登录的用户名
         */
        String temp_username = null;
        // The login name is used if that form was built; the second-login name overrides it when
        // isTwiceForget is set. An empty result leaves the field as it was, for example from an
        // earlier visit.
        if (userName != null) {
            temp_username = userName.getText().toString().trim();
        }
        if (GaeaGameLoginCenterTwice.getInstance().userName != null && GaeaGameLoginCenterTwice.getInstance().isTwiceForget) {
            temp_username = GaeaGameLoginCenterTwice.getInstance().userName
                    .getText().toString().trim();
        }
        if (!GaeaGameStringUtil.isEmpty(temp_username)) {
            userName_foget.setText(temp_username);
        }
        // From now on, back from the login form leads to the second-login panel.
        isFogetPsw = true;
        btn_back.setVisibility(View.VISIBLE);
    }

    /**
     * 二次登录的ui
     */
    public void initGaeaLoginTwiceView() {
        GaeaLog.i(TAG, "initGaeaLoginTwiceView");
        GaeaLog.i(TAG, "loginTwiceContent = "
                + (loginTwiceContent == null));
        // On first inflation the other singleton binds its views and loads its data. Later calls
        // only switch visibility, so that data is not reloaded.
        if (loginTwiceContent == null) {
            vs_logintwice = (ViewStub) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "vs_logintwice"));
            loginTwiceContent = vs_logintwice.inflate();
            GaeaGameLoginCenterTwice.getInstance().gaeaLoginCenterTwice(
                    mContext, dialogLoginCenter, igaeaLoginCenterListener);
        }
        // A stub set to VISIBLE before inflation would inflate itself, so each stub is touched
        // only once its panel exists.
        if (loginRegistContent != null) {
            vs_loginregist.setVisibility(View.GONE);
        }
        if (forgetContent != null) {
            vs_fgpsw.setVisibility(View.GONE);
        }
        if (loginTwiceContent != null) {
            vs_logintwice.setVisibility(View.VISIBLE);
        }
        // 将返回按钮设置为不可视状态
        btn_back.setVisibility(View.GONE);
    }

    /**
     * 登录ui
     */
    void initGaeaLoginView() {
        GaeaLog.i(TAG, "initGaeaLoginView");
        // The login panel and its views are bound once; the hint, button text and visibility below
        // are set on every call.
        if (loginRegistContent == null) {
            vs_loginregist = (ViewStub) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "vs_loginregist"));
            loginRegistContent = vs_loginregist.inflate();

            /**
             * 初始化Gaea主页面的UI
             */
            btn_registOrlogin = (Button) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "btn_zc_registorlogin"));
            btn_hidePwd = (ImageView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "im_zc_mm_by"));
            btn_showPwd = (ImageView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "im_zc_mm_zy"));
            btn_agreement = (TextView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "tv_zc_detail"));
            userName = (EditText) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "et_username"));
            userPwd = (EditText) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "et_userpsw"));
            tv_zc_forgotpsw = (TextView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "tv_zc_forgotpsw"));
            tv_zc_justregist = (TextView) dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(
                            mContext, "tv_zc_justregist"));
        }
        /**
         * 设置提示文字及按钮文字
         */
        userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext,
                "login_regist_username_hint"));
        btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(
                mContext, "login_game"));

        // Shows only the login panel.
        if (loginRegistContent != null)
            loginRegistContent.setVisibility(View.VISIBLE);
        if (forgetContent != null)
            forgetContent.setVisibility(View.GONE);
        if (loginTwiceContent != null) {
            loginTwiceContent.setVisibility(View.GONE);
        }
        /**
         * 设置可视状态
         */
        tv_zc_forgotpsw.setVisibility(View.VISIBLE);
        tv_zc_justregist.setVisibility(View.VISIBLE);
        btn_back.setVisibility(View.VISIBLE);

        /**
         * 初始化Gaea点击事件
         */
        initLoginRegistClickListener();

        // Leaving register mode. The listeners attached above replace the earlier ones rather than
        // adding to them.
        isRegist = false;
    }

    /**
     * 注册ui
     */
    void initGaeaRegistView() {
        GaeaLog.i(TAG, "initGaeaRegistView");
        // If the login form was never built, it is built first and this method runs again, this
        // time taking this branch.
        if (loginRegistContent != null) {

            userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext,
                    "input_email"));
            btn_registOrlogin
                    .setText(GaeaGameRhelperUtil.getStringResIDByName(mContext,
                            "login_regist_just_regist"));
            /**
             * 隐藏忘记密码和注册入口
             */
            tv_zc_forgotpsw.setVisibility(View.GONE);
            tv_zc_justregist.setVisibility(View.GONE);
            isRegist = true;
        } else {
            initGaeaLoginView();
            initGaeaRegistView();
        }
    }

    /**
     * 初始化返回按钮的点击事件
     */
    void initGloableClickListener() {
        /**
         * 在登录注册界面且曾进入忘记密码时，点击返回按钮跳转到二次登录
         */
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (loginRegistContent != null && loginRegistContent.getVisibility() == View.VISIBLE) {
                        if (isFogetPsw) {
                            GaeaGameLoginCenterTwice.getInstance().isTwiceForget = true;
                            initGaeaLoginTwiceView();
                        }
                    } else if (forgetContent != null && forgetContent.getVisibility() == View.VISIBLE) {
                        // From the forgot form, back always returns to the login form; on the
                        // second-login panel the button is hidden.
                        initGaeaLoginView();
                    }
                } catch (Exception e) {
                    GaeaGameExceptionUtil.handle(e);
                }

            }
        });
    }

    /**
     * 初始化登录注册页面的点击事件
     */
    void initLoginRegistClickListener() {
        /**
         * 聚焦事件
         */
        userName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        userPwd.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });

        /**
         * 登录或者注册按钮事件
         */
        btn_registOrlogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GaeaLog.i(TAG, "onClick");
                /**
                 * 登录
                 */
                if (!isRegist) {
                    GaeaLog.i(TAG, "isRegist = " + isRegist);
                    /**
                     * 数据校验，用户名判断，密码判断
                     */
                    String username = userName.getText().toString();
                    String pwd = userPwd.getText().toString();

                    // checkUserName and checkUserPwd return an empty string when the input passes,
                    // otherwise the message to show. The name message wins, so a valid name with a
                    // bad password toasts the password message. The checks see untrimmed text,
                    // while the listener gets trimmed values.
                    String userNameCheckInfo = GaeaGameRequestBody
                            .checkUserName(mContext, username);
                    String userPwdCheckInfo = GaeaGameRequestBody
                            .checkUserPwd(mContext, pwd);
                    String errorInfo = userNameCheckInfo.length() == 0 ? userPwdCheckInfo
                            : userNameCheckInfo;
                    if (errorInfo.length() == 0) {
                        /**
                         * 回调主页面方法
                         */
                        igaeaLoginCenterListener.onEnterGame(
                                userName.getText().toString().trim(),
                                userPwd.getText().toString().trim());
                    } else {
                        GaeaGameUIUtil.showToast(mContext, errorInfo);
                    }
                    /**
                     * 注册
                     */
                } else {
                    /**
                     * 数据校验，用户名判断，密码判断
                     */
                    String username = userName.getText().toString();
                    String pwd = userPwd.getText().toString();

                    // Register needs both checks empty. Then the trimmed values go to
                    // onRegistGaea, the form returns to login, and the REGIST_SUCCESS toast shows
                    // as soon as the listener call returns.
                    String userNameCheckInfo = GaeaGameRequestBody
                            .checkUserName(mContext, username);
                    String userPwdCheckInfo = GaeaGameRequestBody
                            .checkUserPwd(mContext, pwd);
                    /**
                     * 两个判断都正确
                     */
                    if (userNameCheckInfo.length() == 0
                            && userPwdCheckInfo.length() == 0) {
                        /**
                         * 注册
                         */
                        igaeaLoginCenterListener.onRegistGaea(
                                userName.getText().toString().trim(),
                                userPwd.getText().toString().trim());

                        /**
                         * 初始化ui为登录
                         */
                        initGaeaLoginView();
                        /**
                         * 显示toast注册已提交
                         */
                        GaeaGameUIUtil.showToast(mContext,
                                GaeaGameRequestBody.REGIST_SUCCESS);
                        /**
                         * 取消注册标记
                         */
                        isRegist = false;
                    } else {
                        // Same order as login: the name message first, and the password message
                        // only when the name passed.
                        GaeaGameUIUtil.showToast(mContext, userNameCheckInfo.length() == 0
                                ? userPwdCheckInfo : userNameCheckInfo);
                    }

                }

            }
        });

        /**
         * 注册界面
         */
        tv_zc_justregist.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * 改变ui为注册界面
                 */

                initGaeaRegistView();
            }
        });

        /**
         * 忘记密码界面
         */
        tv_zc_forgotpsw.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                /**
                 * 改变ui为忘记密码界面
                 */

                initGaeaForgetPswView();
            }
        });
        /**
         * 显示密码
         */
        btn_showPwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Exactly one of the two eye icons is visible; tapping it swaps them and changes
                // how userPwd shows its text.
                btn_hidePwd.setVisibility(View.VISIBLE);
                btn_showPwd.setVisibility(View.GONE);
                GaeaGameStringUtil.setShowPwd(userPwd);
            }
        });
        /**
         * 隐藏密码
         */
        btn_hidePwd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_hidePwd.setVisibility(View.GONE);
                btn_showPwd.setVisibility(View.VISIBLE);
                GaeaGameStringUtil.setHidePwd(userPwd);
            }
        });
    }

    /**
     * Acts only in test mode: six logo taps, the sixth within one second of the first, swap the
     * server environment. Taps at 0, 100, 200, 300, 400 and 500 ms switch it; if the sixth tap
     * comes at 1500 ms, clickNum becomes 1 and a new run starts at that tap.
     */
    void setTestModle() {
        im_zc_logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (GaeaConfig.isTestModel()) {
                    long countTime = System.currentTimeMillis();
                    if (clickNum == 5) {
                        // Timed from the first tap of the run, not from the previous tap.
                        if (countTime - clickImgTime < 1000) {
                            int testModleEnvironment = GaeaConfig.getTestModleEnvironment();
                            String temp = null;
                            String env = null;
                            // Online switches to pre; any other value switches to online.
                            if (testModleEnvironment == GaeaUIConfig.TEST_MODLE_ONLINE) {
                                testModleEnvironment = GaeaUIConfig.TEST_MODLE_PRE;
                                temp = GaeaUIConfig.ENVIRONMENT_PRE;
                                env = "pre";
                            } else {
                                testModleEnvironment = GaeaUIConfig.TEST_MODLE_ONLINE;
                                temp = GaeaUIConfig.ENVIRONMENT_ONLINE;
                                env = "online";
                            }
                            GaeaGameUIUtil.showToast(mContext, "当前环境已经切换到" + env);
                            GaeaConfig.setTestModleEnvironment(testModleEnvironment);
                            GaeaLog.d(TAG, "testModleEnvironment:"
                                    + testModleEnvironment);
                            // The server URL and its derived parameters are rebuilt only when the
                            // target differs from the current URL.
                            if (!GaeaGameRequestBody.serverURL.equals(temp)) {
                                GaeaConfig.setServerUrl(temp);
                                GaeaGame.initServerURLParams(mContext);
                            }

                            clickNum = 0;
                        } else {
                            clickImgTime = System.currentTimeMillis();
                            clickNum = 1;
                        }
                    } else {
                        // The first tap starts a run. Any later tap 2000 ms or more after that
                        // first tap resets the count to 0, so the next tap starts over.
                        if (clickNum == 0) {
                            clickNum = 1;
                            clickImgTime = System.currentTimeMillis();
                        } else {
                            clickNum++;
                            if ((countTime - clickImgTime) >= 2000) {
                                clickNum = 0;
                            }
                        }
                    }
                }
            }

        });
    }
}
