/*
 * Routes ids 1027, 1114 and 1115 to a VideoTrendFragment receiver, and initThreadIds pairs each id
 * with ThreadId.MainThread. dispatch drops calls whose receiver is another type or whose id
 * matches no case.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.jsonbean.JSONTrendIndexBase;
import com.netease.huatian.module.video.VideoTrendFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_video_VideoTrendFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1027, ThreadId.MainThread);
        threadIds.append(1114, ThreadId.MainThread);
        threadIds.append(1115, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof VideoTrendFragment)) {
            return;
        }
        // Id 1114 needs a JSONTrendIndexBase in args[0], 1027 one String and 1115 two Strings;
        // wrong types or too few elements throw out of dispatch.
        switch(what) {
            case 1114:
                ((VideoTrendFragment)receiver).videoTrendSendSuccess((JSONTrendIndexBase)args[0]);
                break;
            case 1027:
                ((VideoTrendFragment)receiver).onPraise((String)args[0]);
                break;
            case 1115:
                ((VideoTrendFragment)receiver).onPhotoPraiseSuccess((String)args[0],(String)args[1]);
                break;
        }
    }
}
