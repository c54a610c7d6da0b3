/*
 * Builds the two logger format strategies: a plain one that hands entries to a caller-supplied
 * strategy, such as a CSV writer, and a bordered one that writes to logcat.
 */
package com.netease.huatian.common.prettylog;

import android.support.annotation.NonNull;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.PrettyFormatStrategy;

public class StrategyFactory {

    /**
     * The given tag is stored on the builder only; output goes through csvStrategy, which must not
     * be null or build will throw.
     */
    public static FormatStrategy createPlainStrategy(@NonNull String tag, LogStrategy csvStrategy) {
        PlainFormatStrategy.Builder formatBuilder = PlainFormatStrategy.newBuilder();
        formatBuilder.setTag(tag);
        formatBuilder.setLogStrategy(csvStrategy);
        return formatBuilder.build();
    }

    /**
     * Writes to Android logcat under the given tag, with no thread line and, since methodCount is
     * zero, no method-stack lines in each entry.
     */
    public static FormatStrategy createPrettyStrategy(String tag) {
        PrettyFormatStrategy.Builder formatBuilder = PrettyFormatStrategy.newBuilder();
        formatBuilder.showThreadInfo(false);
        formatBuilder.methodCount(0);
        formatBuilder.methodOffset(7);
        formatBuilder.tag(tag);
        formatBuilder.logStrategy(new LogcatLogStrategy());
        return formatBuilder.build();
    }

}
