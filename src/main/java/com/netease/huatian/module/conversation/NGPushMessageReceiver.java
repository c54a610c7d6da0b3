/*
 * Handles push callbacks. A new device id is read from PushManager and forwarded through
 * SFBridgeManager. Each notify message is handed to a handler chain that starts at
 * HeadStatusPushHandler, has the other handler classes appended in the order listed, and is built
 * once when the class loads.
 */
package com.netease.huatian.module.conversation;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.netease.huatian.module.conversation.chain.BasePushHandler;
import com.netease.huatian.module.conversation.chain.DatabasePushHandler;
import com.netease.huatian.module.conversation.chain.HeadStatusPushHandler;
import com.netease.huatian.module.conversation.chain.NewUserAvatarRewardHandler;
import com.netease.huatian.module.conversation.chain.PhoneCallPushHandler;
import com.netease.huatian.module.conversation.chain.PushHandlerChainBuilder;
import com.netease.huatian.module.conversation.chain.TopicPushHandler;
import com.netease.huatian.module.conversation.chain.TrendPushHandler;
import com.netease.huatian.module.conversation.chain.VisitorPushHandler;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;
import com.netease.sfmsg.SFBridgeManager;

public class NGPushMessageReceiver extends PushClientReceiver {
    private static final String TAG = "NGPush_MessageReceiver";
    /**
     * Head of the handler chain, set once in the static block and shared by every receiver
     * instance.
     */
    private static BasePushHandler handlerChain;

    static {
        PushHandlerChainBuilder chainBuilder = new PushHandlerChainBuilder(HeadStatusPushHandler.class);
        chainBuilder.append(VisitorPushHandler.class);
        chainBuilder.append(TrendPushHandler.class);
        chainBuilder.append(NewUserAvatarRewardHandler.class);
        chainBuilder.append(TopicPushHandler.class);
        chainBuilder.append(PhoneCallPushHandler.class);
        chainBuilder.append(DatabasePushHandler.class);
        handlerChain = chainBuilder.getHead();
    }

    @Override
    public void onGetNewDevId(Context context, String oldDevId) {
        // The super call runs first, then the current id is read from PushManager. The parameter
        // holds the previous id and is only logged.
        super.onGetNewDevId(context, oldDevId);
        String newDevId = PushManager.getDevId();
        L.info(TAG, "method->onGetNewDevId regId: " + oldDevId + " devId: " + newDevId);
        SFBridgeManager.send(1073, newDevId);
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage msg) {
        String ext = msg.getExt();
        L.debug(TAG, "method->onReceiveNotifyMessage ext: " + ext);
        L.debug(TAG, "method->onReceiveNotifyMessage title: " + msg.getTitle());
        L.info(TAG, "method->onReceiveNotifyMessage msg: " + msg.getMsg());
        // The chain's cache is cleared before every dispatch, not once. The null check covers a
        // head that the static block did not set.
        if (handlerChain != null) {
            handlerChain.clearCache();
            handlerChain.dispatch(context, msg);
        }
    }

}
