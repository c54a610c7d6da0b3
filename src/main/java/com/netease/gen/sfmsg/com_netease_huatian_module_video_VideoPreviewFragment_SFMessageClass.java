/*
 * Routes ids 1103 and 1105 to a VideoPreviewFragment receiver and pairs both with
 * ThreadId.MainThread; other receivers and ids are ignored.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.PublishVideoEvent;
import com.netease.huatian.module.video.VideoPreviewFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_video_VideoPreviewFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        // Registration order here does not need to match the case order in dispatch.
        threadIds.append(1105, ThreadId.MainThread);
        threadIds.append(1103, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof VideoPreviewFragment)) {
            return;
        }
        // Id 1103 expects a PublishVideoEvent in args[0]; 1105 reads no arguments, so args may be
        // empty for it.
        switch(what) {
            case 1103:
                ((VideoPreviewFragment)receiver).onPickVideo((PublishVideoEvent)args[0]);
                break;
            case 1105:
                ((VideoPreviewFragment)receiver).close();
                break;
        }
    }
}
