/*
 * Delivers id 1068, tagged ThreadId.MainThread, to a LoveClassFragment and passes obj[0] to
 * onClassMainUnReadChange as a Boolean.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.loveclass.LoveClassFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_loveclass_LoveClassFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1068,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or a target of another type is ignored, and so is any id other than 1068.
        if(!(object instanceof LoveClassFragment)) return;
        switch(methodId){
            case 1068:
                ((LoveClassFragment)object).onClassMainUnReadChange(
                    (Boolean)obj[0]);
                break;
        }
    }
}
