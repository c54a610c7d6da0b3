/*
 * Routes ids 1020 and 1035 to a PhoneActivity receiver and pairs both with ThreadId.MainThread. Id
 * 1020 carries a Boolean and a String, the same argument shape used by every other handler of 1020
 * in these classes.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.phone.PhoneActivity;
import com.netease.huatian.phone.bean.GiftSendParamBean;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_phone_PhoneActivity_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1035, ThreadId.MainThread);
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof PhoneActivity)) {
            return;
        }
        switch(what) {
            case 1020:
                ((PhoneActivity)receiver).onPaySuccess((Boolean)args[0],(String)args[1]);
                break;
            // Id 1035 expects a GiftSendParamBean in args[0].
            case 1035:
                ((PhoneActivity)receiver).onShowGift((GiftSendParamBean)args[0]);
                break;
        }
    }
}
