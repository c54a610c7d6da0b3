/*
 * Delivers id 1066, tagged ThreadId.MainThread, to a HeartbeatDialog and passes obj[0] to
 * onPaymentResult as an android.os.Bundle.
 */
package com.netease.gen.sfmsg;

import android.os.Bundle;

import com.netease.huatian.module.profile.HeartbeatDialog;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_HeartbeatDialog_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1066,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or a target of another type returns before obj[0] is cast.
        if(!(object instanceof HeartbeatDialog)) return;
        switch(methodId){
            case 1066:
                ((HeartbeatDialog)object).onPaymentResult(
                    (Bundle)obj[0]);
                break;
        }
    }
}
