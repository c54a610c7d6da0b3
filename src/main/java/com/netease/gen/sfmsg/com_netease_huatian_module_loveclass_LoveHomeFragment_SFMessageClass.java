/*
 * Delivers id 1097, tagged ThreadId.MainThread, to a LoveHomeFragment as a call to
 * onReceiveRefresh with no arguments.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.loveclass.LoveHomeFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_loveclass_LoveHomeFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1097,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof LoveHomeFragment)) return;
        switch(methodId){
            // The argument array is not read for this id, so any array, even an empty one, is
            // accepted.
            case 1097:
                ((LoveHomeFragment)object).onReceiveRefresh();
                break;
        }
    }
}
