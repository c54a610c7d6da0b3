/*
 * Dispatches three publishing messages to a PublishContentFragment, each registered with
 * ThreadId.MainThread: 1104 passes a VideoCompressEvent to onVideoCompressResult, 1110 passes a
 * String and a Boolean to onTagSelect, and 1103 passes a PublishVideoEvent to onPickVideo.
 * PickPhotosFragment also receives 1103 with the same event type.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.PublishVideoEvent;
import com.netease.huatian.event.VideoCompressEvent;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_publish_PublishContentFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1104, ThreadId.MainThread);
        threadIds.append(1110, ThreadId.MainThread);
        threadIds.append(1103, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Any other target type leaves the message unhandled.
        if (target instanceof com.netease.huatian.module.publish.PublishContentFragment) {
            switch(msgId) {
                case 1104:
                    ((com.netease.huatian.module.publish.PublishContentFragment) target).onVideoCompressResult(
                        (VideoCompressEvent) params[0]
                    );
                    break;
                // Unlike the pay messages elsewhere, here the String comes first and the Boolean
                // second.
                case 1110:
                    ((com.netease.huatian.module.publish.PublishContentFragment) target).onTagSelect(
                        (String) params[0],
                        (Boolean) params[1]
                    );
                    break;
                case 1103:
                    ((com.netease.huatian.module.publish.PublishContentFragment) target).onPickVideo(
                        (PublishVideoEvent) params[0]
                    );
                    break;
            }
        }
    }
}
