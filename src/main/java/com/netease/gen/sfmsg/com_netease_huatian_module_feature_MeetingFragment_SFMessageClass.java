/*
 * Delivers ids 1042 and 1085 to a MeetingFragment, with both tagged ThreadId.MainThread. dispatch
 * checks the target type, then picks the fragment call by id.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.feature.MeetingFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_feature_MeetingFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1042,ThreadId.MainThread);
        threadIds.append(1085,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof MeetingFragment)) return;
        switch(methodId){
            // Id 1042 passes obj[0] to followProfile as a String, so the sender must put a String,
            // or null, in the first slot.
            case 1042:
                ((MeetingFragment)object).followProfile(
                    (String)obj[0]);
                break;
            case 1085:
                ((MeetingFragment)object).onFindFragmentHidden();
                break;
        }
    }
}
