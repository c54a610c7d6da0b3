/*
 * Links sixteen message ids to methods of a MessageFragment, all delivered on the main thread.
 * initThreadIds records the thread for each id. dispatch first checks that the receiver is a
 * MessageFragment, then switches on the id, casts the positional arguments to the types the chosen
 * method takes and calls it. Ids 1028 and 1057 carry no data; 1020 reads two arguments and every
 * other id reads only args[0].
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONMsgList;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JsonUnlockBean;
import com.netease.huatian.module.conversation.MessageFragment;
import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_conversation_MessageFragment_SFMessageClass extends SFMessageClass {
    com_netease_huatian_module_conversation_MessageFragment_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        // Sixteen ids, appended out of numeric order; the set is the same as the sixteen cases in
        // dispatch, one to one.
        this.threadIds.append(1025, ThreadId.MainThread);
        this.threadIds.append(1057, ThreadId.MainThread);
        this.threadIds.append(1028, ThreadId.MainThread);
        this.threadIds.append(1029, ThreadId.MainThread);
        this.threadIds.append(1030, ThreadId.MainThread);
        this.threadIds.append(1031, ThreadId.MainThread);
        this.threadIds.append(1032, ThreadId.MainThread);
        this.threadIds.append(1002, ThreadId.MainThread);
        this.threadIds.append(1034, ThreadId.MainThread);
        this.threadIds.append(1098, ThreadId.MainThread);
        this.threadIds.append(1113, ThreadId.MainThread);
        this.threadIds.append(1049, ThreadId.MainThread);
        this.threadIds.append(1050, ThreadId.MainThread);
        this.threadIds.append(1018, ThreadId.MainThread);
        this.threadIds.append(1020, ThreadId.MainThread);
        this.threadIds.append(1023, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        // A null receiver or one of another type skips the switch, so nothing is called and no
        // exception is raised, even for ids this class knows.
        if (message instanceof MessageFragment) {
            switch (i) {
                // args[0] must be a JSONBase; an instance of a subclass also passes the cast,
                // while any other type throws ClassCastException out of dispatch.
                case 1002:
                    ((MessageFragment) message).onRequestMessageResult((JSONBase) args[0]);
                    return;
                // 1020 reads two arguments. For example, {Boolean.TRUE, "x"} calls
                // onBuyingSvipSuccess(Boolean.TRUE, "x"), while an array with one element fails at
                // args[1] with ArrayIndexOutOfBoundsException.
                case 1020:
                    ((MessageFragment) message).onBuyingSvipSuccess((Boolean) args[0], (String) args[1]);
                    return;
                case 1023:
                    ((MessageFragment) message).onUnlockLoading((Boolean) args[0]);
                    return;
                case 1025:
                    ((MessageFragment) message).onShowUploadAvatatDialog((JSONMsgList) args[0]);
                    return;
                // 1028, like 1057, calls a method with no parameters, so args is not read and may
                // be empty.
                case 1028:
                    ((MessageFragment) message).onNotifyChange();
                    return;
                case 1029:
                    ((MessageFragment) message).onCoinEnough((String) args[0]);
                    return;
                case 1030:
                    ((MessageFragment) message).onUpdatePersonalChatStatus((String) args[0]);
                    return;
                case 1031:
                    ((MessageFragment) message).OnRefrenshMessage((String) args[0]);
                    return;
                case 1032:
                    ((MessageFragment) message).onShowPersonalBuyDialog((JsonUnlockBean) args[0]);
                    return;
                case 1034:
                    ((MessageFragment) message).checkNeedToGuideOpenNotification((String) args[0]);
                    return;
                case 1049:
                    ((MessageFragment) message).onIntimacyCharValueUpgrade((IntimacyCharmValueBean) args[0]);
                    return;
                // The cast is to the nested type JSONMessage.GiftEffect, not to JSONMessage, so
                // the caller must pass the effect object itself.
                case 1050:
                    ((MessageFragment) message).onPlayGiftAnimation((JSONMessage.GiftEffect) args[0]);
                    return;
                case 1057:
                    ((MessageFragment) message).onChatUpCountChange();
                    return;
                case 1098:
                    ((MessageFragment) message).onUserReady((JSONUser) args[0]);
                    return;
                case 1113:
                    ((MessageFragment) message).heartbeatSendSuccess((Boolean) args[0]);
                    return;
                // 1018 sits after 1113 rather than in numeric order; case order in a switch does
                // not change which branch runs.
                case 1018:
                    ((MessageFragment) message).onShowingMessageLoading((Boolean) args[0]);
                    return;
                // An id outside the sixteen, such as 1005, returns here without calling the
                // fragment.
                default:
                    return;
            }
        }
    }
}
