/*
 * Static helpers that turn millisecond timestamps into short date strings with Chinese day labels,
 * relative to the current local day, for chat bubbles, list rows and schedules. Also chooses an
 * avatar placeholder and checks a message's version.
 */
package com.netease.huatian.module.conversation;

import android.content.Context;
import android.text.format.Time;

import com.netease.huatian.R;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.utils.GenderUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageUtils {
    /**
     * SimpleDateFormat is not thread-safe, and these instances are shared by every call.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd");
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("M-dd HH:mm");
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M-dd");

    /**
     * Compares year and day-of-year in local time. Another year gives yy-MM-dd, the day before
     * today gives 昨天 HH:mm, today gives 今天 HH:mm, and any other day this year gives M-dd HH:mm. On
     * Jan 1, Dec 31 takes the other-year branch.
     */
    public static final String formatChatTime(long time) {
        Time sOne = new Time();
        sOne.set(time);
        Time sTwo = new Time();
        sTwo.setToNow();
        if (sOne.year != sTwo.year) {
            return dateFormat.format(new Date(time));
        } else {
            if (sOne.yearDay == sTwo.yearDay - 1) {
                return "昨天 " + timeFormat.format(new Date(time));
            } else if (sOne.yearDay != sTwo.yearDay) {
                return monthDayTimeFormat.format(new Date(time));
            } else {
                return "今天 " + timeFormat.format(new Date(time));
            }
        }
    }

    /**
     * Follows the same day rules as formatChatTime, but other days this year show only M-dd and
     * today shows bare HH:mm.
     */
    public static final String formatListTime(long time) {
        Time sOne = new Time();
        sOne.set(time);
        Time sTwo = new Time();
        sTwo.setToNow();
        if (sOne.year != sTwo.year) {
            return dateFormat.format(new Date(time));
        } else {
            if (sOne.yearDay == sTwo.yearDay - 1) {
                return "昨天 " + " " + timeFormat.format(new Date(time));
            } else if (sOne.yearDay != sTwo.yearDay) {
                return monthDayFormat.format(new Date(time));
            } else {
                return timeFormat.format(new Date(time));
            }
        }
    }

    /**
     * Looks forward rather than back. Today gives 今天 HH:mm and the next day gives 明天 HH:mm.
     * Another year gives yy-MM-dd HH:mm, and any other day, past days included, gives M-dd HH:mm.
     */
    public static final String formatScheduleTime(long time) {
        Time sOne = new Time();
        sOne.set(time);
        Time sTwo = new Time();
        sTwo.setToNow();
        if (sOne.year != sTwo.year) {
            return dateTimeFormat.format(new Date(time));
        } else {
            if (sOne.yearDay == sTwo.yearDay) {
                return "今天 " + timeFormat.format(new Date(time));
            } else if (sOne.yearDay != sTwo.yearDay+1) {
                return monthDayTimeFormat.format(new Date(time));
            } else {
                return "明天 " + timeFormat.format(new Date(time));
            }
        }
    }

    public static int getAvatarResId(Context mContext) {
        int mResId;
        // A gender value of exactly 2 picks avatar_fate_man; every other value picks
        // avatar_fate_women.
        if (GenderUtils.getGender() == 2) {
            mResId = R.drawable.avatar_fate_man;
        } else {
            mResId = R.drawable.avatar_fate_women;
        }
        return mResId;
    }

    /**
     * Return whether the message is a V1 message.
     */
    public static boolean isVersionOne(JSONMessage content) {
        boolean isV1 = false;
        // A null message counts as not version 1.
        if (content == null) {
            return isV1;
        }
        isV1 = (content.version == 1) ? true : false;
        return isV1;
    }
}
