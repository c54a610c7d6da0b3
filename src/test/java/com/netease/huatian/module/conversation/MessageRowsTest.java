/*
 * Writes chat rows through MessageHelper and reads them back through the app's content resolver.
 * The first test saves the account's uid, inserts one received and one sent message with Bob, then
 * creates a provider under the same authority and checks the message count and the conversation
 * row. The second test calls a date-agree task's onPostExecute with a server answer, then checks
 * that the stored message row carries the other user's age as text.
 */
package com.netease.huatian.module.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.huatian.jsonbean.JSONDateMsgItem;
import com.netease.huatian.jsonbean.JSONMessage;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.module.conversation.core.DateRequestItemView;
import com.netease.huatian.module.msgsender.MessageSender;
import com.netease.huatian.provider.HuatianContentProvider;
import com.netease.huatian.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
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
        // Saved first, so the account's uid, equal to me.id, is in place when the messages are
        // stored.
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
        // The sent message uses Bob's id as both its conversation and its target.
        MessageHelper.insertMessage(app, sent.content, sent, null);

        // Creating a provider under this authority makes the queries below go to it, so the rows
        // must come from storage and not from the instance that wrote them.
        Robolectric.buildContentProvider(HuatianContentProvider.class).create("com.netease.huatian.provider");

        // One received message and one sent message.
        assertEquals(2, MessageHelper.getMessageCount(app, bob.id));
        assertTrue(ConversationHelper.isConversationExist(bob.id, app));
        Cursor conversation = app.getContentResolver().query(HuatianContentProvider.ConversationTableColumns.conversationListUri,
                new String[]{"name", "richContent"}, "id=?", new String[]{bob.id}, null);
        assertTrue(conversation.moveToFirst());
        assertEquals("Bob", conversation.getString(0));
        // The conversation's name is Bob's and its text is the received message's, although the
        // sent message was inserted after it.
        assertEquals("Are you there?", conversation.getString(1));
        conversation.close();
    }
    @Test
    public void anAgreedDateRequestStoresTheOtherUsersAge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONDateMsgItem answer = new JSONDateMsgItem();
        answer.code = "1";
        answer.message = new JSONMessage();
        answer.message.id = "8";
        answer.message.type = "0";
        answer.message.richContent = "我同意了你的约会申请";
        answer.message.createdTime = "1700000000000";
        answer.fromUser = new JSONUser();
        answer.fromUser.id = "1000002";
        answer.toUser = new JSONUser();
        answer.toUser.id = "1000001";
        answer.toUser.avatar = "http://127.0.0.1/avatar.jpg";
        // Only toUser gets an age, so the friend_age read below must come from it.
        answer.toUser.age = 28;
        // the answer to a tap on agree, as the request's task hands it back
        DateRequestItemView.DateAgreeConfirm agree = new DateRequestItemView(app).new DateAgreeConfirm(
                new TextView(app), new RelativeLayout(app), true, 1, "5");
        // The agree object above needs an outer DateRequestItemView, since DateAgreeConfirm is an
        // inner class. Its onPostExecute is looked up and made accessible, so the test can call it
        // with the answer without running the task.
        Method done = DateRequestItemView.DateAgreeConfirm.class.getDeclaredMethod("onPostExecute", JSONDateMsgItem.class);
        done.setAccessible(true);
        done.invoke(agree, answer);

        Cursor row = app.getContentResolver().query(HuatianContentProvider.MessageTableColumns.messageListUri,
                new String[]{"friend_age"}, "message_id=?", new String[]{"8"}, null);
        assertTrue(row.moveToFirst());
        // The age 28 is stored as the text "28".
        assertEquals("28", row.getString(0));
        row.close();
    }
}
