/*
 * Drives the app's profile screens end to end under Robolectric against the stub server. Each test
 * creates users in the shared Store, logs one in and launches the app through StartApp. It then
 * acts only through the app's own views and reads the outcome back from the Store's fields or from
 * the shown texts. Started activities never run by themselves: opened() takes the next recorded
 * start and builds its activity, so calls must follow the order in which the app starts screens,
 * and results are handed back by hand with receiveResult. Time passes only through idle(), and
 * views are found by shown text or by type in depth-first searches from the decor view.
 */
package com.netease.huatian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.view.QASuggestionLayout;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONMusic;
import com.netease.huatian.module.profile.ImpressionFragment;
import com.netease.huatian.module.profile.ProfileActivity;
import com.netease.huatian.module.profile.interest.InterestSearchFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceProgressBar;
import com.netease.huatian.server.Store;
import com.netease.huatian.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The profile jobs from the launcher, logged in on the stub server, clicking the app's own views:
 * a user's profile and its actions, a profile's photos and detail, the love-test card, the home
 * filter, the meeting cards' like and the first profile a new user fills in, with its avatar's crop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileAppTest {

    /**
     * The application Robolectric builds for the test; permission grants, started activities and
     * popup windows are read from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Store store;

    @Before
    public void server() throws Exception {
        // Read anew before every test, so each test sees the store that StubServer.get() holds at
        // that moment. Tests change its users' fields directly and assert on them after the app's
        // requests.
        store = StubServer.get().getStore();
    }

    /**
     * Logs in a fresh store user and sets the data the screens show. The nanoTime suffix makes
     * each account distinct, so users left by earlier tests on the same server never collide with
     * these, and two calls with the same prefix still give two users. Viewers get their sex
     * changed by the caller where a test needs it.
     */
    private Store.User user(String account, String nickName, int age) {
        Store.User u = store.login(account + System.nanoTime());
        u.nickName = nickName;
        u.sex = 0;
        u.age = age;
        return u;
    }

    /**
     * Launches the main screen as the given, already stored user. The location grants come before
     * launch so no permission prompt intervenes. The info_step preference is committed before
     * StartApp.run: the new-user test passes 0 and then finds the first-profile dialog, and every
     * other caller passes 3. Three seconds of idling let the first requests and screens settle.
     */
    private Activity mainScreen(Store.User me, int infoStep) throws Exception {
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Turns on Robolectric's check of started activities, so an intent that resolves to no
        // activity fails instead of being recorded; this is why the camera and gallery tests
        // register a ResolveInfo before their screens start those apps.
        shadowOf(app).checkActivities(true);
        // The token is private on Store.User, hence the reflective read.
        StartApp.logIn(app, me.id, (String) field(me, "token"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("info_step", infoStep).commit();
        Activity main = StartApp.run(app);
        idle(3);
        return main;
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the object's own class,
     * so a field declared on a superclass throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Lets the app run for about the given seconds. Each of the seconds*10 rounds drains the main
     * looper, sleeps 100 ms of real time so background threads and the stub server make progress,
     * then moves the main looper's clock on 100 ms so delayed messages fire. idle(3) is 30 rounds,
     * about 3 s on both clocks.
     */
    private static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Depth-first search for the first shown TextView whose whole text equals the string. A hidden
     * view or a partial match does not count; null when nothing matches.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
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

    /**
     * Depth-first search that returns the root itself or the first descendant of the given type,
     * or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the text: its clickable view is clicked, a list row is picked. */
    private static void tap(View root, String text) throws Exception {
        View v = byText(root, text);
        // A missing text fails here, with the text named in the message, instead of as a null
        // pointer further on.
        assertNotNull(text + " is not shown", v);
        // Climbs from the text to the nearest clickable ancestor, stopping early at a list row,
        // because a ListView row gets its taps through the list's item click rather than through
        // its own click listener.
        while (!v.isClickable() && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        // Still unclickable here means v is a list row: its position comes from the list and its
        // id from the adapter, as a real tap would pass them.
        if (!v.isClickable()) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        idle(1);
    }

    /** The home list's user row showing the text, scrolled to as a user does (the daily card's row may name the same user). */
    private static View homeRow(Activity main, String text) throws Exception {
        // Rows are recycled, so each pass looks only at the attached children and maps child i to
        // adapter position first visible plus i.
        ListView list = main.findViewById(R.id.list);
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                int position = list.getFirstVisiblePosition() + i;
                View row = list.getChildAt(i);
                // Header and footer positions are skipped, and so is any row holding the recommend
                // layout, which can show the same name as the user's own row.
                if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()
                        && row.findViewById(R.id.layout_recommend) == null && byText(row, text) != null) {
                    return row;
                }
            }
            // The last adapter item is already visible and nothing matched, so the user is not on
            // the list.
            if (list.getLastVisiblePosition() >= list.getCount() - 1) {
                return null;
            }
            // Scrolls so the last visible row comes to the top. The max with first+1 makes every
            // pass advance at least one row: with first=0 and last=0 the list moves to 1, so the
            // loop cannot stall on one screen.
            list.setSelection(Math.max(list.getLastVisiblePosition(), list.getFirstVisiblePosition() + 1));
            idle(1);
        }
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Joins the text of every shown TextView in depth-first order, each followed by '|'.
     * Assertions look for "text|", which matches a shown text ending in those words, e.g. "Yuki|"
     * inside "...|Yuki|7'|...".
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            out.append(((TextView) v).getText()).append('|');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Builds the activity the app last asked to start and runs it through setup. The intent is
     * taken, and so consumed, from the activity's own queue, falling back to the application's for
     * starts made through its context. Each call therefore opens the next pending start, and a
     * start already taken with getNextStartedActivity cannot be opened afterwards. The class comes
     * from the intent's component.
     */
    private Activity opened(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        next = next != null ? next : shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        idle(3);
        return a;
    }

    /**
     * Clicks a tab of the main screen's TabWidget by index; the tests reach the me tab at 4, the
     * square at 2 and home at 0.
     */
    private static void tab(Activity main, int index) throws Exception {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        idle(2);
    }

    /**
     * Yuki gets a monolog and a voice intro through private fields; her voiceIntroTime of 7000 ms
     * is expected on her profile as 7', since 7000 / 1000 = 7. Viewing her must record me as a
     * visitor, 关注 must add her to my following, and the first entry of the top menu must blacklist
     * her.
     */
    @Test
    public void aUsersProfileShowsTheirDataAndFollowAndReportReachTheStore() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        Store.User yuki = user("p-yuki", "Yuki", 28);
        yuki.monolog = "likes the sea";
        // voiceIntro and voiceIntroTime are private on Store.User, so they are set by reflection.
        Field voice = Store.User.class.getDeclaredField("voiceIntro");
        voice.setAccessible(true);
        voice.set(yuki, new byte[]{1, 2, 3});
        Field time = Store.User.class.getDeclaredField("voiceIntroTime");
        time.setAccessible(true);
        time.setInt(yuki, 7000);
        Activity main = mainScreen(me, 3);
        // the home row shows her nickname (the store holds no other name for her)
        tap(homeRow(main, "Yuki"), "Yuki");
        Activity profile = opened(main);
        String shown = texts(decor(profile));
        assertTrue(shown, shown.contains("Yuki|") && shown.contains("7'|") && shown.contains("likes the sea|"));
        // The visit is stored under the viewer's id when the profile loads.
        assertTrue(((java.util.Map<?, ?>) field(yuki, "visitors")).containsKey(me.id));

        tap(decor(profile), "关注");
        assertTrue(((Collection<?>) field(me, "following")).contains(yuki.id));
        // The more button shows a popup window, not a dialog, so its menu is found through the
        // latest popup's content view.
        decor(profile).findViewById(R.id.profile_top_more).performClick();
        idle(1);
        ListView menu = find(shadowOf(app).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle(2);
        assertTrue(((Collection<?>) field(me, "blacklist")).contains(yuki.id));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aProfilesPhotoOpensTheGalleryWhereItIsPraisedAndTheMoreTileAllPhotos() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        // visitors see others' photos unblurred with a real avatar
        me.avatar = "http://127.0.0.1:1/me.jpg";
        me.avatarFlag = "1";
        Store.User ann = user("p-ann", "Ann", 25);
        List<Store.Photo> photos = (List<Store.Photo>) field(ann, "photos");
        // Ids are built from Ann's id plus the index, so they stay unique across runs; the store's
        // list is changed in place through the reflective read.
        for (int i = 0; i < 9; i++) {
            Store.Photo photo = new Store.Photo();
            photo.id = ann.id + "-" + i;
            photo.url = "http://127.0.0.1:1/ann" + i + ".jpg";
            photos.add(photo);
        }
        Field hidden = Store.Photo.class.getDeclaredField("isPrivate");
        hidden.setAccessible(true);
        hidden.setBoolean(photos.get(2), true);
        Field coins = Store.User.class.getDeclaredField("coins");
        coins.setAccessible(true);
        coins.setInt(me, 100);
        Activity main = mainScreen(me, 3);
        tap(homeRow(main, "Ann"), "Ann");
        Activity profile = opened(main);
        GridView grid = profile.findViewById(R.id.image_layout);
        // The grid's first visible position is 0 here, so child 7 and position 7 are the same
        // tile.
        grid.performItemClick(grid.getChildAt(7), 7, 0);
        assertTrue(texts(decor(opened(profile))).contains("她的照片和视频"));
        // The grid is clicked again on the profile, which stays alive under the photo page it
        // opened.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Activity gallery = opened(profile);
        gallery.findViewById(R.id.praise_layout).performClick();
        idle(2);
        assertTrue(((Map<?, ?>) field(photos.get(1), "praisedAt")).containsKey(me.id));
        assertTrue(texts(decor(gallery)), texts(decor(gallery)).contains("1人赞过"));

        // the next photo is private: a tap on its page unlocks it from the coins, and it shows
        android.support.v4.view.ViewPager pager = find(decor(gallery), android.support.v4.view.ViewPager.class);
        // false jumps straight to page 2 without a scroll animation.
        pager.setCurrentItem(2, false);
        idle(2);
        View locked = null;
        // The pager keeps neighbouring pages attached; the loop keeps the last attached page that
        // has a click listener, which the test then taps as the locked one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            locked = pager.getChildAt(i).hasOnClickListeners() ? pager.getChildAt(i) : locked;
        }
        locked.performClick();
        idle(2);
        // The whole window is drawn on a 720x1280 bitmap, the configured 360x640 dp at xhdpi's
        // factor of 2, so whatever the views do at draw time runs; the clock steps 100 ms in each
        // of the 20 rounds, 2 s in all.
        for (int i = 0; i < 20; i++) {
            decor(gallery).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The unlock is stored by photo id, and the blurred layer inside that page must then be
        // gone.
        assertTrue(((Collection<?>) field(me, "unlockedPhotos")).contains(photos.get(2).id));
        assertEquals(View.GONE, locked.findViewById(R.id.blured_imageview).getVisibility());
    }

    /**
     * Eva's height of 163 must read 163cm on the detail page, and no unset field of hers may be
     * printed as nullkg.
     */
    @Test
    public void aProfilesDetailListsTheUsersData() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        Store.User eva = user("p-eva", "Eva", 26);
        eva.height = 163;
        Activity main = mainScreen(me, 3);
        tap(homeRow(main, "Eva"), "Eva");
        Activity profile = opened(main);
        profile.findViewById(R.id.profile_layout).performClick();
        String shown = texts(decor(opened(profile)));
        assertTrue(shown, shown.contains("Eva|") && shown.contains("163cm|") && !shown.contains("nullkg"));
    }

    /**
     * Stores a psych test result for Mia on the stub server; the profile's test entrance must open
     * a screen that shows the test's name and its text.
     */
    @Test
    public void theLoveTestCardOnAProfileOpensTheTestResults() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        Store.User mia = user("p-mia", "Mia", 27);
        StubServer.get().addPsychTest(mia.id, 3, "Love type", "Sunny", "warm and open");
        Activity main = mainScreen(me, 3);
        tap(homeRow(main, "Mia"), "Mia");
        Activity profile = opened(main);
        decor(profile).findViewById(R.id.profile_test_entrance).performClick();
        Activity results = opened(profile);
        String shown = texts(decor(results));
        assertTrue(shown, shown.contains("Love type|") && shown.contains("warm and open|"));
    }

    /**
     * Two phone impression tags are stored for Lin. The profile's strip must show both, and
     * clicking the strip must open a page listing them again.
     */
    @Test
    public void anotherUsersPhoneImpressionsListTheirTags() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        Store.User lin = user("p-lin", "Lin", 28);
        StubServer.get().addPhoneImpressionTag(lin.id, "靠谱");
        StubServer.get().addPhoneImpressionTag(lin.id, "幽默");
        Activity main = mainScreen(me, 3);
        tap(homeRow(main, "Lin"), "Lin");
        Activity profile = opened(main);
        String strip = texts(profile.findViewById(R.id.phone_impression_layout));
        assertTrue(strip, strip.contains("靠谱|") && strip.contains("幽默|"));
        // A width above zero shows each tag was measured and laid out, not just present in a
        // collapsed view.
        assertTrue(byText(profile.findViewById(R.id.phone_impression_layout), "靠谱").getWidth() > 0 && byText(profile.findViewById(R.id.phone_impression_layout), "幽默").getWidth() > 0);
        profile.findViewById(R.id.phone_impression_layout).performClick();
        String shown = texts(decor(opened(profile)));
        assertTrue(shown, shown.contains("靠谱|") && shown.contains("幽默|"));
    }

    /**
     * Olga is 45 and Yana 22. Yana is on the home list before filtering; after a minimum age of 40
     * only Olga is.
     */
    @Test
    public void theHomeFilterKeepsTheUsersOfTheChosenAges() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        user("p-old", "Olga", 45);
        user("p-young", "Yana", 22);
        Activity main = mainScreen(me, 3);
        assertNotNull(homeRow(main, "Yana"));
        main.findViewById(R.id.condition).performClick();
        idle(1);
        // The filter screen's age row opens a dialog of wheels, read back as the latest dialog.
        tap(decor(main), "年龄要求");
        Dialog ages = ShadowDialog.getLatestDialog();
        // the first wheel at 40 (from 18), the second at no limit
        ((com.netease.huatian.view.wheel.WheelView) ages.findViewById(R.id.string_item1)).setCurrentItem(22);
        // Index 22 counted from 18 gives 40, so Yana at 22 falls below the range and Olga at 45
        // stays in; the second wheel is left untouched.
        tap(ages.getWindow().getDecorView(), "确定");
        // The filter screen's button applies the condition and the home list reloads.
        main.findViewById(R.id.button).performClick();
        idle(3);
        assertNotNull(homeRow(main, "Olga"));
        assertEquals(null, homeRow(main, "Yana"));
    }

    /**
     * Zoe already likes me in the store. Liking her from the meeting card must add her to my
     * likes, and the 喜欢 page on tab 3 must then count one person who likes me.
     */
    @Test
    public void aMeetingCardsLikeIsStoredAndTheLikedUserSeesIt() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.sex = 1;
        // liking needs a real avatar
        me.avatar = "http://127.0.0.1:1/me.jpg";
        me.avatarFlag = "1";
        Store.User zoe = user("p-zoe", "Zoe", 26);
        ((Collection<String>) field(zoe, "likes")).add(me.id);
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        tab(main, 1);
        View like = main.findViewById(R.id.like_btn);
        long t = SystemClock.uptimeMillis();
        // The like button gets raw down and up events 50 ms apart at (5,5), so it goes through its
        // touch handling rather than performClick.
        like.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        like.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // the card slides out frame by frame
        Bitmap frame = Bitmap.createBitmap(decor(main).getWidth(), decor(main).getHeight(), Bitmap.Config.ARGB_8888);
        // 30 rounds of drawing with 60 ms clock steps, 1.8 s, carry the slide-out to its end
        // before the store is checked.
        for (int i = 0; i < 30; i++) {
            decor(main).draw(new Canvas(frame));
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        idle(2);
        // The message carries my likes and the screen's texts, to show the state when the like is
        // missing.
        assertTrue(field(me, "likes") + " " + texts(decor(main)), ((Collection<?>) field(me, "likes")).contains(zoe.id));
        tab(main, 3);
        tap(decor(main), "喜欢");
        Activity loving = opened(main);
        assertTrue(texts(decor(loving)), texts(decor(loving)).contains("共有1人喜欢你"));
    }

    /** Back on the home tab from the square, the home's action buttons turn again (the home heard the tab change). */
    @Test
    public void theHomesActionButtonsTurnAgainBackFromTheSquare() throws Exception {
        Activity main = mainScreen(user("p-me", "Tester", 30), 3);
        tab(main, 2);
        tab(main, 0);
        // Robolectric's window never shows, so the flipper is on but never turns here
        assertTrue(find(decor(main), AdapterViewFlipper.class).isFlipping());
    }

    /** 福利 on the me tab, while it counts a done task's reward, opens the welfare page; the tab then shows its tips line. */
    @Test
    public void welfareOnTheMeTabOpensTheWelfarePageAndTheTabShowsItsTips() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        // the task 上传头像 is done with a real avatar
        me.avatar = "http://127.0.0.1:1/me.jpg";
        me.avatarFlag = "1";
        // the user leaves the app, and its me tab's link, tapped outside it, opens a main screen on that tab
        mainScreen(me, 3).finish();
        Activity link = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jiaoyou://main/mine"))).setup().get();
        Activity main = opened(link);
        View welfare = main.findViewById(R.id.my_welfare_rl);
        // The welfare row shows the reward count 1 before it is clicked.
        assertNotNull(byText(welfare, "1"));
        welfare.performClick();
        // The welfare page is started as a fragment host, so the fragment's name in the extras
        // identifies it. getNextStartedActivity consumes that start, and the welfare page itself
        // is never built.
        assertTrue(shadowOf(main).getNextStartedActivity().getExtras().toString().contains("MyWelfareFragment"));
        idle(2);
        // Back from the click, the row must show its tips switcher with the count gone.
        assertTrue(welfare.findViewById(R.id.tv_label_switcher).isShown() && byText(welfare, "1") == null);
    }

    /** A credit the server keeps at the middle level shows the middle badge on the me tab and lights the middle level on 我的信用, with its ID-verify panel for a 70% profile; at the high level 我的信用's 认证中心 row opens the verify center. */
    @Test
    public void theMeTabAndTheCreditPageShowTheLevelOfTheStoredCredit() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        // creditLevel is a string score; 45 is expected to give the middle level, and 80, set
        // further down, the high level.
        me.creditLevel = "45";
        // 21 of the 30 fields of 我的资料 filled (70%), the avatar passed
        me.avatar = "http://127.0.0.1:1/me.jpg";
        me.avatarFlag = "1";
        me.monolog = "hi";
        me.birthday = "1994-05-06";
        // Chained assignment: province, height, salary and education all get 1.
        me.province = me.height = me.salary = me.education = 1;
        me.school = me.company = "ACME";
        // Eleven more fields go through the settings map under profile.<name> keys. With the
        // avatar, monolog, birthday, the four numbers, school, company and the nickname that makes
        // the 21 fields.
        for (String name : new String[]{"industry", "position", "marriageStatus", "lookingFor", "house", "car", "weight",
                "nationality", "birthOrder", "zodiac", "blood"}) {
            ((Map<String, String>) field(me, "settings")).put("profile." + name, "1");
        }
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        ImageView badge = main.findViewById(R.id.credit_level_iv);
        // The badge is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.profile_credit_middle, shadowOf(badge.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.my_credit_layout).performClick();
        Activity credit = opened(main);
        // 0xffffffff is opaque white: the middle level's label is expected to be white when that
        // level is lit.
        assertEquals(0xffffffff, ((TextView) credit.findViewById(R.id.credit_mid_text)).getCurrentTextColor());
        assertFalse(credit.findViewById(R.id.low_credit_layout).isShown());
        // the middle level's ID-verify panel
        assertTrue(credit.findViewById(R.id.mid_credit_verify_profile).isShown());
        // The store is changed directly, and the credit page is opened again so it reads the new
        // level.
        me.creditLevel = "80";
        main.findViewById(R.id.my_credit_layout).performClick();
        credit = opened(main);
        // A height above zero shows the row was laid out, not just present.
        assertTrue(byText(decor(credit), "认证中心").getHeight() > 0);
        tap(decor(credit), "认证中心");
        String center = texts(decor(opened(credit)));
        // The last shown text of the opened screen must be exactly 认证中心, after at least one other
        // text.
        assertTrue(center, center.endsWith("|认证中心|"));
    }

    /** 身份认证 from the verify centre (me tab -> 认证): name, ID number and both card pictures taken, 提交; the row then reads 审核中. */
    @Test
    public void anIdentitySentFromTheVerifyCentreIsUnderReviewThere() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        me.avatar = "http://127.0.0.1:1/me.jpg";
        me.avatarFlag = "1";
        Activity main = mainScreen(me, 3);
        // the device's camera app and shared storage, and the user's yes to the camera
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // External storage is reported mounted, so the app can write its picture there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the app takes its picture folder once a process (Constant), here from the first test's storage: that is the shared storage FileProvider hands out
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(com.netease.huatian.common.log.Constant.externalCacheDirPath));
        tab(main, 4);
        main.findViewById(R.id.certificate_layout).performClick();
        Activity centre = opened(main);
        tap(decor(centre), "身份认证");
        // The 身份认证 tap starts a screen that in turn starts the ID form, so two opens are chained.
        Activity id = opened(opened(centre));
        // The form fragment is kept to read its private mPhotoUri for each side.
        android.support.v4.app.Fragment form = ((android.support.v4.app.FragmentActivity) id).getSupportFragmentManager().getFragments().get(0);
        for (int side : new int[]{R.id.id_card_upload_view1, R.id.id_card_upload_view2}) {
            id.findViewById(side).performClick();
            idle(1);
            Intent shot = shadowOf(id).getNextStartedActivityForResult().intent;
            // No camera app runs, so the test writes a 1600x1000 JPEG at the path of the form's
            // mPhotoUri and then answers the capture request with RESULT_OK.
            try (FileOutputStream out = new FileOutputStream(((Uri) field(form, "mPhotoUri")).getPath())) {
                Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(id).receiveResult(shot, Activity.RESULT_OK, new Intent());
            idle(1);
            if (side == R.id.id_card_upload_view1) {
                // the front is cropped: the crop screen's 保存
                Intent cropping = shadowOf(id).getNextStartedActivityForResult().intent;
                // The crop request is built directly as a BaseFragmentActivity from its intent;
                // its result code and intent are handed back to the form by hand.
                Activity crop = Robolectric.buildActivity(com.netease.huatian.base.activity.BaseFragmentActivity.class, cropping).setup().get();
                idle(1);
                crop.findViewById(R.id.save_button).performClick();
                idle(2);
                shadowOf(id).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
                idle(1);
            }
        }
        ((TextView) id.findViewById(R.id.name)).setText("张三");
        ((TextView) id.findViewById(R.id.id_num)).setText("110101199003074514");
        // The name and ID number are typed straight into the fields; four seconds let the upload
        // and the submit finish.
        id.findViewById(R.id.id_auth_button).performClick();
        idle(4);
        // The confirmation dialog's 知道了 must close the form.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了");
        assertTrue(id.isFinishing());
        idle(2);
        // The centre, still alive under the finished form, must have refreshed its identity row.
        String row = ((TextView) centre.findViewById(R.id.certificate_verify_tv)).getText().toString();
        assertTrue(row, row.startsWith("审核中"));
    }

    /** 我的资料 filled field by field: its completeness rises there and on the me tab. */
    @Test
    public void fillingMyProfileRaisesItsCompletenessThereAndOnTheMeTab() throws Exception {
        Activity main = mainScreen(user("p-me", "Tester", 30), 3);
        tab(main, 4);
        // the nickname: 1 of the 30 fields of 我的资料
        assertTrue(texts(decor(main)), texts(decor(main)).contains("资料完整度3%|"));
        // The main screen is paused as leaving it would do, so the later callActivityOnResume is a
        // real return to it.
        main.findViewById(R.id.profile_edit_progress_tv).performClick();
        new android.app.Instrumentation().callActivityOnPause(main);
        Activity own = opened(main);
        own.findViewById(R.id.profile_layout).performClick();
        Activity detail = opened(own);
        // Each row names a field and the percentage expected once it is set. With 30 fields the
        // share is cut down to a whole number: 1/30 gives 3%, 2/30 6%, 3/30 10%.
        String[][] rows = {{"身高", "6"}, {"学历", "10"}};
        for (String[] row : rows) {
            tap(decor(detail), row[0]);
            ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            // the list's first row is its header
            options.performItemClick(options.getChildAt(2), 2, 2);
            idle(2);
            // The detail screen's own completeness line must update after each pick.
            assertTrue(texts(decor(detail)), texts(decor(detail)).contains("资料完整度" + row[1] + "%|"));
        }
        // back on the me tab
        new android.app.Instrumentation().callActivityOnResume(main);
        // The me tab must read the new completeness on resume.
        idle(3);
        assertTrue(texts(decor(main)), texts(decor(main)).contains("资料完整度10%|"));
    }

    /** A friend picks one of the user's tags on the page the own impression page shares; the own impression page then shows it. */
    @Test
    public void aTagAFriendGivesOnTheSharedPageShowsOnTheOwnImpressionPage() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        ((List<String>) field(me, "tags")).add("靠谱");
        // A friend's form post to the share page's URL with my id picks 靠谱 from my tags; the
        // request carries no token of mine, and the server must answer 200.
        HttpURLConnection friend = (HttpURLConnection) new URL(ApiUrls.BASE_URL + ImpressionFragment.SHARE_IMPRESSION + me.id).openConnection();
        friend.setDoOutput(true);
        friend.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        friend.getOutputStream().write(("tags=" + URLEncoder.encode("靠谱", "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, friend.getResponseCode());
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        main.findViewById(R.id.profile_edit_progress_tv).performClick();
        Activity profile = opened(main);
        profile.findViewById(R.id.impression_layout).performClick();
        Activity impressions = opened(profile);
        // matches needs the whole text: 靠谱 must be the first shown text, and a later text must
        // read 已有好友1人评价.
        assertTrue(texts(decor(impressions)), texts(decor(impressions)).matches("靠谱\\|.*已有好友1人评价\\|.*"));
    }

    /** 认证中心's phone row: its page issues a code for the number, refuses a wrong one, takes the right one and hands back; the row reads verified. */
    @Test
    public void thePhoneRowsPageVerifiesTheMobileWithTheIssuedCode() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        main.findViewById(R.id.certificate_layout).performClick();
        Activity centre = opened(main);
        centre.findViewById(R.id.phone_rl).performClick();
        // Peeking leaves the start queued for opened(); the intent is kept so the page's result
        // can go back to the centre.
        Intent started = shadowOf(centre).peekNextStartedActivityForResult().intent;
        Activity page = opened(centre);
        android.webkit.WebView web = find(decor(page), android.webkit.WebView.class);
        // The page's loaded URL is where the test posts. The number is 139 followed by nanoTime
        // modulo 10^8, so separate runs rarely share a number.
        String url = shadowOf(web).getLastLoadedUrl(), mobile = "139" + System.nanoTime() % 100000000;
        // The first post asks for a code and the second sends a wrong one; the right code is then
        // read from the store.
        assertTrue(post(url, "send=1&mobileNo=" + mobile).contains("验证码已发送"));
        assertTrue(post(url, "mobileCode=000000&mobileNo=" + mobile).contains("验证码错误"));
        assertFalse(me.isCheckMobile);
        String done = post(url, "mobileCode=" + store.mobileCode(mobile) + "&mobileNo=" + mobile);
        // the page's script goes to its link (no script runs under Robolectric)
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done.replaceAll("(?s).*location.href='([^']+)'.*", "$1"));
        // The page's result is handed back by hand; the centre's phone row must then read
        // certification_ok.
        shadowOf(centre).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle(3);
        assertEquals(app.getString(R.string.certification_ok), ((TextView) centre.findViewById(R.id.phone_verify_tv)).getText().toString());
    }

    /**
     * Posts a URL-encoded form and returns the response body decoded as UTF-8. HttpURLConnection's
     * getInputStream throws for an error status, so a rejected post fails the test instead of
     * returning text.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(con.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Me tab, 问答, 去回答: 跳过 shows the next question, which is answered; the tip counts the questions left. */
    @Test
    public void aSkippedQuestionGivesWayToTheNextWhichIsAnswered() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        main.findViewById(R.id.my_qa_layout).performClick();
        Activity list = opened(main);
        list.findViewById(R.id.question_button).performClick();
        Activity qa = opened(list);
        // Skipping the first question must store skip for it and bring up the second.
        tap(decor(qa), "跳过");
        android.widget.ViewSwitcher pages = qa.findViewById(R.id.option_list_switcher);
        assertTrue(texts(pages.getCurrentView()), texts(pages.getCurrentView()).startsWith("周末你更喜欢怎么过？|"));
        tap(pages.getCurrentView(), "宅在家里");
        Map<?, ?> settings = (Map<?, ?>) field(me, "settings");
        // Answers are stored under qa.<number>: the skipped first as skip, the second's tapped
        // option as 1.
        assertEquals("skip", settings.get("qa.1"));
        assertEquals("1", settings.get("qa.2"));
        String shown = texts(decor(qa));
        assertTrue(shown, shown.contains("你觉得婚后应该和父母同住吗？|") && shown.contains("还有3题待回答|"));
    }

    @Test
    public void theQaSuggestionListsTheSuggestedUsersByName() throws Exception {
        // Built on the application without any activity; setParams gets a single JSON user, and
        // the view with id 1 is expected to hold that user's row.
        QASuggestionLayout suggestion = new QASuggestionLayout(app);
        suggestion.setParams(Collections.singletonList("{\"avatar\":\"\",\"id\":\"7\",\"name\":\"Lily\"}"));
        assertEquals("Lily", ((TextView) suggestion.findViewById(1).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aProfileLinkFromOutsideOpensTheMainScreenAndThenThatProfileOnce() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        Store.User yuki = user("p-yuki", "Yuki", 28);
        // With the first main screen finished, the profileDetail link goes through
        // ProfileActivity, which must open a main screen that in turn opens Yuki's profile.
        mainScreen(me, 3).finish();
        Activity link = Robolectric.buildActivity(ProfileActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jiaoyou://profileDetail?userId=" + yuki.id))).setup().get();
        Activity main = opened(link);
        Activity profile = opened(main);
        assertTrue(texts(decor(profile)), texts(decor(profile)).contains("Yuki的资料|"));
        // The profile must start nothing further.
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    /** 我的兴趣 from the me tab, opened as a user does. */
    private Activity myInterests(Store.User me) throws Exception {
        // A fresh main screen each call, so a second call reopens the page with whatever interests
        // the store holds then.
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        main.findViewById(R.id.my_interest_layout).performClick();
        return opened(main);
    }

    /** Each section's add tile opens the search, where the title is found and its row picked; the page shows the three. */
    @Test
    @SuppressWarnings("unchecked")
    public void aSongABookAndAFilmFoundByNameAreAddedToMyInterests() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        StubServer.get().addSong("晴天", "周杰伦", "叶惠美", "");
        StubServer.get().addBook("活着", "余华", "1993", "");
        StubServer.get().addFilm("霸王别姬", "Farewell My Concubine", "1993", "");
        Activity page = myInterests(me);
        // Pairs of a section's layout id name and the title to find there; the loop steps by two.
        String[] adds = {"music_layout", "晴天", "read_layout", "活着", "film_layout", "霸王别姬"};
        for (int k = 0; k < adds.length; k += 2) {
            // The layout's id is resolved from its name, and its first interest tile is clicked as
            // the add tile.
            page.findViewById(app.getResources().getIdentifier(adds[k], "id", app.getPackageName())).findViewById(R.id.interest_img1).performClick();
            // The start is peeked, not taken, so opened() still builds the search and this intent
            // later carries its result back.
            Intent asked = shadowOf(page).peekNextStartedActivity();
            Activity search = opened(page);
            assertFalse(texts(decor(search)).contains("什么都没找到"));
            ((android.widget.EditText) search.findViewById(R.id.search_text)).setText("无此" + adds[k + 1]);
            // A query with 无此 in front must find nothing, and then the real title must be found
            // and its row tapped.
            idle(2);
            assertNotNull(byText(decor(search), "什么都没找到"));
            ((android.widget.EditText) search.findViewById(R.id.search_text)).setText(adds[k + 1]);
            idle(2);
            tap(decor(search), adds[k + 1]);
            assertTrue(search.isFinishing());
            // The search's result code goes back to the page with no data.
            shadowOf(page).receiveResult(asked, shadowOf(search).getResultCode(), null);
            idle(2);
        }
        Map<String, List<Store.Interest>> kept = (Map<String, List<Store.Interest>>) field(me, "interests");
        // The store keeps the three kinds under music, book and movie.
        assertEquals("晴天 活着 霸王别姬", kept.get("music").get(0).title + " " + kept.get("book").get(0).title + " " + kept.get("movie").get(0).title);
        String shown = texts(decor(myInterests(me)));
        assertTrue(shown, shown.contains("晴天|") && shown.contains("活着|") && shown.contains("霸王别姬|"));
    }

    /** A song result without an album, picked, is still added to the interests. */
    @Test
    @SuppressWarnings("unchecked")
    public void aSongWithoutAnAlbumIsAddedToMyInterests() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        // Logs in without launching any screen, since the loader is run directly.
        StartApp.logIn(app, me.id, (String) field(me, "token"));
        JSONMusic.Songs song = new JSONMusic().new Songs();
        song.id = "song-no-album";
        song.name = "无专辑之歌";
        // loadInBackground runs on the test thread, so the store already holds the result when it
        // returns; the song has only an id and a name.
        new InterestSearchFragment.AddMusicLoader(app, song).loadInBackground();
        Map<String, List<Store.Interest>> kept = (Map<String, List<Store.Interest>>) field(me, "interests");
        assertEquals("无专辑之歌", kept.get("music").get(0).title);
    }

    /** A film search's empty next page ends its loading row, and a new query that finds nothing clears the old rows. */
    @Test
    public void aFilmSearchThatEndsOrFindsNothingLeavesNoSpinnerAndNoOldRows() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        // The nanoTime suffix keeps these ten titles apart from films added by other tests on the
        // same server.
        String word = "长夜" + System.nanoTime();
        for (int i = 1; i <= 10; i++) {
            StubServer.get().addFilm(word + "之" + i, "Long Night", "2000", "");
        }
        Activity page = myInterests(me);
        page.findViewById(R.id.film_layout).findViewById(R.id.interest_img1).performClick();
        Activity search = opened(page);
        ((android.widget.EditText) search.findViewById(R.id.search_text)).setText(word);
        idle(2);
        ListView list = search.findViewById(R.id.search_list_view);
        // Scrolling to the last item asks for the next page; the loading row must be hidden once
        // that page comes back.
        list.setSelection(list.getCount() - 1);
        idle(2);
        assertFalse(search.findViewById(R.id.more_loading).isShown());
        ((android.widget.EditText) search.findViewById(R.id.search_text)).setText("无此" + word);
        idle(2);
        assertNotNull(byText(decor(search), "什么都没找到"));
        // The first title of the old query must be gone, not left under the empty-result text.
        assertNull(byText(decor(search), word + "之1"));
    }

    /** A saved song's and a saved film's tiles offer their own delete, which removes that one from the server. */
    @Test
    @SuppressWarnings("unchecked")
    public void aSavedSongAndASavedFilmTappedAreDeletedFromTheirOwnDialogs() throws Exception {
        Store.User me = user("p-me", "Tester", 30);
        Map<String, List<Store.Interest>> kept = (Map<String, List<Store.Interest>>) field(me, "interests");
        for (String kind : new String[]{"music", "movie"}) {
            Store.Interest interest = new Store.Interest();
            interest.id = kind + "-1";
            interest.title = kind.equals("music") ? "晴天" : "霸王别姬";
            interest.image = "";
            // Wrapped in an ArrayList because Collections.singletonList is immutable and the store
            // must remove from it.
            kept.put(kind, new java.util.ArrayList<Store.Interest>(java.util.Collections.singletonList(interest)));
        }
        Activity page = myInterests(me);
        String[] taps = {"music_layout", "删除音乐", "film_layout", "删除电影"};
        for (int k = 0; k < taps.length; k += 2) {
            // A saved item's tile opens a dialog with 查看详情 and the section's own delete entry.
            page.findViewById(app.getResources().getIdentifier(taps[k], "id", app.getPackageName())).findViewById(R.id.interest_img1).performClick();
            idle(1);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertNotNull(byText(dialog, "查看详情"));
            tap(dialog, taps[k + 1]);
            idle(1);
        }
        // Both store lists must be empty and the page must show neither title.
        assertTrue(kept.toString(), kept.get("music").isEmpty() && kept.get("movie").isEmpty());
        assertFalse(texts(decor(page)).contains("晴天|") || texts(decor(page)).contains("霸王别姬|"));
    }

    @Test
    public void aNewUserFillsInTheFirstProfileAndTheServerKeepsIt() throws Exception {
        // Logged in straight from the store, so none of the fields user() sets are filled.
        Store.User me = store.login("p-new" + System.nanoTime());
        // info_step 0 makes the main screen show the first-profile dialog, read next as the latest
        // dialog.
        Activity welcome = mainScreen(me, 0);
        Dialog pop = ShadowDialog.getLatestDialog();
        View rows = pop.getWindow().getDecorView();
        // Each row opens its own dialog, which becomes the latest one.
        pop.findViewById(R.id.name).performClick();
        idle(1);
        Dialog name = ShadowDialog.getLatestDialog();
        find(name.getWindow().getDecorView(), android.widget.EditText.class).setText("晴天Lily");
        tap(name.getWindow().getDecorView(), "确定");
        pop.findViewById(R.id.sex).performClick();
        idle(1);
        View sex = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(sex, "女");
        tap(sex, "确定");
        // The date picker's positive button accepts its default date.
        pop.findViewById(R.id.birthday).performClick();
        idle(1);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        pop.findViewById(R.id.place).performClick();
        idle(1);
        // The place dialog is confirmed with its default choice.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Height, income and education each pick list position 1.
        for (int row : new int[]{R.id.height, R.id.incoming, R.id.education}) {
            pop.findViewById(row).performClick();
            idle(1);
            ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            options.performItemClick(options.getChildAt(1), 1, 1);
            idle(1);
        }
        View submit = pop.findViewById(R.id.submit_info);
        // Submit must be enabled once every row is filled; on failure the message lists the
        // dialog's texts.
        assertTrue(texts(rows), submit.isEnabled());
        // This first submit starts the avatar screen, whose intent is taken next.
        submit.performClick();
        idle(1);
        // a new user shows an avatar: the avatar screen's 从相册选择, the gallery app's picture, the crop screen's save
        Intent picker = shadowOf(welcome).getNextStartedActivity();
        // A 900x1200 JPEG in the cache dir is the picture the gallery returns, written before its
        // file URI is handed back.
        File picture = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(900, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        // The pick intent is registered so it resolves while checkActivities is on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
        Activity avatar = Robolectric.buildActivity(UploadAvatarActivity.class, picker).setup().get();
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_from_gallery).performClick();
        shadowOf(avatar).receiveResult(shadowOf(avatar).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Peeked so the crop intent can be answered after opened() has built the crop screen.
        Intent cropping = shadowOf(avatar).peekNextStartedActivity();
        Activity crop = opened(avatar);
        // the crop frame shows over the picture, and 保存 and 取消 are two pictures
        ImageView frame = crop.findViewById(R.id.crop_rect);
        // getZ adds elevation and translation; the frame must sit above the image.
        assertTrue(frame.isShown() && frame.getDrawable() != null && frame.getZ() > crop.findViewById(R.id.crop_image).getZ());
        assertNotEquals(shadowOf(((ImageView) crop.findViewById(R.id.save_button)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) crop.findViewById(R.id.cancel_button)).getDrawable()).getCreatedFromResId());
        crop.findViewById(R.id.save_button).performClick();
        idle(2);
        // Results flow back by hand: the crop's to the avatar screen, then the avatar screen's to
        // the welcome screen.
        shadowOf(avatar).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(welcome).receiveResult(picker, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());
        idle(3);
        // The second submit sends the filled profile together with the avatar.
        submit.performClick();
        idle(3);
        assertFalse(store.user(me.id).avatar.isEmpty());
        assertEquals("晴天Lily", store.user(me.id).nickName);
        // Picking 女 is stored as sex 2.
        assertEquals(2, store.user(me.id).sex);
        assertFalse(store.user(me.id).birthday.isEmpty());
        // the income kept reads back as the one picked
        String income = ((TextView) pop.findViewById(R.id.incoming).findViewById(R.id.list_item_value)).getText().toString();
        // The stored salary indexes income_ranges, and that string must equal the income row's
        // shown value.
        assertEquals(income, app.getResources().getStringArray(R.array.income_ranges)[store.user(me.id).salary]);
    }

    /** 语音介绍 (own profile -> 内心独白) recorded, paused: the take plays back, 发布 keeps it and the profile shows its seconds. */
    @Test
    public void aPausedVoiceIntroductionPlaysBackAndIsPublishedToTheProfile() throws Exception {
        // the microphone gives 20 ms of sound every 5 ms
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // Each read fills at most 640 bytes, 20 ms at the 32 bytes per millisecond the
                // final check uses, and returns the count filled.
                int n = Math.min(size, 640);
                for (int i = 0; i < n; i++) {
                    b[off + i] = (byte) (i * 7);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so code further up can still see it.
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        });
        Store.User me = user("p-me", "Tester", 30);
        Activity main = mainScreen(me, 3);
        tab(main, 4);
        main.findViewById(R.id.profile_edit_progress_tv).performClick();
        Activity own = opened(main);
        own.findViewById(R.id.item_monolog).performClick();
        Activity editor = opened(own);
        editor.findViewById(R.id.tv_voice_introduction).performClick();
        idle(1);
        Activity recorder = opened(editor);
        // The record button is clicked twice, two seconds apart: the first starts the take, the
        // second pauses it.
        View record = recorder.findViewById(R.id.voice_introduction_record_record);
        record.performClick();
        idle(2);
        record.performClick();
        idle(1);
        recorder.findViewById(R.id.voice_introduction_record_play).performClick();
        idle(1);
        // Playing the take must move the progress bar.
        assertTrue(((VoiceProgressBar) recorder.findViewById(R.id.voice_introduction_record_progress_bar)).getPlayProgress() > 0);
        // The toolbar's item_1 action is the 发布 that keeps the take.
        find(decor(recorder), android.support.v7.widget.Toolbar.class).getMenu().performIdentifierAction(R.id.item_1, 0);
        idle(3);
        int ms = (Integer) field(me, "voiceIntroTime");
        // The stored take must last at least 5000 ms, and its bytes must be at least 44 plus 32
        // per millisecond: 5000 ms needs at least 160044 bytes.
        assertTrue(ms + " ms", ms >= 5000 && ((byte[]) field(me, "voiceIntro")).length >= 44 + ms * 32);
        // ms / 1000 is integer division, so 7300 ms would read 7'.
        assertTrue(texts(decor(own)), texts(decor(own)).contains(ms / 1000 + "'|"));
    }
}
