package com.netease.huatian.module.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The chat's rows go through the app's provider (the manifest's, over the database the WCDB
 * stand-in opens) and are there again for a provider opened anew, as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRowsTest {

    @Test
    public void aReceivedAndASentTextAndTheirConversationSurviveARestart() {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, Object> account = new HashMap<>();
        account.put("uid", "1000002");
        Utils.saveAccountInfo(app, account);
        JSONUser me = new JSONUser();
        me.id = "1000002";
        JSONUser bob = new JSONUser();
        bob.id = "1000001";
        bob.name = "Bob";
        JSONMessage received = new JSONMessage();
        received.id = "7";
        received.type = "0";
        received.richContent = "Are you there?";
        received.createdTime = "1700000000000";
        MessageHelper.insertReceivedMessage(app, null, received, me, bob);
        MessageSender.MessageInfo sent = new MessageSender.MessageInfo();
        sent.conversationId = bob.id;
        sent.targetUserId = bob.id;
        sent.content = "Coffee on Sunday?";
        MessageHelper.insertMessage(app, sent.content, sent, null);

        Robolectric.buildContentProvider(HuatianContentProvider.class).create("com.netease.huatian.provider");

        assertEquals(2, MessageHelper.getMessageCount(app, bob.id));
        assertTrue(ConversationHelper.isConversationExist(bob.id, app));
        Cursor conversation = app.getContentResolver().query(HuatianContentProvider.ConversationTableColumns.conversationListUri,
                new String[]{"name", "richContent"}, "id=?", new String[]{bob.id}, null);
        assertTrue(conversation.moveToFirst());
        assertEquals("Bob", conversation.getString(0));
        assertEquals("Are you there?", conversation.getString(1));
        conversation.close();
    }
}
