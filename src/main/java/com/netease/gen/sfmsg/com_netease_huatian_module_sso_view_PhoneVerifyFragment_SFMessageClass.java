/*
 * Routes message id 1100 to PhoneVerifyFragment.onPhoneVCLoginFinish, reading no arguments, and
 * pairs that id with ThreadId.MainThread in the inherited threadIds table.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.sso.view.PhoneVerifyFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_sso_view_PhoneVerifyFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1100, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        // Receivers of any other type are skipped silently.
        if (!(receiver instanceof PhoneVerifyFragment)) {
            return;
        }
        if (what == 1100) {
            ((PhoneVerifyFragment)receiver).onPhoneVCLoginFinish();
        }
    }
}
