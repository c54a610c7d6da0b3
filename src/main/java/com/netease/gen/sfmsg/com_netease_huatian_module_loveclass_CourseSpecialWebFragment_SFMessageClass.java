/*
 * Delivers id 1066, tagged ThreadId.MainThread, to a CourseSpecialWebFragment and passes obj[0] to
 * onPayResult as an android.os.Bundle.
 */
package com.netease.gen.sfmsg;

import android.os.Bundle;

import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_loveclass_CourseSpecialWebFragment_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1066,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        if(!(object instanceof CourseSpecialWebFragment)) return;
        switch(methodId){
            // The HeartbeatDialog dispatcher unpacks id 1066 the same way, as a single Bundle.
            case 1066:
                ((CourseSpecialWebFragment)object).onPayResult(
                    (Bundle)obj[0]);
                break;
        }
    }
}
