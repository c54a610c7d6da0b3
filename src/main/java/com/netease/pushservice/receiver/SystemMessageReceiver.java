/*
 * Delivers a system push message to a single handler when it matches what the receiver is waiting
 * for. The topic's action and the message text are turned into a PushMessage. A message with a
 * msgId is delivered only if that id equals the one set by setMsgId; one without is delivered only
 * if the whole topic equals the filter, ignoring case. With no handler set the broadcast is
 * dropped, so the handler, filter and id are set before broadcasts arrive.
 */
package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.core.PushAction;
import com.netease.pushservice.message.PushMessage;
import com.netease.pushservice.message.PushMessageHandler;
import com.netease.pushservice.util.PushHelper;
import com.netease.pushservice.util.PushLog;

import org.json.JSONException;

public class SystemMessageReceiver extends BroadcastReceiver {
    final private static String TAG = PushLog.getTag(SystemMessageReceiver.class);
    private PushMessageHandler handler;
    private String topicFilter;
    /**
     * Holds the last converted message and is overwritten by each broadcast.
     */
    private PushMessage message;
    private String msgId;
    @Override
    public void onReceive(Context mContext, Intent intent) {
        PushLog.error(TAG, "receive system message.");
        try {
            String topic = intent.getStringExtra("topic");
            String msg = intent.getStringExtra("message");
            PushLog.error("register receivce" ,"topic: "+topic+", message: "+msg);
            //交付handler处理
            if (handler == null) {
                PushLog.debug(TAG, "there is no event handler to receive system message.");
                return;
            }
            //将internal message转换为pushmessage
            String action = "";
            // Example: topic app/specify gives the action specify; PushAction.valueOf throws for
            // an unknown action, and the outer catch logs it.
            if (topic.contains("/")) {
                action = topic.split("/")[1];
            }else {
                action = topic;
            }
            message = PushHelper.createMessage(PushAction.valueOf(action), msg);

            if(!message.getContent().has("msgId")){
                if (topic.equalsIgnoreCase(topicFilter)) {
                    handler.handleMessage(message);
                }else{
                    return;
                }
            }else{
                try {
                    // While no msgId has been set this never matches, so every message carrying an
                    // id is dropped.
                    if(message.getContent().getString("msgId").equals(msgId)){
                        handler.handleMessage(message);
                    }else{
                        return;
                    }
                } catch (JSONException e) {
                    PushLog.error(TAG, "get msgId failed --> JSON exception",e);
                }
            }

        } catch(Throwable e){
            PushLog.error(TAG, "error occurs.", e);
        }
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setHandler(PushMessageHandler handler) {
        this.handler = handler;
    }

    public void setTopicFilter(String topicFilter) {
        this.topicFilter = topicFilter;
    }
}
