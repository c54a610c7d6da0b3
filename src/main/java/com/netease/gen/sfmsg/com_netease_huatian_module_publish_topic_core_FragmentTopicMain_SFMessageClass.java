/*
 * Routes three messages to a FragmentTopicMain, all registered with ThreadId.MainThread: 1007
 * calls onDownRefresh with an Integer, 1008 calls onDownRefreshFinish with no params, and 1012
 * calls onTopicModuleChange with a String.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_publish_topic_core_FragmentTopicMain_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        // dispatch picks its case by id alone and does not read threadIds, so the order here and
        // in the switch need not match.
        threadIds.append(1008, ThreadId.MainThread);
        threadIds.append(1012, ThreadId.MainThread);
        threadIds.append(1007, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.publish.topic.core.FragmentTopicMain) {
            switch(msgId) {
                case 1008:
                    ((com.netease.huatian.module.publish.topic.core.FragmentTopicMain) target).onDownRefreshFinish();
                    break;
                case 1012:
                    ((com.netease.huatian.module.publish.topic.core.FragmentTopicMain) target).onTopicModuleChange(
                        (String) params[0]
                    );
                    break;
                case 1007:
                    ((com.netease.huatian.module.publish.topic.core.FragmentTopicMain) target).onDownRefresh(
                        (Integer) params[0]
                    );
                    break;
            }
        }
    }
}
