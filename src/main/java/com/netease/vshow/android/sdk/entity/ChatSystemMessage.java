/*
 * Chat message subclass for group system notices, carrying a subtype in mSystemMessageType plus
 * status and extra strings. Static predicates decide whether a subtype appears in the chat list,
 * raises a dialog or triggers a refresh of the group notification count. Two lookups give the
 * string resource for the list text and the dialog text.
 */
package com.netease.vshow.android.sdk.entity;

import com.netease.vshow.android.sdk.R;

public class ChatSystemMessage extends ChatMessage {
    /**
     * Subtype codes 10 to 19 for mSystemMessageType.
     */
    public static final int TYPE_INFORM_ENTER = 10;
    public static final int TYPE_INFORM_FORBIDDEN = 11;
    public static final int TYPE_INFORM_ARM = 12;
    public static final int TYPE_INFORM_UNARM = 13;
    public static final int TYPE_INFORM_REFUSED = 14;
    public static final int TYPE_INFORM_PASSED = 15;
    public static final int TYPE_INFORM_KICKED = 16;
    public static final int TYPE_INFORM_APPLY = 17;
    public static final int TYPE_INFORM_EXIT = 18;
    public static final int TYPE_INFORM_NEW = 19;


    private static final long serialVersionUID = 6084360293291487300L;
    /**
     * Both default to empty strings instead of null.
     */
    public String status = "";
    public String extra = "";

    public int mSystemMessageType;

    /**
     * 是否需要在聊天窗口显示
     */
    public static boolean isNeedShowInChatRoom(int sysMessageType) {
        // Six subtypes show in the list. APPLY, REFUSED, PASSED, NEW and any unknown code return
        // false.
        switch (sysMessageType) {
            case TYPE_INFORM_ENTER:
            case TYPE_INFORM_EXIT:
            case TYPE_INFORM_FORBIDDEN:
            case TYPE_INFORM_KICKED:
            case TYPE_INFORM_ARM:
            case TYPE_INFORM_UNARM:
                return true;
            case TYPE_INFORM_APPLY:
            case TYPE_INFORM_REFUSED:
            case TYPE_INFORM_PASSED:
            case TYPE_INFORM_NEW:
                return false;

        }

        return false;
    }

    /**
     * 是否需要弹出提示
     */
    public static boolean isNeedShowDialogInChatRoom(int sysMessageType) {
        // Exactly the four subtypes that getSystemMessageDialogStringSource maps to a real
        // resource, so a true here means that lookup won't return -1.
        switch (sysMessageType) {
            case TYPE_INFORM_ARM:
            case TYPE_INFORM_UNARM:
            case TYPE_INFORM_FORBIDDEN:
            case TYPE_INFORM_KICKED:
                return true;
        }

        return false;
    }

    /**
     * 是否需要更新粉丝团通知请求数
     */
    public static boolean isNeedRequestGroupNotificationNum(int sysMessageType) {
        // KICKED, APPLY and EXIT return true; this set overlaps with, but differs from, the two
        // lists above.
        switch (sysMessageType) {
            case TYPE_INFORM_KICKED:
            case TYPE_INFORM_APPLY:
            case TYPE_INFORM_EXIT:
                return true;
        }

        return false;
    }


    public static int getSystemMessageStringSource(int type) {
        int resourceId = 0;

        switch (type) {
            case TYPE_INFORM_ENTER:
                resourceId = R.string.chat_system_message_join_group;
                break;
            case TYPE_INFORM_FORBIDDEN:
                resourceId = R.string.chat_system_message_forbidden_group;
                break;
            case TYPE_INFORM_ARM:
                resourceId = R.string.chat_system_message_be_group_admin;
                break;
            case TYPE_INFORM_UNARM:
                resourceId = R.string.chat_system_message_dismiss_group_admin;
                break;
            case TYPE_INFORM_KICKED:
                resourceId = R.string.chat_system_message_kicked_group;
                break;
            case TYPE_INFORM_EXIT:
                resourceId = R.string.chat_system_message_exit_group;
                break;
            // Unmapped codes, including APPLY, REFUSED, PASSED and NEW, get the join-group text
            // instead of an error.
            default:
                resourceId = R.string.chat_system_message_join_group;
                break;
        }

        return resourceId;
    }

    public static int getSystemMessageDialogStringSource(int type) {
        // -1 stays as the result for any subtype other than the four dialog ones, so callers
        // should test for it or check isNeedShowDialogInChatRoom first.
        int resourceId = -1;

        switch (type) {
            case TYPE_INFORM_ARM:
                resourceId = R.string.chat_system_message_dialog_be_group_admin;
                break;
            case TYPE_INFORM_UNARM:
                resourceId = R.string.chat_system_message_dialog_dismiss_group_admin;
                break;
            case TYPE_INFORM_FORBIDDEN:
                resourceId = R.string.chat_system_message_dialog_forbidden_group;
                break;
            case TYPE_INFORM_KICKED:
                resourceId = R.string.chat_system_message_dialog_kicked_group;
                break;
        }

        return resourceId;
    }
}
