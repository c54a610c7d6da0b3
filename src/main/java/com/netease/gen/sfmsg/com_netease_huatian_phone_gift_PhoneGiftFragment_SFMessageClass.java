/*
 * Routes ids 1020, 1039 and 1049 to a PhoneGiftFragment receiver and registers each with
 * ThreadId.MainThread. dispatch skips other receiver types and ids.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.phone.bean.IntimacyCharmValueBean;
import com.netease.huatian.phone.gift.PhoneGiftFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_phone_gift_PhoneGiftFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1049, ThreadId.MainThread);
        threadIds.append(1020, ThreadId.MainThread);
        threadIds.append(1039, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof PhoneGiftFragment)) {
            return;
        }
        switch(what) {
            // Id 1049 expects an IntimacyCharmValueBean in args[0].
            case 1049:
                ((PhoneGiftFragment)receiver).onIntimacyCharValueUpgrade((IntimacyCharmValueBean)args[0]);
                break;
            case 1039:
                ((PhoneGiftFragment)receiver).onChatUserChange((String)args[0]);
                break;
            // Here 1020 goes to onPayResult rather than to an onPaySuccess method as in the other
            // handlers of 1020 in these classes, with the same Boolean and String arguments.
            case 1020:
                ((PhoneGiftFragment)receiver).onPayResult((Boolean)args[0],(String)args[1]);
                break;
        }
    }
}
