/*
 * Robolectric tests that drive the live-show SDK's screens against a StubServer: the main screen's
 * type tabs and anchor grids, a live room opened from the grid or directly by room id, search,
 * phone registration, a special web page and the HTTP client's failure path. Before each test,
 * openRooms points AppConfig at the stub server and, while no room id is stored yet, logs in two
 * anchors and opens one room each, which the tests then look up by the static ids. Asynchronous
 * results are awaited with waitFor from LiveShowServerTest, and private fields are read or swapped
 * through ReflectionHelpers. The helpers grid and textOf find a type page's GridView and flatten a
 * view tree to text so that assertions can search it for nicks.
 */
package com.netease.vshow.android.sdk;

import static com.netease.huatian.server.LiveShowServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.huatian.server.Store;
import com.netease.huatian.server.StubServer;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.PhoneRegisterActivity;
import com.netease.vshow.android.sdk.activity.SearchActivity;
import com.netease.vshow.android.sdk.activity.SpecialActivity;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;
import com.netease.vshow.android.sdk.fragment.LiveAudienceFragment;
import com.netease.vshow.android.sdk.fragment.LiveReportDialogFragment;
import com.netease.vshow.android.sdk.fragment.MainAnchorFragment;
import com.netease.vshow.android.sdk.http.ApiResponseListener;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.receiver.ConnectionChangeReceiver;
import com.netease.vshow.android.sdk.socket.SocketConnection;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.AppInitHelper;
import com.netease.vshow.android.sdk.utils.HttpRequestUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * The live-show screens against the stand-in server: the main screen's room types and anchor
 * grid, a room entered from it over the room socket, and search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VshowScreensTest {

    /**
     * Ids of the two rooms opened by openRooms; 0 means not opened yet. Because they are static,
     * later tests reuse the rooms opened on the first run while the class keeps its static state.
     */
    private static int lilyRoom;
    private static int roseRoom;

    /**
     * Runs before each test. AppConfig is pointed at the stub server first, so every activity and
     * request built afterwards goes there, and the anchor rooms are opened only on the first run.
     */
    @Before
    public void openRooms() throws Exception {
        AppConfig.setServer(StubServer.start());
        if (lilyRoom == 0) {
            StubServer server = StubServer.get();
            Store.User lily = server.getStore().login("anchor-lily");
            lily.nickName = "Liliane";
            // Liliane's room gets type "1" and Rosalind's gets type "2"; the main-screen test
            // depends on type "2" listing Rosalind but not Liliane.
            lilyRoom = server.openLiveRoom(lily.id, "Liliane sings", "1", "Hangzhou");
            Store.User rose = server.getStore().login("anchor-rose");
            rose.nickName = "Rosalind";
            roseRoom = server.openLiveRoom(rose.id, "Rosalind talks", "2", "Suzhou");
        }
    }

    @Test
    public void mainScreenShowsAnchorsByTypeAndOpensTheirRoom() throws Exception {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // tabs and anchor pages begin loading from the stub server.
        final VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        // The tab strip fills once the room types arrive from the server; the label waited for
        // here is the one clicked below.
        waitFor(() -> textOf(main.findViewById(R.id.main_anchor_indicator)).contains("聊天"));
        final GridView hot = grid(main, "hot");
        waitFor(() -> textOf(hot).contains("Liliane") && textOf(hot).contains("Rosalind"));

        // the type tab of Rosalind's room lists her room alone
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_anchor_indicator);
        // Each tab whose text contains the label is clicked. If none does, grid(main, "2") stays
        // null and the waitFor below does not succeed.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (textOf(tabs.getChildAt(i)).contains("聊天")) {
                tabs.getChildAt(i).performClick();
            }
        }
        // grid returns null until the type "2" page has a view, and textOf asserts a non-null
        // view. The null check must therefore come first, so the condition does not throw while
        // the page loads.
        waitFor(() -> grid(main, "2") != null && textOf(grid(main, "2")).contains("Rosalind"));
        assertFalse(textOf(grid(main, "2")).contains("Liliane"));

        // position ends as the last hot item whose view contains Liliane; the earlier waitFor
        // ensures there is one, so -1 is not passed on.
        int position = -1;
        for (int i = 0; i < hot.getAdapter().getCount(); i++) {
            // getView with a null convertView builds each item's view from the adapter, so items
            // that are not laid out are checked too.
            if (textOf(hot.getAdapter().getView(i, null, hot)).contains("Liliane")) {
                position = i;
            }
        }
        // Robolectric records an activity started from the click instead of launching it, and
        // getNextStartedActivity returns that intent.
        hot.performItemClick(hot.getAdapter().getView(position, null, hot), position, 0);
        Intent roomIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), roomIntent.getComponent().getClassName());
        // The -1 default appears only when the intent carries no roomId extra.
        assertEquals(lilyRoom, roomIntent.getIntExtra("roomId", -1));

        // Building LiveActivity from the recorded intent opens the same room the grid asked for.
        final LiveActivity live = Robolectric.buildActivity(LiveActivity.class, roomIntent).setup().get();
        waitFor(() -> ((TextView) live.findViewById(R.id.live_anchor_name)).getText().toString().contains("Liliane"));
        assertEquals("Liliane", live.getAnchor().getNick());
    }

    @Test
    public void aMiddleNavTabClosesAStackedPanel() throws Exception {
        // The main screen is set up and dropped before the room is built; openRoom calls
        // AppInitHelper.initialize in its place.
        Robolectric.buildActivity(VshowMainActivity.class).setup();
        Intent intent = new Intent().putExtra("roomId", lilyRoom).putExtra("roomType", 0);
        final LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        waitFor(() -> live.getAnchor() != null);
        // a panel stacked as the more panel stacks its song panel
        live.getSupportFragmentManager().beginTransaction().add(R.id.live_bottom_fragment, new Fragment())
                .addToBackStack(null).commit();
        // commit() only schedules the transaction; a count of 1 shows it has run and the panel is
        // on the back stack.
        waitFor(() -> live.getSupportFragmentManager().getBackStackEntryCount() == 1);
        live.findViewById(R.id.live_middle_nav_public_chat).performClick();
        // No wait follows the click, so the nav tab must pop the back stack at once.
        assertEquals(0, live.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backClosesTheSongPanelAndShowsThePagerAgain() throws Exception {
        final LiveActivity live = openRoom(lilyRoom).get();
        waitFor(() -> live.getAnchor() != null);
        live.setRoomMode(5);
        live.getSupportFragmentManager().beginTransaction().add(R.id.live_bottom_fragment, new Fragment())
                .addToBackStack(null).commit();
        // Runs the commit now so the panel and its back-stack entry exist before back is pressed.
        live.getSupportFragmentManager().executePendingTransactions();
        // The extra press happens only when the room is muted, so in either case exactly one press
        // is left to close the panel.
        if (live.isMuted()) {
            live.onBackPressed(); // the first back hides the overlay controls
        }
        live.onBackPressed();
        // Popping the panel must make the bottom pager visible again.
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_bottom_viewpager).getVisibility());
    }

    @Test
    public void aPerformerLevelWithoutAnIconStillSetsUpTheRoom() throws Exception {
        Robolectric.buildActivity(VshowMainActivity.class).setup();
        Intent intent = new Intent().putExtra("roomId", lilyRoom).putExtra("roomType", 0);
        final LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        waitFor(() -> live.getAnchor() != null);
        // anchorLevelConfig is empty, so level 999 has no configuration to take an icon from;
        // onRoomInfoLoaded must still get as far as setting the current user.
        JSONObject body = new JSONObject().put("guardPrince", "").put("roomNum", 1)
                .put("anchorLevelConfig", new JSONObject())
                .put("room", new JSONObject().put("roomId", lilyRoom).put("liveId", 1))
                .put("user", new JSONObject().put("userId", "7").put("nick", "Viewer").put("type", 0))
                .put("anchor", new JSONObject().put("userId", "8").put("nick", "Liliane").put("anchorLevel", 999));
        // The body is wrapped under respBody, the key under which onRoomInfoLoaded is given the
        // room info.
        live.onRoomInfoLoaded(new JSONObject().put("respBody", body));
        assertEquals("Viewer", live.getCurrentUser().getNick());
    }

    @Test
    public void nickEditingBeforeTheUserCardLoadsStartsWithAnEmptyBox() throws Exception {
        LiveActivity live = openRoom(lilyRoom).get();
        // Nothing waits for the room to load before this, so the user card may not have arrived
        // when nick editing starts; the box must then hold an empty string.
        live.getSpeakFragment().setNickEditing(true);
        assertEquals("", textOf(live.findViewById(R.id.live_speak_nick_edit_edittext)));
    }

    @Test
    public void leavingTheRoomStopsTheContributionRanksRefresh() throws Exception {
        ActivityController<LiveActivity> room = openRoom(lilyRoom);
        // Reads the private refreshTimer of the room's contributeFragment by reflection; renaming
        // either field breaks this lookup.
        Timer refresh = ReflectionHelpers.getField(ReflectionHelpers.getField(room.get(), "contributeFragment"), "refreshTimer");
        room.get().finish();
        // finish() comes first, then the controller runs pause, stop and destroy in order, as
        // leaving the room would.
        room.pause().stop().destroy();
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so a schedule that succeeds means the refresh timer is still alive. The no-op task
            // is set 60 s out so it never runs during the test.
            refresh.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60 * 1000);
            fail("the refresh timer still runs after the room is left");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void aRoomDestroyedWithoutFinishNoLongerListensToTheNetwork() throws Exception {
        ActivityController<LiveActivity> room = openRoom(lilyRoom);
        LiveActivity live = room.get();
        // The room is destroyed without finish(), as the system may do. The static listener list
        // of ConnectionChangeReceiver must still have dropped the activity.
        room.pause().stop().destroy();
        assertFalse(ConnectionChangeReceiver.listeners.contains(live));
    }

    @Test
    public void aReportAnsweredAfterItsDialogClosedLeavesTheRoomOpen() throws Exception {
        final LiveActivity live = openRoom(lilyRoom).get();
        waitFor(() -> live.getAnchor() != null);
        LiveReportDialogFragment dialog = new LiveReportDialogFragment();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        params.put("reportedUserId", live.getAnchor().getUserId());
        dialog.setReportParams(params);
        dialog.show(live.getSupportFragmentManager(), "reportDialog");
        // Runs the show transaction so that dialog.getView() is not null below.
        live.getSupportFragmentManager().executePendingTransactions();
        ((EditText) dialog.getView().findViewById(R.id.live_report_content_edit)).setText("spam in the chat");
        // Sends the report with the typed content; dismiss follows before any reply is handled on
        // the main looper.
        dialog.getView().findViewById(R.id.live_report_sure_btn).performClick();
        // the user closes the dialog before the server answers
        dialog.dismiss();
        live.getSupportFragmentManager().executePendingTransactions();
        // The reply is posted to HttpRequestUtil's static handler. The loop checks every 20 ms,
        // for at most 15000 ms, whether it holds a message, calling Handler's hidden
        // hasMessagesOrCallbacks by reflection.
        Handler replies = ReflectionHelpers.getStaticField(HttpRequestUtil.class, "handler");
        long end = System.currentTimeMillis() + 15000;
        while (!(Boolean) ReflectionHelpers.callInstanceMethod(replies, "hasMessagesOrCallbacks")
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Idling the main looper runs the reply after the dialog has closed; the room must not
        // start finishing because of it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(live.isFinishing());
    }

    @Test
    public void loadingMoreAudienceAfterTheRefreshAsksForTheSecondPage() throws Exception {
        final LiveActivity live = openRoom(lilyRoom).get();
        final LiveAudienceFragment audience = ReflectionHelpers.getField(live, "audienceFragment");
        // Waits for the first userList answer so the fragment's list exists before pages are
        // pushed into it.
        waitFor(() -> ReflectionHelpers.getField(audience, "userList") != null);
        final List<String> sent = new ArrayList<String>();
        SocketConnection room = ReflectionHelpers.getField(live, "connection");
        // Swaps in a connection whose send only records each message, so the load-more request can
        // be read back; the real connection is put back before the assertion.
        ReflectionHelpers.setField(live, "connection", new SocketConnection("127.0.0.1", 0, null, null) {
            @Override
            public void send(String msg) {
                sent.add(msg);
            }
        });
        // the second page was loaded, then the list refreshes and its first page comes back
        audience.onMessage("userList", 200, 0, audiencePage(30), null);
        TimerTask refresh = ReflectionHelpers.getField(audience, "refreshTask");
        // Runs the refresh task directly instead of waiting for its timer.
        refresh.run();
        // The refresh answers with the first page again, so only 30 users are loaded and load-more
        // should ask from 30.
        audience.onMessage("userList", 200, 0, audiencePage(0), null);
        audience.onLoadMore();
        ReflectionHelpers.setField(live, "connection", room);
        // Parses the last message sent and checks its start offset.
        assertEquals(30, new JSONObject(sent.get(sent.size() - 1)).getInt("start"));
    }

    /** A full page (30) of the room's audience, from the given position on. */
    private static JSONObject audiencePage(int start) throws Exception {
        // Builds users start to start+29; for example, audiencePage(30) gives viewer-30 to
        // viewer-59. A total of 100 leaves further pages after either page used here.
        JSONArray users = new JSONArray();
        for (int i = start; i < start + 30; i++) {
            users.put(new JSONObject().put("userId", "viewer-" + i).put("nick", "Viewer " + i));
        }
        return new JSONObject().put("total", 100).put("tempTotal", 0).put("userList", users);
    }

    @Test
    public void aReloadAnsweredWithAnEmptyPageEmptiesTheGrid() throws Exception {
        final VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        // Waits for the hot page to exist and list Liliane. The next wait makes sure the grid has
        // laid-out children, so the later drop to 0 shows the reload emptied it.
        waitFor(() -> grid(main, "hot") != null && textOf(grid(main, "hot")).contains("Liliane"));
        final GridView hot = grid(main, "hot");
        waitFor(() -> hot.getChildCount() > 0);
        MainAnchorFragment page = null;
        // Picks the hot MainAnchorFragment from the screen's fragments; page stays null if there
        // is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainAnchorFragment && "hot".equals(f.getArguments().getString("anchorType"))) {
                page = (MainAnchorFragment) f;
            }
        }
        // the reload's first page comes back empty
        ReflectionHelpers.setField(page, "pageNo", 1);
        page.onSuccess(AppConfig.SERVER_URL + "/spe-data/api/index/sdk-anchorlist.htm", 200, null, new JSONArray());
        waitFor(() -> hot.getChildCount() == 0);
    }

    @Test
    public void registrationOnAPhoneChecksThePictureCodeTheDeviceWasShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission, device id and ANDROID_ID are set before the activity is built, so
        // anything it reads from them at creation has fixed values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866123045678901");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        final PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        // picVerifyCode holds the picture code the activity was given; the test types that same
        // value back.
        waitFor(() -> ReflectionHelpers.getField(register, "picVerifyCode") != null);
        ((EditText) register.findViewById(R.id.phoneEditText)).setText("13812345670");
        ((EditText) register.findViewById(R.id.pic_verify_code_eidt_text))
                .setText((String) ReflectionHelpers.getField(register, "picVerifyCode"));
        register.findViewById(R.id.verifyCode).performClick();
        // The wait ends once the stub store holds a mobile code for the number the request was
        // sent for.
        waitFor(() -> StubServer.get().getStore().mobileCode("13812345670") != null);
    }

    @Test
    public void aSpecialPageKeepsOtherSitesOutOfItsBridgedView() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class)
                .putExtra("url", AppConfig.webHost + "/special/luckydraw/").putExtra("title", "luckydraw");
        SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
        WebView web = (WebView) special.findViewById(R.id.special_web_view);
        // A link on the same web host is loaded inside the WebView itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.webHost + "/special/firstpaygift/");
        assertEquals(AppConfig.webHost + "/special/firstpaygift/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/");
        // A link to another site is not loaded here: the last loaded URL is unchanged, and the URL
        // leaves as the data of a started intent.
        assertEquals(AppConfig.webHost + "/special/firstpaygift/", shadowOf(web).getLastLoadedUrl());
        assertEquals("http://www.example.org/", shadowOf(special).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchShowsServerResults() throws Exception {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edit_view);
        // "Ros" matches Rosalind but not Liliane, so exactly one result is expected once any
        // arrive.
        edit.setText("Ros");
        search.findViewById(R.id.search_query_btn).performClick();
        final ListView results = (ListView) search.findViewById(R.id.search_query_list_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results.getAdapter().getCount() > 0;
            }
        });
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(textOf(results.getAdapter().getView(0, null, results)).contains("Rosalind"));
        assertEquals(View.VISIBLE, results.getVisibility());
    }

    @Test
    public void failedRequestsReachOnFailure() throws Exception {
        // -1 marks a callback that has not run yet, since no HTTP status is negative.
        final int[] codes = {-1, -1};
        // The stub server has no such path, so onFailure is expected to receive 404.
        HttpClient.get(AppConfig.baseUrl + "/spe-data/api/missing.htm", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(String url, int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void onFailure(String url, int statusCode, Header[] headers, Throwable t, String body) {
                codes[0] = statusCode;
            }
        });
        // the update check answers an object where a list is read
        HttpClient.get(AppConfig.baseUrl + "/spe-data/api/sdk/version.htm", null, new ApiResponseListener() {
            @Override
            public void onSuccess(String url, int statusCode, Header[] headers, JSONArray response) {
            }

            @Override
            public void onFailure(String url, int statusCode, Header[] headers, Throwable t, String body) {
                // ApiResponseListener's onSuccess takes a JSONArray, so an object answer reaches
                // onFailure carrying the 200 the server sent.
                codes[1] = statusCode;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codes[0] != -1 && codes[1] != -1;
            }
        });
        assertEquals(404, codes[0]);
        assertEquals(200, codes[1]);
    }

    /** A room as the main screen opens it, after the main screen's set-up of the live show. */
    private static ActivityController<LiveActivity> openRoom(int roomId) {
        // Runs the SDK set-up the main screen would run, then builds the room with only a roomId
        // extra and takes it through setup().
        AppInitHelper.initialize(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("roomId", roomId);
        return Robolectric.buildActivity(LiveActivity.class, intent).setup();
    }

    /** The grid of the main screen's page for the anchor type ("hot" for the first tab). */
    private static GridView grid(VshowMainActivity main, String type) {
        // Only a page whose fragment has a view counts; before the view exists, or after it is
        // gone, the result is null.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainAnchorFragment && type.equals(f.getArguments().getString("anchorType"))
                    && f.getView() != null) {
                return (GridView) f.getView().findViewById(R.id.main_anchor_grid_view);
            }
        }
        return null;
    }

    /**
     * Flattens a view tree into one string. A TextView (EditText included) gives its text. A
     * GridView with an adapter gives the joined texts of every item its adapter builds. Any other
     * ViewGroup gives the joined texts of its children, and any other view gives "". For example,
     * a grid listing Liliane and Rosalind gives "LilianeRosalind".
     */
    private static String textOf(View view) {
        // A missing view fails the test here with a clear assertion instead of a
        // NullPointerException further down.
        assertNotNull(view);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The adapter is read instead of the children, so items that are not laid out are
            // included too.
            if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
                GridView grid = (GridView) view;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    sb.append(textOf(grid.getAdapter().getView(i, null, grid)));
                }
                return sb.toString();
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(textOf(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
