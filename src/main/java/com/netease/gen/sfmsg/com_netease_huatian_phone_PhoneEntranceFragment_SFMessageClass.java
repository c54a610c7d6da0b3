/*
 * Routes id 1003 to PhoneEntranceFragment.onTabChange and pairs it with ThreadId.MainThread; any
 * other receiver type or id is ignored.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.phone.PhoneEntranceFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_phone_PhoneEntranceFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1003, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof PhoneEntranceFragment)) {
            return;
        }
        // args[0] is cast to TabChangeInfo, so an element of another type throws
        // ClassCastException out of dispatch.
        if (what == 1003) {
            ((PhoneEntranceFragment)receiver).onTabChange((TabChangeInfo)args[0]);
        }
    }
}
