/*
 * Routes id 1038 to PhoneGiftHistoryFragment.onGiftNumberChange and pairs it with
 * ThreadId.MainThread; other receivers and ids are ignored.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.phone.gift.PhoneGiftHistoryFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_phone_gift_PhoneGiftHistoryFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1038, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof PhoneGiftHistoryFragment)) {
            return;
        }
        // args is never read, so it may be empty or null for this id.
        if (what == 1038) {
            ((PhoneGiftHistoryFragment)receiver).onGiftNumberChange();
        }
    }
}
