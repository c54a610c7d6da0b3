package com.netease.huatian.common.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date utils
 */
public class DateUtils {
    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Future times give a negative elapsed and show "刚刚". Counts use integer division, so 90
     * minutes ago today gives "1小时前".
     */
    public static final String formatTimeAgo(long time) {
        long elapsed = System.currentTimeMillis() - time;
        if (elapsed < 60000L) {
            return "刚刚";
        }
        if (elapsed < 3600000L) {
            return String.format("%d分钟前", elapsed / 60000L);
        }
        long todayStart = getDayStartMillis(0);
        // A time more than an hour old but before today's midnight skips the hour form and falls
        // through to "昨天" or a date.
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

    /**
     * Midnight n days before today in the default time zone; n = 0 gives today's midnight.
     */
    public static long getDayStartMillis(int n) {
        Calendar calendar = Calendar.getInstance();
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
        // Days are compared as formatted local dates, so two stamps an hour apart across midnight
        // differ.
        String date1 = yearMonthDayFormat.format(new Date(timeStamp1));
        String date2 = yearMonthDayFormat.format(new Date(timeStamp2));
        return TextUtils.equals(date1, date2);
    }
}
