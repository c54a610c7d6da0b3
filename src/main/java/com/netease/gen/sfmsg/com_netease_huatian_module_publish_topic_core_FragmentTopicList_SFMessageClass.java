/*
 * Registers message 1010 with ThreadId.MainThread and delivers it to a FragmentTopicList's
 * onLoadFinished with three positional params: two Integers and a JSONBase.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_publish_topic_core_FragmentTopicList_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1010, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.publish.topic.core.FragmentTopicList) {
            switch(msgId) {
                // The array needs at least three entries in this order; a JSONBase placed in the
                // first or second slot fails the Integer cast.
                case 1010:
                    ((com.netease.huatian.module.publish.topic.core.FragmentTopicList) target).onLoadFinished(
                        (Integer) params[0],
                        (Integer) params[1],
                        (JSONBase) params[2]
                    );
                    break;
            }
        }
    }
}
