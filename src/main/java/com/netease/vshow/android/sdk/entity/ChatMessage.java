/*
 * Serializable chat message record with public fields, the int codes used to tag content kind,
 * display kind and send state, and lookups from a wealth or anchor level to a badge drawable.
 * Callers set the fields directly. Neither lookup method reads any instance state.
 */
package com.netease.vshow.android.sdk.entity;

import com.netease.vshow.android.sdk.R;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    /**
     * Fixed so that saved or transferred serialized messages still read back after the class gains
     * fields.
     */
    private static final long serialVersionUID = 6511809533502281793L;

    /**
     * Content kind codes; the values jump from 2 to 9, so they are not a dense range.
     */
    public static final int TYPE_MESSAGE_PLAIN = 0;
    public static final int TYPE_MESSAGE_IMAGE = 1;
    public static final int TYPE_MESSAGE_VOICE = 2;
    public static final int TYPE_MESSAGE_LUCKY_MONEY = 9;

    /**
     * Display kind codes 0 to 7 for a message row.
     */
    public static final int MESSAGE_TYPE_OTHER = 0;
    public static final int MESSAGE_TYPE_OWN = 1;
    public static final int MESSAGE_TYPE_SYSTEM = 2;
    public static final int MESSAGE_TYPE_OWN_IMG = 3;
    public static final int MESSAGE_TYPE_OTHER_IMG = 4;
    public static final int MESSAGE_TYPE_NEW_VERSION = 5;
    public static final int MESSAGE_TYPE_OWN_LUCKY_MONEY = 6;
    public static final int MESSAGE_TYPE_OTHER_LUCKY_MONEY = 7;
    /**
     * Its value 8 equals the number of codes declared before it (0 to 7).
     */
    public static final int MESSAGE_TYPE_NUMBER = 8;


    /**
     * Send state codes, presumably held in mMsgStatus.
     */
    public static final int MESSAGE_SEND_STATE_SUCCEEDED = 0;
    public static final int MESSAGE_SEND_STATE_SENDING = 1;
    public static final int MESSAGE_SEND_STATE_FAILED = 2;

    /**
     * Both image size limits are currently the same 360.
     */
    public static final int IMAGE_DEFAULT_SIZE = 360;
    public static final int IMAGE_MAX_SIZE = 360;
    public int mMsgStatus;
    public int mMsgId;
    public String mMsgLocalId;
    public String mMsgServerId;
    public long mMsgTimeStamp;
    public String mUserId;
    public String mUserNickName;
    public String mUserAvatar;
    /**
     * Defaults to -1, which getAnchorLevelImageSource maps to anchor0 because negative levels take
     * the fallback.
     */
    public int mAnchorLevel = -1; //主播等级
    public int mUserBadge;
    public int mMsgType;
    public String mMsgContent;
    public int mImageWidth;
    public int mImageHeight;
    public boolean mIsShowTime;
    public String mGroupId;
    public String mGroupName;
    public String mUserBadgeList;
    /**
     * Starts as an empty string rather than null, so it can be compared or concatenated without a
     * null check.
     */
    public String mAction = "";

    /**
     * 发送红包或抢到红包，消息的body
     */
    public String mLuckyMoneyId;     //红包ID
    public String mLuckyMoneyContent;//红包内容

    // 消息图片的url地址
    public String mMsgImageURL;
    public String mThumbUrl;

    public int mOriginalType = 0;

    /**
     * Prints only ids, type and content; the user, image and lucky money fields are left out.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ChatMessage:  mMsgId: " + mMsgId + " mMsgLocalId: " + mMsgLocalId +
                " mMsgServerId: " + mMsgServerId + " mMsgType: " + mMsgType + " mMsgContent: " + mMsgContent);
        return sb.toString();
    }

    /**
     * Levels 0 to 30 each map to their own drawable. Levels above 30 are clamped to wealth30 and
     * negative levels fall back to wealth0; for example, 45 gives wealth30 and -3 gives wealth0.
     */
    public static int getWealthLevelImageSource(int wealthLevel) {
        switch (wealthLevel) {
            case 0:
                return R.drawable.wealth0;
            case 1:
                return R.drawable.wealth1;
            case 2:
                return R.drawable.wealth2;
            case 3:
                return R.drawable.wealth3;
            case 4:
                return R.drawable.wealth4;
            case 5:
                return R.drawable.wealth5;
            case 6:
                return R.drawable.wealth6;
            case 7:
                return R.drawable.wealth7;
            case 8:
                return R.drawable.wealth8;
            case 9:
                return R.drawable.wealth9;
            case 10:
                return R.drawable.wealth10;
            case 11:
                return R.drawable.wealth11;
            case 12:
                return R.drawable.wealth12;
            case 13:
                return R.drawable.wealth13;
            case 14:
                return R.drawable.wealth14;
            case 15:
                return R.drawable.wealth15;
            case 16:
                return R.drawable.wealth16;
            case 17:
                return R.drawable.wealth17;
            case 18:
                return R.drawable.wealth18;
            case 19:
                return R.drawable.wealth19;
            case 20:
                return R.drawable.wealth20;
            case 21:
                return R.drawable.wealth21;
            case 22:
                return R.drawable.wealth22;
            case 23:
                return R.drawable.wealth23;
            case 24:
                return R.drawable.wealth24;
            case 25:
                return R.drawable.wealth25;
            case 26:
                return R.drawable.wealth26;
            case 27:
                return R.drawable.wealth27;
            case 28:
                return R.drawable.wealth28;
            case 29:
                return R.drawable.wealth29;
            case 30:
                return R.drawable.wealth30;
        }
        // Reached only when the switch had no match, so any value here is either above 30 or
        // negative.
        if (wealthLevel > 30) {
            return R.drawable.wealth30;
        }
        return R.drawable.wealth0;
    }



    /**
     * Same pattern as the wealth lookup over levels 0 to 61, with the parameter named wealthLevel.
     * A value of 70 gives anchor61, and -1 (the mAnchorLevel default) gives anchor0.
     */
    public static int getAnchorLevelImageSource(int wealthLevel) {
        switch (wealthLevel) {
            case 0:
                return R.drawable.anchor0;
            case 1:
                return R.drawable.anchor1;
            case 2:
                return R.drawable.anchor2;
            case 3:
                return R.drawable.anchor3;
            case 4:
                return R.drawable.anchor4;
            case 5:
                return R.drawable.anchor5;
            case 6:
                return R.drawable.anchor6;
            case 7:
                return R.drawable.anchor7;
            case 8:
                return R.drawable.anchor8;
            case 9:
                return R.drawable.anchor9;
            case 10:
                return R.drawable.anchor10;
            case 11:
                return R.drawable.anchor11;
            case 12:
                return R.drawable.anchor12;
            case 13:
                return R.drawable.anchor13;
            case 14:
                return R.drawable.anchor14;
            case 15:
                return R.drawable.anchor15;
            case 16:
                return R.drawable.anchor16;
            case 17:
                return R.drawable.anchor17;
            case 18:
                return R.drawable.anchor18;
            case 19:
                return R.drawable.anchor19;
            case 20:
                return R.drawable.anchor20;
            case 21:
                return R.drawable.anchor21;
            case 22:
                return R.drawable.anchor22;
            case 23:
                return R.drawable.anchor23;
            case 24:
                return R.drawable.anchor24;
            case 25:
                return R.drawable.anchor25;
            case 26:
                return R.drawable.anchor26;
            case 27:
                return R.drawable.anchor27;
            case 28:
                return R.drawable.anchor28;
            case 29:
                return R.drawable.anchor29;
            case 30:
                return R.drawable.anchor30;
            case 31:
                return R.drawable.anchor31;
            case 32:
                return R.drawable.anchor32;
            case 33:
                return R.drawable.anchor33;
            case 34:
                return R.drawable.anchor34;
            case 35:
                return R.drawable.anchor35;
            case 36:
                return R.drawable.anchor36;
            case 37:
                return R.drawable.anchor37;
            case 38:
                return R.drawable.anchor38;
            case 39:
                return R.drawable.anchor39;
            case 40:
                return R.drawable.anchor40;
            case 41:
                return R.drawable.anchor41;
            case 42:
                return R.drawable.anchor42;
            case 43:
                return R.drawable.anchor43;
            case 44:
                return R.drawable.anchor44;
            case 45:
                return R.drawable.anchor45;
            case 46:
                return R.drawable.anchor46;
            case 47:
                return R.drawable.anchor47;
            case 48:
                return R.drawable.anchor48;
            case 49:
                return R.drawable.anchor49;
            case 50:
                return R.drawable.anchor50;
            case 51:
                return R.drawable.anchor51;
            case 52:
                return R.drawable.anchor52;
            case 53:
                return R.drawable.anchor53;
            case 54:
                return R.drawable.anchor54;
            case 55:
                return R.drawable.anchor55;
            case 56:
                return R.drawable.anchor56;
            case 57:
                return R.drawable.anchor57;
            case 58:
                return R.drawable.anchor58;
            case 59:
                return R.drawable.anchor59;
            case 60:
                return R.drawable.anchor60;
            case 61:
                return R.drawable.anchor61;
        }
        // Only values above 61 or below 0 get here; the upper ones clamp to the top badge.
        if (wealthLevel > 61) {
            return R.drawable.anchor61;
        }
        return R.drawable.anchor0;
    }
}
