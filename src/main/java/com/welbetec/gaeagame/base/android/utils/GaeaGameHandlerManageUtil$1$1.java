package com.welbetec.gaeagame.base.android.utils;

import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * The end of the update check that the handler starts (message 6): when the game may go on, the
 * handler is asked for the notice (message 7).
 */
final class GaeaGameHandlerManageUtil$1$1 implements GaeaGameUpdateAPK.OnHJUpdateAPKListener {
    private final GaeaGameHandlerManageUtil$1 handler;

    GaeaGameHandlerManageUtil$1$1(GaeaGameHandlerManageUtil$1 handler) {
        this.handler = handler;
    }

    @Override
    public void updateAPKFinish(boolean isContinue) {
        GaeaLog.i(GaeaGameHandlerManageUtil.TAG, "updateAPKFinish : " + isContinue);
        if (isContinue) {
            handler.sendEmptyMessage(7);
        }
    }
}
