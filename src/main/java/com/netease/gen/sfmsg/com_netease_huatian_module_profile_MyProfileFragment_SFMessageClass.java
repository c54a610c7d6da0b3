/*
 * Delivers six ids to a MyProfileFragment. Four are tagged ThreadId.MainThread, and 1111 and 1033
 * are tagged ThreadId.None. dispatch casts the target, then unpacks zero to two positional
 * arguments per id. Several of these ids carry the same argument shapes as in other dispatchers in
 * this document.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.huatian.module.profile.MyProfileFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_MyProfileFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1057,ThreadId.MainThread);
        threadIds.append(1093,ThreadId.MainThread);
        // Ids 1111 and 1033 are the only two in this class tagged None.
        threadIds.append(1111,ThreadId.None);
        threadIds.append(1033,ThreadId.None);
        threadIds.append(1003,ThreadId.MainThread);
        threadIds.append(1020,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or a target of another class returns immediately, and an unlisted id
        // matches no case.
        if(!(object instanceof MyProfileFragment)) return;
        switch(methodId){
            case 1057:
                ((MyProfileFragment)object).onChatUpCountChange();
                break;
            // Id 1093 casts obj[0] to Integer, as the RecommendFragment dispatcher does for the
            // same id.
            case 1093:
                ((MyProfileFragment)object).onVisitorTotalCountChange(
                    (Integer)obj[0]);
                break;
            case 1111:
                ((MyProfileFragment)object).openMyProfileEnter();
                break;
            case 1033:
                ((MyProfileFragment)object).refreshUserInfo();
                break;
            case 1003:
                ((MyProfileFragment)object).onTabChange(
                    (TabChangeInfo)obj[0]);
                break;
            // Id 1020 unpacks a Boolean and then a String, the same order the other 1020 handlers
            // use. Here it calls onOrderPay.
            case 1020:
                ((MyProfileFragment)object).onOrderPay(
                    (Boolean)obj[0],(String)obj[1]);
                break;
        }
    }
}
