/*
 * Delivers nine message ids to a RecommendFragment, each tagged ThreadId.MainThread. dispatch
 * checks the target type, then maps each id to one fragment call, casting arguments from obj by
 * position. Ids 1027 and 1115 use the same argument shapes as in the BaseDynamicFragment
 * dispatcher.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.DialyRecommendEvent;
import com.netease.huatian.module.index.RecommendFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_index_RecommendFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1026,ThreadId.MainThread);
        threadIds.append(1074,ThreadId.MainThread);
        threadIds.append(1075,ThreadId.MainThread);
        threadIds.append(1027,ThreadId.MainThread);
        threadIds.append(1076,ThreadId.MainThread);
        threadIds.append(1093,ThreadId.MainThread);
        threadIds.append(1109,ThreadId.MainThread);
        threadIds.append(1115,ThreadId.MainThread);
        threadIds.append(1084,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or a target of any other type returns here, before any argument is cast.
        if(!(object instanceof RecommendFragment)) return;
        switch(methodId){
            case 1026:
                ((RecommendFragment)object).onFriendConditionChange();
                break;
            case 1074:
                ((RecommendFragment)object).updateMatch();
                break;
            case 1075:
                ((RecommendFragment)object).rotateFilterImage();
                break;
            case 1027:
                ((RecommendFragment)object).onPraise(
                    (String)obj[0]);
                break;
            case 1076:
                ((RecommendFragment)object).onDailyEvent(
                    (DialyRecommendEvent)obj[0]);
                break;
            // Id 1093 reads obj[0] as an Integer. The MyProfileFragment dispatcher reads the same
            // id with the same type.
            case 1093:
                ((RecommendFragment)object).onVisitorTotalCountChange(
                    (Integer)obj[0]);
                break;
            case 1109:
                ((RecommendFragment)object).onLuckyTouchShow();
                break;
            // Id 1115 needs two Strings, in obj[0] then obj[1]. A one-element array throws
            // ArrayIndexOutOfBoundsException.
            case 1115:
                ((RecommendFragment)object).onPhotoPraiseSuccess(
                    (String)obj[0],(String)obj[1]);
                break;
            // Like every zero-argument case here, id 1084 ignores obj.
            case 1084:
                ((RecommendFragment)object).onHomeFragmentHidden();
                break;
        }
    }
}
