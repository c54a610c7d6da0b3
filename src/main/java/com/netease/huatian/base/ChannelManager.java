package com.netease.huatian.base;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;

/**
 * Lazily parses the packaged channel string into a channel part and an extra part, and caches both
 * until clear() empties them.
 */
class ChannelManager {

    private String channel = "";
    private String extra = "";

    public void clear() {
        channel = "";
        extra = "";
    }

    public String getChannel(Context context) {
        // Only an empty cache triggers parsing; "unknown" is non-empty, so a failed parse is not
        // retried until clear() runs.
        if (TextUtils.isEmpty(channel)) {
            parseChannel(context);
        }
        return channel;
    }

    public String getExtra(Context context) {
        if (TextUtils.isEmpty(extra)) {
            parseChannel(context);
        }
        return extra;
    }

    /**
     * 渠道串格式为 "渠道@附加信息"
     */
    public void parseChannel(Context context) {
        String extra = WalleChannelReader.getChannel(context);
        if (TextUtils.isEmpty(extra)) {
            this.channel = "unknown";
            this.extra = "unknown";
        } else {
            // The string is split at the first '@', so "store@promo@x" gives channel "store" and
            // extra "promo@x"; a string without '@' sets both parts to "unknown".
            int pos = extra.indexOf("@");
            if (pos != -1) {
                this.channel = extra.substring(0, pos);
                this.extra = extra.substring(pos + 1);
            } else {
                this.channel = "unknown";
                this.extra = "unknown";
            }
        }
    }

}
