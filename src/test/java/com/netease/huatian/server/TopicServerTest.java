/*
 * Drives the app's own topic, trend, comment, chat-up, love-lab and daily-recommendation code
 * against StubServer under Robolectric, then checks both what comes back and what the server's
 * Store holds. Each test logs in users through AppServerTest.logIn and switches user by logging in
 * again before the requests it must make as that user. Some fixtures go straight into the Store
 * (addPost, StubServer.addPsychTest and addExam) instead of through the app. Presenters that
 * answer asynchronously are awaited with waitFor, which runs the main looper between polls so
 * their posted callbacks can arrive.
 */
package com.netease.huatian.server;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONChatUp;
import com.netease.huatian.jsonbean.JSONCommentList;
import com.netease.huatian.jsonbean.JSONPraisePage;
import com.netease.huatian.jsonbean.JSONTrendList;
import com.netease.huatian.jsonbean.JSONSectionTopicList;
import com.netease.huatian.jsonbean.JSONTagTrendList;
import com.netease.huatian.jsonbean.JSONTopicItem;
import com.netease.huatian.jsonbean.JSONTopicSection;
import com.netease.huatian.jsonbean.JSONVoteResult;
import com.netease.huatian.jsonbean.JsonZuiJian;
import com.netease.huatian.module.ask.contract.AskContract;
import com.netease.huatian.module.ask.contract.QuestionContract;
import com.netease.huatian.module.ask.presenter.AskPresenter;
import com.netease.huatian.module.ask.presenter.QuestionsPresenter;
import com.netease.huatian.module.index.zuijian.ZuijianFragment;
import com.netease.huatian.module.profile.NewProfileLoaders;
import com.netease.huatian.module.publish.PublishDataApi;
import com.netease.huatian.module.publish.topic.TopicApis;
import com.netease.huatian.utils.HttpUtils;

import android.content.Context;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic area's requests as the app sends them (its TopicApis, presenters and loaders)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicServerTest {

    /**
     * Runs before any test here; all tests reach the server through StubServer.get(), so what one
     * test stores can still be there in the next, which is why each test logs in users under names
     * of its own.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Polls the condition for up to 15 000 ms: each round first idles the main Looper so work
     * already posted there runs, then checks the condition, then sleeps 20 ms. Without the idle
     * call, callbacks posted to the main thread would not run while the test thread sleeps, and
     * the condition could not turn true. Exceptions from the condition propagate, and on timeout
     * the test fails.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * The author publishes a two-option vote in section 3, and a second user votes for option "2",
     * which shows as num 1 on items.get(1). Option ids therefore count from 1 while the list
     * counts from 0. A second vote by the same user must fail, and the section list fetched as the
     * voter must mark that voter's choice and name them first among votedUsers.
     */
    @Test
    public void aVoteIsCountedAndShownInTheSectionsTopicList() throws Exception {
        Context context = RuntimeEnvironment.application;
        AppServerTest.logIn("topic-vote-author");
        JSONTopicItem topic = new JSONTopicItem();
        topic.title = "周末去哪儿";
        topic.sectionInfo = new JSONTopicSection();
        topic.sectionInfo.sectionId = "3";
        // The last argument is the options as JSON array text; the result is read as a map that
        // carries the new topicId.
        Map<?, ?> published = (Map<?, ?>) TopicApis.publishTopic(context, topic, null, "[\"爬山\", \"看电影\"]");
        String topicId = (String) published.get("topicId");

        Store.User voter = AppServerTest.logIn("topic-vote-voter");
        JSONVoteResult vote = TopicApis.getVoteResult(context, topicId, "2");
        assertTrue(vote.isSuccess());
        assertEquals(Integer.valueOf(1), vote.voteResult.items.get(1).num);
        assertFalse(TopicApis.getVoteResult(context, topicId, "1").isSuccess());

        JSONSectionTopicList list = TopicApis.getSectionTopicList(context, "0", "3");
        // Scans the whole page for the new topic, since the other tests here publish into section
        // 3 too; shown stays null if the topic is absent, and the next line then fails with
        // NullPointerException.
        JSONTopicItem shown = null;
        for (JSONTopicItem item : list.getData()) {
            if (topicId.equals(item.id)) {
                shown = item;
            }
        }
        assertTrue(shown.voteResult.loginUserVoted);
        assertEquals(Integer.valueOf(2), shown.voteResult.loginUserVotedItem);
        assertEquals(voter.id, shown.voteResult.votedUsers.get(0).id);
    }

    /**
     * The fan praises the author's topic with a legacy form post to PRAISE_TREND, passing the
     * topic id as trendId. The author then asks for PRAISED_LIST page 1 of size 1, which must name
     * the fan first and count one person.
     */
    @Test
    public void aUserWhoIsNoVipIsToldWhoPraisedTheirTopics() throws Exception {
        Context context = RuntimeEnvironment.application;
        AppServerTest.logIn("praised-author");
        JSONTopicItem topic = new JSONTopicItem();
        topic.title = "周末去哪儿";
        topic.sectionInfo = new JSONTopicSection();
        topic.sectionInfo.sectionId = "3";
        String topicId = (String) ((Map<?, ?>) TopicApis.publishTopic(context, topic, null, null)).get("topicId");
        Store.User fan = AppServerTest.logIn("praised-fan");
        List<BasicNameValuePair> params = new java.util.ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("trendId", topicId));
        params.add(new BasicNameValuePair("access_token", fan.token));
        HttpUtils.postFormLegacy(context, ApiUrls.PRAISE_TREND, params);

        // The same list is reused for the second request, so the praise request's fields are
        // cleared first.
        params.clear();
        params.add(new BasicNameValuePair("pageNo", "1"));
        params.add(new BasicNameValuePair("pageSize", "1"));
        // Logging in as praised-author again yields the author's token for this request, which the
        // test takes to be the same user who published.
        params.add(new BasicNameValuePair("access_token", AppServerTest.logIn("praised-author").token));
        JSONPraisePage page = GsonUtil.fromJson(HttpUtils.postFormLegacy(context, ApiUrls.PRAISED_LIST, params), JSONPraisePage.class);
        assertEquals(fan.id, page.praiseUsers.get(0).id);
        assertEquals("1", page.totalPeople);
    }

    /**
     * Three posts by one author go straight into the Store with createTime 1000, 1001 and 1002.
     * With pageSize 2 the first page is newest first, 话题2 then 话题1; passing the second item's time
     * (1001) asks for what is older, which leaves only 话题0.
     */
    @Test
    public void aUsersTopicsComeAPageAtATimeEachOlderThanTheLastShown() throws Exception {
        Store.User author = AppServerTest.logIn("topic-pages-author");
        for (int i = 0; i < 3; i++) {
            addPost(author, "话题" + i, String.valueOf(i), 1000 + i);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", author.id);
        params.put("pageSize", "2");
        List<JSONTopicItem> first = HTRetrofitApi.getService().getTopicListFromUrl(ApiUrls.USER_TOPIC_LIST, params).blockingGet().dataList;
        assertEquals("话题2", first.get(0).title);
        // The page cursor is the time of the last item shown, added to the same params map for the
        // next request.
        params.put("time", String.valueOf(first.get(1).time));
        List<JSONTopicItem> next = HTRetrofitApi.getService().getTopicListFromUrl(ApiUrls.USER_TOPIC_LIST, params).blockingGet().dataList;
        assertEquals(1, next.size());
        assertEquals("话题0", next.get(0).title);
    }

    /**
     * Two trends tagged #看海# come from a man (sex 1) and a woman (sex 2); a male viewer asking
     * with onlyReqSex=1 must get only the woman's trend.
     */
    @Test
    public void aTagsTrendsKeepToTheOtherSexWhenTheFilterAsks() throws Exception {
        Store.User him = AppServerTest.logIn("tag-filter-man");
        him.sex = 1;
        Store.User her = AppServerTest.logIn("tag-filter-woman");
        her.sex = 2;
        // content is set after addPost has put the Topic into the Store's map, which holds that
        // same object, so the server sees the tagged text.
        addPost(him, "", "trend", 2000).content = "#看海#他的";
        addPost(her, "", "trend", 2001).content = "#看海#她的";
        Store.User viewer = AppServerTest.logIn("tag-filter-viewer");
        viewer.sex = 1;
        // The request is built by hand: the tag is URL-encoded as UTF-8, the viewer's token goes
        // in the query, and the raw body is parsed with Gson.
        String url = StubServer.get().getBaseUrl() + "/api/tag_trend_list?page=1&onlyReqSex=1&tag=" + java.net.URLEncoder.encode("看海", "UTF-8") + "&access_token=" + viewer.token;
        JSONTagTrendList trends = GsonUtil.fromJson(new String(StubServer.readAll(new java.net.URL(url).openStream()), "UTF-8"), JSONTagTrendList.class);
        assertEquals(1, trends.infos.size());
        assertEquals(her.id, trends.infos.get(0).user.id);
    }

    /**
     * Inserts a Topic straight into the server's Store, bypassing the publish requests, so the
     * test controls createTime exactly. The put is made while holding the store's monitor, and the
     * Topic is returned so callers can set further fields such as content, which starts as an
     * empty string rather than null.
     */
    private static Store.Topic addPost(Store.User author, String title, String sectionId, long createTime) throws Exception {
        Store store = StubServer.get().getStore();
        Store.Topic post = new Store.Topic();
        post.id = store.newId();
        post.title = title;
        post.content = "";
        post.userId = author.id;
        post.sectionId = sectionId;
        post.createTime = createTime;
        synchronized (store) {
            store.topics.put(post.id, post);
        }
        return post;
    }

    /**
     * The exam count the love lab shows starts at 0 for a new user and rises to 1 once a psych
     * test result is stored under that user's id.
     */
    @Test
    public void theLoveLabCountsTheTestsTheUserTook() throws Exception {
        Store.User user = AppServerTest.logIn("lab-test-taker");
        assertEquals(0, HTRetrofitApi.getService().getExamExtraInfo().blockingGet().getData().ownedExamCount);
        StubServer.get().addPsychTest(user.id, 1, "恋爱性格测试", "温柔体贴型", "");
        assertEquals(1, HTRetrofitApi.getService().getExamExtraInfo().blockingGet().getData().ownedExamCount);
    }

    /**
     * An exam is registered and one result is stored for it; page 1 of size 1 of
     * LOVE_LAB_EXAM_LIST_URL must then report a participant count of "1", read as a string.
     */
    @Test
    public void aLoveLabTestSaysHowManyUsersTookIt() throws Exception {
        Store.User user = AppServerTest.logIn("lab-test-participant");
        StubServer.get().addExam("你适合异地恋吗", 8, "");
        StubServer.get().addPsychTest(user.id, 2, "你适合异地恋吗", "坚定型", "");
        Map<String, String> page = new HashMap<String, String>();
        page.put("page", "1");
        page.put("pageSize", "1");
        assertEquals("1", HTRetrofitApi.getService().getExamListByUrl(ApiUrls.LOVE_LAB_EXAM_LIST_URL, page)
                .blockingGet().getData().get(0).getParticipantCountStr());
    }

    /**
     * The owner's AskPresenter saves a question, a visitor's QuestionsPresenter then loads the
     * owner's chat-ups and sees it, and after the owner removes it the visitor's reload comes back
     * null or empty. Each step waits for a callback that the views record into a map.
     */
    @Test
    public void aChatUpQuestionIsSeenByOthersUntilItsOwnerRemovesIt() throws Exception {
        Store.User owner = AppServerTest.logIn("chat-up-owner");
        final Map<String, JSONChatUp> added = new HashMap<String, JSONChatUp>();
        AskPresenter ask = new AskPresenter(new AskContract.View() {
            public void showFailToast(String error) { }
            public void setCanAddAskCount(int addCount) {
                // setCanAddAskCount is taken as the sign that attach() has finished loading; the
                // key is stored with a null value, which is why the waits use containsKey rather
                // than get.
                added.put("loaded", null);
            }
            public void limitAskCount() { }
            public void haveNotChangeContent() { }
            public void taskComplete(Map<String, String> map) { }
            public void addAskItem(JSONChatUp bean) {
                added.put("added", bean);
            }
            public void deleteAskItem(JSONChatUp bean) {
                added.put("deleted", bean);
            }
            public void updateAskItem(JSONChatUp bean) { }
            public void updateChatUpList(List<JSONChatUp> list) { }
        });
        ask.attach();
        waitFor(() -> added.containsKey("loaded"));
        // The added bean is kept under "added" for its questionId, which the removal below needs.
        ask.saveQuestion(null, "你最喜欢的城市是哪里？");
        waitFor(() -> added.containsKey("added"));

        AppServerTest.logIn("chat-up-visitor");
        final Map<String, List<JSONChatUp>> loaded = new HashMap<String, List<JSONChatUp>>();
        // The presenter is built with null and given its View through attach; getToUserId answers
        // with the owner's id.
        QuestionsPresenter questions = new QuestionsPresenter(null);
        questions.attach(new QuestionContract.View() {
            public void showLoading() { }
            public void hideLoading() { }
            public void showFailToast(String msg) { }
            public void onAnswerSendFailed() { }
            public String getToUserId() {
                return owner.id;
            }
            public boolean isQuestionListShowing() {
                return false;
            }
            public void hideQuestionList() { }
            public void showQuestionList(android.view.View anchor) { }
            public void onChatUpsLoaded(String userId, List<JSONChatUp> list) {
                loaded.put("list", list);
            }
            public void refreshChatUpCount() { }
        });
        questions.loadChatUps(owner.id);
        waitFor(() -> loaded.containsKey("list"));
        assertEquals("你最喜欢的城市是哪里？", loaded.get("list").get(0).question);

        // Removal is done as the owner, and the visitor logs in again before the reload.
        AppServerTest.logIn("chat-up-owner");
        ask.removeQuestion(added.get("added").questionId);
        waitFor(() -> added.containsKey("deleted"));
        AppServerTest.logIn("chat-up-visitor");
        // Clearing the map lets the wait below see only the reload's callback.
        loaded.clear();
        questions.loadChatUps(owner.id);
        waitFor(() -> loaded.containsKey("list"));
        // Both a missing list and an empty one count as the question being gone.
        assertTrue(loaded.get("list") == null || loaded.get("list").isEmpty());
    }

    /**
     * A female viewer (sex 2) gets a recommendation of sex 1. Without VIP the loader returns the
     * recommendation id with an empty othersId and needShowDialog true; once vipType is 1 the same
     * id comes back with the dialog off and the nickName of the user that othersId names.
     */
    @Test
    public void todaysRecommendationIsOfTheOtherSexAndNamedOnlyToVips() throws Exception {
        Store.User viewer = AppServerTest.logIn("zuijian-viewer");
        // The candidate is created in the Store directly rather than through AppServerTest.logIn,
        // so the viewer stays the logged-in user.
        Store.User other = StubServer.get().getStore().login("zuijian-other");
        viewer.sex = 2;
        other.nickName = "Max";
        // loadInBackground is called on the test thread and returns the result directly, so no
        // waitFor is needed.
        JsonZuiJian hidden = (JsonZuiJian) new ZuijianFragment.ZuijianLoader(AppUtil.getApplication()).loadInBackground();
        assertFalse(hidden.id.isEmpty());
        assertTrue(hidden.needShowDialog);
        assertEquals("", hidden.othersId);
        assertEquals(1, hidden.sex);

        viewer.vipType = 1;
        JsonZuiJian shown = (JsonZuiJian) new ZuijianFragment.ZuijianLoader(AppUtil.getApplication()).loadInBackground();
        assertEquals(hidden.id, shown.id);
        assertFalse(shown.needShowDialog);
        assertEquals(StubServer.get().getStore().user(shown.othersId).nickName, shown.nickName);
    }

    /**
     * A one-off look (service zuijian_once, posted to Q2) costs 20 coins: with 5 coins the answer
     * is status "2" with debt "15" (20 − 5) and the coins are untouched. With 30 coins the status
     * is "1" and 10 remain (30 − 20); the loader then shows the bought recommendation's othersId
     * without the dialog.
     */
    @Test
    public void aLookAtTodaysRecommendationIsPaidFromTheCoinsOrEndsInADebt() throws Exception {
        Store.User viewer = AppServerTest.logIn("zuijian-buyer");
        // A second user must exist for the viewer to be shown.
        StubServer.get().getStore().login("zuijian-seen");
        viewer.sex = 2;
        viewer.coins = 5;
        List<BasicNameValuePair> params = new java.util.ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("access_token", viewer.token));
        params.add(new BasicNameValuePair("serviceId", "zuijian_once"));
        com.netease.huatian.jsonbean.JsonZuijianDeal debt = GsonUtil.fromJson(HttpUtils.postFormLegacy(RuntimeEnvironment.application, ApiUrls.Q2, params), com.netease.huatian.jsonbean.JsonZuijianDeal.class);
        assertEquals("2", debt.status);
        assertEquals("15", debt.debt);
        assertEquals(5, viewer.coins);

        // The same params are posted again; only the balance has changed.
        viewer.coins = 30;
        com.netease.huatian.jsonbean.JsonZuijianDeal paid = GsonUtil.fromJson(HttpUtils.postFormLegacy(RuntimeEnvironment.application, ApiUrls.Q2, params), com.netease.huatian.jsonbean.JsonZuijianDeal.class);
        assertEquals("1", paid.status);
        assertEquals(10, viewer.coins);
        JsonZuiJian shown = (JsonZuiJian) new ZuijianFragment.ZuijianLoader(AppUtil.getApplication()).loadInBackground();
        assertEquals(paid.othersId, shown.othersId);
        assertFalse(shown.needShowDialog);
    }

    /**
     * Opens ZuijianFragment in a BaseFragmentActivity, taps the avatar while the look is locked,
     * picks the buy-once entry in the pay dialog, and expects the next started activity to carry
     * NewProfileFragment as its fragment_name. The 30 coins cover the 20-coin price seen in the
     * previous test.
     */
    @Test
    public void aLookBoughtFromTheAvatarOfTodaysRecommendationOpensTheProfile() throws Exception {
        Store.User viewer = AppServerTest.logIn("zuijian-looker");
        StubServer.get().getStore().login("zuijian-looked");
        viewer.sex = 2;
        viewer.coins = 30;
        android.content.Intent intent = com.netease.huatian.base.navi.SingleFragmentHelper.createIntentByName(RuntimeEnvironment.getApplication(),
                ZuijianFragment.class.getName(), "ZuijianFragment", null, null, com.netease.huatian.base.activity.BaseFragmentActivity.class);
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(com.netease.huatian.base.activity.BaseFragmentActivity.class, intent).setup().get();
        android.view.View avatar = page.findViewById(com.netease.huatian.R.id.zuijian_avatar);
        // A tap before a click listener is set would do nothing, so the test waits until the
        // avatar has one.
        waitFor(avatar::hasOnClickListeners);
        // taps under 500 ms apart count as one (ClickUtil)
        Thread.sleep(600);
        avatar.performClick();
        // the locked page asks how to pay; the user buys this one look
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Breadth-first search of the dialog's view tree, starting at its decor view, for the
        // first ListView; views that are not ViewGroups add no children.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(ask.getWindow().getDecorView());
        while (!(views.peek() instanceof android.widget.ListView)) {
            android.view.View v = views.poll();
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        android.widget.ListView items = (android.widget.ListView) views.peek();
        // Another pause of over 500 ms, so the item click is not merged with the avatar tap.
        Thread.sleep(600);
        // Item positions include header views, so getHeaderViewsCount() + 1 is the second row
        // after any headers.
        items.performItemClick(null, items.getHeaderViewsCount() + 1, 0);
        // The profile starts asynchronously after the purchase; peek leaves the intent in place
        // for the get below.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        // The target fragment is read from the launch bundle stored under
        // SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM.
        assertTrue(shadowOf(page).getNextStartedActivity().getBundleExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM")
                .getString("fragment_name").endsWith("NewProfileFragment"));
    }

    /**
     * The author posts the comment 香山 and then replies 同意 to it. With pageSize 1 the newest comes
     * first: 同意, with 香山 as its parent and a total of 2; passing 同意's createdTime as time gives
     * the older 香山. A praise of type "4" on 香山 raises its praiseCount to 1, and taking it back
     * clears isPraised.
     */
    @Test
    public void commentsComeNewestFirstPagedByTimeWithTheirParentAndPraises() throws Exception {
        Context context = RuntimeEnvironment.application;
        AppServerTest.logIn("comment-author");
        JSONTopicItem topic = new JSONTopicItem();
        topic.title = "周末去哪儿";
        topic.context = "爬山";
        topic.sectionInfo = new JSONTopicSection();
        topic.sectionInfo.sectionId = "3";
        // The publish result fills topic.id, so the same bean can be passed to publishComment,
        // with topic.context reused as each comment's text.
        topic.id = (String) ((Map<?, ?>) TopicApis.publishTopic(context, topic, null, null)).get("topicId");
        topic.context = "香山";
        TopicApis.publishComment(context, topic, null, null);
        // The first comment is fetched only for its id, which becomes the reply's parent.
        JSONCommentList first = comments(topic.id, null);
        // Sleeping 5 ms gives the reply a later createdTime than its parent, so the newest-first
        // order and the time cursor have no tie.
        Thread.sleep(5);
        topic.context = "同意";
        TopicApis.publishComment(context, topic, null, first.comments.get(0).id);

        JSONCommentList page = comments(topic.id, null);
        assertEquals(1, page.comments.size());
        assertEquals(2, page.totalCommentCount);
        assertEquals("同意", page.comments.get(0).content);
        assertEquals("香山", page.comments.get(0).parent.content);
        String older = String.valueOf(page.comments.get(0).createdTime);
        assertEquals("香山", comments(topic.id, older).comments.get(0).content);

        assertTrue(TopicApis.sendPraise(context, true, first.comments.get(0).id, "4").isSuccess());
        assertEquals(1, comments(topic.id, older).comments.get(0).praiseCount);
        assertTrue(TopicApis.sendPraise(context, false, first.comments.get(0).id, "4").isSuccess());
        assertFalse(comments(topic.id, older).comments.get(0).isPraised);
    }

    /** The comment list as TopicDetailFragment asks for it. */
    private static JSONCommentList comments(String topicId, String time) {
        // One comment per page; time is added only when paging past an earlier comment, and null
        // asks for the newest.
        List<BasicNameValuePair> params = new java.util.ArrayList<>();
        params.add(new BasicNameValuePair("topicId", topicId));
        params.add(new BasicNameValuePair("pageSize", "1"));
        if (time != null) {
            params.add(new BasicNameValuePair("time", time));
        }
        params.add(new BasicNameValuePair("access_token", com.netease.huatian.utils.Utils.getUserId(RuntimeEnvironment.application)));
        return GsonUtil.fromJson(HttpUtils.postFormLegacy(RuntimeEnvironment.application, ApiUrls.TOPIC_COMMENT_URL, params), JSONCommentList.class);
    }

    /**
     * Three trends are published 5 ms apart so their createdTime values differ. The loader with
     * "0" and page size 2 gives the newest two and a totalSize of 3; passing the second one's
     * createdTime fetches the one left, 第一条.
     */
    @Test
    public void aUsersTrendsComePagedByTheLastOnesTime() throws Exception {
        Context context = RuntimeEnvironment.application;
        Store.User author = AppServerTest.logIn("trend-author");
        for (String content : new String[]{"第一条", "第二条", "第三条"}) {
            PublishDataApi.publishTrend(context, false, null, content, null, null, null);
            Thread.sleep(5);
        }
        // loadData runs on the test thread and returns the parsed page directly.
        JSONTrendList page = (JSONTrendList) new NewProfileLoaders.DynamicListLoader(context, author.id, "0", 2).loadData();
        assertEquals(3, page.totalSize);
        assertEquals(author.id, page.user.id);
        assertEquals("第三条", page.trends.get(0).content);
        JSONTrendList next = (JSONTrendList) new NewProfileLoaders.DynamicListLoader(context, author.id,
                String.valueOf(page.trends.get(1).createdTime), 2).loadData();
        assertEquals(1, next.trends.size());
        assertEquals("第一条", next.trends.get(0).content);
    }
}
