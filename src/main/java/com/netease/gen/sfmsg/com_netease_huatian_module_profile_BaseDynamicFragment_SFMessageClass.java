/*
 * Delivers ids 1027 and 1115, both tagged ThreadId.MainThread, to a BaseDynamicFragment. These ids
 * and their argument shapes match the RecommendFragment dispatcher: one String for 1027 and two
 * Strings for 1115.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.profile.BaseDynamicFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_BaseDynamicFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1027,ThreadId.MainThread);
        threadIds.append(1115,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // instanceof also accepts subclasses of BaseDynamicFragment, so any subclass instance
        // reaches these cases.
        if(!(object instanceof BaseDynamicFragment)) return;
        switch(methodId){
            case 1027:
                ((BaseDynamicFragment)object).onPraise(
                    (String)obj[0]);
                break;
            // Id 1115 needs at least two elements in obj, each a String or null.
            case 1115:
                ((BaseDynamicFragment)object).onPhotoPraiseSuccess(
                    (String)obj[0],(String)obj[1]);
                break;
        }
    }
}
