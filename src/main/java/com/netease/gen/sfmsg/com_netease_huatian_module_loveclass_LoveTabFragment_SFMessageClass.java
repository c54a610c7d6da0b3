/*
 * Delivers three ids, all tagged ThreadId.MainThread, to a LoveTabFragment. dispatch casts the
 * target, then unpacks between one and three positional arguments depending on the id. Ids 1106
 * and 1107 share their first two String arguments, and 1107 adds a Boolean third.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.module.loveclass.LoveTabFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_loveclass_LoveTabFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1072,ThreadId.MainThread);
        threadIds.append(1106,ThreadId.MainThread);
        threadIds.append(1107,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof LoveTabFragment)) return;
        switch(methodId){
            // Id 1072 passes obj[0] to onMsgMarkread as a LoveIdeaWallMsgMarkReadEvent.
            case 1072:
                ((LoveTabFragment)object).onMsgMarkread(
                    (LoveIdeaWallMsgMarkReadEvent)obj[0]);
                break;
            case 1106:
                ((LoveTabFragment)object).onTabInfoReceived(
                    (String)obj[0],(String)obj[1]);
                break;
            // Id 1107 reads three slots, so obj needs a length of at least three. For example, a
            // two-element array meant for 1106 throws here when obj[2] is read.
            case 1107:
                ((LoveTabFragment)object).onTabInfoReceivedWithFlag(
                    (String)obj[0],(String)obj[1],(Boolean)obj[2]);
                break;
        }
    }
}
