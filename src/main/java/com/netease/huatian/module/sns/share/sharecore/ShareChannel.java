/*
 * Maps a channel string to an XShareType: a single name gives a single-platform type, a
 * comma-separated pair gives a combined type, and null comes back when nothing matches.
 */
package com.netease.huatian.module.sns.share.sharecore;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class ShareChannel {
    @Nullable
    public static XShareType parseShareType(@Nullable String channel) {
        // get share type by channelType
        XShareType type = null;
        if (channel == null) {
            return type;
        }

        // A comma marks a multi-channel string; only the exact order "weixin,weixinCircle" yields
        // WEIXIN_PENGYOUQUAN, so "weixinCircle,weixin" or three entries return null.
        if (channel.contains(",")) {
            // multi channel
            String[] pairs = channel.split(",");
            if (pairs.length == 2) {
                if (TextUtils.equals("weixin", pairs[0])
                        && TextUtils.equals("weixinCircle", pairs[1])) {
                    // handle 微信 & 朋友圈 share
                    type =  XShareType.WEIXIN_PENGYOUQUAN;
                }
            }
            return type;
        }

        // Matching is exact and case-sensitive, e.g. "QQ" or " qq" returns null.
        switch (channel) {
            case "sina":
                type =  XShareType.SINA;
                break;
            case "qq":
                type =  XShareType.QQ;
                break;
            case "qqZone":
                type =  XShareType.QZONE;
                break;
            case "weixin":
                type =  XShareType.WEIXIN;
                break;
            case "weixinCircle":
                type =  XShareType.PENYOUQUAN;
                break;
            case "yixin":
                type =  XShareType.YIXIN;
                break;
            case "yixinCircle":
                type =  XShareType.YIXINCIRCLE;
                break;
            default:
                break;
        }

        return type;
    }
}
