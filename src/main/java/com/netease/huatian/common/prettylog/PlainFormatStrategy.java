/*
 * Log formatter that passes each entry unchanged to a LogStrategy chosen through its Builder,
 * adding no borders, thread or method information. Build it with newBuilder, set a strategy, then
 * call build.
 */
package com.netease.huatian.common.prettylog;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogStrategy;

import java.util.Objects;

public class PlainFormatStrategy implements FormatStrategy {

    static {
        System.getProperty("line.separator");
    }

    @NonNull
    private final LogStrategy logStrategy;

    private PlainFormatStrategy(@NonNull Builder builder) {
        logStrategy = builder.logStrategy;
        String tag = builder.tag;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Priority, tag and message are forwarded as given; the tag set on the Builder is not applied
     * here.
     */
    @Override
    public void log(int priority, @Nullable String tag, @NonNull String message) {
        logStrategy.log(priority, tag, message);
    }

    public static final class Builder {
        LogStrategy logStrategy;
        /**
         * Default tag used when setTag is never called.
         */
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        @NonNull
        public Builder setLogStrategy(@Nullable LogStrategy logStrategy) {
            this.logStrategy = logStrategy;
            return this;
        }

        @NonNull
        public Builder setTag(@Nullable String tag) {
            this.tag = tag;
            return this;
        }

        @NonNull
        public PlainFormatStrategy build() {
            // Fails with a NullPointerException if setLogStrategy was skipped or given null.
            Objects.requireNonNull(logStrategy, "logStrategy is null");
            return new PlainFormatStrategy(this);
        }
    }
}
