/*
 * Shows a floating message strip with optional left and right icons by adding one shared inflated
 * view straight to the WindowManager, then removing it after a set time. makeZKToast builds a new
 * settings object, stores it in the static mZkToast and inflates the shared view the first time.
 * The show overloads record timing and position and post a delayed Message to a main-looper
 * Handler; that handler calls the no-argument show(), which applies the settings to the view and
 * either adds it or updates its layout. Each display restarts the rDismissToast timer. onDestroy
 * clears all static state, so the next makeZKToast call re-inflates.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.log.GaeaLog;

// 漂浮的 Toast 提示
public class GaeaZKToast
{
    private static final String TAG = "GaeaGameZKToast";
    private static Context mContext;
    /**
     * The most recently built instance; the handler and the chained setters both work on this
     * shared reference rather than on the caller.
     */
    private static GaeaZKToast mZkToast;
    private View.OnClickListener mClickListener;

    /**
     * Bound to the main looper so window add, update and remove run on the UI thread whatever
     * thread called show.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            // Shows the instance held in mZkToast, the one from the latest makeZKToast call;
            // msg.obj is only checked for its type.
            if (msg.obj instanceof GaeaZKToast) mZkToast.show();
        }
    };
    /**
     * Created once and shared by every toast; it removes the view only while isShowing is set and,
     * on API 19 and later, only if the view is still attached.
     */
    private static Runnable rDismissToast;

    static WindowManager windowManager;
    static View popToastView;
    private static LayoutInflater mLayoutInflater;
    private static WindowManager.LayoutParams windowManagerParams;

    private static ImageView zktoast_iv_start, zktoast_iv_end;
    private static TextView zktoast_tv_message;
    /**
     * Resolved once when the class is first loaded, using GaeaGame.CONTEXT rather than the context
     * passed to makeZKToast.
     */
    public static final int ID_zktoast_iv_start = GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "zktoast_iv_start");
    public static final int ID_zktoast_iv_end = GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "zktoast_iv_end");
    public static final int ID_zktoast_tv_message = GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "zktoast_tv_message");

    private String strMessge;
    private int animations = android.R.style.Animation_Translucent;
    /**
     * x and y of -1 mean the window offset is left at 0; gravity 0 means the window is centred;
     * colour 0 falls back to black.
     */
    private int startIconRes, endIconRes, messageGravity, durationMillis, messageColor, x, y;

    /**
     * Shared by all instances, because they all show the same view; show reads it to choose
     * between adding the view and updating its layout.
     */
    public static boolean isShowing = false;

    private GaeaZKToast()
    {
    }

    /**
     * 弹出提示
     *
     * @param strMessge 提示文字
     * @return GaeaZKToast对象，可根据需求设置对应的属性，如动画、停留时长等
     */
    public static GaeaZKToast makeZKToast(Context context, String strMessge)
    {
        return makeZKToast(context, strMessge, -1, -1, null);
    }

    /**
     * 弹出提示
     *
     * @param strMessge    String,提示文字
     * @param startIconRes int,最左侧图标
     * @param endIconRes   int,最右侧图标
     * @param clickListener     View.OnClickListener,点击回调接口
     * @return GaeaZKToast对象，可根据需求设置对应的属性，如动画、停留时长等
     */
    public static GaeaZKToast makeZKToast(Context context, String strMessge, int startIconRes, int endIconRes, View.OnClickListener clickListener)
    {
        // Each call replaces the shared instance, so an earlier instance's pending show displays
        // these new settings.
        mZkToast = new GaeaZKToast();
        mZkToast.setStrMessge(strMessge);
        mZkToast.setEndIconRes(endIconRes);
        mZkToast.setStartIconRes(startIconRes);
        mZkToast.setmClickListener(clickListener);
        mZkToast.setMessageColor(Color.BLACK);
        // This default gravity applies only if show() runs without going through the show
        // overloads, since each overload overwrites messageGravity.
        mZkToast.setMessageGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mContext = context;
        // Only runs if mHandler was cleared; a plain new Handler() binds to the calling thread's
        // looper.
        if (mHandler == null) mHandler = new Handler();
        if (rDismissToast == null)
        {
            rDismissToast = new Runnable()
            {
                @Override
                public void run()
                {
                    if (isShowing)
                    {
                        if (Build.VERSION.SDK_INT > 18 && !popToastView.isAttachedToWindow())
                            return;
                        windowManager.removeViewImmediate(popToastView);
                        isShowing = false;
                    }
                }
            };
        }
        // The view and its child lookups happen only on the first call after class load or
        // onDestroy; later calls reuse them, along with the context that inflated them.
        if (popToastView == null)
        {
            if (mLayoutInflater == null)
                mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popToastView = mLayoutInflater.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(mContext, "com_gaeagame_zktoast"), null);
            zktoast_iv_start = popToastView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "zktoast_iv_start"));// 左
            zktoast_iv_end = popToastView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "zktoast_iv_end"));// 右
            zktoast_tv_message = popToastView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "zktoast_tv_message"));// 中间TextView
        }
        return mZkToast;
    }

    public static void onDestroy()
    {
        GaeaLog.i(TAG, "onDestroy");
        // Drops pending show messages and the dismiss timer first, so neither can run against the
        // views nulled below.
        mHandler.removeCallbacksAndMessages(null);
        if (isShowing)
        {
            // On API 18 and below isAttachedToWindow is unavailable, so the view is assumed
            // attached whenever isShowing is set.
            if (windowManager != null && (Build.VERSION.SDK_INT <= 18 || popToastView.isAttachedToWindow()))
                windowManager.removeViewImmediate(popToastView);
            isShowing = false;
        }
        // mHandler and rDismissToast are kept; everything else is rebuilt by the next makeZKToast
        // and show.
        mContext = null;
        windowManager = null;
        popToastView = null;
        mLayoutInflater = null;
        windowManagerParams = null;
        mZkToast = null;
        zktoast_iv_start = null;
        zktoast_iv_end = null;
        zktoast_tv_message = null;
    }

    /**
     * Runs from the handler, so it must follow a makeZKToast that inflated the shared views.
     */
    final void show()
    {
        // A resource id of 0 hides the icon; any other value is shown as an image.
        if (startIconRes == 0)
            zktoast_iv_start.setVisibility(View.GONE);
        else
        {
            zktoast_iv_start.setVisibility(View.VISIBLE);
            zktoast_iv_start.setImageResource(startIconRes);
        }

        if (endIconRes == 0)
            zktoast_iv_end.setVisibility(View.GONE);
        else
        {
            zktoast_iv_end.setVisibility(View.VISIBLE);
            zktoast_iv_end.setImageResource(endIconRes);
        }

        if (messageColor != 0)
            zktoast_tv_message.setTextColor(messageColor);
        else
            zktoast_tv_message.setTextColor(Color.BLACK);

        zktoast_tv_message.setText(strMessge);

        // The same listener, or null, is set on all three children, so a tap anywhere on the strip
        // gives one callback.
        zktoast_iv_start.setOnClickListener(mClickListener);
        zktoast_iv_end.setOnClickListener(mClickListener);
        zktoast_tv_message.setOnClickListener(mClickListener);

        if (windowManager == null)
            windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Rebuilt each time so gravity and offsets from the latest show call replace the earlier
        // ones.
        windowManagerParams = new WindowManager.LayoutParams();
        windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 设置LayoutParams(全局变量）相关参数
        windowManagerParams.format = PixelFormat.RGBA_8888; // 设置图片格式，效果为背景透明
        // Not focusable and not touch-modal, so touches outside the strip still reach the window
        // below it.
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不获取焦点，非模态窗口
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL // 非模态窗口，目的是不拦截此事件外的touch事件且获取点击坐标
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;

        windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManagerParams.gravity = Gravity.CENTER;
        // Example: show(2000) passes gravity 0 and x = y = -1, so the window is centred with
        // offset 0,0.
        if (messageGravity != 0)
            windowManagerParams.gravity = messageGravity;
        if (x > -1)
            windowManagerParams.x = x;
        if (y > -1)
            windowManagerParams.y = y;
        // setClipToOutline needs API 21, so it is guarded; turning it off keeps the view from
        // being clipped to its outline.
        if (Build.VERSION.SDK_INT > 21)
        {
            GaeaLog.i(TAG, "mView.getClipToOutline() ========== " + popToastView.getClipToOutline());
            popToastView.setClipToOutline(false);
        }

        windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;
        if (animations != 0)
            windowManagerParams.windowAnimations = animations;
        // First display adds the view, unless on API 19 and later it is already attached; the
        // dismiss timer is then restarted.
        if (!isShowing)
        {
            if (!(Build.VERSION.SDK_INT > 18 && popToastView.isAttachedToWindow()))
                windowManager.addView(popToastView, windowManagerParams);
            // Removing first keeps only one dismiss pending; durationMillis 0 removes the view on
            // the next loop pass.
            mHandler.removeCallbacks(rDismissToast);
            mHandler.postDelayed(rDismissToast, durationMillis);
            isShowing = true;
        }
        else
        {
            // Already showing: the layout is updated in place and the timer restarted, so a second
            // show(2000) one second into a 2000 ms display keeps it up until 3000 ms.
            try
            {
                windowManager.updateViewLayout(popToastView, windowManagerParams);
                mHandler.removeCallbacks(rDismissToast);
                mHandler.postDelayed(rDismissToast, durationMillis);
                isShowing = true;
            }
            catch (Exception e)
            {
                // If the update throws, for example because the view is no longer attached to the
                // window manager, the error is printed and the old timer is left as it was.
                e.printStackTrace();
            }
        }
    }

    public int getDurationMillis()
    {
        return durationMillis;
    }

    public int getEndIconRes()
    {
        return endIconRes;
    }

    public int getMessageColor()
    {
        return messageColor;
    }

    public int getMessageGravity()
    {
        return messageGravity;
    }

    public int getStartIconRes()
    {
        return startIconRes;
    }

    public String getStrMessge()
    {
        return strMessge;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public View.OnClickListener getmClickListener()
    {
        return mClickListener;
    }

    public void setDurationMillis(int durationMillis)
    {
        this.durationMillis = durationMillis;
    }

    public void setEndIconRes(int endIconRes)
    {
        this.endIconRes = endIconRes;
    }

    /**
     * 设置左侧间图片
     *
     * @param startIconRes int,资源id
     * @return GaeaZKToast对象，可根据需求继续设置属性
     */
    public GaeaZKToast setImageStart(int startIconRes)
    {
        this.startIconRes = startIconRes;
        // Returns the shared instance from mZkToast so calls can be chained.
        return mZkToast;
    }

    /**
     * 设置右间图片
     *
     * @param endIconRes int 资源id
     * @return GaeaZKToast对象，可根据需求继续设置属性
     */
    public GaeaZKToast setImagenEnd(int endIconRes)
    {
        this.endIconRes = endIconRes;
        return mZkToast;
    }

    public void setMessageColor(int messageColor)
    {
        this.messageColor = messageColor;
    }

    public void setMessageGravity(int messageGravity)
    {
        this.messageGravity = messageGravity;
    }

    /**
     * 设置弹出悬浮窗动画
     *
     * @param animations int ，一般为动画资源文件ID
     * @return GaeaZKToast对象，可根据需求继续设置属性
     */
    public GaeaZKToast setShowAnimations(int animations)
    {
        this.animations = animations;
        return mZkToast;
    }

    /**
     * 设置弹出悬浮窗位置
     *
     * @param gravity int Gravity常量
     * @return GaeaZKToast对象，可根据需求继续设置属性
     */
    public GaeaZKToast setShowGravity(int gravity)
    {
        // Later overwritten by any show or showDelayed call, which all set messageGravity from
        // their gravity argument.
        this.messageGravity = gravity;
        return mZkToast;
    }

    public void setStartIconRes(int startIconRes)
    {
        this.startIconRes = startIconRes;
    }

    public void setStrMessge(String strMessge)
    {
        this.strMessge = strMessge;
    }

    /**
     * 设置文字颜色
     *
     * @param textColor int Color常量
     * @return GaeaZKToast对象，可根据需求继续设置属性
     */
    public GaeaZKToast setTextColor(int textColor)
    {
        this.messageColor = textColor;
        return mZkToast;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public void setmClickListener(View.OnClickListener clickListener)
    {
        this.mClickListener = clickListener;
    }

    /**
     * 展示悬浮提示
     *
     * @param durationMillis int ,提示停留时长
     */
    public void show(int durationMillis)
    {
        // Delay 0 still goes through the handler, so the view appears on a later main-loop pass,
        // not during this call.
        show(durationMillis, 0, 0, -1, -1);
    }

    /**
     * 展示悬浮提示
     *
     * @param durationMillis int ,提示停留时长
     * @param gravity        int ,设置位置
     */
    public void show(int durationMillis, int gravity)
    {
        show(durationMillis, 0, gravity, -1, -1);
    }

    /**
     * 展示悬浮提示
     *
     * @param durationMillis int ,提示停留时长
     * @param delayMillis    int,弹出延时
     * @param gravity        int,设置位置
     * @param x              int,横向位移
     * @param y              int,纵向位移
     */
    public void show(int durationMillis, int delayMillis, int gravity, int x, int y)
    {
        // Stored on this object, but the handler displays mZkToast; the two are the same only if
        // no later makeZKToast call ran first.
        this.messageGravity = gravity;
        this.durationMillis = durationMillis;
        this.x = x;
        this.y = y;
        // Taken from the Message pool; the handler needs obj to be a GaeaZKToast or it ignores the
        // message.
        Message m = Message.obtain();
        m.obj = this;
        mHandler.sendMessageDelayed(m, delayMillis);
    }

    /**
     * 展示悬浮提示
     *
     * @param durationMillis int ,提示停留时长
     * @param delayMillis    int,弹出延时
     */
    public void showDelayed(int durationMillis, int delayMillis)
    {
        show(durationMillis, delayMillis, 0, -1, -1);
    }

    /**
     * 展示悬浮提示
     *
     * @param durationMillis int ,提示停留时长
     * @param delayMillis    int,弹出延时
     * @param gravity        int,设置位置
     */
    public void showDelayed(int durationMillis, int delayMillis, int gravity)
    {
        show(durationMillis, delayMillis, gravity, -1, -1);
    }

    /**
     * 展示悬浮提示
     *
     * @param durationMillis int ,提示停留时长
     * @param delayMillis    int,弹出延时
     * @param gravity        int,设置位置
     * @param x              int,横向位移
     * @param y              int,纵向位移
     */
    public void showDelayed(int durationMillis, int delayMillis, int gravity, int x, int y)
    {
        // Same as show with five arguments.
        show(durationMillis, delayMillis, gravity, x, y);
    }
}
