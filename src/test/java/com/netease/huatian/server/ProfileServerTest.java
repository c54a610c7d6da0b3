/*
 * Drives the profile side of the app against StubServer, which is started once for the class. The
 * app's loaders, data API classes, Retrofit service, HttpUtils and router make their real requests
 * and parse the real answers. Most tests log in a user under a name of their own through
 * AppServerTest.logIn, arrange server state by setting fields on that Store.User or on the store,
 * and read the effect back through app code. Where a second user is needed, it is created with the
 * store's own login before the app's login, so the app's requests are made as the user logged in
 * last. Catalogue additions such as songs, books and films go into the same shared store.
 */
package com.netease.huatian.server;

import android.app.Application;
import android.content.Context;

import com.netease.componentlib.router.Router;
import com.netease.huatian.jsonbean.JSONTryLoveDetail;
import com.netease.huatian.jsonbean.JSONTryLoveMerchantList;
import com.netease.huatian.module.tryLove.TryLoveDataApi;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.view.headview.helper.HeadHelper;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.jsonbean.JSONBook;
import com.netease.huatian.jsonbean.JSONMovie;
import com.netease.huatian.jsonbean.JSONMusic;
import com.netease.huatian.jsonbean.JSONUnlockPhoto;
import com.netease.huatian.jsonbean.JSONUser;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVerifyCenterInfo;
import com.netease.huatian.jsonbean.JsonInterestInfo;
import com.netease.huatian.jsonbean.JSONImpression;
import com.netease.huatian.module.profile.ImpressionFragment;
import com.netease.huatian.module.profile.NewProfileLoaders;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileItem;
import com.netease.huatian.module.profile.ProfileMapUtils;
import com.netease.huatian.module.profile.VerifyCenterLoader;
import com.netease.huatian.module.profile.credit.ZmVerifyFragment;
import com.netease.huatian.module.profile.idauth.IdAuthDispatchFragment;
import com.netease.huatian.module.profile.interest.InterestSearchFragment;
import com.netease.huatian.module.profile.realphoto.bean.IdAuthResult;
import com.netease.huatian.module.publish.PublishDataApi;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionBaseBean;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionGetData;
import com.netease.huatian.module.welcome.VerificationWebFragment;
import com.netease.huatian.router.DefaultRouter;
import com.netease.huatian.utils.HttpUtils;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile's requests (interests, private photo unlocks, the voice introduction) through the
 * app's own loaders, data API and Retrofit service against the stand-in server, and the verify
 * pages its links open through the app's router.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileServerTest {

    /**
     * Holds the voice recording written for the upload test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void aSongAddedFromTheSearchIsAnInterestUntilDeleted() throws Exception {
        // Logs the app in. The InterestLoader below takes its token from CurUserInfo, so this
        // login is what makes the requests this user's.
        AppServerTest.logIn("profile-interests");
        Context context = RuntimeEnvironment.application;
        // The song is parsed from JSON shaped like a search answer, the way search results are
        // read. Its id 77 is what the delete below names.
        JSONMusic.Songs song = GsonUtil.fromJson("{\"result\":{\"songs\":[{\"id\":\"77\",\"name\":\"Moon\","
                + "\"album\":{\"picUrl\":\"http://img/moon.jpg\"}}]}}", JSONMusic.class).result.songs.get(0);
        assertTrue(new InterestSearchFragment.AddMusicLoader(context, song).loadInBackground().isSuccess());

        JsonInterestInfo info = (JsonInterestInfo) new NewProfileLoaders.InterestLoader(context,
                CurUserInfo.getInstance().getAccessToken(), "").loadData();
        assertEquals("Moon", info.music.get(0).title);

        // Deleting id 77 leaves the user with no interest of any kind, so the total count
        // afterwards is zero.
        assertTrue(new NewProfileLoaders.InterestDeleteLoader(context, "77", "1", "").loadData().isSuccess());
        info = (JsonInterestInfo) new NewProfileLoaders.InterestLoader(context,
                CurUserInfo.getInstance().getAccessToken(), "").loadData();
        assertEquals(0, info.getAllNumb());
    }

    @Test
    public void theSongSearchFindsTheHeldSongsByNamePageByPage() throws Exception {
        // Both songs share the artist Jay, but only one name contains sunny. The single hit shows
        // that the search matches names, not artists, and ignores case.
        StubServer.get().addSong("Sunny Day", "Jay", "Yeh Hui-Mei", "http://img/sunny.jpg");
        StubServer.get().addSong("Common Jasmine", "Jay", "Orange", "");
        Context context = RuntimeEnvironment.application;
        JSONMusic found = (JSONMusic) new InterestSearchFragment.SearchMusicLoader(context, "sunny", 0).loadInBackground();
        assertEquals(1, found.result.songs.size());
        assertEquals("Sunny Day", found.result.songs.get(0).name);
        assertEquals("http://img/sunny.jpg", found.result.songs.get(0).album.picUrl);
        assertEquals("Jay", found.result.songs.get(0).artists.get(0).name);
        // Page 1 lies past the single hit, and its answer is an empty list rather than null.
        assertTrue(((JSONMusic) new InterestSearchFragment.SearchMusicLoader(context, "sunny", 1).loadInBackground()).result.songs.isEmpty());
    }

    @Test
    public void theBookSearchFindsTheHeldBooksByTitle() throws Exception {
        // The server assigns the book's id and returns it, so the test compares against that value
        // rather than a fixed one.
        String id = StubServer.get().addBook("To Live", "Yu Hua", "1993", "http://img/live.jpg");
        // The lower-case query still finds the title written with capitals.
        JSONBook found = (JSONBook) new InterestSearchFragment.SearchBookLoader(RuntimeEnvironment.application, "to live", 0).loadInBackground();
        assertEquals(1, found.dbBooks.size());
        assertEquals(id, found.dbBooks.get(0).id);
        assertEquals("Yu Hua", found.dbBooks.get(0).authorName);
        assertEquals("http://img/live.jpg", found.dbBooks.get(0).pic);
    }

    @Test
    public void theFilmSearchFindsTheHeldFilmsByTitle() throws Exception {
        String id = StubServer.get().addFilm("Farewell My Concubine", "Ba Wang Bie Ji", "1993", "http://img/fmc.jpg");
        // concubine is the last word of the title, not its start, so the search matches inside
        // titles rather than only prefixes.
        JSONMovie found = (JSONMovie) new InterestSearchFragment.SearchMovieLoader(RuntimeEnvironment.application, "concubine", 0).loadInBackground();
        assertEquals(1, found.dbMovies.size());
        assertEquals(id, found.dbMovies.get(0).id);
        // The second argument given to addFilm comes back as the subtitle.
        assertEquals("Ba Wang Bie Ji", found.dbMovies.get(0).subTitle);
        assertEquals("http://img/fmc.jpg", found.dbMovies.get(0).img);
    }

    @Test
    public void aPrivatePhotoStaysLockedWithoutCoinsAndShowsUnlockedOncePaid() throws Exception {
        // The owner is made with the store's own login, not AppServerTest.logIn, so the app stays
        // logged in as the viewer, who logs in after it.
        Store.User owner = StubServer.get().getStore().login("profile-photo-owner");
        Store.Photo photo = new Store.Photo();
        // The photo id is built from the owner's id, which keeps it distinct per owner.
        photo.id = "p-" + owner.id;
        photo.url = "http://img/private.jpg";
        photo.isPrivate = true;
        owner.photos.add(photo);
        Store.User viewer = AppServerTest.logIn("profile-photo-viewer");
        Context context = RuntimeEnvironment.application;

        // The viewer cannot pay yet: status 0 means the photo is still locked, and debt names the
        // 50 coins the unlock costs.
        JSONUnlockPhoto locked = ProfileDataApi.unlockPhoto(context, photo.id, owner.id);
        assertEquals(0, locked.status);
        assertEquals("50", locked.debt);

        // With 60 coins the unlock succeeds and charges the 50 named as debt, leaving 60 - 50 =
        // 10, as the last assertion checks.
        viewer.coins = 60;
        assertEquals(1, ProfileDataApi.unlockPhoto(context, photo.id, owner.id).status);
        // The owner's gallery, read as the viewer, marks the paid photo as unlocked.
        HashMap<String, Object> gallery = ProfileDataApi.getAvatarPhotos(context, owner.id, "", "", 2, "1");
        @SuppressWarnings("unchecked")
        List<HashMap<String, Object>> photos = (List<HashMap<String, Object>>) gallery.get("photos");
        assertEquals(Boolean.TRUE, photos.get(0).get("unlocked"));
        assertEquals(10, viewer.coins);
    }

    @Test
    public void aPublishedVoiceIntroductionPlaysFromItsAddressUntilDeleted() throws Exception {
        Store.User user = AppServerTest.logIn("profile-voice");
        // The bytes include 0, 0xff and a carriage return with a line feed, so the byte-for-byte
        // comparison below catches any text conversion on the way up or down.
        File recording = tmp.newFile("intro.aac");
        byte[] sound = {1, 2, 3, 4, 5, 0, (byte) 0xff, 13, 10};
        Files.write(recording.toPath(), sound);

        // The multipart upload carries the file, a duration of 4200, the amplitude list [3,9,4]
        // and an empty last part. The read below checks that the duration and the amplitudes came
        // back, amplitude index 1 being 9.
        assertTrue(HTRetrofitApi.getService().uploadVoiceIntro(
                OkHttpHelper.createFilePart("voiceData", recording, null), OkHttpHelper.createTextBody("4200"),
                OkHttpHelper.createTextBody("[3,9,4]"), OkHttpHelper.createTextBody("")).blockingGet().isSuccess());
        VoiceIntroductionBaseBean<VoiceIntroductionGetData> intro =
                HTRetrofitApi.getService().getVoiceIntroByUserId(Long.parseLong(user.id)).blockingGet();
        assertEquals(4200, intro.data.time);
        assertEquals(9, (int) intro.data.amplitude.get(1));
        // The stored address is fetched with a plain URL connection and must serve exactly the
        // uploaded bytes.
        assertArrayEquals(sound, StubServer.readAll(new URL(intro.data.voiceUrl).openStream()));

        assertTrue(HTRetrofitApi.getService().deleteVoiceIntro().blockingGet().isSuccess());
        // Once the introduction is deleted, the lookup still answers but carries no data.
        assertNull(HTRetrofitApi.getService().getVoiceIntroByUserId(Long.parseLong(user.id)).blockingGet().data);
    }

    @Test
    public void theRecommendCardsVerifyLinksOpenTheVerifyPages() throws Exception {
        AppServerTest.logIn("profile-verify-links");
        Application app = RuntimeEnvironment.getApplication();
        // Each verify link goes through the router, and openUri answering true means it was
        // handled. Robolectric's record of started activities is read right after each open,
        // because getNextStartedActivity takes them off in the order they started.
        DefaultRouter router = new DefaultRouter();

        assertTrue(router.openUri(app, Router.build(ApiUrls.VERIFY_PHONE), null));
        assertTrue(SingleFragmentHelper.matchesFragment(shadowOf(app).getNextStartedActivity(), VerificationWebFragment.class));
        assertTrue(router.openUri(app, Router.build(ApiUrls.VERIFY_ZMCREDIT), null));
        assertTrue(SingleFragmentHelper.matchesFragment(shadowOf(app).getNextStartedActivity(), ZmVerifyFragment.class));
        assertTrue(router.openUri(app, Router.build(ApiUrls.VERIFY_IDENTITY), null));
        assertTrue(SingleFragmentHelper.matchesFragment(shadowOf(app).getNextStartedActivity(), IdAuthDispatchFragment.class));
    }

    @Test
    public void theMeTabsAntiFraudPageIsServed() throws Exception {
        // Fetched without any login; the body is decoded as UTF-8 before the expected text is
        // looked for.
        assertTrue(new String(StubServer.readAll(new URL(ApiUrls.ANTI_FRAUD_URL).openStream()), "UTF-8").contains("防骗指南"));
    }

    @Test
    public void theUserPageCarriesTheCreditTheServerKeeps() throws Exception {
        Store.User user = AppServerTest.logIn("profile-credit");
        // creditLevel is held on the server as the string 45 and arrives on the user page as the
        // integer credit 45.
        user.creditLevel = "45";
        assertEquals(45, HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().credit);
    }

    @Test
    public void theSharedImpressionPageOffersTheUsersTagsAndWhatAFriendPicksIsAnImpression() throws Exception {
        Store.User user = AppServerTest.logIn("profile-impression");
        user.tags.add("幽默");
        // The share page address is the base URL, the share path and the user id. Fetched plainly,
        // the page offers the user's tag as a form field named tags.
        String page = ApiUrls.BASE_URL + ImpressionFragment.SHARE_IMPRESSION + user.id;
        assertTrue(new String(StubServer.readAll(new URL(page).openStream()), "UTF-8").contains("name=\"tags\" value=\"幽默\""));
        // A second connection posts the tag back as a form, the way a friend picking it would,
        // with no access token; a 200 answer means the pick was taken.
        HttpURLConnection friend = (HttpURLConnection) new URL(page).openConnection();
        friend.setDoOutput(true);
        friend.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The tag is URL-encoded as UTF-8 so its non-ASCII characters survive the form body;
        // getResponseCode below completes the request.
        friend.getOutputStream().write(("tags=" + URLEncoder.encode("幽默", "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, friend.getResponseCode());
        // Read back as the logged-in user, the picked tag has count 1 and is marked selected.
        JSONImpression.Impression given = new NewProfileLoaders.RequestImpressionLoader(RuntimeEnvironment.application, user.id).loadData().tags.get(0);
        assertEquals("幽默 1 true", given.tag + " " + given.count + " " + given.isSelected);
    }

    @Test
    public void aSalaryRequirementSavedFromTheProfileDetailReadsAsItsRangeAndNoneAsNoLimit() throws Exception {
        Store.User user = AppServerTest.logIn("profile-requirement");
        // Before any requirement is saved, both salary ends read as the no-limit text.
        JSONUserPageInfo page = HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet();
        assertEquals("不限", ProfileMapUtils.getProfileItemText(ProfileItem.REQ_SALARY, new String[]{page.reqSalaryStart, page.reqSalaryEnd}, false));
        // the detail sends its whole map, the user's own name too, which another user may share
        user.nickName = "Tester";
        StubServer.get().getStore().login("profile-requirement-namesake").nickName = "Tester";
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("nickName", "Tester");
        values.put("reqSalaryStart", "2");
        values.put("reqSalaryEnd", "4");
        // The update succeeds even though the name in the map matches another user's. It stores
        // codes 2 and 4, which the app's mapping shows as the range asserted below.
        assertTrue(HTRetrofitApi.getService().updateProfileDetail(values).blockingGet().isSuccess());
        page = HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet();
        assertEquals("10000元-50000元", ProfileMapUtils.getProfileItemText(ProfileItem.REQ_SALARY, new String[]{page.reqSalaryStart, page.reqSalaryEnd}, false));
    }

    @Test
    public void theUserPageAndAProfileEditAnswerTheShareOfTheProfileFilled() throws Exception {
        Store.User user = AppServerTest.logIn("profile-percent");
        user.nickName = "Tester";
        // nickName and height fill 2 of the 30 fields: 2 / 30 = 6.67, reported as 6, so the share
        // is rounded down.
        user.height = 170;
        // 2 of the 30 fields of 我的资料
        assertEquals(6, HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().profilePercent);
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("house", "1");
        values.put("weight", "60");
        // house and weight bring the count to 4: 4 / 30 = 13.33, reported as 13. The edit's own
        // answer already carries the new share.
        assertEquals(13, HTRetrofitApi.getService().updateProfileDetail(values).blockingGet().profilePercent);
        JSONUserPageInfo page = HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet();
        // The user page then agrees with the edit's answer and keeps the saved weight.
        assertEquals("13 60", page.profilePercent + " " + page.weight);
    }

    /** The identity check: a name and a well-formed 18-character number are kept under review; an empty name or a malformed number is refused. */
    @Test
    public void anIdCardWithANameAndAWellFormedNumberIsUnderReviewAndOthersAreRefused() throws Exception {
        Store.User user = AppServerTest.logIn("profile-id-card");
        // An empty name is refused with the name message even though the number is well formed.
        assertEquals("请填写真实姓名", idAuth(user, "", "110101199003074514").error.getApiErrorMessage());
        // a wrong check digit, a birth date that is no day (Feb 30, with its right check digit), too short
        for (String number : new String[]{"110101199003074515", "110101199002304517", "12345X"}) {
            assertEquals(number, "身份证号有误，请填写18位身份证号", idAuth(user, "张三", number).error.getApiErrorMessage());
        }
        // Refused attempts leave the user unverified, at status 0.
        assertEquals(0, HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().idCardVerifyStatus);
        // The same name and number now pass: the answer's estimateTime lies in the future, and the
        // user page moves to status 1.
        AppServerTest.Api<IdAuthResult> accepted = idAuth(user, "张三", "110101199003074514");
        assertTrue(accepted.result.isSuccess() && accepted.result.estimateTime > System.currentTimeMillis());
        assertEquals(1, HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().idCardVerifyStatus);
        // The verify center lists the id card first, with the same status 1.
        JSONVerifyCenterInfo center = (JSONVerifyCenterInfo) new VerifyCenterLoader(RuntimeEnvironment.application).loadData();
        assertEquals("id_card 1", center.certs.get(0).certId + " " + center.certs.get(0).verifyStatus);
    }

    /**
     * Posts a name and number to the identity check as the given user and returns the Api without
     * asserting anything. Callers read error for a refusal and result for an acceptance.
     */
    private static AppServerTest.Api<IdAuthResult> idAuth(Store.User user, String name, String number) {
        AppServerTest.Api<IdAuthResult> api = new AppServerTest.Api<IdAuthResult>() { };
        api.setUrl(ApiUrls.ID_AUTH_URL);
        api.addParam("realName", name);
        api.addParam("idCard", number);
        api.addParam("access_token", user.token);
        return api.run();
    }

    @Test
    public void theUserPageSendsTheWornPendantInEachPatternTheHeadReadsUntilItRunsOut() throws Exception {
        // The crown is owned until Long.MAX_VALUE and worn, so the user page sends it as the
        // avatar box.
        Store.User user = AppServerTest.logIn("profile-pendant");
        Store.MallProp prop = new Store.MallProp();
        prop.itemId = 9201;
        prop.type = 1;
        prop.coverImage = "crown.gif";
        prop.staticCoverImage = "crown.png";
        StubServer.get().getStore().mallProps.put(prop.itemId, prop);
        user.propsOwned.put(prop.itemId, Long.MAX_VALUE);
        user.propsWorn.add(prop.itemId);
        JSONUser.AvatarBox box = HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().avatarBox;
        // most scenes read patternOne (of the effect or the image), scene 12 patternThree
        assertEquals("crown.gif crown.png crown.gif", HeadHelper.getPatternUrl(box, 1, false) + " " + HeadHelper.getPatternUrl(box, 3, false) + " " + HeadHelper.getPatternUrl(box, 12, false));
        // Moving the expiry a millisecond into the past drops the box from the page, even though
        // the prop is still listed as worn.
        user.propsOwned.put(prop.itemId, System.currentTimeMillis() - 1);
        assertNull(HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().avatarBox);
    }

    @Test
    public void theUserPageCountsTheUsersChatUpQuestions() throws Exception {
        Store.User user = AppServerTest.logIn("profile-chat-ups");
        // A new user starts with no chat-up questions.
        assertEquals(0, HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().chatUpCount);
        for (String question : new String[]{"你喜欢旅行吗？", "周末一般做什么？"}) {
            // Each question is saved with questionId -1 through the legacy form post. Its answer
            // is not checked here, only the count it leads to.
            HttpUtils.postFormLegacy(RuntimeEnvironment.application, ApiUrls.CHAT_UP_SAVE_QUESTION, java.util.Arrays.asList(new BasicNameValuePair("questionId", "-1"),
                    new BasicNameValuePair("content", question), new BasicNameValuePair("access_token", user.token)));
        }
        // Both saves are counted on the user page.
        assertEquals(2, HTRetrofitApi.getService().getUserPageInfo(user.id, "1.5", "0").blockingGet().chatUpCount);
    }

    @Test
    public void aChatUpNoticeIsListedForItsUsersSexAndItsColumnServesItsPageAndCountsTheVisit() throws Exception {
        // Lily and Tom are made with the store's login, so the reader, who logs in last, is the
        // app's user. Lily's sex is set to 0, and Tom's is left as the store sets it.
        Store.User lily = StubServer.get().getStore().login("profile-notice-lily");
        lily.sex = 0;
        lily.nickName = "Lily";
        Store.User tom = StubServer.get().getStore().login("profile-notice-tom");
        // Each user gets one notice. Only Lily's id is kept, and Tom's notice must not appear in
        // the reader's list.
        String id = String.valueOf(StubServer.get().addNotice(lily.id, "爱爬山的姑娘", "周末常去香山", "每个周末都去香山。"));
        StubServer.get().addNotice(tom.id, "骑行的男生", "爱骑车", "周末骑车去郊外。");
        AppServerTest.logIn("profile-notice-reader");
        Context context = RuntimeEnvironment.application;
        @SuppressWarnings("unchecked")
        List<org.json.JSONObject> notices = (List<org.json.JSONObject>) PublishDataApi.getRecommendPeople(context, true, 0).get("list");
        org.json.JSONObject notice = notices.get(0);
        assertEquals(id + " Lily 爱爬山的姑娘 周末常去香山 0", notice.optString("id") + " " + notice.optString("journal") + " "
                + notice.optString("title") + " " + notice.optString("contentSummary") + " " + notice.optString("visitCount"));
        assertTrue(notices.toString(), !notices.toString().contains("骑行的男生"));

        // The notice's detail gives Lily's id and a page address; that page holds the full text
        // and a link to Lily's profile.
        org.json.JSONObject detail = (org.json.JSONObject) PublishDataApi.getPersonDetail(context, id, "xunrenliebiao").get("json");
        assertEquals(lily.id, detail.optString("userId"));
        assertEquals(2, detail.optInt("userSex"));
        String page = new String(StubServer.readAll(new URL(detail.optString("xunWapPage")).openStream()), "UTF-8");
        assertTrue(page, page.contains("每个周末都去香山。") && page.contains("jiaoyou://profile?userId=" + lily.id));
        // After the detail and its page are fetched, the row's visit count reads 1.
        notices = (List<org.json.JSONObject>) PublishDataApi.getRecommendPeople(context, true, 0).get("list");
        assertEquals("1", notices.get(0).optString("visitCount"));
    }

    @Test
    public void aSkipIsReportedUsedAndAnswersTheNextQuestion() throws Exception {
        AppServerTest.logIn("profile-qa-skip");
        Context context = RuntimeEnvironment.application;
        // Before any skip, the timeline reports the skip as unused.
        assertEquals("false", PublishDataApi.getAnswerTimeline(context, null, 0, 1).get("skipUsed"));
        // Skipping question 1 marks the skip used and answers with the next question, 2; the
        // timeline agrees afterwards.
        HashMap<String, Object> skipped = PublishDataApi.skipQuestion(context, "1", "1", null);
        assertEquals("true", skipped.get("skipUsed"));
        assertEquals("2", skipped.get("questionId"));
        assertEquals("true", PublishDataApi.getAnswerTimeline(context, null, 0, 1).get("skipUsed"));
    }

    @Test
    public void theDatePlacesOfAnAreaAndAPlacesDetailParse() throws Exception {
        AppServerTest.logIn("profile-date-places");
        // The area's listing holds two places. The first one's id fetches its detail, which must
        // carry the same name.
        JSONTryLoveMerchantList places = TryLoveDataApi.fetchMerchants(RuntimeEnvironment.application, 0, 1);
        assertEquals(2, places.merchants.size());
        JSONTryLoveDetail detail = (JSONTryLoveDetail) new TryLoveDataApi.MerchantDetailLoader(
                RuntimeEnvironment.application, String.valueOf(places.merchants.get(0).id)).loadInBackground();
        assertEquals(places.merchants.get(0).name, detail.name);
    }
}
