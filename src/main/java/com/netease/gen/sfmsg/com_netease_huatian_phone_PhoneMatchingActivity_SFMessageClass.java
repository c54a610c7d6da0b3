/*
 * Routes five ids, 1020, 1040, 1041, 1044 and 1046, to a PhoneMatchingActivity receiver, and
 * initThreadIds registers each with ThreadId.MainThread. dispatch ignores other receiver types and
 * unknown ids, and for each case it casts args by position.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_phone_PhoneMatchingActivity_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1040, ThreadId.MainThread);
        threadIds.append(1041, ThreadId.MainThread);
        threadIds.append(1044, ThreadId.MainThread);
        threadIds.append(1046, ThreadId.MainThread);
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof PhoneMatchingActivity)) {
            return;
        }
        // Argument counts differ per id: 1041 reads none, 1040 and 1046 one, 1020 two and 1044
        // three, so a caller must supply at least that many elements.
        switch(what) {
            case 1046:
                ((PhoneMatchingActivity)receiver).onSpecialLineWhenChange((String)args[0]);
                break;
            case 1041:
                ((PhoneMatchingActivity)receiver).onCoverMatchingIcon();
                break;
            case 1020:
                ((PhoneMatchingActivity)receiver).onPaySuccess((Boolean)args[0],(String)args[1]);
                break;
            case 1044:
                ((PhoneMatchingActivity)receiver).onSpecialLineReconnectInfoChange((Boolean)args[0],(String)args[1],(Integer)args[2]);
                break;
            case 1040:
                ((PhoneMatchingActivity)receiver).onRematchState((Integer)args[0]);
                break;
        }
    }
}
