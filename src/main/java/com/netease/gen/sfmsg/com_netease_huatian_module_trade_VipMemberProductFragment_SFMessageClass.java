/*
 * Routes message ids 1020 and 1021 to a VipMemberProductFragment receiver, and initThreadIds pairs
 * each id with ThreadId.MainThread. dispatch ignores other receiver types and other ids.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.trade.VipMemberProductFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_trade_VipMemberProductFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
        threadIds.append(1021, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof VipMemberProductFragment)) {
            return;
        }
        // Arguments are cast by position, so a missing or mistyped element makes the index or cast
        // throw, and dispatch passes that exception to its caller.
        switch(what) {
            case 1021:
                ((VipMemberProductFragment)receiver).onVipStateChange((Boolean)args[0]);
                break;
            case 1020:
                ((VipMemberProductFragment)receiver).onBuyingSvipSuccess((Boolean)args[0],(String)args[1]);
                break;
        }
    }
}
