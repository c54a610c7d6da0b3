/*
 * Registers message 1066 with ThreadId.MainThread and dispatches it to a ProfileGalleryFragment's
 * onPayResult, which takes a single Android Bundle rather than the Boolean and String pair other
 * receivers get for 1020.
 */
package com.netease.gen.sfmsg;

import android.os.Bundle;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_ProfileGalleryFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1066, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.profile.ProfileGalleryFragment) {
            switch(msgId) {
                // params[0] must be a Bundle or null, or the cast throws.
                case 1066:
                    ((com.netease.huatian.module.profile.ProfileGalleryFragment) target).onPayResult(
                        (Bundle) params[0]
                    );
                    break;
            }
        }
    }
}
