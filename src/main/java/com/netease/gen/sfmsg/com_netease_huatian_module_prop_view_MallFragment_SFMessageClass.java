/*
 * Delivers message 1020, registered with ThreadId.MainThread, to a MallFragment by calling
 * onPayResult with the Boolean and String held in params[0] and params[1].
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_prop_view_MallFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.prop.view.MallFragment) {
            switch(msgId) {
                // The cast order follows the method's parameter order, so the Boolean must come
                // first.
                case 1020:
                    ((com.netease.huatian.module.prop.view.MallFragment) target).onPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
