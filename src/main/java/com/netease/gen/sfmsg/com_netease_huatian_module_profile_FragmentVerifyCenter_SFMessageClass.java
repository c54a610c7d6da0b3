/*
 * Delivers ids 1092 and 1033 to a FragmentVerifyCenter. 1092 is tagged ThreadId.MainThread and
 * 1033 is tagged ThreadId.None. Neither id reads the argument array.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.profile.FragmentVerifyCenter;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_FragmentVerifyCenter_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1092,ThreadId.MainThread);
        // The MyProfileFragment dispatcher also tags 1033 as ThreadId.None and handles it with no
        // arguments.
        threadIds.append(1033,ThreadId.None);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof FragmentVerifyCenter)) return;
        switch(methodId){
            case 1092:
                ((FragmentVerifyCenter)object).onRealPhotoVerifySubmit();
                break;
            // Because id 1033 takes no arguments, obj is never read and may be empty.
            case 1033:
                ((FragmentVerifyCenter)object).onFinishCertificate();
                break;
        }
    }
}
