/*
 * Delivers id 1003 to a FindFragment, tagged ThreadId.MainThread, and passes the first argument to
 * onTabChange as a TabChangeInfo.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.index.FindFragment;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_index_FindFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1003,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or one of another class is skipped. An id other than 1003 matches no case
        // and also does nothing.
        if(!(object instanceof FindFragment)) return;
        switch(methodId){
            case 1003:
                ((FindFragment)object).onTabChange(
                    (TabChangeInfo)obj[0]);
                break;
        }
    }
}
