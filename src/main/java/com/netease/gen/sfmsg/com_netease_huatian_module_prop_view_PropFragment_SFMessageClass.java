/*
 * Routes three messages to a PropFragment, all registered with ThreadId.MainThread: 1051 calls
 * onEffectChange with a Long and a Boolean, 1020 calls onOrderPayResult with a Boolean and a
 * String, and 1052 calls onUpdateMyProp with no params.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_prop_view_PropFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1051, ThreadId.MainThread);
        threadIds.append(1020, ThreadId.MainThread);
        threadIds.append(1052, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.prop.view.PropFragment) {
            switch(msgId) {
                // params[0] must be boxed as a Long; an Integer sent here fails the cast even when
                // its value fits.
                case 1051:
                    ((com.netease.huatian.module.prop.view.PropFragment) target).onEffectChange(
                        (Long) params[0],
                        (Boolean) params[1]
                    );
                    break;
                case 1020:
                    ((com.netease.huatian.module.prop.view.PropFragment) target).onOrderPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
                // This case never reads params, so any array, empty or null, is accepted.
                case 1052:
                    ((com.netease.huatian.module.prop.view.PropFragment) target).onUpdateMyProp();
                    break;
            }
        }
    }
}
