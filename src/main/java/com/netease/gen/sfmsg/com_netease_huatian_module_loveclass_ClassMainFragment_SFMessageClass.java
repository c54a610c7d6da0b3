package com.netease.gen.sfmsg;

import com.netease.huatian.module.loveclass.LoveClassFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

/**
 * 1068 is also listed for LoveClassFragment, with the same method name and a single Boolean
 * argument.
 */
final class com_netease_huatian_module_loveclass_ClassMainFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1068,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // Skips receivers that are not a ClassMainFragment.
        if(!(object instanceof LoveClassFragment)) return;
        switch(methodId){
            case 1068:
                ((LoveClassFragment)object).onClassMainUnReadChange(
                    (Boolean)obj[0]);
                break;
        }
    }
}
