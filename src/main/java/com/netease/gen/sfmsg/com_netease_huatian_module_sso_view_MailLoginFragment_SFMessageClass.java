/*
 * Registers message 1100 with ThreadId.MainThread and, for a MailLoginFragment target, calls
 * onPhoneVCLoginFinish; the message carries no params, so params is never read.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_sso_view_MailLoginFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1100, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // A target of any other type is skipped rather than cast.
        if (target instanceof com.netease.huatian.module.sso.view.MailLoginFragment) {
            switch(msgId) {
                case 1100:
                    ((com.netease.huatian.module.sso.view.MailLoginFragment) target).onPhoneVCLoginFinish();
                    break;
            }
        }
    }
}
