package com.fenvato.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time texts. Times are milliseconds since 1970; the screens turn the server's seconds
 * into milliseconds before calling.
 */
public class TimeUtils {

    /**
     * SimpleDateFormat is not thread-safe, so every format goes through getTime, which locks on
     * the format object. Times use the device's default time zone.
     */
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Passing this to getCurrentTimeInString goes through the same lock.
     */
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    private TimeUtils() {
    }

    private static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        synchronized (dateFormat) {
            return dateFormat.format(new Date(timeInMillis));
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(long timeInMillis) {
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeInString() {
        return getTime(System.currentTimeMillis());
    }

    public static String getCurrentTimeInString(SimpleDateFormat dateFormat) {
        return getTime(System.currentTimeMillis(), dateFormat);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDateInString() {
        return getCurrentTimeInString(DATE_FORMAT_DATE);
    }

    /**
     * How long ago the date was: "刚刚", "N分钟前", "N小时前", "昨天", "N天前", "N个月前" or
     * "N年前". A date in the future is shown as "yyyy-MM-dd".
     */
    public static String RelativeDateFormat(Date date) {
        // The date must not be null.
        long delta = System.currentTimeMillis() - date.getTime();
        if (delta < 0) {
            return getTime(date.getTime(), DATE_FORMAT_DATE);
        }
        if (delta < ONE_MINUTE) {
            return "刚刚";
        }
        if (delta < ONE_HOUR) {
            return delta / ONE_MINUTE + "分钟前";
        }
        if (delta < ONE_DAY) {
            return delta / ONE_HOUR + "小时前";
        }
        // This counts 24 to 48 hours back, not the calendar day before. For example, 47 hours ago
        // gives "昨天".
        if (delta < 2 * ONE_DAY) {
            return "昨天";
        }
        if (delta < 30 * ONE_DAY) {
            return delta / ONE_DAY + "天前";
        }
        if (delta < 365 * ONE_DAY) {
            // Months count as 30 days and years as 365. For example, 300 days ago gives "10个月前".
            return delta / (30 * ONE_DAY) + "个月前";
        }
        return delta / (365 * ONE_DAY) + "年前";
    }
}
