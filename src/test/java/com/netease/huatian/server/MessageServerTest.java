/*
 * Robolectric tests that drive the app's greeting presenter, key unlocking, drift-bottle calls,
 * message delete and clear-chat requests, high-credit filter sync and letter-paper download
 * against StubServer, then check the outcome directly in the server's Store. The server starts
 * once for the class and its store is shared by every test, so each test logs in users under names
 * of its own. Order of logins matters: requests that follow are made as the user logged in last,
 * which is why some tests log a user in again. Presenter and task callbacks drop their result into
 * a one-element array that await polls until it is filled.
 */
package com.netease.huatian.server;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.module.greet.GreetContract;
import com.netease.huatian.module.greet.GreetPresenter;
import com.netease.huatian.base.view.MessageSettingFilter;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.module.message.MessageDataApi;
import com.netease.huatian.module.profile.riches.bean.JSONKey;
import com.netease.huatian.module.message.conversation.mvp.ConversationContract;
import com.netease.huatian.module.message.conversation.mvp.ConversationPresenter;
import com.netease.huatian.module.msgsender.PaperTask;
import com.netease.huatian.module.publish.PeachDataApi;
import com.netease.huatian.module.publish.peach.JsonPeach;
import com.netease.huatian.module.setting.SettingDataApi;
import com.netease.huatian.net.NetException;
import com.netease.huatian.widget.mvp.IPresenter;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.netease.huatian.server.LiveShowServerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's greeting presenter, drift-bottle data API and letter-paper download against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServerTest {

    /**
     * A fresh folder for each test that JUnit deletes afterwards; the paper download writes its
     * files under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static and run once, so all tests in the class talk to the same running server and share its
     * store.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Polls for at most 15000 ms until the callback fills slot 0, idling Robolectric's main Looper
     * each round so callbacks posted to the main thread actually run, and sleeping 20 ms between
     * rounds. If time runs out the slot is still null and assertNotNull fails the test.
     */
    private static void await(Object[] answer) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(answer[0]);
    }

    @Test
    public void aGreetingReachesAnotherUserOnceAndComesBackAsTheUsersLast() throws Exception {
        // The target logs in first and the greeter last, so the greeting below is sent as the
        // greeter.
        Store.User target = AppServerTest.logIn("msg-greet-target");
        Store.User greeter = AppServerTest.logIn("msg-greeter");
        // One-element arrays because the anonymous view can only capture effectively final locals,
        // yet its callbacks must hand results back.
        final Object[] sent = new Object[1];
        final Object[] example = new Object[1];
        GreetContract.View view = new GreetContract.View() {
            @Override
            public void setPresenter(IPresenter presenter) {
            }

            @Override
            public boolean requestGreetDataFinish(GreetContract.RGType type, JSONLuckyTouchExample data, NetException e) {
                // Either the data or the exception is stored, so await also stops on failure; a
                // stored exception then makes the cast after await throw instead of timing out.
                example[0] = data != null ? data : e;
                return true;
            }

            @Override
            public void sendTextGreetFinish(JSONGreetBean data) {
                sent[0] = data;
            }

            @Override
            public void requestGreetAvatarExampleFinish(JSONLuckyAvatar data) {
            }
        };
        GreetPresenter presenter = new GreetPresenter(view);
        // The call names no receiver; the unread count of 1 from greeter to target afterwards is
        // what shows the greeting landed with that user.
        presenter.sendTextGreet("很高兴认识你", false, 1, false);
        await(sent);
        assertTrue(((JSONGreetBean) sent[0]).isSuccess());
        assertEquals(1, StubServer.get().getStore().unread(target.id, greeter.id));

        // Loading the lucky-touch data returns the greeter's last greeting, marked complete and
        // carrying the text just sent.
        presenter.loadGreetData(GreetContract.RGType.Luckytouch);
        await(example);
        JSONLuckyTouchExample last = (JSONLuckyTouchExample) example[0];
        assertTrue(last.isCompleteGreet);
        assertEquals("很高兴认识你", last.content);

        // The slot is cleared so await waits for the second callback instead of returning at once
        // on the first result.
        sent[0] = null;
        presenter.sendTextGreet("再打一次", false, 1, false);
        await(sent);
        // A second greeting to the same user is refused.
        assertFalse(((JSONGreetBean) sent[0]).isSuccess());
    }

    @Test
    public void theDaysGreetingAndTheTrialBagEarnKeysAndAKeyOpensAGreetingThatCameLocked() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User target = AppServerTest.logIn("msg-key-target");
        Store.User greeter = AppServerTest.logIn("msg-key-greeter");
        // Sent straight through the Retrofit service and blocked on; the first greeting earns one
        // key, reported in the award tips.
        JSONGreetBean greeted = HTRetrofitApi.getService().sendGreet(0, "你好呀", 1, true, false).blockingGet();
        assertEquals("1把钥匙", greeted.awardTips.get("subTitle"));
        JSONKey keys = HTRetrofitApi.getService().getAssetsKey().blockingGet();
        assertEquals(1, keys.getKeyAvaliable());
        assertEquals("打招呼奖励", keys.getObtainKeysItems().get(0).getName());

        // The greeting just sent is the conversation's first message; its per-user view carries
        // version 1 for the receiver and 0 for the sender.
        Store.Message locked = store.conversation(target.id, greeter.id).get(0);
        assertEquals(1, Store.view(locked, target.id).version);
        assertEquals(0, Store.view(locked, greeter.id).version);
        // Logging the target in again makes the unlock requests below come from the receiver.
        AppServerTest.logIn("msg-key-target");
        Context context = RuntimeEnvironment.getApplication();
        // Before the message config has been fetched the unlock is refused with this code; after
        // the fetch the same call succeeds and reports the keys left, and the receiver's view
        // drops back to version 0.
        assertEquals("1103", MessageDataApi.unlockMessage(context, locked.id, greeter.id, "0", true).code);
        assertTrue(MessageDataApi.fetchMessageConfig(context).isSuccess());
        assertEquals(2, MessageDataApi.unlockMessage(context, locked.id, greeter.id, "0", true).getKeyAvaliable());
        assertEquals(0, Store.view(locked, target.id).version);
        keys = HTRetrofitApi.getService().getAssetsKey().blockingGet();
        // The key history now lists the unlock as a use and the first-use reward as the newest
        // gain.
        assertEquals("开锁消息", keys.getUserKeysItems().get(0).getName());
        assertEquals("首次使用送钥匙", keys.getObtainKeysItems().get(0).getName());
    }

    /**
     * Reads the current user's drift-bottle sessions in a single request and parses each JSON
     * session into its id; only what that one page returns is seen.
     */
    private static List<String> bottleSessionIds() {
        JsonPeach peach = HTRetrofitApi.getService().getDriftBottleSessions(0, 10).blockingGet();
        List<String> ids = new ArrayList<String>();
        for (JsonObject session : peach.getSessions()) {
            ids.add(PeachDataApi.parseSessionFromJson(session).getSessionId());
        }
        return ids;
    }

    @Test
    public void anAcceptedBottleIsAConversationOfThePickerUntilDeleted() throws Exception {
        Context context = RuntimeEnvironment.application;
        Store.User owner = AppServerTest.logIn("msg-bottle-owner");
        // The owner throws a bottle; code 1 is the success result this test expects.
        assertEquals(1, PeachDataApi.sendTypedContent(context, 0, "今晚的月亮很好看").get("code"));
        AppServerTest.logIn("msg-bottle-picker");
        HashMap<String, Object> picked = PeachDataApi.fetchBottle(context);
        JSONObject reply = new JSONObject((String) picked.get("result"));
        assertEquals(owner.id, reply.getJSONObject("owner").getString("id"));
        String bottleId = reply.getJSONObject("bottle").getString("id");
        // Picking a bottle alone creates no session for the picker.
        assertTrue(bottleSessionIds().isEmpty());

        // Fetching the bottle's info opens a session whose id is the bottle id, and it becomes the
        // picker's only session.
        String sessionId = (String) PeachDataApi.getBottleInfo(context, bottleId).get("sessionId");
        assertEquals(bottleId, sessionId);
        assertEquals(1, bottleSessionIds().size());
        assertEquals(sessionId, bottleSessionIds().get(0));

        // After this call returns 1 the picker's session list is empty again.
        assertEquals(1, PeachDataApi.fetchSessionStatus(context, sessionId).get("code"));
        assertTrue(bottleSessionIds().isEmpty());
    }

    @Test
    public void aReceiverDeletesAMessageFromTheirOwnTimelineOnly() throws Exception {
        Store.User sender = AppServerTest.logIn("msg-delete-sender");
        Store.User receiver = AppServerTest.logIn("msg-delete-receiver");
        Store store = StubServer.get().getStore();
        // The message goes into the store directly, so only the delete below goes through the
        // app's code.
        Store.Message m = store.send(sender, receiver.id, "0", "hello");
        // Made as the receiver, who logged in last; the message leaves the receiver's conversation
        // while the sender's copy stays.
        assertTrue(MessageDataApi.recallMessage(RuntimeEnvironment.application, m.id, sender.id));
        assertTrue(store.conversation(receiver.id, sender.id).isEmpty());
        assertEquals(1, store.conversation(sender.id, receiver.id).size());
    }

    @Test
    public void aSendersDeleteAfterTheRecallTimeLeavesTheReceiversCopy() throws Exception {
        Store.User receiver = AppServerTest.logIn("msg-late-receiver");
        Store.User sender = AppServerTest.logIn("msg-late-sender");
        Store store = StubServer.get().getStore();
        Store.Message m = store.send(sender, receiver.id, "0", "hello");
        // Backdates the message by 3 × 60 × 1000 = 180000 ms, past the recall time.
        m.time -= 3 * 60 * 1000;
        // Made as the sender, who logged in last; only the sender's side empties and the receiver
        // keeps one message.
        assertTrue(MessageDataApi.recallMessage(RuntimeEnvironment.application, m.id, receiver.id));
        assertTrue(store.conversation(sender.id, receiver.id).isEmpty());
        assertEquals(1, store.conversation(receiver.id, sender.id).size());
    }

    @Test
    public void theHighCreditFilterSetOnTheServerIsTakenOnEnteringTheMessagesTab() throws Exception {
        AppServerTest.logIn("msg-credit");
        Context context = RuntimeEnvironment.application;
        SettingDataApi.updateHigherCreditSetting(context, 0, 1);
        ConversationPresenter presenter = new ConversationPresenter();
        // A dynamic proxy stands in for the view: it answers getContext with the application
        // context and returns null for every other method.
        presenter.attachView((ConversationContract.View) Proxy.newProxyInstance(
                ConversationContract.View.class.getClassLoader(), new Class<?>[]{ConversationContract.View.class},
                (proxy, method, args) -> "getContext".equals(method.getName()) ? context : null));
        presenter.syncHighCreditSetting();
        // The sync must copy the server's setting into the local message-setting preferences, so
        // the test waits until that flag reads true.
        waitFor(() -> PrefHelper.getSharedPrefs(MessageSettingFilter.MESSAGE_SETTING_SP)
                .getBoolean("only_high_credit_sp", false));
    }

    @Test
    public void markingAConversationReadKeepsItsMessages() throws Exception {
        Store.User sender = AppServerTest.logIn("msg-read-sender");
        Store.User receiver = AppServerTest.logIn("msg-read-receiver");
        Store store = StubServer.get().getStore();
        Store.Message m = store.send(sender, receiver.id, "0", "hello");
        // Posts the clear-chat form directly with the receiver's token and the sender as the other
        // party.
        List<com.netease.huatian.http.core.support.BasicNameValuePair> params = new ArrayList<>();
        params.add(new com.netease.huatian.http.core.support.BasicNameValuePair("withUserId", sender.id));
        params.add(new com.netease.huatian.http.core.support.BasicNameValuePair("access_token", receiver.token));
        com.netease.huatian.utils.HttpUtils.postFormLegacy(RuntimeEnvironment.application, ApiUrls.CLEAR_CHAT_URL, params);
        // Clearing leaves the receiver's message in place and only marks it read.
        assertEquals(1, store.conversation(receiver.id, sender.id).size());
        assertTrue(m.read);
    }

    /**
     * Runs the paper download task with the URL, the product id, the folder path with a trailing
     * slash, and the product id again, then waits for onDownloadFinish. Only that callback fills
     * the slot; the array returned holds its values map.
     */
    private Object[] download(String productId, File dir) throws Exception {
        final Object[] finished = new Object[1];
        PaperTask.PaperListener listener = new PaperTask.PaperListener() {
            @Override
            public void onDownloadStart(HashMap<String, Object> values) {
            }

            @Override
            public void onDownloadFinish(HashMap<String, Object> values) {
                finished[0] = values;
            }

            @Override
            public void onDownloadProgress(HashMap<String, Object> values) {
            }

            @Override
            public void onBuyStart(HashMap<String, Object> values) {
            }

            @Override
            public void onBuyFinish(HashMap<String, Object> values) {
            }

            @Override
            public void onPresendStart(HashMap<String, Object> values) {
            }

            @Override
            public void onPresendFinish(HashMap<String, Object> values) {
            }
        };
        new PaperTask.DownTask(RuntimeEnvironment.application, listener)
                .execute(ApiUrls.PAPER_DOWNLOAD_URL, productId, dir.getPath() + "/", productId);
        await(finished);
        return finished;
    }

    @Test
    public void aFreePaperUnpacksIntoItsImagesAndAMembersPaperNeedsBuying() throws Exception {
        Store.User user = AppServerTest.logIn("msg-paper-user");
        File dir = tmp.newFolder("papers");
        download("p1", dir);
        // A free paper unpacks into a folder named by the product id, nested twice under the
        // download folder.
        File[] items = new File(dir, "p1/p1").listFiles();
        assertNotNull(items);
        // The number of unpacked files equals the number of entries the server lists under "xxy".
        assertEquals(MessageApi.resArrays().get("xxy").size(), items.length);
        // The path is relative to the working directory; the unpacked image must match that
        // drawable byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("src/main/res/drawable/expression_tab1_image.png").toPath()),
                Files.readAllBytes(new File(dir, "p1/p1/xxy_1@2x.png").toPath()));

        // This paper needs buying, so the download unpacks nothing.
        download("p5", dir);
        assertFalse(new File(dir, "p5/p5").exists());
        // short of coins: the debt with an order for it, which the coin sheet pays
        HashMap<String, Object> buy = MessageHelper.buyPaper(RuntimeEnvironment.application, "p5");
        // The deal id returned must be the user's newest deal, the order created for this
        // purchase.
        assertEquals(2, buy.get("status"));
        assertEquals(user.deals.get(user.deals.size() - 1).id, buy.get("dealId"));
    }
}
