/*
 * Sends a finished voice recording as a message through the fragment's sender. The file path is
 * the voice id, the duration is the voice time, and the localized audio label is the text.
 */
package com.netease.huatian.module.conversation;

import com.netease.huatian.R;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.sfmsg.SFBridgeManager;

class SendVoiceTask implements Runnable{
    final RecordStateCallback callback;
    final String path;
    final int duration;

    SendVoiceTask(RecordStateCallback callback,String path,int duration){
        this.callback = callback;
        this.path = path;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Clears the bridge flag that RecordStateCallback sets to true when recording starts.
        SFBridgeManager.send(0x428,false);
        MessageSender.MessageInfo messageInfo = new MessageSender.MessageInfo();
        messageInfo.conversationId = callback.popupTask.listener.fragment.mFriendId;
        messageInfo.voiceMsgId = path;
        messageInfo.voiceTime = duration;
        messageInfo.content = callback.popupTask.listener.fragment.getString(R.string.audio);
        messageInfo.messageType = 8;
        callback.popupTask.listener.fragment.mSender.sendMessage(messageInfo);
    }
}
