/*
 * Routes two parameterless messages to a LoginFragment, both registered with ThreadId.MainThread:
 * 1100 calls onPhoneVCLoginFinish and 1070 calls onLoginFinish. PhoneLoginFragment takes the same
 * pair; the other login screens here take 1100 only.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_sso_view_LoginFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1100, ThreadId.MainThread);
        threadIds.append(1070, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.sso.view.LoginFragment) {
            switch(msgId) {
                // Neither case reads params, so the array may be empty or null.
                case 1100:
                    ((com.netease.huatian.module.sso.view.LoginFragment) target).onPhoneVCLoginFinish();
                    break;
                case 1070:
                    ((com.netease.huatian.module.sso.view.LoginFragment) target).onLoginFinish();
                    break;
            }
        }
    }
}
