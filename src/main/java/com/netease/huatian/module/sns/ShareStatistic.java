/*
 * Holds label tables for share statistics and reports an entry by index to AnchorUtil, either as a
 * share channel from platformNames or as share content from tabNames.
 */
package com.netease.huatian.module.sns;

import android.content.Context;

import com.netease.huatian.utils.AnchorUtil;

public class ShareStatistic {

    /**
     * Order matters: each anchorPlatformN method reports platformNames[N], so inserting an entry
     * shifts what those methods send.
     */
    public static final String[] platformNames = {
        "微信朋友圈",    //0
            "微信好友",  //1
            "新浪微博",  //2
            "qq好友",   //3
            "qq空间",    //4
            "腾讯微博",   //5
            "易信",     //6
            "易信朋友圈" //7
        };
    // 统计tab点击次数tab
    public static final String[] tabNames = {
        "个人主页",     //0
            "分享花田",  //1
            "回答QA",  //2
            "我回答的QA",   //3
            "我和他/她共同回答的QA",   //4
            "天生一对",  //5
            "人物专栏", //6
            "桃花信", //7
            "话题",     //8
            "花田对",   //9
            "活动专题",    //10
            "邀请有奖", //11
            "群聊" //12
        };
    
    /**
     * 记录点击了tab名
     * @param context
     * @param index
     */
    public static void anchorTab(Context context, int index) {
        // index must be 0 to 12, since tabNames has 13 entries; any other value throws
        // ArrayIndexOutOfBoundsException.
        AnchorUtil.reportShareContent(context, tabNames[index]);
    }

    /**
     * 记录点击分享到qq好友
     *
     * @param context
     */
    public static void anchorPlatform3(Context context) {
        AnchorUtil.reportShareChannel(context, platformNames[3]);
    }

    public static void anchorPlatform2(Context context) {
        // OldSinaShareUtils.shareToWeibo calls this before each Weibo post.
        AnchorUtil.reportShareChannel(context, platformNames[2]);
    }

    public static void anchorPlatform1(Context context) {
        AnchorUtil.reportShareChannel(context, platformNames[1]);
    }

    public static void anchorPlatform0(Context context) {
        AnchorUtil.reportShareChannel(context, platformNames[0]);
    }

    public static void anchorPlatform7(Context context) {
        AnchorUtil.reportShareChannel(context, platformNames[7]);
    }

    public static void anchorPlatform6(Context context) {
        AnchorUtil.reportShareChannel(context, platformNames[6]);
    }

    public static void anchorPlatform4(Context context) {
        AnchorUtil.reportShareChannel(context, platformNames[4]);
    }
}
