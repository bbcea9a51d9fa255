/*
 * Computes whole-day differences between millisecond timestamps and formats timestamps as
 * yyyy-MM-dd HH:mm:ss.SSS in the default time zone.
 */
package com.galmera.google.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    //两个时间相差的天数
    public static int diffDays(long startTtime, long endTtime) {
        // A start of zero or less returns 0 without any comparison.
        if(startTtime <= 0) return 0;
        Log.d("TimeUtil", "startTime: " + getTimestamp(startTtime));
        Log.d("TimeUtil", "endTime: " + getTimestamp(endTtime));
        // Integer division truncates toward zero. 36 hours is 129,600,000 ms, and dividing by
        // 86,400,000 gives 1. An end before the start gives a negative count.
        return (int)((endTtime - startTtime)/(1000 * 60 * 60 * 24));
    }

    public static String getTimestamp(long timestamp) {
        return convertLongTimestamp(new Date(timestamp));
    }

    public static String convertLongTimestamp(Date timestamp) {
        if (timestamp == null) return null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return simpleDateFormat.format(timestamp);
    }
}
