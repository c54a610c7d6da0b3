/*
 * Dispatches three messages to a TagTrendFragment, each registered with ThreadId.MainThread: 1027
 * to onPraise with one String, 1114 to videoTrendSendSuccess with a JSONTrendIndexBase, and 1115
 * to onPhotoPraiseSuccess with two Strings. Ids 1027 and 1115 carry the same param shapes as in
 * NewProfileFragment's receiver.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_TagTrendFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1027, ThreadId.MainThread);
        threadIds.append(1114, ThreadId.MainThread);
        threadIds.append(1115, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Only a TagTrendFragment target is handled; anything else, or an unlisted id, leaves
        // dispatch with no effect.
        if (target instanceof com.netease.huatian.module.profile.TagTrendFragment) {
            switch(msgId) {
                case 1027:
                    ((com.netease.huatian.module.profile.TagTrendFragment) target).onPraise(
                        (String) params[0]
                    );
                    break;
                case 1114:
                    ((com.netease.huatian.module.profile.TagTrendFragment) target).videoTrendSendSuccess(
                        (JSONTrendIndexBase) params[0]
                    );
                    break;
                case 1115:
                    ((com.netease.huatian.module.profile.TagTrendFragment) target).onPhotoPraiseSuccess(
                        (String) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
