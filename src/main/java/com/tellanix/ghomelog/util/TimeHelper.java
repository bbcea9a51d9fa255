/*
 * Formats epoch milliseconds as text. Each thread builds its own formatters on first use, since
 * SimpleDateFormat keeps state while formatting.
 */
package com.tellanix.ghomelog.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Record time formats; one formatter per thread, so the methods are thread-safe.
 */
public class TimeHelper {
    private static final ThreadLocal<SimpleDateFormat> ISO8601 = ThreadLocal.withInitial(() -> {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // Forced to UTC so the literal Z is correct. LOCAL keeps whatever time zone was the
        // default when a thread first used it.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    });
    private static final ThreadLocal<SimpleDateFormat> LOCAL =
            ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US));

    /**
     * ISO-8601 in UTC, e.g. 2024-05-01T08:30:00.000Z.
     */
    public static String getISO8601Timestamp(long time) {
        return ISO8601.get().format(new Date(time));
    }

    /**
     * Local time as yyyy-MM-dd HH:mm:ss.
     */
    public static String longToTimeString(long time) {
        return LOCAL.get().format(new Date(time));
    }
}
