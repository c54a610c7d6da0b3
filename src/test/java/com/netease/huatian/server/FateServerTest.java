/*
 * Checks the fate tab's follow features against StubServer: following and unfollowing through
 * FateDataApi, the following and follower lists loaded by LovingPresentImpl's FollowingLoader, the
 * visited flag that FlushStateAsyncTaskLoader sets, and the profile form sent by ProfileDataApi.
 * Every test sets the app's session with AppServerTest.logIn, so whose list a load returns depends
 * on which account logged in last. Other accounts are made in the Store directly, without becoming
 * the session.
 */
package com.netease.huatian.server;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONFollowing;
import com.netease.huatian.module.fate.FateDataApi;
import com.netease.huatian.module.fate.bean.FollowRequestBean;
import com.netease.huatian.module.fate.presenter.LovingMVP;
import com.netease.huatian.module.fate.presenter.LovingPresentImpl;
import com.netease.huatian.module.profile.ProfileDataApi;

import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fate tab's follow lists and the new-user form against the stand-in server, through the
 * app's own request code (FateDataApi, LovingPresentImpl's loaders, ProfileDataApi).
 */
@RunWith(RobolectricTestRunner.class)
public class FateServerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Context context() {
        return RuntimeEnvironment.application;
    }

    /** Loads the first page of the following (type 0) or follower (type 1) list. */
    private static List<JSONFollowing.Followings> load(int type) throws Exception {
        // No view is given, so the list is read back from the presenter and not from view
        // callbacks.
        LovingPresentImpl presenter = new LovingPresentImpl(context(), null);
        // get() waits for the loader's result; idling the main looper then runs what it posted to
        // the main thread, after which getData holds the page.
        presenter.new FollowingLoader(type, 0, "0", false).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return presenter.getData();
    }

    /**
     * Linear scan for an item with this id; items whose id is null never match.
     */
    private static boolean holds(List<JSONFollowing.Followings> list, String userId) {
        for (JSONFollowing.Followings item : list) {
            if (userId.equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is the current following state: false asks to follow, true asks to unfollow, as the
     * tests below use it.
     */
    private static boolean follow(String userId, boolean following) {
        FollowRequestBean request = new FollowRequestBean(userId, following, false);
        return FateDataApi.sendFollowRequest(context(), request).isSuccess();
    }

    @Test
    public void aFollowShowsInTheFollowingListUntilUnfollowed() throws Exception {
        // Nora-style setup: the followed account exists only in the Store, and the follower is the
        // app's session.
        Store.User other = StubServer.get().getStore().login("fate-followed");
        AppServerTest.logIn("fate-follower");
        assertTrue(follow(other.id, false));
        List<JSONFollowing.Followings> following = load(0);
        assertTrue(holds(following, other.id));
        // The first row of the following list must be marked as followed.
        assertTrue(following.get(0).isFollowing());

        // Passing true unfollows, after which the user is gone from the following list.
        assertTrue(follow(other.id, true));
        assertFalse(holds(load(0), other.id));
    }

    @Test
    public void aNewFollowerIsUnseenUntilTheListIsFlushed() throws Exception {
        Store.User me = StubServer.get().getStore().login("fate-followee");
        Store.User fan = AppServerTest.logIn("fate-fan");
        assertTrue(follow(me.id, false));

        // Switches the session to the followed account so load(1) returns its followers.
        AppServerTest.logIn("fate-followee");
        List<JSONFollowing.Followings> followers = load(1);
        assertTrue(holds(followers, fan.id));
        // A new follower's row starts as not visited.
        assertFalse(followers.get(0).isVisited());

        LovingPresentImpl presenter = new LovingPresentImpl(context(), null);
        // Flushing the state on the server marks the followers as visited for the next load.
        presenter.new FlushStateAsyncTaskLoader().execute().get();
        assertTrue(load(1).get(0).isVisited());
    }

    @Test
    public void aLoadMorePageIsReportedAsASuccessfulNextPage() throws Exception {
        AppServerTest.logIn("fate-pager");
        final List<Boolean> finished = new ArrayList<Boolean>();
        LovingPresentImpl presenter = new LovingPresentImpl(context(), new LovingMVP.LovingView() {
            public void onStartLoading() { }
            public void onLoadingFinish(boolean success, boolean refresh) { finished.addAll(Arrays.asList(success, refresh)); }
            public void onFollowTaskFinish(JSONBase result, FollowRequestBean bean) { }
            public void onFlushStateFinish(JSONBase data) { }
        });
        // loadFollowings(true, ...) on a list still empty: cursor "0", load-more flag set
        presenter.new FollowingLoader(0, 0, "0", true).execute().get();
        // The view must be told (true, false): the load succeeded and was not a refresh, since the
        // load-more flag was set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), finished);
    }

    @Test
    public void theNewUserFormFillsInTheProfile() throws Exception {
        Store.User user = AppServerTest.logIn("fate-newcomer");
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("nickName", "Mia");
        values.put("birthday", "1995-05-20");
        // The three leading arguments are empty; only the form values are expected to reach the
        // profile.
        assertTrue(ProfileDataApi.registerWithInvite(context(), "", "", "", values).isSuccess());
        // The Store record returned by logIn shows the nickname and birthday the form sent.
        assertEquals("Mia", user.nickName);
        assertEquals("1995-05-20", user.birthday);
    }
}
