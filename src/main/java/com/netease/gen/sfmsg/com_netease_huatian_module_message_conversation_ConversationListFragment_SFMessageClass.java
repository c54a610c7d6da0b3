/*
 * Delivers five ids to a ConversationListFragment. Four are tagged ThreadId.MainThread and 1020 is
 * tagged ThreadId.BackThread. dispatch casts the target, then calls one fragment method per id and
 * unpacks arguments by position.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.message.conversation.ConversationListFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_message_conversation_ConversationListFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1095,ThreadId.MainThread);
        threadIds.append(1031,ThreadId.MainThread);
        threadIds.append(1096,ThreadId.MainThread);
        threadIds.append(1003,ThreadId.MainThread);
        // The 1020 handlers in the FateViewPagerFragment, VisitorActivity, PraiseViewPageFragment
        // and MyProfileFragment dispatchers are tagged MainThread. This one is tagged BackThread.
        threadIds.append(1020,ThreadId.BackThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or a target of another class is skipped before any cast, so no
        // ClassCastException can come from the target itself.
        if(!(object instanceof ConversationListFragment)) return;
        switch(methodId){
            case 1095:
                ((ConversationListFragment)object).onConversationRefreshFinish();
                break;
            // The method name OnRefrenshMessage, with its capital O and spelling, must match the
            // fragment exactly, or this call will not compile.
            case 1031:
                ((ConversationListFragment)object).OnRefrenshMessage(
                    (String)obj[0]);
                break;
            case 1096:
                ((ConversationListFragment)object).onShowConversationBanMessage();
                break;
            case 1003:
                ((ConversationListFragment)object).onTabChange(
                    (TabChangeInfo)obj[0]);
                break;
            // Id 1020 reads a Boolean from obj[0] and a String from obj[1].
            case 1020:
                ((ConversationListFragment)object).onUnlockConversationResult(
                    (Boolean)obj[0],(String)obj[1]);
                break;
        }
    }
}
