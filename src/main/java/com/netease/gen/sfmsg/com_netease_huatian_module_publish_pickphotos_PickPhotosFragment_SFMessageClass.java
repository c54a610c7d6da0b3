/*
 * Registers message 1103 with ThreadId.MainThread and, for a PickPhotosFragment target, passes
 * params[0] cast to PublishVideoEvent to onPickVideo; PublishContentFragment handles the same id
 * with the same event type.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.PublishVideoEvent;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_publish_pickphotos_PickPhotosFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1103, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Other targets and ids fall through with no call made.
        if (target instanceof com.netease.huatian.module.publish.pickphotos.PickPhotosFragment) {
            switch(msgId) {
                case 1103:
                    ((com.netease.huatian.module.publish.pickphotos.PickPhotosFragment) target).onPickVideo(
                        (PublishVideoEvent) params[0]
                    );
                    break;
            }
        }
    }
}
