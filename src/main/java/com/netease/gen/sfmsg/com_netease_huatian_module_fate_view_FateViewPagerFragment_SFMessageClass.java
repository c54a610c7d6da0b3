/*
 * Delivers numbered messages to a FateViewPagerFragment. initThreadIds tags ids 1112 and 1020 with
 * ThreadId.MainThread, and dispatch casts the target and the argument array before calling the
 * fragment method that matches the id.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_fate_view_FateViewPagerFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1112,ThreadId.MainThread);
        threadIds.append(1020,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // instanceof is false for null, so a null target and a target of any other class both
        // return here without error.
        if(!(object instanceof FateViewPagerFragment)) return;
        switch(methodId){
            case 1112:
                ((FateViewPagerFragment)object).setVip(
                    (Boolean)obj[0]);
                break;
            // Id 1020 reads obj[0] as a Boolean and obj[1] as a String. An array that is too short
            // or holds other types throws, and the exception leaves dispatch.
            case 1020:
                ((FateViewPagerFragment)object).onPayResult(
                    (Boolean)obj[0],(String)obj[1]);
                break;
        }
    }
}
