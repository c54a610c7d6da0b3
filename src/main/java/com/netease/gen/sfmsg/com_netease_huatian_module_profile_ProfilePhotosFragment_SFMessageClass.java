/*
 * Routes two messages to a ProfilePhotosFragment, both tagged ThreadId.MainThread: 1090 calls
 * refreshPhotos with an Integer and 1115 calls praisePhotoById with two Strings.
 * NewProfileFragment and TagTrendFragment also receive 1115 with the same two String params.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_ProfilePhotosFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1090, ThreadId.MainThread);
        threadIds.append(1115, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.profile.ProfilePhotosFragment) {
            switch(msgId) {
                case 1090:
                    ((com.netease.huatian.module.profile.ProfilePhotosFragment) target).refreshPhotos(
                        (Integer) params[0]
                    );
                    break;
                // The two Strings are passed in array order, params[0] first, so senders must keep
                // that order.
                case 1115:
                    ((com.netease.huatian.module.profile.ProfilePhotosFragment) target).praisePhotoById(
                        (String) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
