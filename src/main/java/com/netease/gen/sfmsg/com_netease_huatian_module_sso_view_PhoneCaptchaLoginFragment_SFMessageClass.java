/*
 * Registers message 1100 with ThreadId.MainThread and calls a PhoneCaptchaLoginFragment's
 * onPhoneVCLoginFinish when that id arrives; no params are read.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_sso_view_PhoneCaptchaLoginFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1100, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Any other target type or id leaves dispatch with no effect and no exception.
        if (target instanceof com.netease.huatian.module.sso.view.PhoneCaptchaLoginFragment) {
            switch(msgId) {
                case 1100:
                    ((com.netease.huatian.module.sso.view.PhoneCaptchaLoginFragment) target).onPhoneVCLoginFinish();
                    break;
            }
        }
    }
}
