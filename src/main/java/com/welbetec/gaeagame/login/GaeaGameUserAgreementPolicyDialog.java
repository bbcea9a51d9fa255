/*
 * Shows a modal dialog in which the user must tick both a user-agreement box and a privacy-policy
 * box before the confirm button is enabled. showAgreementDialog stores the context and the
 * listener, then posts showDialog to the UI thread. showDialog builds or reuses the dialog, wires
 * the click handlers, pre-ticks both boxes when acceptance was stored earlier, refreshes the
 * button and tick images, and shows the dialog. Meanwhile two background threads fetch the two
 * texts with searchRequest and pass them to the handler as messages 0 and 1. The two boolean flags
 * live on the shared singleton, so they carry over from one showing to the next.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GaeaGameUserAgreementPolicyDialog {
    private final String TAG = "GaeaGameUserAgreementPolicyDialog";
    private Context mContext;
    private View.OnClickListener mClickListener;
    public MainDialog userAgreementDialog;
    /**
     * Single shared instance, so the view fields, the flags and the stored context are shared by
     * every caller.
     */
    private static GaeaGameUserAgreementPolicyDialog instance;
    private ImageView im_detail_useragreement1;
    private ImageView im_detail_useragreement2;
    private ImageView im_detail_userunagreement1;
    private ImageView im_detail_userunagreement2;
    private RelativeLayout rl_myagreet1;
    private RelativeLayout rl_myagreet2;
    private ImageView im_closebtn;


    private Button agreeBtn;
    private TextView tv_detail_useragreement;//《用户协议》
    private TextView tv_detail_useragreement2;//《隐私协议》
    TextView tv_registagreement;
    TextView tv_registpolicy;
    private TextView txt_agree1;
    private TextView txt_agree2;
    /**
     * Tick state of the first box (rl_myagreet1) and, below, of the second (rl_myagreet2).
     * setVisibility enables the confirm button only when both are true.
     */
    boolean isUserAgreement = false;
    boolean isUserPolicy = false;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the singleton, so
     * setText below runs on that thread. Code 0 fills the agreement text, code 1 fills the policy
     * text, and any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (tv_registagreement != null) {
                    tv_registagreement.setText(msg.getData().getString("content"));
                }
            } else {
                if (msg.what == 1) {
                    if (tv_registpolicy != null) {
                        tv_registpolicy.setText(msg.getData().getString("content"));
                    }
                }
            }
        }
    };

    private GaeaGameUserAgreementPolicyDialog() {

    }

    /**
     * Lazily creates the instance. It is synchronized so that two threads calling at once cannot
     * each build one.
     */
    public static synchronized GaeaGameUserAgreementPolicyDialog getInstance() {
        if (instance == null) {
            instance = new GaeaGameUserAgreementPolicyDialog();
        }
        return instance;
    }

    private void initGaeaLoginCenter(Context context) {
        // The dialog is created once per Activity and then reused. Each call after that sets the content view
        // again, so every view field is looked up afresh, and fresh fetch threads are started.
        if(userAgreementDialog == null || userAgreementDialog.getOwnerActivity() != context){
            // The style is looked up by name at runtime. The cast below requires the context to be
            // an Activity and throws ClassCastException otherwise.
            userAgreementDialog = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
            userAgreementDialog.setOwnerActivity((Activity) context);
        }
        userAgreementDialog.setCancelable(false);//不可取消
        userAgreementDialog.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context,
                "com_gaeagame_regist_policy"));//框界面

        RelativeLayout main_layout = (RelativeLayout) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "ll_registpolicy_root"));

        //关闭按钮，已隐形
        im_closebtn = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_closebtn"));
        im_closebtn.setVisibility(View.INVISIBLE);

        agreeBtn = (Button) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_xieyi_commit"));

        rl_myagreet1 = (RelativeLayout) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_myagreet1"));
        rl_myagreet2 = (RelativeLayout) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_myagreet2"));

        im_detail_useragreement1 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_agree_kuang1"));
        im_detail_userunagreement1 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_unagree_kuang1"));
        im_detail_useragreement2 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_agree_kuang2"));
        im_detail_userunagreement2 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_unagree_kuang2"));

        tv_detail_useragreement = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement"));
        tv_detail_useragreement.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_useragreement"));
        tv_detail_useragreement2 = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement2"));
        tv_detail_useragreement2.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_privatepolicy"));


        txt_agree1 = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "txt_agree1"));
        txt_agree1.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));
        txt_agree2 = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "txt_agree2"));
        txt_agree2.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));

        tv_registagreement = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_registagreement"));
        // Lets the long agreement text scroll inside its TextView; the policy view below is set up
        // the same way.
        tv_registagreement.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The fetch runs off the UI thread because Android throws NetworkOnMainThreadException for
        // network calls on the main thread. The text shown is whatever searchRequest returns,
        // which is empty on any exception.
        new Thread(new Runnable() {

            public void run() {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putInt("cmd", 1);
                b.putString("content", searchRequest(GaeaConfig.userAgreement));
                // Code 0 makes the handler put the text into tv_registagreement.
                msg.what = 0;
                msg.setData(b);
                handler.sendMessage(msg); // 向Handler发送消息，更新UI
            }
        }).start();


        tv_registpolicy = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_registpolicy"));
        tv_registpolicy.setMovementMethod(ScrollingMovementMethod.getInstance());
        new Thread(new Runnable() {

            public void run() {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putInt("cmd", 1);
                b.putString("content", searchRequest(GaeaConfig.userPolicy));
                // Code 1 makes the handler put the text into tv_registpolicy.
                msg.what = 1;
                msg.setData(b);
                handler.sendMessage(msg); // 向Handler发送消息，更新UI
            }
        }).start();

        // Refuses to close, with a toast, unless both boxes are ticked. Because
        // setCancelable(false) is set above, back presses and outside touches do not trigger it;
        // only an explicit cancel() call does. It reads mContext, which showAgreementDialog sets
        // before this runs.
        userAgreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isUserPolicy || !isUserAgreement) {
                    GaeaGameToastUtil.ShowInfo(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_policy_toast_text"));
                } else {
                    dialog.dismiss();
                }
            }
        });

    }




    /**
     * Must run after initGaeaLoginCenter, since it attaches handlers to the view fields that
     * method has just looked up. Each showing therefore wires the newly inflated views.
     */
    private void setListener(final Context context, View.OnClickListener listener) {
        im_closebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the cancel listener: the dialog closes only when both boxes are
                // ticked.
                if (!isUserPolicy || !isUserAgreement) {
                    GaeaGameToastUtil.ShowInfo(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_policy_toast_text"));
                } else {
                    userAgreementDialog.dismiss();
                }
            }
        });

        // With a null listener the confirm button gets no click handler, so pressing it does
        // nothing and no acceptance is stored.
        if (listener != null) {
            agreeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setVisibility();
                    // Stores acceptance as 1. showDialog checks getAccept_privacy() == 1 to
                    // pre-tick both boxes on the next showing.
                    GaeaConfig.setAccept_privacy(context, 1);
                    userAgreementDialog.dismiss();
                    // The caller's listener runs after the dialog is dismissed and receives the
                    // confirm button as its view.
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    }
                }
            });
        }

        rl_myagreet1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag, then setVisibility redraws the tick images and the button state
                // from both flags.
                isUserAgreement = isUserAgreement ? false : true;
                setVisibility();
            }
        });

        rl_myagreet2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isUserPolicy = isUserPolicy ? false : true;
                setVisibility();
            }
        });

    }

    /**
     * Derives the whole visual state from the two flags. For example, with the agreement ticked
     * and the policy not, the button is disabled at alpha 0.5, box 1 shows its ticked image and
     * box 2 shows its empty image.
     */
    final void setVisibility() {
        if (isUserPolicy && isUserAgreement) {
            agreeBtn.setEnabled(true);
            agreeBtn.setAlpha(1);
        } else {
            agreeBtn.setEnabled(false);
            agreeBtn.setAlpha(0.5f);
        }

        if (isUserAgreement) {
            im_detail_userunagreement1.setVisibility(View.INVISIBLE);
            im_detail_useragreement1.setVisibility(View.VISIBLE);
        } else {
            im_detail_userunagreement1.setVisibility(View.VISIBLE);
            im_detail_useragreement1.setVisibility(View.INVISIBLE);
        }

        if (isUserPolicy) {
            im_detail_userunagreement2.setVisibility(View.INVISIBLE);
            im_detail_useragreement2.setVisibility(View.VISIBLE);
        } else {
            im_detail_userunagreement2.setVisibility(View.VISIBLE);
            im_detail_useragreement2.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Issues a blocking GET with a 15 s connect timeout and a 10 s read timeout, so it must be
     * called off the UI thread. On HTTP 200 each body line is appended with a trailing newline. On
     * any other status the result is the code and the reason, such as "404,Not Found". Either
     * result goes through ToDBC and then StringFilter. Any exception, such as a malformed URL or a
     * timeout, yields an empty string.
     */
    public String searchRequest(String searchUrl) {
        try {
            StringBuilder httpResponse = new StringBuilder();
            GaeaLog.i("gsearch", "gsearch url:" + searchUrl);
            URL url = new URL(searchUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setReadTimeout(10000);// 读取超时 单位：毫秒
            urlConn.setConnectTimeout(15000);// 连接超时 单位：毫秒
            urlConn.setRequestMethod("GET"); // 设置请求方式为 get
            urlConn.setDoInput(true);
            urlConn.connect(); // 连接远程服务器
            int statusCode = urlConn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConn.getInputStream(); // 取得输入流，读取返回的数据
                // readLine strips both \r\n and \n, so a body of "a\r\nb" comes back as "a\nb\n".
                // The reader uses an 8192-character buffer and the platform default charset.
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(is), 8 * 1024);
                String strLine = "";
                while ((strLine = bufReader.readLine()) != null) {
                    GaeaLog.i(TAG, "strLine : " + strLine);
                    strLine = strLine.replaceAll("\n", "");
                    httpResponse.append(strLine + "\n");
                }
                bufReader.close();
            } else {
                // This status text is what the dialog then displays in place of the agreement.
                httpResponse.append(urlConn.getResponseCode() + "," + urlConn.getResponseMessage());
            }
            String searchResult=GaeaGameUtil.ToDBC(httpResponse.toString());
            return GaeaGameUtil.StringFilter(searchResult);
        } catch (Exception e) {
            e.getStackTrace();
        }
        return "";
    }


    /**
     * 访问接口，显示用户协议和隐私协议
     *
     * @param context
     */
    public void showAgreementDialog(Context context, View.OnClickListener pClickListener) {
        // Both values are kept in fields because showDialog runs later on the UI thread and reads
        // them there; a newer call overwrites both. The context must be an Activity for the cast
        // below.
        mContext = context;
        mClickListener = pClickListener;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                showDialog();
            }
        });

    }

    public void showDialog(){
        initGaeaLoginCenter(mContext);
        setListener(mContext,mClickListener);
        // When acceptance was stored earlier, both boxes start ticked. Otherwise the flags keep
        // whatever values the last showing left, which is false on the first showing.
        if(GaeaConfig.getAccept_privacy() == 1){
            isUserPolicy = true;
            isUserAgreement = true;
        }
        setVisibility();
        // Skips show() when the Activity is finishing, because adding the dialog window then would
        // fail.
        if(!((Activity) mContext).isFinishing()) {
            userAgreementDialog.show();
        }

    }
}
