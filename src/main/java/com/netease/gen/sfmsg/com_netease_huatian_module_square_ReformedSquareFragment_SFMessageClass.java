/*
 * Registers message 1003 with ThreadId.MainThread and delivers it to a ReformedSquareFragment's
 * onTabChange, passing params[0] cast to TabChangeInfo.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_square_ReformedSquareFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1003, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.square.ReformedSquareFragment) {
            switch(msgId) {
                // Only params[0] is read; extra entries are ignored, and a null entry is passed to
                // onTabChange as null.
                case 1003:
                    ((com.netease.huatian.module.square.ReformedSquareFragment) target).onTabChange(
                        (TabChangeInfo) params[0]
                    );
                    break;
            }
        }
    }
}
