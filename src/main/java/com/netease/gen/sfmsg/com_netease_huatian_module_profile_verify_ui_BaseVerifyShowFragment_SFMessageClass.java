/*
 * Registers message 1020 with ThreadId.MainThread and routes it to a BaseVerifyShowFragment, where
 * it calls onBuyingSvipSuccess with a Boolean and a String. Other receivers in this package take
 * the same id and params through methods named onPayResult.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_verify_ui_BaseVerifyShowFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.profile.verify.ui.BaseVerifyShowFragment) {
            switch(msgId) {
                case 1020:
                    ((com.netease.huatian.module.profile.verify.ui.BaseVerifyShowFragment) target).onBuyingSvipSuccess(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
