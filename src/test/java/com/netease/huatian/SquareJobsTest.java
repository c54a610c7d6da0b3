/*
 * Drives the app under Robolectric the way a user does. Each test logs a user into the stub
 * server, seeds content by posting as a second user, and opens the main screen through start, tab
 * or square. It then finds views by text, id or class and clicks them. Robolectric only records
 * the activities a screen starts, so follow builds the activity from each recorded intent. idle
 * and waitFor step the main looper and the wall clock so that server answers and posted work
 * arrive before the next check. Private store fields (token, following, coins, topics) are reached
 * by reflection to set up or read server state.
 */
package com.netease.huatian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.netease.huatian.media.player.PlayerManager;
import com.netease.huatian.module.divination.contract.DivinationContract;
import com.netease.huatian.module.divination.view.DivinationFragment;
import com.netease.huatian.module.index.ImageViewerActivity;
import com.netease.huatian.server.Store;
import com.netease.huatian.server.StubServer;
import com.netease.huatian.widget.view.pulltorefresh.PullToRefreshLayout;
import com.netease.music.ifloat.FloatManager;
import com.netease.music.ifloat.IFloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The square's and the dynamics' jobs as a user does them, from the launcher, logged in on the
 * stub server, by clicking the app's own views (the pom runs it in the start JVM, as StartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SquareJobsTest {

    /**
     * The running application; its shadow records activities started from an application context,
     * which follow falls back to.
     */
    private Application app;
    private Store store;
    /**
     * The logged-in user, Tom, and below, Lily, whose requests seed the square; both are created
     * anew in logIn before each test.
     */
    private Store.User me;
    private Store.User lily;
    /**
     * The main screen, set by start; it is null until then, so tab, square, row and the helpers
     * that read it need start first.
     */
    private Activity main;

    /**
     * Runs before every test: it starts the stub server, creates two users with names unique to
     * this run and logs the app in as me. With checkActivities on, starting an activity the
     * manifest does not declare throws instead of being recorded.
     */
    @Before
    public void logIn() throws Exception {
        StubServer.start();
        store = StubServer.get().getStore();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        // A base-36 nanoTime makes every login name one that no earlier test used.
        String run = Long.toString(System.nanoTime(), 36);
        lily = store.login("square-" + run + "-lily");
        lily.nickName = "Lily";
        me = store.login("square-" + run + "-me");
        me.nickName = "Tom";
        me.avatar = StubServer.get().getBaseUrl() + "/nos/me.jpg";
        me.avatarFlag = "1";
        // an earlier test's user's page info goes, as that user's logout ends it
        com.netease.huatian.module.profile.info.UserInfoManager.getManager().clearUserPageInfo();
        // The app is handed me's id and the private token the server issued, read through token().
        StartApp.logIn(app, me.id, token(me));
        // a user who allowed these before: the system's permission dialog is not in Robolectric's package manager
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE");
    }

    /**
     * Lily posts two topics, in sections 3 and 1. The second topic's square row must show its
     * content, Lily's name and the section's label. In the first topic's detail, two comments are
     * sent through the dialog that tapping the topic's title opens. The header must then count
     * both, and praising one must raise its count to 1.
     */
    @Test
    public void theSquareListsTopicsAndTheDetailCountsCommentsAndPraises() throws Exception {
        post("/api/publish_topic", lily, "title", "周末爬山的朋友", "content", "香山还是八达岭？", "sectionId", "3");
        post("/api/publish_topic", lily, "title", "第一次约会穿什么", "content", "求建议", "sectionId", "1");
        square();
        assertTrue(texts(row("第一次约会穿什么")).toString(), texts(row("第一次约会穿什么")).containsAll(List.of("求建议", "Lily", "情感树洞")));
        Activity detail = tapRow(main, "周末爬山的朋友");
        waitFor(() -> byText(root(detail), "香山还是八达岭") != null);

        for (String text : new String[]{"我也想去", "建议香山"}) {
            // Tapping the topic's own title row opens the comment input; the latest dialog is that
            // input, with its edit box and send button.
            click(byText(rowOf(detail, "周末爬山的朋友"), "周末爬山的朋友"));
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.edit)).setText(text);
            input.findViewById(R.id.sendButton).performClick();
            // A comment counts as sent once a list row shows its text, which needs both the
            // server's answer and the list's reload.
            waitFor(() -> rowOf(detail, text) != null);
        }
        assertNotNull(byText(root(detail), "全部评论（2）"));
        // The comment list must take more than three quarters of the window's height; with a
        // window 1280 px high, that means more than 960 px.
        assertTrue(detail.findViewById(R.id.list).getHeight() > root(detail).getHeight() * 3 / 4);
        // rowOf is called again inside the wait, so the check reads the row the list shows after
        // the praise rather than the earlier view.
        View praise = rowOf(detail, "我也想去").findViewById(R.id.comment_action_img);
        praise.performClick();
        waitFor(() -> "1".equals(((TextView) rowOf(detail, "我也想去").findViewById(R.id.comment_action_text)).getText().toString()));
    }

    @Test
    public void aCommentsPhotoOpensTheViewer() throws Exception {
        post("/api/publish_topic", lily, "title", "晒晒早餐", "content", "今天吃什么", "sectionId", "3");
        // The comment's photos parameter is a stub server URL; the topic's id is looked up in the
        // store by title.
        post("/api/publish_comment", lily, "topicId", topic("晒晒早餐").id, "content", "豆浆油条", "photos", StubServer.get().getBaseUrl() + "/nos/breakfast.jpg");
        square();
        Activity detail = tapRow(main, "晒晒早餐");
        waitFor(() -> rowOf(detail, "豆浆油条") != null);
        // Clicking the comment's first image must start the image viewer.
        click(rowOf(detail, "豆浆油条").findViewById(R.id.comment_img1));
        assertTrue(follow(detail) instanceof ImageViewerActivity);
    }

    @Test
    public void aVoteTopicShowsItsChoicesAndAVoteCounts() throws Exception {
        // The items parameter is a JSON array of the choices, so vote_0 shows 咖啡 and vote_1 shows
        // 茶.
        post("/api/publish_topic", lily, "title", "咖啡还是茶", "sectionId", "2", "items", "[\"咖啡\",\"茶\"]");
        square();
        Activity detail = tapRow(main, "咖啡还是茶");
        waitFor(() -> byText(root(detail), "咖啡还是茶") != null);
        View tea = detail.findViewById(R.id.vote_1);
        assertEquals("茶", ((TextView) tea.findViewById(R.id.vote_item)).getText().toString());
        // This topic is new, so one vote on 茶 makes its share 100% and the other 0%, read once the
        // server's answer redraws the choices.
        tea.performClick();
        waitFor(() -> "100%".equals(((TextView) detail.findViewById(R.id.vote_1).findViewById(R.id.vote_percent)).getText().toString()));
        assertEquals("0%", ((TextView) detail.findViewById(R.id.vote_0).findViewById(R.id.vote_percent)).getText().toString());
    }

    @Test
    public void aVoteDraftKeepsAnOptionWithACommaInItsSlot() throws Exception {
        // Leaving the page with text raises a dialog, and its positive button is taken. Reopening
        // raises another dialog, where button_left is taken. Both options must come back in their
        // own slots, and 咖啡,加奶 must not be split at its comma.
        square();
        Activity vote = openVotePublish();
        ((EditText) vote.findViewById(R.id.choose_edit_1)).setText("咖啡,加奶");
        ((EditText) vote.findViewById(R.id.choose_edit_2)).setText("茶");
        vote.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Activity again = openVotePublish();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_left).performClick();
        assertEquals("咖啡,加奶", ((EditText) again.findViewById(R.id.choose_edit_1)).getText().toString());
        assertEquals("茶", ((EditText) again.findViewById(R.id.choose_edit_2)).getText().toString());
    }

    /**
     * Several pages can hold a floating action button with this id, so only the shown one with a
     * listener is tapped. Then the choice dialog's vote button is clicked, and follow builds the
     * screen it starts.
     */
    private Activity openVotePublish() throws Exception {
        for (View fab : byId(root(main), R.id.floating_action_btn, new ArrayList<>())) {
            if (fab.hasOnClickListeners() && fab.isShown()) {
                fab.performClick();
                break;
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.vote_btn).performClick();
        return follow(main);
    }

    @Test
    public void aTopicPublishedWithTwoPicturesShowsThemAndOneOpensTheViewer() throws Exception {
        // Takes the same route as openVotePublish, but through the dialog's topic button.
        square();
        for (View fab : byId(root(main), R.id.floating_action_btn, new ArrayList<>())) {
            if (fab.hasOnClickListeners() && fab.isShown()) {
                fab.performClick();
                break;
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.topic_btn).performClick();
        Activity publish = follow(main);
        idle();
        // pickTwoPictures stores two pictures, ticks both in the app's own picker and returns them
        // to the publish screen.
        pickTwoPictures(publish, publish.findViewById(R.id.picButton));
        // The category chooser lists the sections; 生活分享 is picked once it shows.
        click(publish.findViewById(R.id.choice_item_lay));
        waitFor(() -> byText(root(publish), "生活分享") != null);
        click(byText(root(publish), "生活分享"));
        ((EditText) publish.findViewById(R.id.title)).setText("香山的红叶");
        ((EditText) publish.findViewById(R.id.content)).setText("上周拍的两张");
        ViewGroup actions = (ViewGroup) publish.findViewById(R.id.action_container);
        // Every shown, clickable child of the action bar is clicked, which reaches the send
        // action; the publish is then checked on the server by title.
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (actions.getChildAt(i).isShown() && actions.getChildAt(i).isClickable()) {
                actions.getChildAt(i).performClick();
            }
        }
        waitFor(() -> topic("香山的红叶") != null);

        // The square loaded before the topic existed, so each shown pull-to-refresh layout is
        // refreshed directly and the new row is awaited.
        for (View v : byId(root(main), R.id.pull_to_refresh, new ArrayList<>())) {
            if (v.isShown()) {
                ((PullToRefreshLayout) v).onRefresh();
            }
        }
        waitFor(() -> row("香山的红叶") != null);
        Activity detail = tapRow(main, "香山的红叶");
        waitFor(() -> byText(root(detail), "上周拍的两张") != null);
        // Both images must be shown; tapping the second starts the viewer with the zero-based
        // index 1 and both photo URLs.
        assertTrue(detail.findViewById(R.id.image1).isShown() && detail.findViewById(R.id.image2).isShown());
        detail.findViewById(R.id.image2).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("photos")).size());
    }

    @Test
    public void aHappyEventPublishedWithTwoPicturesHoldsThem() throws Exception {
        // The happy event route runs through the square's love broadcast, its list, the intro and
        // then a two-step form; each follow builds the next screen from the intent the previous
        // click started.
        square();
        waitFor(() -> main.findViewById(R.id.square_love_broadcast).isShown());
        main.findViewById(R.id.square_love_broadcast).performClick();
        Activity list = follow(main);
        list.findViewById(R.id.happy_event_show_head_show_happy).performClick();
        Activity intro = follow(list);
        intro.findViewById(R.id.happy_event_show_bt).performClick();
        Activity first = follow(intro);
        // The stage 相恋 is picked from the process list, and the partner's nickname is typed.
        click(byText(first.findViewById(R.id.happy_event_process_rv), "相恋"));
        ((EditText) first.findViewById(R.id.ta_nick_name_tv)).setText("小林");
        first.findViewById(R.id.next_input_bt).performClick();
        Activity next = follow(first);
        ((EditText) next.findViewById(R.id.next_input_title_et)).setText("我们订婚了");
        ((EditText) next.findViewById(R.id.next_input_et)).setText("我们在花田认识的那天下着小雨，后来一起去了很多地方，爬山、看展、做饭，今年春天订婚了，谢谢花田让我们相遇。");
        // The first cell of the photo list holds the button that opens the picker.
        pickTwoPictures(next, ((RecyclerView) next.findViewById(R.id.next_input_photo_rv)).getChildAt(0).findViewById(R.id.publish_image));
        next.findViewById(R.id.next_submit_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // Polls the same path as me until the answer holds two "originalURL":"http" markers; two
        // occurrences split the string into three pieces.
        waitFor(() -> post("/api/happy_event_create", me).split("originalURL\":\"http").length == 3);
        // the app's answer is shown before the test ends, so that it doesn't land in the next test's start
        waitFor(() -> byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.success_to_submit)) != null);
    }

    @Test
    public void myDynamicsListTheTwoIPublished() throws Exception {
        // Each dynamic is published from tab 4's publish entry, and the loop waits for that screen
        // to finish before the next one starts, so the two requests don't overlap. My dynamics
        // list must then show both.
        start();
        for (String text : new String[]{"周末去香山看红叶", "今天学会了做红烧肉"}) {
            tab(4);
            click(main.findViewById(R.id.pub_dynamic));
            Activity publish = follow(main);
            idle();
            ((EditText) publish.findViewById(R.id.love_text)).setText(text);
            click(byText(root(publish), "发布"));
            waitFor(publish::isFinishing);
        }
        tab(4);
        click(main.findViewById(R.id.my_dynamic_layout));
        Activity list = follow(main);
        waitFor(() -> byText(root(list), "周末去香山看红叶") != null && byText(root(list), "今天学会了做红烧肉") != null);
    }

    /**
     * The message tab's 动态 list of the user, who follows Lily, after Lily published one dynamic.
     */
    private Activity followeesDynamics() throws Exception {
        // Makes me follow Lily by adding her id straight into the store's private following set,
        // with no follow request. Lily then publishes, and the message tab (3) opens the dynamics
        // list.
        Field following = Store.User.class.getDeclaredField("following");
        following.setAccessible(true);
        ((java.util.Set<String>) following.get(me)).add(lily.id);
        post("/api/publish_trend", lily, "content", "今天天气真好");
        start();
        tab(3);
        click(main.findViewById(R.id.tv_dynamic));
        Activity list = follow(main);
        return list;
    }

    @Test
    public void aFolloweesDynamicIsPraisedFromTheMessageTab() throws Exception {
        Activity list = followeesDynamics();
        waitFor(() -> byText(root(list), "今天天气真好") != null);
        // Climbs from the text view to the nearest ancestor that holds a praise_layout, which is
        // the dynamic's row.
        View row = byText(root(list), "今天天气真好");
        while (row.findViewById(R.id.praise_layout) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.praise_layout));
        // Lily's trend list, as me reads it, must count one praise and mark it as mine.
        waitFor(() -> post("/api/trend_list", me, "userId", lily.id).contains("\"praiseCount\":1,\"isPraise\":true"));
    }

    @Test
    public void aChatAboutADynamicOnItsAuthorsProfileReachesHer() throws Exception {
        Activity list = followeesDynamics();
        // Lily's name opens her profile, where the same dynamic is listed.
        waitFor(() -> byText(root(list), "Lily") != null);
        click(byText(root(list), "Lily"));
        Activity profile = follow(list);
        waitFor(() -> byText(root(profile), "今天天气真好") != null);
        View row = byText(root(profile), "今天天气真好");
        // Climbs to the row that holds msg_rec; clicking it brings up the profile's input box.
        while (row.findViewById(R.id.msg_rec) == null) {
            row = (View) row.getParent();
        }
        click(row.findViewById(R.id.msg_rec));
        ((EditText) profile.findViewById(R.id.edit)).setText("好美，我也想去");
        // Clicking edit_voice with text in the box sends that text; Lily's message flow with me
        // must then hold it.
        click(profile.findViewById(R.id.edit_voice));
        waitFor(() -> post("/api/message_flow", lily, "withUserId", me.id).contains("好美，我也想去"));
    }

    @Test
    public void aFolloweesVideoDynamicPlaysInTheListOnWifi() throws Exception {
        // Uses the same following shortcut as followeesDynamics, here with a video dynamic that
        // points at a stub server file.
        Field following = Store.User.class.getDeclaredField("following");
        following.setAccessible(true);
        ((java.util.Set<String>) following.get(me)).add(lily.id);
        post("/api/publish_video_trend", lily, "content", "海边的视频", "videoUrl", StubServer.get().getBaseUrl() + "/nos/sea.mp4");
        // a device on Wi-Fi that decodes the stream (a ten-second clip, prepared at once)
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        start();
        tab(3);
        click(main.findViewById(R.id.tv_dynamic));
        Activity list = follow(main);
        waitFor(() -> byText(root(list), "海边的视频") != null);
        // A one-pixel scroll over 10 ms makes the list scroll; the shared player is then awaited
        // until it reports playing.
        lists(root(list)).get(0).smoothScrollBy(1, 10);
        waitFor(() -> PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().getPlayer().isPlaying());
    }

    @Test
    public void aTagOfTheSquaresTalkingRowListsItsTrendsAndPlaysTheVideoOnWifi() throws Exception {
        // Three topics go on the square first, as in the other talking-row tests; the video trend
        // carries the #海边# tag that is tapped below.
        for (int i = 0; i < 3; i++) {
            post("/api/publish_topic", lily, "title", "话题" + i, "content", "内容" + i, "sectionId", "1");
        }
        post("/api/publish_video_trend", lily, "content", "#海边#今天的海浪", "videoUrl", StubServer.get().getBaseUrl() + "/nos/sea.mp4");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        square();
        Activity tagPage = tapTalkingTag("#海边#");
        waitFor(() -> byText(root(tagPage), "今天的海浪") != null);
        waitFor(() -> PlayerManager.getInstance().getPlayer() != null && PlayerManager.getInstance().getPlayer().isPlaying());
    }

    @Test
    public void theTalkingRowOpensTheTalkingWallAndATagThereOpensItsPage() throws Exception {
        for (int i = 0; i < 3; i++) {
            post("/api/publish_topic", lily, "title", "话题" + i, "content", "内容" + i, "sectionId", "1");
        }
        post("/api/publish_trend", lily, "content", "#美食#楼下的小面");
        square();
        // Selects each square row in turn until a talking list is laid out on screen; the loop
        // stops at the first one found.
        List<View> talking = new ArrayList<>();
        for (int i = 0; talking.isEmpty() && i < lists(root(main)).get(0).getCount(); i++) {
            lists(root(main)).get(0).setSelection(i);
            idle();
            byId(root(main), R.id.square_all_talking_list, talking);
        }
        // a finger's tap on the row above its tags: the running main screen turns to the home tab's talking wall
        View row = (View) talking.get(0).getParent();
        AbsListView square = lists(root(main)).get(0);
        int[] at = new int[2];
        int[] listAt = new int[2];
        // The tap is aimed 2 px below the row's top, centred across its width, and shifted into
        // the list's frame; a row at screen y 900 in a list at y 100 gets y 802.
        row.getLocationOnScreen(at);
        square.getLocationOnScreen(listAt);
        long now = android.os.SystemClock.uptimeMillis();
        // ACTION_DOWN is 0 and ACTION_UP is 1, so the down is stamped now and the up 50 ms later,
        // which makes a short tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now + action * 50, action, at[0] + row.getWidth() / 2f, at[1] + 2, 0);
            event.offsetLocation(-listAt[0], -listAt[1]);
            square.dispatchTouchEvent(event);
        }
        idle();
        // The wall's page counts as shown once its count text appears.
        waitFor(() -> byText(root(main), "1人正在聊") != null);
        // the wall is the home's third page; the recommend page beside it may show the trend too
        View wall = ((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("home")
                .getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.netease.huatian.module.square.AllTalkingFragment).findFirst().get().getView();
        click(byText(wall, "#美食#"));
        Activity tagPage = follow(main);
        waitFor(() -> byText(root(tagPage), "楼下的小面") != null);
    }

    @Test
    public void theTalkingRowsTagOpensItsPageBackFromTheHomeTab() throws Exception {
        for (int i = 0; i < 3; i++) {
            post("/api/publish_topic", lily, "title", "话题" + i, "content", "内容" + i, "sectionId", "1");
        }
        post("/api/publish_trend", lily, "content", "#美食#楼下的小面");
        square();
        // Going to the home tab and back before tapping checks that the tag still opens its page
        // after the square was left and shown again.
        tab(0);
        tab(2);
        Activity tagPage = tapTalkingTag("#美食#");
        waitFor(() -> byText(root(tagPage), "楼下的小面") != null);
    }

    @Test
    public void theSquaresActivitiesListTheActivityUnderWay() throws Exception {
        // addSpecial returns how many specials the activity list should show; the list must show
        // that many images and no error text.
        int count = StubServer.get().addSpecial("七夕脱单季", StubServer.get().getBaseUrl() + "/nos/banner.jpg", StubServer.get().getBaseUrl() + "/api/c3");
        start();
        tab(2);
        click(main.findViewById(R.id.square_all_playing));
        Activity playing = follow(main);
        waitFor(() -> byId(root(playing), R.id.all_play_image, new ArrayList<>()).size() == count);
        assertNull(byText(root(playing), "出错了"));
    }

    @Test
    public void theInvitePageSharesAndWeChatIsNotInstalled() throws Exception {
        start();
        tab(4);
        click(main.findViewById(R.id.invite_friend_layout));
        Activity page = follow(main);
        idle();
        // The page's WebView; its shadow records the URL loaded, the clients and the script
        // interfaces.
        WebView web = web(root(page));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/api/c3"));
        // the page's invite link, tapped (no script runs under Robolectric, the link is the page's)
        String html = get(url + "?access_token=" + token(me));
        // The leading (?s).* is greedy, so the captured link is the last href="…" in the page.
        String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        // Handing the link to the app's WebViewClient acts as the tap. The share sheet's 微信好友 then
        // finds no WeChat, and a toast says so.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        idle();
        click(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友"));
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("未安装微信"));
    }

    @Test
    public void theInvitePagesScriptHandsTheBridgeItsShareDataAndTheBarSharesIt() throws Exception {
        start();
        tab(4);
        click(main.findViewById(R.id.invite_friend_layout));
        Activity page = follow(main);
        idle();
        WebView web = web(root(page));
        String html = get(shadowOf(web).getLastLoadedUrl() + "?access_token=" + token(me));
        // what the app's script does in the page (no script runs under Robolectric): each og: meta to window.droid
        Object droid = shadowOf(web).getJavascriptInterface("droid");
        // Each og: property's content, or "" where the meta is absent, is passed to the droid
        // method of the same name, with one String argument each.
        for (String property : new String[]{"title", "description", "image", "url", "shareChannel", "needNoticeJs"}) {
            String meta = "(?s).*property=\"og:" + property + "\" content=\"([^\"]*)\".*";
            droid.getClass().getMethod(property, String.class).invoke(droid, html.matches(meta) ? html.replaceAll(meta, "$1") : "");
        }
        ViewGroup actions = (ViewGroup) page.findViewById(R.id.action_container);
        // The bar's last child is clicked as the share action, and the share sheet must open.
        click(actions.getChildAt(actions.getChildCount() - 1));
        assertNotNull(byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信好友"));
    }

    @Test
    public void aChapterPlaysFromItsCoursePageAndTheFloatingPlayerPausesIt() throws Exception {
        // Sets up a course with one 60-second audio chapter; drawing overlays is allowed so that
        // the floating player can show.
        int course = StubServer.get().addCourse("约会心理学", "", 5);
        StubServer.get().addChapterAudio(course, 1, "audio/wav", wav(60));
        ShadowSettings.setCanDrawOverlays(true);
        start();
        tab(4);
        click(main.findViewById(R.id.my_love_layout));
        Activity home = follow(main);
        waitFor(() -> byText(root(home), "约会心理学") != null);
        click(byText(root(home), "约会心理学"));
        WebView web = web(root(follow(home)));
        // the page loaded, its script asks the bridge to play chapter 1 (no script runs under Robolectric)
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String play = "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"playVoice\",\"params\":{\"state\":0,\"courseId\":\"" + course
                + "\",\"chapterId\":\"1\",\"index\":1,\"chapterName\":\"第1节\"}}";
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "huatianjsbridge://dispatch/"
                + java.util.Base64.getEncoder().encodeToString(play.getBytes("UTF-8")), "", new JsPromptResult(result -> { }));
        idle();
        // back on the course's page the floating player shows the chapter playing; its button pauses it
        click(byText(root(home), "约会心理学"));
        follow(home);
        // The floating window is looked up by its key. Child 1 of its bar is the checkable play
        // button, which is checked while the chapter plays.
        IFloatWindow player = FloatManager.getWindow("music_float_bar");
        assertTrue(player.isShowing());
        ViewGroup bar = (ViewGroup) player.getView();
        assertTrue(((Checkable) bar.getChildAt(1)).isChecked());
        int[] at = new int[2];
        // Taps the button's centre with a down and an up; pausing must uncheck it and show child
        // 2, the close button.
        bar.getChildAt(1).getLocationOnScreen(at);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + bar.getChildAt(1).getWidth() / 2, at[1] + bar.getChildAt(1).getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + bar.getChildAt(1).getWidth() / 2, at[1] + bar.getChildAt(1).getHeight() / 2, 0));
        idle();
        assertFalse(((Checkable) bar.getChildAt(1)).isChecked());
        assertEquals(View.VISIBLE, bar.getChildAt(2).getVisibility());
        // its close button, shown while paused, closes the floating player and stops the chapter
        bar.getChildAt(2).getLocationOnScreen(at);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + bar.getChildAt(2).getWidth() / 2, at[1] + bar.getChildAt(2).getHeight() / 2, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + bar.getChildAt(2).getWidth() / 2, at[1] + bar.getChildAt(2).getHeight() / 2, 0));
        idle();
        // Closing must remove the window from FloatManager and leave no MusicController.
        assertNull(FloatManager.getWindow("music_float_bar"));
        assertFalse(com.netease.huatian.module.loveclass.music.MusicController.hasInstance());
    }

    @Test
    public void aPlayingSongsCoverReachesTheMediaSessionAsAlbumArt() throws Exception {
        // An 80×80 PNG in the cache serves as the song's cover, given by its file path.
        File cover = new File(app.getCacheDir(), "cover.png");
        try (OutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        com.netease.music.bean.Song song = new com.netease.music.bean.Song();
        song.title = "第1节";
        song.coverUrl = cover.getPath();
        com.netease.huatian.module.loveclass.music.MediaSessionManager session = new com.netease.huatian.module.loveclass.music.MediaSessionManager(app, null, "music");
        session.updateMetadataAsync(song);
        // what the session published (Robolectric's controller keeps metadata of its own)
        Field media = session.getClass().getDeclaredField("mediaSession");
        media.setAccessible(true);
        Field impl = android.support.v4.media.session.MediaSessionCompat.class.getDeclaredField("mImpl");
        impl.setAccessible(true);
        Object published = impl.get(media.get(session));
        Field metadata = Class.forName("android.support.v4.media.session.MediaSessionCompat$MediaSessionImplApi21").getDeclaredField("mMetadata");
        metadata.setAccessible(true);
        // Waits until the async update has put album art into the metadata. The checked
        // IllegalAccessException is rethrown as an error because the supplier can't throw it.
        waitFor(() -> {
            try {
                return ((android.support.v4.media.MediaMetadataCompat) metadata.get(published)).getBitmap(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Releases the session so the next test starts without it.
        session.release();
    }

    @Test
    public void aChaptersSongShowsItsCoursesImageAsCover() throws Exception {
        // courseImage in the JSON becomes the song's coverUrl; the URL is only compared and never
        // fetched.
        com.netease.huatian.jsonbean.VoiceParam param = com.netease.huatian.common.utils.GsonUtil.fromJson(
                "{\"state\":0,\"courseId\":\"1\",\"chapterId\":\"1\",\"index\":1,\"chapterName\":\"第1节\",\"courseImage\":\"http://127.0.0.1:1/course.jpg\"}",
                com.netease.huatian.jsonbean.VoiceParam.class);
        assertEquals("http://127.0.0.1:1/course.jpg", param.song().coverUrl);
    }

    @Test
    public void aSpecialOfTheSquareOpensItsPageInTheAppsBrowser() throws Exception {
        int count = StubServer.get().addSpecial("七夕脱单季", StubServer.get().getBaseUrl() + "/nos/banner.jpg", StubServer.get().getBaseUrl() + "/api/c3");
        start();
        tab(2);
        // Clicks every special_topic_item that has a listener; the screen it starts is the
        // specials list.
        for (View v : byId(root(main), R.id.special_topic_item, new ArrayList<>())) {
            if (v.hasOnClickListeners()) {
                v.performClick();
            }
        }
        Activity specials = follow(main);
        waitFor(() -> byId(root(specials), R.id.special_topic_image, new ArrayList<>()).size() == count);
        // The first special's image must open the app's browser on that special's page URL.
        click(byId(root(specials), R.id.special_topic_image, new ArrayList<>()).get(0));
        Activity page = follow(specials);
        assertTrue(shadowOf(web(root(page))).getLastLoadedUrl().endsWith("/api/c3"));
    }

    @Test
    public void theSpecialsPageRefreshedShowsItsBannerOnce() throws Exception {
        int count = StubServer.get().addSpecial("七夕脱单季", StubServer.get().getBaseUrl() + "/nos/banner.jpg", StubServer.get().getBaseUrl() + "/api/c3");
        start();
        tab(2);
        for (View v : byId(root(main), R.id.special_topic_item, new ArrayList<>())) {
            if (v.hasOnClickListeners()) {
                v.performClick();
            }
        }
        Activity specials = follow(main);
        waitFor(() -> byId(root(specials), R.id.special_topic_image, new ArrayList<>()).size() == count);
        // A pull refresh of the specials page must leave one banner and one list header, with no
        // second pair added on reload.
        PullToRefreshLayout pull = (PullToRefreshLayout) specials.findViewById(R.id.pull_to_refresh);
        pull.onRefresh();
        waitFor(() -> !pull.isRefreshInProgress());
        idle();
        assertEquals(1, byId(root(specials), R.id.sp_topics_ad_image, new ArrayList<>()).size());
        assertEquals(1, ((android.widget.ListView) lists(root(specials)).get(0)).getHeaderViewsCount());
    }

    @Test
    public void theLoveWallShowsATopicsViewpointsFromTheSquare() throws Exception {
        // Puts Lily's viewpoint on the stub server. The love wall opened from the square must show
        // it, along with the topic's question.
        StubServer.get().addViewpoint(3, lily.id, "异地恋最重要的是信任");
        Activity loveWall = loveWall();
        waitFor(() -> byText(root(loveWall), "异地恋最重要的是信任") != null);
        assertNotNull(byText(root(loveWall), "异地恋，你能坚持下去吗？"));
        // a comment on the viewpoint: its row shows the commenter and the text
        click(loveWall.findViewById(R.id.comment_iv));
        ((EditText) loveWall.findViewById(R.id.edit)).setText("说得对，信任比距离重要");
        click(loveWall.findViewById(R.id.sendButton));
        waitFor(() -> {
            // The commenter's name and the comment text are searched for only within the row
            // around comment_content.
            View row = (View) loveWall.findViewById(R.id.comment_content).getParent();
            return byText(row, "Tom") != null && byText(row, "说得对，信任比距离重要") != null;
        });
    }

    @Test
    public void theLoveWallsMessagesShowAnotherUsersCommentOnTheUsersViewpoint() throws Exception {
        // Lily comments on me's viewpoint through /api/f4; on the love wall, the view tagged 1
        // opens the messages screen.
        long view = StubServer.get().addViewpoint(3, me.id, "异地恋要每天视频");
        post("/api/f4", lily, "viewId", String.valueOf(view), "content", "同意，视频很重要");
        Activity loveWall = loveWall();
        click(root(loveWall).findViewWithTag(1));
        Activity messages = follow(loveWall);
        // the comments tab (its tab view selects it on a click, with no listener)
        ((View) ((android.support.design.widget.TabLayout) byClass(root(messages), android.support.design.widget.TabLayout.class))
                .getTabAt(1).getCustomView().getParent()).performClick();
        waitFor(() -> byText(root(messages), "同意，视频很重要") != null);
        // The row that holds the comment must also name its author and quote the viewpoint.
        View row = (View) byText(root(messages), "同意，视频很重要").getParent();
        assertNotNull(byText(row, "Lily"));
        assertNotNull(byText(row, "异地恋要每天视频"));
    }

    /** Scrolls the square to its talking row's tag and taps it with a finger: the tag page. */
    private Activity tapTalkingTag(String text) throws Exception {
        // Selects square rows one by one until the tag text shows; the loop ends at the first
        // match.
        View tag = null;
        for (int i = 0; tag == null && i < lists(root(main)).get(0).getCount(); i++) {
            lists(root(main)).get(0).setSelection(i);
            idle();
            tag = byText(root(main), text);
        }
        // a finger's tap: the tag list's gesture detector takes it
        View talk = tag;
        // Climbs to the enclosing AdapterView, the tag list, which receives the touch in its own
        // coordinates.
        while (!(talk instanceof android.widget.AdapterView)) {
            talk = (View) talk.getParent();
        }
        int[] at = new int[2];
        int[] listAt = new int[2];
        // Uses the same arithmetic as the talking-row test: the tag's centre minus the list's
        // screen origin, with the down at now and the up 50 ms later.
        tag.getLocationOnScreen(at);
        talk.getLocationOnScreen(listAt);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + action * 50, action, at[0] + tag.getWidth() / 2f, at[1] + tag.getHeight() / 2f, 0);
            event.offsetLocation(-listAt[0], -listAt[1]);
            talk.dispatchTouchEvent(event);
        }
        idle();
        return follow(main);
    }

    /** Opens the love wall from the square's wall row, below nine topics. */
    private Activity loveWall() throws Exception {
        // Nine of Lily's topics fill the square ahead of the wall row; rows are then selected
        // until a shown love_wall_rv with an adapter appears.
        for (int i = 0; i < 9; i++) {
            post("/api/publish_topic", lily, "title", "话题" + i, "content", "内容" + i, "sectionId", "1");
        }
        square();
        AbsListView list = lists(root(main)).get(0);
        android.support.v7.widget.RecyclerView wall = null;
        for (int i = 0; wall == null && i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            idle();
            for (View v : byId(root(main), R.id.love_wall_rv, new ArrayList<>())) {
                if (v.isShown() && ((android.support.v7.widget.RecyclerView) v).getAdapter() != null) {
                    wall = (android.support.v7.widget.RecyclerView) v;
                }
            }
        }
        // The wall is measured 720 px wide (360dp at xhdpi's 2×) and at most 400 px high, then
        // laid out, so that it has children; its first child is clicked.
        wall.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        wall.layout(0, 0, 720, wall.getMeasuredHeight());
        click(wall.getChildAt(0));
        return follow(main);
    }

    @Test
    public void aChatUpQuestionIsAddedAndAnswered() throws Exception {
        start();
        tab(4);
        click(main.findViewById(R.id.my_ask_layout));
        Activity ask = follow(main);
        // A guide dialog may come first; it is dismissed with 确定 only if it is showing and holds
        // that text.
        Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing() && byText(guide.getWindow().getDecorView(), "确定") != null) {
            click(byText(guide.getWindow().getDecorView(), "确定"));
        }
        // 添加问题 opens an input dialog; its EditText is the first one found by class, and 确定 submits
        // the question.
        click(byText(root(ask), "添加问题"));
        View input = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) byClass(input, EditText.class)).setText("你最喜欢的旅行地是哪里？");
        click(byText(input, "确定"));
        waitFor(() -> byText(root(ask), "你最喜欢的旅行地是哪里？") != null);
        // Lily's J3 request for me must list the new question, which shows that it reached the
        // server.
        assertTrue(post("/api/J3", lily, "userId", me.id).contains("你最喜欢的旅行地是哪里？"));
    }

    @Test
    public void aChatUpNoticeOpensItsColumnWhoseLinkOpensTheUsersProfileAndCountsTheVisit() throws Exception {
        // Lily is given sex 0 and an avatar before her notice is added. The chat-up column link
        // then opens the list, which starts at 0 visits.
        lily.sex = 0;
        lily.avatar = StubServer.get().getBaseUrl() + "/nos/lily.jpg";
        StubServer.get().addNotice(lily.id, "爱爬山的姑娘", "周末常去香山", "每个周末都去香山，想找个一起爬山的人。");
        start();
        com.netease.componentlib.router.Router.build("jiaoyou://chatup/2").navigate(main);
        Activity list = follow(main);
        waitFor(() -> byText(root(list), "爱爬山的姑娘") != null);
        assertNotNull(byText(root(list), "0次访问"));
        // a finger's tap on the page: the pager reports it as the page's click
        View pager = list.findViewById(R.id.pager);
        // Both events carry time 0; the pager reads a down and an up at its centre as a click on
        // the page.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pager.getWidth() / 2f, pager.getHeight() / 2f, 0));
        }
        idle();
        Activity column = follow(list);
        WebView web = web(root(column));
        String html = get(shadowOf(web).getLastLoadedUrl());
        assertTrue(html, html.contains("每个周末都去香山"));
        // the page's profile link, tapped (no script runs under Robolectric, the link is the page's)
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.replaceAll("(?s).*href=\"(jiaoyou://profile[^\"]*)\".*", "$1"));
        Activity profile = follow(column);
        waitFor(() -> byText(root(profile), "Lily") != null);
        // Opening the column link again must show the visit that opening the profile counted:
        // 1次访问.
        com.netease.componentlib.router.Router.build("jiaoyou://chatup/2").navigate(main);
        Activity again = follow(main);
        waitFor(() -> byText(root(again), "1次访问") != null);
    }

    @Test
    public void aSectionsLinkOpensItsTopicsUnderTheSectionsHeader() throws Exception {
        post("/api/publish_topic", lily, "title", "异地恋怎么维持", "content", "求经验", "sectionId", "1");
        start();
        // The link's section=0 opens the topic list; Lily's topic and the section header text must
        // both show.
        com.netease.componentlib.router.Router.build("jiaoyou://topic?section=0").navigate(main);
        Activity list = follow(main);
        waitFor(() -> byText(root(list), "异地恋怎么维持") != null);
        // the header tells of the section the server sent
        assertNotNull(texts(root(list)).toString(), byText(root(list), "说说你的恋爱故事"));
    }

    @Test
    public void theDaySignLinkOpensTheDaysDivination() throws Exception {
        start();
        // the day view that opens it (HomeActionManager) belongs to the home page; a link opens it as well
        com.netease.componentlib.router.Router.build("jiaoyou://daySign").navigate(main);
        Activity divination = follow(main);
        waitFor(() -> byText(root(divination), "每日签到") != null);
        assertNotNull(byText(root(divination), "宜"));
    }

    @Test
    public void switchingToTheFortunePageTellsThePresenterOnce() throws Exception {
        start();
        com.netease.componentlib.router.Router.build("jiaoyou://daySign").navigate(main);
        Activity divination = follow(main);
        waitFor(() -> byText(root(divination), "每日签到") != null);
        Object page = null;
        // Keeps the last DivinationFragment among the screen's fragments.
        for (Object f : ((android.support.v4.app.FragmentActivity) divination).getSupportFragmentManager().getFragments()) {
            page = f instanceof DivinationFragment ? f : page;
        }
        Field field = DivinationFragment.class.getDeclaredField("presenter");
        field.setAccessible(true);
        Object presenter = field.get(page);
        List<String> calls = new ArrayList<>();
        // Swaps the presenter for a proxy that records each method name and forwards the call, so
        // the calls the page switch makes can be counted.
        field.set(page, java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{DivinationContract.Presenter.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(presenter, args);
                }));
        // the user's swipe to the fortune page
        ((android.support.v4.view.ViewPager) divination.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Exactly one call, onFortuneSelected, must be made; a second call or any other presenter
        // call fails the list comparison.
        assertEquals(List.of("onFortuneSelected"), calls);
    }

    @Test
    public void aCourseOpenedByItsLinkIsBoughtWithCoinsAndListedInMyClass() throws Exception {
        int course = StubServer.get().addCourse("约会心理学", "", 5);
        // Gives me 120 coins directly in the store's private field before the course page is
        // opened by its link.
        Field coins = Store.User.class.getDeclaredField("coins");
        coins.setAccessible(true);
        coins.setInt(me, 120);
        start();
        com.netease.componentlib.router.Router.build("jiaoyou://loveCourse/courseDetail?courseId=" + course).navigate(main);
        Activity page = follow(main);
        WebView web = web(root(page));
        // The loaded URL already has a query string, so the token is joined with &.
        String html = get(shadowOf(web).getLastLoadedUrl() + "&access_token=" + token(me));
        assertTrue(html, html.contains("<h1>约会心理学</h1>"));
        // the page's buy link, tapped (no script runs under Robolectric); the order is paid from the coins
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.replaceAll("(?s).*href=\"(jiaoyou://pay[^\"]+)\".*", "$1"));
        idle();
        // 支付宝 is chosen on the pay screen. Then the route tab 4, my love, 精品课程, my class must list
        // the course.
        click(byText(root(page), "支付宝"));
        tab(4);
        click(main.findViewById(R.id.my_love_layout));
        Activity home = follow(main);
        waitFor(() -> byText(root(home), "精品课程") != null);
        click(byText(root(home), "精品课程"));
        Activity classes = follow(home);
        click(classes.findViewById(R.id.goto_my_class));
        Activity mine = follow(classes);
        waitFor(() -> byText(root(mine), "约会心理学") != null);
    }

    // ---- the user's moves ----

    /** Puts two pictures on the phone, taps the button that opens the app's picker, ticks both and hands them back. */
    private void pickTwoPictures(Activity screen, View button) throws Exception {
        // the phone's two pictures, as the media store lists them to the picker
        MatrixCursor pictures = new MatrixCursor(new String[]{"_display_name", "_id", "_data"});
        // Two 64×48 JPEGs in the cache directory become rows with _id 1 and 2, because getCount is
        // 0 and then 1 when each row is built.
        for (String name : new String[]{"hill1.jpg", "hill2.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pictures.addRow(new Object[]{name, pictures.getCount() + 1, file.getAbsolutePath()});
        }
        // The provider reads this static cursor, so it is set before the provider is registered
        // under "media", the authority the picker queries.
        Media.pictures = pictures;
        Robolectric.setupContentProvider(Media.class, "media");
        // Drains any earlier started-for-result intents, so that the next one read is the
        // picker's.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) { }
        button.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is built from its intent like any other screen; the wait wants exactly two
        // shown check boxes before they are ticked.
        Activity picker = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick).setup().get();
        waitFor(() -> byId(root(picker), R.id.check_box, new ArrayList<>()).stream().filter(View::isShown).count() == 2);
        for (View box : byId(root(picker), R.id.check_box, new ArrayList<>())) {
            if (box.isShown()) {
                box.performClick();
            }
        }
        // Every shown, clickable action is clicked to confirm. The picker must then be finishing,
        // and its result code and intent are passed back to the screen as the system would pass
        // them.
        ViewGroup done = (ViewGroup) picker.findViewById(R.id.action_container);
        for (int i = 0; i < done.getChildCount(); i++) {
            if (done.getChildAt(i).isShown() && done.getChildAt(i).isClickable()) {
                done.getChildAt(i).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    private void start() throws Exception {
        // Launches the main screen through StartApp and lets its first loads settle.
        main = StartApp.run(app);
        idle();
    }

    /**
     * Clicks the indicator at the given index in the TabWidget: 0 is home, 2 the square and 3 the
     * message tab.
     */
    private void tab(int index) throws Exception {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        idle();
    }

    private void square() throws Exception {
        start();
        tab(2);
        // The square counts as loaded once a shown list has more than two rows.
        waitFor(() -> lists(root(main)).size() > 0 && lists(root(main)).get(0).getAdapter().getCount() > 2);
    }

    /** Scrolls the list to the row that shows the text, taps it and starts what it opens. */
    private Activity tapRow(Activity activity, String text) throws Exception {
        View row = rowOf(activity, text);
        // Clicks the text inside the row rather than the row itself, so click walks up to the
        // listening view or the list item.
        click(byText(row, text));
        idle();
        return follow(activity);
    }

    private View row(String text) {
        return rowOf(main, text);
    }

    /**
     * Asks each shown list's adapter for a fresh view of every position, so rows off screen are
     * tested too. On a match the list scrolls there and the laid-out child is returned; position 7
     * with first visible 5 gives child 2. If that child doesn't show the text, the unattached row
     * is returned. When no row matches, the result is null, which waitFor callers read as not yet.
     */
    private View rowOf(Activity activity, String text) {
        for (AbsListView list : lists(root(activity))) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != null && byText(row, text) != null) {
                    list.setSelection(i);
                    idle();
                    View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                    return shown != null && byText(shown, text) != null ? shown : row;
                }
            }
        }
        return null;
    }

    /** Clicks the view or the nearest of its parents that listens, or the list item holding it. */
    private static void click(View v) throws Exception {
        // Walks up to the first ancestor with a click listener. A view that sits directly in an
        // AbsListView is clicked as that list's item instead, at its adapter position, since list
        // rows take clicks through the item listener.
        while (!v.hasOnClickListeners()) {
            if (v.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Starts the activity the screen (or the app) started last, as the system does. */
    private Activity follow(Activity from) throws Exception {
        // Reads the screen's own record first, then the application's, which catches activities
        // started from an application context. The activity is then built with that intent and
        // brought to resumed.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app).getNextStartedActivity();
        }
        Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle();
        return activity;
    }

    // ---- reading the screen ----

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View byText(View v, String text) {
        // Subtrees that are not VISIBLE are skipped. The first TextView whose text contains the
        // search string, in depth-first order, wins; "1人正在聊" would match inside "共1人正在聊".
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View byClass(View v, Class<?> type) {
        // Returns the first match in pre-order, checking the view itself before its children.
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byClass(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<View> byId(View v, int id, List<View> out) {
        // Collects every match in pre-order into out and returns it. Visibility is not checked, so
        // callers filter with isShown.
        if (v.getId() == id) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            byId(((ViewGroup) v).getChildAt(i), id, out);
        }
        return out;
    }

    private static List<AbsListView> lists(View v) {
        List<AbsListView> out = new ArrayList<>();
        // Only shown lists with an adapter count. Pre-order puts an outer list ahead of any list
        // nested in it, so get(0) is the first shown list found from the top.
        if (v instanceof AbsListView && v.isShown() && ((AbsListView) v).getAdapter() != null) {
            out.add((AbsListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(lists(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static WebView web(View v) {
        // Returns the first WebView in pre-order, or null when the tree has none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = web(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Collects visible, non-empty texts in pre-order for failure messages and containment
        // checks.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    // ---- the server ----

    private Store.Topic topic(String title) {
        try {
            Field topics = Store.class.getDeclaredField("topics");
            topics.setAccessible(true);
            // The map is copied first, so the loop reads a snapshot even if the server adds topics
            // while it runs.
            for (Store.Topic t : new ArrayList<>(((Map<String, Store.Topic>) topics.get(store)).values())) {
                if (title.equals(t.title)) {
                    return t;
                }
            }
            return null;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so topic can be called inside a
            // BooleanSupplier.
            throw new AssertionError(e);
        }
    }

    private static String token(Store.User user) throws Exception {
        Field token = Store.User.class.getDeclaredField("token");
        token.setAccessible(true);
        return (String) token.get(user);
    }

    /** Another user's request, as their app sends it. */
    private static String post(String path, Store.User user, String... params) {
        try {
            // Builds a form body with the token first, then name/value pairs. Values are
            // URL-encoded and names are not; an odd last name is dropped because i + 1 must be in
            // range. ("title", "a b") gives access_token=…&title=a+b.
            StringBuilder body = new StringBuilder("access_token=" + URLEncoder.encode(token(user), "UTF-8"));
            for (int i = 0; i + 1 < params.length; i += 2) {
                body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // setDoOutput makes the request a POST. Any failure, including an HTTP error status on
            // getInputStream, becomes an AssertionError; this lets waitFor lambdas call post, but
            // such an error ends the wait at once.
            HttpURLConnection c = (HttpURLConnection) new URL(StubServer.get().getBaseUrl() + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A WAV file of silence, seconds long. */
    private static byte[] wav(int seconds) {
        // Writes a 44-byte header, then 8000 data bytes per second: PCM format 1, one channel,
        // 8000 Hz, a byte rate of 8000, a block align of 1 and 8 bits. For 60 s that gives 480044
        // bytes with a RIFF size of 480036; the data bytes stay zero.
        ByteBuffer wav = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(8000 * seconds);
        return wav.array();
    }

    private static String get(String url) throws Exception {
        // Reads the whole answer as UTF-8; the tests use it to read pages that the WebView shadow
        // does not render.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    // ---- time ----

    private static void idle() {
        // Runs ten rounds. Each round runs the due main-looper tasks, moves the looper's clock 100
        // ms and sleeps 30 ms of real time so the server and background threads can progress. One
        // call covers 1 s of looper time and about 0.3 s of wall time.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Waits up to 15 s of wall time. Each round runs the looper, advances its clock 50 ms,
        // checks the condition and sleeps 50 ms. A RuntimeException from the condition, such as
        // one from a view not there yet, counts as false.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not drawn yet
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }

    /** The media store's images table, holding the pictures a test puts on the phone. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider. query returns
         * this one cursor for every URI and projection, and the write methods do nothing.
         */
        static MatrixCursor pictures;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return pictures; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
