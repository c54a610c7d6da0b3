/*
 * Delivers six ids to a MainActivity. Five are tagged ThreadId.MainThread and 1073 is tagged
 * ThreadId.None. dispatch casts the target, then unpacks zero, one or two positional arguments
 * depending on the id.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.main.MainActivity;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_main_MainActivity_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1088,ThreadId.MainThread);
        // 1073 is tagged ThreadId.None rather than MainThread.
        threadIds.append(1073,ThreadId.None);
        threadIds.append(1043,ThreadId.MainThread);
        threadIds.append(1048,ThreadId.MainThread);
        threadIds.append(1099,ThreadId.MainThread);
        // 9999 lies outside the 1000s range used by the other ids in this document, but it is
        // registered and dispatched the same way.
        threadIds.append(9999,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof MainActivity)) return;
        switch(methodId){
            case 1088:
                ((MainActivity)object).showMainActivityDialog();
                break;
            case 1073:
                ((MainActivity)object).onNGPushDeviceIdChange(
                    (String)obj[0]);
                break;
            case 1043:
                ((MainActivity)object).onPhoneConditionPush(
                    (String)obj[0]);
                break;
            case 1048:
                ((MainActivity)object).onFloatingWindowPermissionOpen();
                break;
            // Id 1099 reads two Integers, from obj[0] and obj[1], and passes them to
            // changeTabIndex in that order.
            case 1099:
                ((MainActivity)object).changeTabIndex(
                    (Integer)obj[0],(Integer)obj[1]);
                break;
            case 9999:
                ((MainActivity)object).onHttpError(
                    (String)obj[0]);
                break;
        }
    }
}
