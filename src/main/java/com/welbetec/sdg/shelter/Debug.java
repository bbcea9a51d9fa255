package com.welbetec.sdg.shelter;

import android.util.Log;

/**
 * 日志类
 */
public class Debug {
    private static boolean showLog = true;//日志开关
    /**
     * 普通log
     * @param message 日志内容
     */
    public static void Log(String message){
        // When false, messages are dropped; all entries use tag MOYE with a "###-" prefix.
        if(showLog){
            Log.i("MOYE", "###-" + message);
        }
    }


}
