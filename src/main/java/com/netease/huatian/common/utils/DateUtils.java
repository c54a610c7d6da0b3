/*
 * Turns time stamps into display text and back, using the device's default time zone for every day
 * and year boundary. formatTimeAgo picks a relative label by comparing the time with the midnights
 * from getDayStartMillis and the year start from getStartOfYearMillis. The parse helpers turn text
 * into a Date or a millisecond count and return null or 0 instead of throwing. The countdown
 * helpers render seconds or milliseconds as HH:mm:ss.
 */
package com.netease.huatian.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date utils
 */
public class DateUtils {
    /**
     * Built once and shared by formatTimeAgo and isSameDay rather than created per call.
     */
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A time 90 seconds ago gives "1分钟前"; anything under 60 seconds, including a time in the
     * future, gives "刚刚"; past midnight today it counts whole hours; before yesterday it shows
     * MM-dd within this year, else yyyy-MM-dd.
     */
    public static final String formatTimeAgo(long time) {
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed < 60000L) {
            return "刚刚";
        }
        if (elapsed < 3600000L) {
            return String.format("%d分钟前", elapsed / 60000L);
        }
        // The minute check comes first, so a time 30 minutes ago just before midnight reads
        // "30分钟前" rather than "昨天".
        long todayStart = getDayStartMillis(0);
        if (time >= todayStart) {
            return String.format("%d小时前", elapsed / 3600000L);
        }
        long yesterdayStart = getDayStartMillis(1);
        if (time >= yesterdayStart) {
            return "昨天";
        }
        long yearStart = getStartOfYearMillis();
        return ((time >= yearStart) ? monthDayFormat : yearMonthDayFormat)
                .format(new Date(time));
    }

    public static long getDayStartMillis(int n) {
        Calendar calendar = Calendar.getInstance();
        // Stepping back n days before zeroing the fields leaves month and year rollover to
        // Calendar; n of 1 gives yesterday's midnight.
        if (n != 0) {
            calendar.add(Calendar.DATE, -n);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getStartOfYearMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @return true: 同一天, false: 不是
     */
    public static boolean isSameDay(long timeStamp1, long timeStamp2) {
        // Comparing yyyy-MM-dd strings compares local calendar days, so 23:59 and 00:01 of the
        // next day differ.
        String date1 = yearMonthDayFormat.format(new Date(timeStamp1));
        String date2 = yearMonthDayFormat.format(new Date(timeStamp2));
        return TextUtils.equals(date1, date2);
    }

    /** Whether {@code time} lies on the day before today (local time). */
    public static boolean isYesterday(long time) {
        // Half-open range: yesterday's midnight counts, today's midnight does not.
        return time >= getDayStartMillis(1) && time < getDayStartMillis(0);
    }

    /** {@code calendar}'s time in {@code pattern} (SimpleDateFormat); "" for a null calendar. */
    public static String format(Calendar calendar, String pattern) {
        return calendar == null ? "" : formatDate(calendar.getTime(), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null || pattern == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** The day of {@code time} as yyyy-MM-dd. */
    public static String formatDate(long time) {
        return formatDate(new Date(time), "yyyy-MM-dd");
    }

    /** The date in {@code text} read with {@code pattern}; null when it does not read. */
    public static Date parseDate(String text, String pattern) {
        if (TextUtils.isEmpty(text) || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A time stamp from text: milliseconds as digits ("1700000000000"), or a date as
     * "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd HH:mm" / "yyyy-MM-dd"; 0 when it reads as neither.
     */
    public static long parseTimeMillis(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        String t = text.trim();
        if (t.matches("\\d+")) {
            try {
                return Long.parseLong(t);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        // The longest pattern goes first because parse may stop before the end of the text; trying
        // yyyy-MM-dd first would accept a full date-time and drop its time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            Date d = parseDate(t, pattern);
            if (d != null) {
                return d.getTime();
            }
        }
        return 0L;
    }

    /** Whole seconds from text ("90" gives 90); 0 when it is no number. */
    public static long parseSeconds(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            // Fractions are cut toward zero, so "90.7" gives 90.
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** Time left as HH:mm:ss; 3725 seconds give "01:02:05", negative values "00:00:00". */
    public static String formatSecondsLeft(String seconds) {
        return formatMillisLeft(parseSeconds(seconds) * 1000L);
    }

    public static String formatMillisLeft(long millis) {
        // Hours are not wrapped at 24, so 90000 seconds give "25:00:00"; Locale.US keeps the
        // digits ASCII.
        long total = Math.max(0L, millis / 1000L);
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, (total / 60) % 60, total % 60);
    }
}
