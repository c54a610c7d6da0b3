/*
 * Delivers ids 1020 and 1087, both tagged ThreadId.MainThread, to a VisitorActivity. Each id casts
 * its arguments from obj and calls one activity method.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.message.VisitorActivity;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_message_VisitorActivity_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1020,ThreadId.MainThread);
        threadIds.append(1087,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof VisitorActivity)) return;
        switch(methodId){
            // Id 1020 unpacks a Boolean and a String, the same shape the other 1020 handlers in
            // this document use.
            case 1020:
                ((VisitorActivity)object).onOrderPayResult(
                    (Boolean)obj[0],(String)obj[1]);
                break;
            // Id 1087 reads only obj[0], as a Boolean.
            case 1087:
                ((VisitorActivity)object).onVipStateChanged(
                    (Boolean)obj[0]);
                break;
        }
    }
}
