/*
 * Delivers id 1020, tagged ThreadId.MainThread, to a PraiseViewPageFragment. It passes a Boolean
 * from obj[0] and a String from obj[1] to onPayResult.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.praise.PraiseViewPageFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_praise_PraiseViewPageFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1020,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // Other target types and ids other than 1020 return or fall through without any effect.
        if(!(object instanceof PraiseViewPageFragment)) return;
        switch(methodId){
            case 1020:
                ((PraiseViewPageFragment)object).onPayResult(
                    (Boolean)obj[0],(String)obj[1]);
                break;
        }
    }
}
