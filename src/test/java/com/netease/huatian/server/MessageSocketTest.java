/*
 * Exercises the app's socket client end to end against StubServer, which is started once for the
 * class. Two accounts are logged in over HTTP on the first test and kept in static fields. Before
 * every test, the first account's id and token are written to the shared preferences the socket
 * client reads. The first two tests hand a callback to the client that fills a two-slot array
 * (result, failure), then wait in await, which keeps idling the main looper. HTTP calls made
 * through post change server state, and the socket answers or pushes are checked for that change.
 */
package com.netease.huatian.server;

import com.netease.common.socketcore.socket.SocketMessageCallback;
import com.netease.huatian.charm.bean.CharmHeaderBean;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.intimacy.bean.CheckIntimacyParam;
import com.netease.huatian.intimacy.bean.CheckIntimacyResponse;
import com.netease.huatian.intimacy.bean.IntimacyAddPush;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPropAvatar;
import com.netease.huatian.module.prop.contract.PropContract;
import com.netease.huatian.module.prop.presenter.PropPresenter;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.net.socket.SocketManager;
import com.netease.huatian.net.socket.helper.SocketRequestHelper;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own socket client (SocketManager: address list, key exchange, RC4, login) against
 * the stand-in message socket: a request answered from the store, a push on a sent message, the
 * user's props and wearing one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSocketTest {

    /**
     * Shared by the tests here: me is the socket user, and other is the account whose follow and
     * message change me's data.
     */
    private static SSOBean me;
    private static SSOBean other;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void logIn() {
        // Only the first test to run performs the two logins and later ones reuse the same
        // accounts. Server state such as intimacy therefore builds up across tests in whatever
        // order they run, which is why the intimacy test reads a baseline score instead of
        // assuming zero.
        if (me == null) {
            me = new AppServerTest.LoginApi("urs-13700000001").run().result;
            other = new AppServerTest.LoginApi("urs-13700000002").run().result;
        }
        // the preferences the socket client reads the user and token from
        PrefHelper.getSharedPrefs(null).edit().putString("user_id", me.userId)
                .putString("access_token", me.access_token).putString("access_token2", me.access_token).commit();
        CurUserInfo.getInstance().clear();
    }

    /**
     * Posts form parameters to url as the holder of token and answers the parsed body, failing the
     * test on any API error. params are read as name, value pairs, and the i + 1 < length bound
     * drops an odd trailing name: ("a", "1", "b") adds only a=1. access_token is added after the
     * pairs.
     */
    private static JSONBase post(String url, String token, String... params) {
        // The empty anonymous subclass keeps JSONBase as the type argument of its generic
        // superclass, where reflection can find it at run time.
        AppServerTest.Api<JSONBase> api = new AppServerTest.Api<JSONBase>() { };
        for (int i = 0; i + 1 < params.length; i += 2) {
            api.addParam(params[i], params[i + 1]);
        }
        api.addParam("access_token", token);
        api.setUrl(url);
        assertNull(api.run().error);
        return api.result;
    }

    /**
     * Waits up to 20 seconds for a callback to fill answer, where slot 0 holds a success and slot
     * 1 a failure message. Each 20 ms pass idles the Robolectric main looper so anything queued
     * there runs, and the loop ends as soon as either slot is set. A failure fails on assertNull
     * with its message; a timeout leaves both slots null and fails on assertNotNull.
     */
    private static void await(Object[] answer) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (answer[0] == null && answer[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(answer[1]);
        assertNotNull(answer[0]);
    }

    @Test
    public void theCharmDetailCountsAFollowerOverTheSocket() throws Exception {
        // The other account follows me first, so the charm detail fetched next must reflect that
        // follow.
        post(ApiUrls.FOLLOW, other.access_token, "userId", me.userId);
        final Object[] answer = new Object[2];
        SocketRequestHelper.requestCharmDetail(Long.parseLong(me.userId), new SocketMessageCallback<CharmHeaderBean>() {
            @Override
            public void onFailure(int service, int command, String errorMessage) {
                answer[1] = command + " " + errorMessage;
            }

            @Override
            public void onSuccess(CharmHeaderBean data, int code, String message) {
                answer[0] = data;
            }
        });
        await(answer);
        CharmHeaderBean charm = (CharmHeaderBean) answer[0];
        assertEquals(5, charm.getScore());
        assertEquals(5, charm.getTodayScore());
        assertEquals(1, charm.getHasInitial());
    }

    @Test
    public void aSentMessagePushesTheRaisedIntimacyToTheConnectedRecipient() throws Exception {
        final Object[] checked = new Object[2];
        CheckIntimacyParam param = new CheckIntimacyParam();
        param.userId = me.userId;
        param.relationUserId = other.userId;
        // Asks the socket for the current intimacy between me and other. Its score is the
        // baseline, because earlier tests sharing these accounts may already have raised it.
        SocketManager.getInstance().sendRequest((short) 4104, (short) 1, param, new SocketMessageCallback<CheckIntimacyResponse>() {
            @Override
            public void onFailure(int service, int command, String errorMessage) {
                checked[1] = command + " " + errorMessage;
            }

            @Override
            public void onSuccess(CheckIntimacyResponse data, int code, String message) {
                checked[0] = data;
            }
        });
        await(checked);
        int before = ((CheckIntimacyResponse) checked[0]).score;

        final Object[] pushed = new Object[2];
        // The push listener is registered before the message is sent so the push cannot arrive
        // unheard. It only fills slot 0, so a missing push surfaces as the timeout in await.
        SocketManager.getInstance().registerReceiveCallback((short) 4104, (short) 2, IntimacyAddPush.class,
                new SocketManager.SocketReceiveCallback<IntimacyAddPush>() {
                    @Override
                    public void onSocketEvent(short sid, short cid, IntimacyAddPush data, int errorCode, String msg) {
                        pushed[0] = data;
                    }
                });
        // Sending over HTTP as other, to me, is what makes the server push the new intimacy to
        // me's open socket.
        post(ApiUrls.SEND_MESSAGE_URL, other.access_token, "withUserId", me.userId, "content", "hello");
        await(pushed);
        IntimacyAddPush push = (IntimacyAddPush) pushed[0];
        assertEquals(Long.parseLong(other.userId), push.relationUserId);
        // One message raises the score by exactly one over the baseline read above: a baseline of
        // 7 must come back as 8, with addScore 1.
        assertEquals(before + 1, push.score);
        assertEquals(1, push.addScore);
    }

    @Test
    public void theOwnedPropsListTheBoughtDecorationAndWearingItMarksItWorn() throws Exception {
        // Two decorations go straight into the server's store. One is owned until Long.MAX_VALUE,
        // so it never runs out; the other's expiry is a millisecond in the past.
        Store store = StubServer.get().getStore();
        Store.MallProp prop = new Store.MallProp();
        prop.itemId = 9101;
        prop.type = 1;
        prop.name = "halo";
        Store.MallProp runOut = new Store.MallProp();
        runOut.itemId = 9102;
        runOut.type = 1;
        // The writes happen while holding the store's monitor, so they cannot interleave with
        // other code that synchronizes on the same store.
        synchronized (store) {
            store.mallProps.put(prop.itemId, prop);
            store.user(me.userId).propsOwned.put(prop.itemId, Long.MAX_VALUE);
            store.mallProps.put(runOut.itemId, runOut);
            store.user(me.userId).propsOwned.put(runOut.itemId, System.currentTimeMillis() - 1);
        }
        final List<Object[]> calls = new ArrayList<Object[]>();
        // A dynamic proxy implements the view. It records only updateAvatarData and
        // updateDecorEquipped with their first argument, answers context() with the application,
        // and returns null for every other call.
        PropContract.View view = (PropContract.View) Proxy.newProxyInstance(PropContract.View.class.getClassLoader(),
                new Class<?>[]{PropContract.View.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAvatarData") || method.getName().equals("updateDecorEquipped")) {
                        calls.add(new Object[]{method.getName(), args[0]});
                    }
                    return method.getName().equals("context") ? RuntimeEnvironment.application : null;
                });
        PropPresenter presenter = new PropPresenter(view);
        presenter.start();
        // start fetches the props off the test thread; waitFor polls until the first update has
        // been recorded.
        LiveShowServerTest.waitFor(() -> calls.size() == 1);
        List<?> avatars = (List<?>) calls.get(0)[1];
        // Both props are listed, the run-out one included, and the one still held comes first.
        assertEquals(2, avatars.size());
        JSONPropAvatar avatar = (JSONPropAvatar) avatars.get(0);
        assertEquals(prop.itemId, avatar.userEffectId);
        assertFalse(avatar.equipped);
        // the one run out is listed with a status the app shows as expired
        assertEquals(1, avatar.status);
        assertEquals(2, ((JSONPropAvatar) avatars.get(1)).status);

        // Wearing the prop reports its item id, as a Long, through updateDecorEquipped and records
        // it as worn in the store.
        presenter.useAvatarDecor(avatar);
        LiveShowServerTest.waitFor(() -> calls.size() == 2);
        assertEquals(Long.valueOf(prop.itemId), calls.get(1)[1]);
        assertTrue(store.user(me.userId).propsWorn.contains(prop.itemId));
    }
}
