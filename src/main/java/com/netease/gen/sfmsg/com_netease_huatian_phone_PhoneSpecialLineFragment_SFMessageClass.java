/*
 * Routes ids 1020, 1045 and 1047 to a PhoneSpecialLineFragment receiver and registers each with
 * ThreadId.MainThread; other receivers and ids are ignored.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.phone.PhoneSpecialLineFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_phone_PhoneSpecialLineFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1045, ThreadId.MainThread);
        threadIds.append(1047, ThreadId.MainThread);
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof PhoneSpecialLineFragment)) {
            return;
        }
        switch(what) {
            // Id 1020 takes a Boolean and then a String.
            case 1020:
                ((PhoneSpecialLineFragment)receiver).onPaySuccess((Boolean)args[0],(String)args[1]);
                break;
            // Unlike the other cases, 1045 passes args[0] as a plain Object with no cast, so no
            // ClassCastException can arise here.
            case 1045:
                ((PhoneSpecialLineFragment)receiver).onCostReturn(args[0]);
                break;
            // Id 1047 reads no arguments.
            case 1047:
                ((PhoneSpecialLineFragment)receiver).onQuitSpecialLine();
                break;
        }
    }
}
