/*
 * Pairs a log category with the tag and Android log priority it is written with; EXCEPTION entries
 * are logged at INFO.
 */
package com.netease.huatian.common.log;

import android.util.Log;

enum LogType {
    EXCEPTION("EXCEPTION", Log.INFO),;

    public final String mTag;
    public final int mLevel;

    LogType(String tag, int level) {
        mLevel = level;
        mTag = tag;
    }
}
