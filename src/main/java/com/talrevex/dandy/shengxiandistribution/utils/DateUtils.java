/*
 * Formats server timestamps, given as text holding whole Unix seconds, as a date or a time of day
 * in the device's default locale and time zone.
 */
package com.talrevex.dandy.shengxiandistribution.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间为文本形式的 Unix 秒数，如 "1480000000"。
 */
public class DateUtils {

    /**
     * 秒数转日期 yyyy-MM-dd
     */
    public static String getDateToString(String time) {
        return format(time, "yyyy-MM-dd");
    }

    /**
     * 秒数转时间 HH:mm
     */
    public static String getDateToTimeString(String time) {
        return format(time, "HH:mm");
    }

    private static String format(String time, String pattern) {
        // "1480000000" gives 1480000000000 ms after parsing; surrounding spaces are trimmed, and
        // non-numeric text throws NumberFormatException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(time.trim()) * 1000L));
    }
}
