/*
 * Registers message 1100 with ThreadId.MainThread and, when the target is a PhonePwdLoginFragment,
 * calls its onPhoneVCLoginFinish without reading params.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_sso_view_PhonePwdLoginFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1100, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.sso.view.PhonePwdLoginFragment) {
            switch(msgId) {
                // Ids other than 1100 match no case and are dropped without error.
                case 1100:
                    ((com.netease.huatian.module.sso.view.PhonePwdLoginFragment) target).onPhoneVCLoginFinish();
                    break;
            }
        }
    }
}
