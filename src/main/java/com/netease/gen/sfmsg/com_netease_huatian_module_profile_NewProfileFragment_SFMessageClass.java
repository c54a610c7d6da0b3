/*
 * Delivers id-tagged messages to a NewProfileFragment: initThreadIds lists the eight ids it
 * accepts, each with a ThreadId, and dispatch casts the target and the positional params and calls
 * the fragment method tied to the id. Both methods hold the same id set.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_NewProfileFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        // Ids 1090 and 1033 are tagged ThreadId.None and the other six MainThread;
        // ProfilePhotosFragment's receiver tags 1090 MainThread, so the setting belongs to the
        // receiver class, not to the id.
        threadIds.append(1090, ThreadId.None);
        threadIds.append(1027, ThreadId.MainThread);
        threadIds.append(1094, ThreadId.MainThread);
        threadIds.append(1033, ThreadId.None);
        threadIds.append(1082, ThreadId.MainThread);
        threadIds.append(1083, ThreadId.MainThread);
        threadIds.append(1115, ThreadId.MainThread);
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // A target of another type, null included, or an id with no case is ignored without error.
        if (target instanceof com.netease.huatian.module.profile.NewProfileFragment) {
            switch(msgId) {
                // Params are read by position; a wrong type or too short an array makes the cast
                // or the index throw, and dispatch passes that exception to its caller.
                case 1090:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onTrendPublished(
                        (Integer) params[0]
                    );
                    break;
                case 1027:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onPraise(
                        (String) params[0]
                    );
                    break;
                case 1094:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onUserInfoChanged();
                    break;
                case 1033:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onFinishCertificate();
                    break;
                case 1082:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onIntroVoiceRecorded(
                        (Integer) params[0]
                    );
                    break;
                case 1083:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onIntroVoiceDeleted();
                    break;
                case 1115:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onPhotoPraiseSuccess(
                        (String) params[0],
                        (String) params[1]
                    );
                    break;
                case 1020:
                    ((com.netease.huatian.module.profile.NewProfileFragment) target).onPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
