/*
 * Delivers twelve message ids to a HomeFragment. initThreadIds tags every one of them
 * ThreadId.MainThread, and dispatch casts the target once and then calls one fragment method per
 * id, unpacking obj by position. Zero-argument ids ignore obj, single-argument ids read obj[0],
 * and 1079 reads two slots.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.module.index.HomeFragment;
import com.netease.huatian.module.index.NewComerDialogBean;
import com.netease.huatian.module.main.TabChangeInfo;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_index_HomeFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        // Each id added here has a matching case below, listed in the same order. An id added to
        // only one of the two places stays tagged with no handler, or has a handler with no tag.
        threadIds.append(1088,ThreadId.MainThread);
        threadIds.append(1009,ThreadId.MainThread);
        threadIds.append(1091,ThreadId.MainThread);
        threadIds.append(1108,ThreadId.MainThread);
        threadIds.append(1079,ThreadId.MainThread);
        threadIds.append(1080,ThreadId.MainThread);
        threadIds.append(1081,ThreadId.MainThread);
        threadIds.append(1003,ThreadId.MainThread);
        threadIds.append(1116,ThreadId.MainThread);
        threadIds.append(1117,ThreadId.MainThread);
        threadIds.append(1021,ThreadId.MainThread);
        threadIds.append(1118,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null or foreign target returns silently, so sending a HomeFragment id to another
        // object has no effect.
        if(!(object instanceof HomeFragment)) return;
        switch(methodId){
            case 1088:
                ((HomeFragment)object).onStartupInfoUpdate();
                break;
            case 1009:
                ((HomeFragment)object).onAppForegroundStateChanged(
                    (Boolean)obj[0]);
                break;
            case 1091:
                ((HomeFragment)object).toggleLuckyTouchFloat(
                    (Boolean)obj[0]);
                break;
            case 1108:
                ((HomeFragment)object).updateLuckBagIcon();
                break;
            // Id 1079 needs obj[0] to be a NewComerDialogBean.DetailBean and obj[1] to be a
            // JSONPushContentBean. If the order is swapped, the first cast throws a
            // ClassCastException.
            case 1079:
                ((HomeFragment)object).onNewComerPush(
                    (NewComerDialogBean.DetailBean)obj[0],
(JSONPushContentBean)obj[1]);
                break;
            case 1080:
                ((HomeFragment)object).onShowNewComerDialog(
                    (NewComerDialogBean.DetailBean)obj[0]);
                break;
            case 1081:
                ((HomeFragment)object).onSendLuckyTouch(
                    (Boolean)obj[0]);
                break;
            // Id 1003 carries a TabChangeInfo. It has the same shape as the 1003 cases in the
            // FindFragment, ConversationListFragment and MyProfileFragment dispatchers.
            case 1003:
                ((HomeFragment)object).onTabChange(
                    (TabChangeInfo)obj[0]);
                break;
            case 1116:
                ((HomeFragment)object).isLuckyBagDialogShown(
                    (Boolean)obj[0]);
                break;
            case 1117:
                ((HomeFragment)object).onCustomActivityCheckSuccess();
                break;
            case 1021:
                ((HomeFragment)object).onSvipRenewSuccess(
                    (Boolean)obj[0]);
                break;
            case 1118:
                ((HomeFragment)object).onTaskProgressUpdate();
                break;
        }
    }
}
