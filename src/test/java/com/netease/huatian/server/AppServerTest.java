/*
 * Runs the app's own request classes against StubServer, which is started once for the class, and
 * checks both the parsed beans and the server's Store. Requests go through Api, a NetApi subclass
 * whose run returns only after the response is dispatched, keeping the success bean or the
 * NetException for assertions. LoginApi and post build token-login and form requests on top of it.
 * logIn writes a session straight into the app's preferences, while login only returns the
 * server's answer, so tests choose whichever the code under test reads. The later tests drive a
 * presenter and screens, idling the main looper until their asynchronous work reports back.
 */
package com.netease.huatian.server;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.jsonbean.JSONNosToken;
import com.netease.huatian.module.loveclass.contract.ClassMainContract;
import com.netease.huatian.module.loveclass.presenter.ClassMainPresenter;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.net.NetException;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.widget.mvp.IPresenter;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's requests (NetApi through the app's HTTP client and interceptors, parsed into its
 * beans) and its upload client against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    /**
     * A fresh folder for each test that JUnit deletes afterwards; the upload test writes its file
     * here.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One server for the whole class. A test also asserts that start answers ApiUrls.BASE_URL, so
     * the app's request addresses point at this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Keeps what the callbacks got: the bean, or the error. */
    static class Api<T extends JSONBase> extends NetApi<T> {
        /**
         * The bean from the last successful call, or null.
         */
        T result;
        /**
         * The error from the last failed call, or null; at most one of the two is set after run.
         */
        NetException error;

        @Override
        protected void onSuccess(T result) {
            this.result = result;
        }

        @Override
        protected boolean onError(NetException e) {
            error = e;
            return true;
        }

        /**
         * Clears both fields first so a reused instance never reports an earlier call, then passes
         * execute's response to dispatchResult, whose callbacks below fill result or error.
         */
        Api<T> run() {
            result = null;
            error = null;
            dispatchResult(execute());
            return this;
        }
    }

    /** The token login as the phone login screen sends it, which sees failed logins first. */
    static class LoginApi extends Api<SSOBean> {
        /**
         * The bean of a refused login, captured by shouldRetry.
         */
        SSOBean failed;

        LoginApi(String token) {
            addParam("appId", "app");
            addParam("token", token);
            addParam("oauth1Flag", "oauth1");
            setUrl(ApiUrls.TOKEN_LOGIN);
        }

        /**
         * The refused-token test expects result to stay null and this field to hold the bean with
         * code "400", so a refused login reaches this hook and not onSuccess.
         */
        @Override
        protected boolean shouldRetry(SSOBean result) {
            failed = result;
            return true;
        }
    }

    /**
     * Logs the account in on the server and makes it the app's session: the preferences the app
     * reads its user and token from, with the app's cached user cleared.
     */
    static Store.User logIn(String account) throws Exception {
        // The returned Store.User is the server Store's own record, so tests read its fields
        // afterwards to see what later requests changed.
        Store.User user = StubServer.get().getStore().login(account);
        // Both token keys get the same value, and commit writes synchronously, so the next request
        // already reads this session.
        PrefHelper.getSharedPrefs(null).edit().putString("access_token", user.token)
                .putString("access_token2", user.token).putString("user_id", user.id).commit();
        // Clears the app's cached user so it does not keep one from an earlier session.
        CurUserInfo.getInstance().clear();
        return user;
    }

    private static SSOBean login(String token) {
        return new LoginApi(token).run().result;
    }

    private static Api<JSONBase> post(String url, String token, String... params) {
        Api<JSONBase> api = new Api<JSONBase>() { };
        // Parameters come in name and value pairs: ("nickName", "Lily") adds one pair. With an odd
        // count the loop stops at i + 1 < length, so a trailing lone name is dropped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            api.addParam(params[i], params[i + 1]);
        }
        // The token is added after the caller's pairs, so every post is made as that token's user.
        api.addParam("access_token", token);
        api.setUrl(url);
        return api.run();
    }

    @Test
    public void tokenLoginOpensASessionAndALaterLoginEndsTheEarlierOne() throws Exception {
        assertEquals(StubServer.start(), ApiUrls.BASE_URL);
        // The same login token twice must give the same user id; a different token must give a
        // different one.
        SSOBean first = login("urs-13800000001");
        SSOBean again = login("urs-13800000001");
        assertEquals(first.userId, again.userId);
        assertFalse(first.userId.equals(login("urs-13800000002").userId));
        // An empty token is refused with code "400".
        LoginApi refused = new LoginApi("");
        refused.run();
        assertNull(refused.result);
        assertEquals("400", refused.failed.code);

        // After the second login only the newer token works: it updates the nickname, while the
        // first token is answered with error 521.
        assertNull(post(ApiUrls.BASE_URL + "/api/user/updateNew", again.access_token, "nickName", "Lily").error);
        assertEquals(521, post(ApiUrls.BASE_URL + "/api/user/updateNew", first.access_token, "nickName", "Ann").error.getCode());
        assertEquals("Lily", StubServer.get().getStore().user(again.userId).nickName);
    }

    @Test
    public void aMessageReachesTheOtherUnlessTheyBlockedTheSender() throws Exception {
        SSOBean from = login("urs-13900000001");
        SSOBean to = login("urs-13900000002");
        // Sending puts one unread message from the sender into the receiver's count in the Store,
        // and marking as read brings it back to 0.
        assertNull(post(ApiUrls.SEND_MESSAGE_URL, from.access_token, "withUserId", to.userId, "content", "hello").error);
        Store store = StubServer.get().getStore();
        assertEquals(1, store.unread(to.userId, from.userId));
        assertNull(post(ApiUrls.MARK_MESSAGE_READ, to.access_token, "fromUserId", from.userId).error);
        assertEquals(0, store.unread(to.userId, from.userId));

        // Once the receiver blacklists the sender, the same send must fail with error 565.
        assertNull(post(ApiUrls.BLACK_FRIEND_URL, to.access_token, "userId", from.userId).error);
        NetException refused = post(ApiUrls.SEND_MESSAGE_URL, from.access_token, "withUserId", to.userId, "content", "hi").error;
        assertNotNull(refused);
        assertEquals(565, refused.getCode());
    }

    @Test
    public void aPhotoUploadsWithTheTokenTheServerGave() throws Exception {
        SSOBean user = login("urs-13600000001");
        Api<JSONNosToken> tokens = new Api<JSONNosToken>() { };
        tokens.addParam("fileName", "p.jpg").addParam("access_token", user.access_token);
        tokens.setUrl(ApiUrls.nosToken);
        // The first token of the answer carries the bucket name, object name and token used by the
        // upload below.
        JSONNosToken.Token token = tokens.run().result.tokens.get(0);

        // 300000 bytes whose values cycle through every byte value, for example (byte) 300 is 44,
        // so the read-back comparison covers varied content over many blocks.
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        File file = tmp.newFile("p.jpg");
        Files.write(file.toPath(), data);
        WanNOSObject object = new WanNOSObject();
        // The token's bucket name, object name and token are handed to the object through h, i and
        // j, and g gets the image type; the test later reads the bytes back at
        // bucketName/objectName.
        object.h(token.bucketName);
        object.i(token.objectName);
        object.j(token.token);
        object.g("image/jpeg");
        // With the server's token, c() on the chained call's result must be true.
        CallRet ret = WanAccelerator.d(RuntimeEnvironment.application, file, "ctx", null, object, null).a();
        assertTrue(ret.c());

        // Reads the stored object straight from the address held in the system property named by
        // WanAccelerator.SERVER_PROPERTY, joined with bucket and object name.
        HttpURLConnection get = (HttpURLConnection) new URL(System.getProperty(WanAccelerator.SERVER_PROPERTY)
                + "/" + token.bucketName + "/" + token.objectName).openConnection();
        try (InputStream in = get.getInputStream()) {
            assertArrayEquals(data, readAll(in));
        }

        // Only the value passed to j changes, and the same upload must then fail.
        object.j("another");
        assertFalse(WanAccelerator.d(RuntimeEnvironment.application, file, "ctx", null, object, null).a().c());
    }

    @Test
    public void theLoveClassPageShowsTheServersCoursesToTheLoggedInUser() throws Exception {
        // login only returns the bean, so the token is written into the preferences by hand below.
        SSOBean user = login("urs-13500000001");
        // the preferences the app reads its session from
        PrefHelper.getSharedPrefs(null).edit()
                .putString("access_token", user.access_token).putString("access_token2", user.access_token).commit();
        // The course the presenter's answer must carry first.
        StubServer.get().addCourse("First date", "", 5);
        // The anonymous View can only write through a final reference, so the data and the error
        // go into this two-slot array.
        final Object[] answer = new Object[2];
        ClassMainContract.View view = new ClassMainContract.View() {
            @Override
            public void setPresenter(IPresenter presenter) {
            }

            @Override
            public void onMainDataComplete(JSONClassMain data, Exception error) {
                answer[0] = data;
                answer[1] = error;
            }
        };
        new ClassMainPresenter(view).loadMainData();
        // Idles the main looper every 20 ms until the view is called or 15 s pass; after a timeout
        // the assertions below fail on the null data.
        long end = System.currentTimeMillis() + 15000;
        while (answer[0] == null && answer[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(answer[1]);
        assertEquals("First date", ((JSONClassMain) answer[0]).getCourse().get(0).getTitle());
    }

    @Test
    public void aNewHappyEventStartsOnTodaysDate() throws Exception {
        // A fresh account with the session in place, and the input module singleton emptied so no
        // earlier start time remains.
        logIn("13500000009");
        com.netease.huatian.happyevent.module.HappyEventInputModule.getInstance().clear();
        android.content.Intent intent = com.netease.huatian.base.navi.SingleFragmentHelper.createIntentByName(RuntimeEnvironment.getApplication(),
                com.netease.huatian.happyevent.view.FragmentHappyEventInputFirst.class.getName(), "FragmentHappyEventInputFirst", null, null,
                com.netease.huatian.base.activity.BaseFragmentActivity.class);
        org.robolectric.Robolectric.buildActivity(com.netease.huatian.base.activity.BaseFragmentActivity.class, intent).setup();
        // Waits until opening the first input screen has set a start time.
        LiveShowServerTest.waitFor(() -> com.netease.huatian.happyevent.module.HappyEventInputModule.getInstance().getStartTime() != 0);
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(com.netease.huatian.happyevent.module.HappyEventInputModule.getInstance().getStartTime());
        // Only the month is compared with the current date.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.MONTH), start.get(java.util.Calendar.MONTH));
    }

    @Test
    public void aSavedHappyEventShowsTheMonthItWasSavedWith() throws Exception {
        Store.User user = logIn("13500000010");
        java.util.Calendar march = java.util.Calendar.getInstance();
        // set changes only year, month and day and keeps the current time of day, and that exact
        // millisecond value is what the screen must end up with.
        march.set(2020, java.util.Calendar.MARCH, 5);
        // Saves the event on the server before the screen opens, so the screen has to load it.
        post(ApiUrls.HAPPY_EVENT_SAVE, user.token, "startTime", String.valueOf(march.getTimeInMillis()));
        com.netease.huatian.happyevent.module.HappyEventInputModule.getInstance().clear();
        android.content.Intent intent = com.netease.huatian.base.navi.SingleFragmentHelper.createIntentByName(RuntimeEnvironment.getApplication(),
                com.netease.huatian.happyevent.view.FragmentHappyEventInputFirst.class.getName(), "FragmentHappyEventInputFirst", null, null,
                com.netease.huatian.base.activity.BaseFragmentActivity.class);
        android.app.Activity first = org.robolectric.Robolectric.buildActivity(com.netease.huatian.base.activity.BaseFragmentActivity.class, intent).setup().get();
        android.widget.TextView date = (android.widget.TextView) first.findViewById(com.netease.huatian.R.id.happy_event_date_tv);
        // The module's start time must become the saved millisecond value, which shows the screen
        // took the server's event rather than today.
        LiveShowServerTest.waitFor(() -> com.netease.huatian.happyevent.module.HappyEventInputModule.getInstance().getStartTime() == march.getTimeInMillis());
        // The date label shows year 2020, month 3 and day 5 in the app's date format.
        assertEquals("2020年3月5日", date.getText().toString());
    }

    /**
     * Reads the stream to its end through StubServer's helper.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        return StubServer.readAll(in);
    }
}
