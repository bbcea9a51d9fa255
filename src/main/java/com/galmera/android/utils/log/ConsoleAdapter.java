/*
 * Sends log lines to Android's logcat, dropping any whose level is below the threshold set in the
 * constructor or by setLevel.
 */
package com.galmera.android.utils.log;

public class ConsoleAdapter implements LogAdapter {
    private int level;

    public ConsoleAdapter(int level) {
        this.level = level;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 仅通过Android默认的Console输出Log
     * 等级：10调试，20信息，30警告，40错误，50致命
     */
    @Override
    public void log(int level, String tag, String msg) {
        if (msg == null) {
            return;
        }

        // With the threshold at 30, levels 10 and 20 are dropped and 30 and above pass; a level
        // other than 10, 20, 30, 40 or 50 prints nothing, and 40 and 50 both use Log.e.
        if (level < this.level) {
            return;
        }

        if (level == 10) {
            android.util.Log.d(tag, msg);
        } else if (level == 20) {
            android.util.Log.i(tag, msg);
        } else if (level == 30) {
            android.util.Log.w(tag, msg);
        } else if (level == 40) {
            android.util.Log.e(tag, msg);
        } else if (level == 50) {
            android.util.Log.e(tag, msg);
        }
    }
}
