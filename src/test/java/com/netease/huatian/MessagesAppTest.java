/*
 * Runs the app's message flows under Robolectric against StubServer: each test logs accounts into
 * the server's store, acts as the other users through form POSTs, and opens the main screen as a
 * chosen user. From there it moves by clicking the app's own views and opening whatever activity
 * the click started, then checks the screen or asks the server what the other side sees. idle
 * advances the main looper in real and looper time together, so server replies, socket pushes and
 * delayed posts all arrive; waitFor polls a condition around idle. The store lives for the whole
 * JVM, so each test uses accounts of its own, and mainScreen ends the socket and page info left
 * behind by an earlier test.
 */
package com.netease.huatian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONPushContentBean;
import com.netease.huatian.module.index.HomeFragment;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.welfare.view.MyWelfareFragment;
import com.netease.huatian.module.publish.PeachMessageListFragment;
import com.netease.huatian.module.index.NewComerDialogBean;
import com.netease.huatian.phone.PhoneActivity;
import com.netease.huatian.phone.PhoneMatchingActivity;
import com.netease.huatian.server.RawSocketClient;
import com.netease.huatian.server.Store;
import com.netease.huatian.server.StubServer;
import com.netease.sfmsg.SFBridgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

/**
 * The message jobs from the launcher, logged in on the stub server, clicking the app's own views:
 * phone matching with another user, and the home tab's message-bus handlers (each id sent with
 * the arguments its sender passes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagesAppTest {

    /**
     * Logs the account in on the store, which returns its user, then opens the main screen for
     * that user.
     */
    private static Activity mainScreen(String account) throws Exception {
        return mainScreen(StubServer.get().getStore().login(account));
    }

    private static Activity mainScreen(Store.User user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the message socket and page info of an earlier test's user go, as that user's logout ends them
        com.netease.huatian.net.socket.SocketManager.getInstance().disconnect();
        com.netease.huatian.module.profile.info.UserInfoManager.getManager().clearUserPageInfo();
        // the user allows what the main screen and the chat ask for (a device shows its own dialog)
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.READ_PHONE_STATE");
        // With the check on, any start of an undeclared activity throws, so the flows below only
        // pass if the manifest declares what they open.
        shadowOf(app).checkActivities(true);
        // The token is read reflectively; setAccessible lets it be read whatever its access.
        Field token = Store.User.class.getDeclaredField("token");
        token.setAccessible(true);
        // The app is logged in with the server's own id and token before run, so the app that
        // starts talks to the server as this user.
        StartApp.logIn(app, user.id, (String) token.get(user));
        Activity main = StartApp.run(app);
        // Three seconds for the start-up requests and socket connection to answer before tests
        // look at the screen.
        idle(3);
        return main;
    }

    /**
     * Each tenth of a second runs the due main-looper tasks, sleeps 100 ms so background threads
     * and HTTP replies finish, then moves the looper clock 100 ms so delayed posts fire; idle(3)
     * makes 30 rounds, about 3 s of both real and looper time.
     */
    private static void idle(int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Sends on the message bus, which hands it to the main thread. */
    private static void send(int id, Object... args) {
        // The main looper is run at once so handlers posted by the bus have acted before the
        // caller asserts.
        SFBridgeManager.send(id, args);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first HomeFragment among the activity's support fragments; fails the test when
     * the home tab has none.
     */
    private static HomeFragment home(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /**
     * Depth-first, parent before children, first match wins; isShown also requires every ancestor
     * to be visible, so views in hidden branches never match.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Matches by containment, so "2" finds any shown text that holds a 2; the search order is the
     * same as find's.
     */
    private static View byText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Builds the activity named by the intent's component, runs it through create, start and
     * resume with the intent attached, and lets posted work run; an unknown class fails the test
     * instead of throwing a checked exception.
     */
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts from an activity are recorded on its own shadow, and starts from other contexts on
     * the application's, so both are checked; each call consumes the intent it returns, and null
     * means nothing was started.
     */
    private static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** What another user's app sends: a form POST to the stub server with that user's token. */
    private static String post(Store.User user, String path, String... kv) throws Exception {
        Field token = Store.User.class.getDeclaredField("token");
        token.setAccessible(true);
        // The token always comes first, then each key and value pair; values are URL-encoded and
        // keys are sent as given.
        StringBuilder body = new StringBuilder("access_token=" + URLEncoder.encode((String) token.get(user), "UTF-8"));
        // Only full pairs are written: with "withUserId", "7", "content", the trailing key is
        // dropped and the body ends in "&withUserId=7".
        for (int i = 0; i + 1 < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.get().getBaseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // For a status of 400 or more the error stream is read instead, so the caller gets the
        // server's body rather than an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Tabs are picked by position; the tests use 3 for the conversation list.
     */
    private static void tab(Activity main, int index) throws Exception {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        idle(2);
    }

    /**
     * Clicks, lets the click's posts run, takes the next recorded start and opens it, so a click
     * that starts nothing fails here.
     */
    private static Activity follow(Activity from, View click) {
        click.performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = started(from);
        assertNotNull("nothing started", intent);
        return open(intent);
    }

    /**
     * Checks up to 15 times with a one-second idle between, then once more; the final value is
     * returned so assertTrue can fail on it after about 15 s.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 15 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void theConversationListShowsTheOtherUsersMessagesAndTheChatBoth() throws Exception {
        Store store = StubServer.get().getStore();
        // The other user names themselves and sends two messages before the app starts, so both
        // are waiting at login.
        Store.User me = store.login("urs-13800000101");
        Store.User bob = store.login("urs-13800000102");
        post(bob, "/api/user/updateNew", "nickName", "Bob");
        post(bob, "/api/send_message", "withUserId", me.id, "content", "Hello from Bob");
        post(bob, "/api/send_message", "withUserId", me.id, "content", "Are you there?");
        Activity main = mainScreen(me);
        tab(main, 3);
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> byText(root, "Bob") != null));
        View row = byText(root, "Bob");
        // Climbs from the matched text to the whole conversation row, so later searches and the
        // click cover the entire row.
        while (!(row instanceof com.netease.huatian.module.message.MessageListItemContent)) {
            row = (View) row.getParent();
        }
        assertNotNull(byText(row, "Are you there?"));
        // Two messages are waiting, so the row is expected to show an unread count of 2.
        assertNotNull(byText(row, "2"));

        // Clicking the row starts the chat, which follow opens as its own activity.
        Activity chat = follow(main, row);
        ListView messages = chat.findViewById(android.R.id.list);
        assertTrue(waitFor(() -> chatShows(messages, "Are you there?")));
        // each message is one short row of a list that has the window's room
        View line = byText(messages, "Are you there?");
        // Climbs to the list's direct child, one whole row of the list.
        while (line.getParent() != messages) {
            line = (View) line.getParent();
        }
        // The list must be taller than three such rows, so a row cannot have grown to fill the
        // window.
        assertTrue(messages.getHeight() > 3 * line.getHeight());
        assertTrue(chatShows(messages, "Hello from Bob"));

        // A answers twice with the chat's own field and send button
        android.widget.EditText edit = chat.findViewById(R.id.edit);
        // With text in the field, edit_voice sends it; with an empty field the same button
        // switches to the speak bar, as aHeldSpeakBarSendsAVoiceMessage uses it.
        for (String text : new String[] {"Hi Bob, nice to meet you", "Coffee on Sunday?"}) {
            edit.setText(text);
            // The main looper runs once so the field's change is handled before the button is
            // clicked.
            ShadowLooper.idleMainLooper();
            chat.findViewById(R.id.edit_voice).performClick();
            idle(2);
        }
        assertTrue(waitFor(() -> chatShows(messages, "Coffee on Sunday?")));
        assertTrue(chatShows(messages, "Hi Bob, nice to meet you"));
        // The other user's timeline from the server proves both messages left the device, not just
        // the chat's list.
        String bobSees = post(bob, "/api/messages/dmCursorTimeline", "withUserId", me.id);
        assertTrue(bobSees, bobSees.contains("Hi Bob, nice to meet you") && bobSees.contains("Coffee on Sunday?"));

        // B answers while the chat is open: the push brings it in
        post(bob, "/api/send_message", "withUserId", me.id, "content", "Sunday works, 3pm");
        // Nothing is clicked: the message must arrive through the push while the chat stays open.
        assertTrue(waitFor(() -> chatShows(messages, "Sunday works, 3pm")));

        // the intimacy the chat shows is the pair's on the message socket, raised by the messages
        try (RawSocketClient bobSocket = new RawSocketClient(bob)) {
            // Both ids are sent as long values, with the other user first and this user as the
            // relation.
            java.util.Map<String, Object> pair = new java.util.HashMap<>();
            pair.put("userId", Long.parseLong(bob.id));
            pair.put("relationUserId", Long.parseLong(me.id));
            bobSocket.send(4104, 1, pair);
            // String.valueOf turns the score into text, whatever type the reply holds, so it
            // compares with the TextView's text.
            String score = String.valueOf(bobSocket.read(4104, 1).get("score"));
            TextView shown = chat.findViewById(R.id.real_text);
            assertTrue(shown.getText() + " vs " + score, waitFor(() -> score.equals(shown.getText().toString())));
        }
    }

    @Test
    public void aSentTextShowsInTheConversationListAndAfterARestart() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000191");
        Store.User jack = store.login("urs-13800000192");
        post(jack, "/api/user/updateNew", "nickName", "Jack");
        post(jack, "/api/send_message", "withUserId", me.id, "content", "Lunch?");
        // The other user's message makes the conversation row appear, which chatFromConversations
        // needs to find and click.
        Activity chat = chatFromConversations(me, jack, "Jack");
        ((android.widget.EditText) chat.findViewById(R.id.edit)).setText("Noon at the park");
        ShadowLooper.idleMainLooper();
        chat.findViewById(R.id.edit_voice).performClick();
        assertTrue(waitFor(() -> chatShows(chat.findViewById(android.R.id.list), "Noon at the park")));
        // Finishing the chat and calling mainScreen again ends the socket and page info and starts
        // the app anew, so the list and chat must read the sent text back.
        chat.finish();
        // the app starts again: the list and the chat read what was sent
        Activity main = mainScreen(me);
        tab(main, 3);
        View root = main.getWindow().getDecorView();
        // The list row must show the sent text as the conversation's last message.
        assertTrue(waitFor(() -> byText(root, "Noon at the park") != null));
        View row = byText(root, "Noon at the park");
        while (!(row instanceof com.netease.huatian.module.message.MessageListItemContent)) {
            row = (View) row.getParent();
        }
        Activity again = follow(main, row);
        assertTrue(waitFor(() -> chatShows(again.findViewById(android.R.id.list), "Noon at the park")));
    }

    /** Whether the chat's list, scrolled through as a user scrolls it, shows the text in a row. */
    private static boolean chatShows(ListView list, String text) {
        // Scrolls to each position in turn, since the list only lays out the rows near its
        // selection; every laid-out child is searched after each move.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (byText(list.getChildAt(c), text) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of the id that answers clicks (the chat's layouts hold some ids twice). */
    private static View clickable(View v, int id) {
        if (v.getId() == id && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the chat with the user from the conversation list, as a user does. */
    private static Activity chatFromConversations(Store.User me, Store.User other, String name) throws Exception {
        // Waits for the conversation row with the given name, climbs to the whole row and opens
        // the chat it starts.
        Activity main = mainScreen(me);
        tab(main, 3);
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> byText(root, name) != null));
        View row = byText(root, name);
        while (!(row instanceof com.netease.huatian.module.message.MessageListItemContent)) {
            row = (View) row.getParent();
        }
        return follow(main, row);
    }

    @Test
    public void anImageAndALocationFromTheChatReachTheOtherUser() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000111");
        Store.User carol = store.login("urs-13800000112");
        post(carol, "/api/user/updateNew", "nickName", "Carol");
        post(carol, "/api/send_message", "withUserId", me.id, "content", "Where are you?");
        Activity chat = chatFromConversations(me, carol, "Carol");
        View root = chat.getWindow().getDecorView();

        // a picture: the tools, the album, and the picture the user picks there
        clickable(root, R.id.guider).performClick();
        idle(1);
        // The album starts a picker; its intent is kept so the result can be delivered against it.
        clickable(root, R.id.album).performClick();
        Intent picker = started(chat);
        assertNotNull(picker);
        // A real 64×48 JPEG in the cache directory gives the chat a file it can read and upload.
        java.io.File picture = new java.io.File(chat.getCacheDir(), "beach.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.netease.huatian.module.publish.pickphotos.ImageBean picked = new com.netease.huatian.module.publish.pickphotos.ImageBean();
        picked.setPath(picture.getAbsolutePath());
        java.util.ArrayList<com.netease.huatian.module.publish.pickphotos.ImageBean> pickedList = new java.util.ArrayList<>();
        pickedList.add(picked);
        // The picker's answer is a list of ImageBean under "choose_data_list"; the test then waits
        // for a message with type "3" in the other user's timeline.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("choose_data_list", pickedList));
        assertTrue(waitFor(() -> carolSees(carol, me, "\"type\":\"3\"")));

        // a place: where the device is and what its geocoder knows of it
        android.location.LocationManager locations = (android.location.LocationManager) chat.getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location("network");
        here.setLatitude(30.2741);
        here.setLongitude(120.1551);
        here.setTime(System.currentTimeMillis());
        // With the network provider on and a last known location set, the device reports these
        // coordinates.
        shadowOf(locations).setProviderEnabled("network", true);
        shadowOf(locations).setLastKnownLocation("network", here);
        // GeoCoder keeps a static android Geocoder in the field "geocoder"; its shadow is given
        // one Address, so any reverse lookup returns this place.
        Field geocoder = com.baidu.mapapi.search.geocode.GeoCoder.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
        place.setAdminArea("浙江省");
        place.setLocality("杭州市");
        place.setSubLocality("西湖区");
        place.setThoroughfare("文三路");
        place.setSubThoroughfare("1号");
        shadowOf((android.location.Geocoder) geocoder.get(null)).setFromLocation(java.util.Collections.singletonList(place));
        // The tool panel is opened again before the location button is clicked.
        clickable(root, R.id.guider).performClick();
        idle(1);
        clickable(root, R.id.location).performClick();
        Intent mapIntent = started(chat);
        Activity map = open(mapIntent);
        View send = map.findViewById(R.id.send);
        // The send button only shows once the map page has loaded, so the test waits for it.
        assertTrue(waitFor(send::isShown));
        send.performClick();
        // Sending finishes the map page with its result.
        assertTrue(map.isFinishing());
        // The map's result code and intent are delivered to the chat's onActivityResult for the
        // intent that started the map.
        shadowOf(chat).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The street and house number the Geocoder returned must reach the other user's timeline.
        assertTrue(waitFor(() -> carolSees(carol, me, "文三路1号")));
    }

    /**
     * Returns false on any error so a waitFor around it keeps polling instead of failing. Other
     * tests pass other users in the first argument.
     */
    private static boolean carolSees(Store.User carol, Store.User me, String text) {
        try {
            return post(carol, "/api/messages/dmCursorTimeline", "withUserId", me.id).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aHeldSpeakBarSendsAVoiceMessage() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000141");
        Store.User erin = store.login("urs-13800000142");
        post(erin, "/api/user/updateNew", "nickName", "Erin");
        post(erin, "/api/send_message", "withUserId", me.id, "content", "Say something");
        Activity chat = chatFromConversations(me, erin, "Erin");
        // the voice switch, then the speak bar held down a while
        chat.findViewById(R.id.edit_voice).performClick();
        idle(1);
        View bar = chat.findViewById(R.id.press_to_speak);
        // The down and up events share the down time t0, with three seconds of idle between them,
        // so the press lasts long enough to record.
        long t0 = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(3);
        long t1 = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t1, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // Waits for a message with type "4" in the other user's timeline.
        assertTrue(waitFor(() -> carolSees(erin, me, "\"type\":\"4\"")));
    }

    @Test
    public void halfASecondOnTheSpeakBarSaysTheRecordingWasTooShort() throws Exception {
        // the microphone gives 20 ms of sound every 20 ms
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Each read waits 20 ms and fills at most 640 bytes, so recording time follows
                // real time.
                return Math.min(size, 640);
            }
        });
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000143");
        Store.User finn = store.login("urs-13800000144");
        post(finn, "/api/user/updateNew", "nickName", "Finn");
        post(finn, "/api/send_message", "withUserId", me.id, "content", "Say something");
        Activity chat = chatFromConversations(me, finn, "Finn");
        chat.findViewById(R.id.edit_voice).performClick();
        idle(1);
        View bar = chat.findViewById(R.id.press_to_speak);
        long t0 = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Five rounds of 100 ms: the press lasts about half a second in real time.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // The up event's time is t0 + 500, matching the half second the recorder ran.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 500, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        // The tip sits in the latest popup window, not in the chat's own view tree.
        TextView tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(chat.getString(R.string.audio_short), tip.getText().toString());
    }

    @Test
    public void theVisitorsAndTheFollowedListsShowTheOtherUser() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000151");
        Store.User gina = store.login("urs-13800000152");
        // The height given here shows in the visitor row as "168cm".
        post(gina, "/api/user/updateNew", "nickName", "Gina", "height", "168");
        // The other user views this user's page with addVisit set, which the server records as a
        // visit.
        post(gina, "/api/user/userPageInfo", "userId", me.id, "api_version", "2.1", "addVisit", "1");
        Activity main = mainScreen(me);
        // The follow comes after the main screen is up, so the likes list must fetch it when
        // opened.
        post(me, "/api/follow", "userId", gina.id);
        tab(main, 3);
        View root = main.getWindow().getDecorView();

        Activity visitors = follow(main, byText(root, "访客"));
        View visitorsRoot = visitors.getWindow().getDecorView();
        assertTrue(waitFor(() -> byText(visitorsRoot, "Gina") != null));
        assertNotNull(byText(visitorsRoot, "168cm"));
        // The visit happened today, so its row shows today's month and day as MM-dd.
        String today = new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date());
        assertNotNull(byText(visitorsRoot, today));

        Activity likes = follow(main, byText(root, "喜欢"));
        View likesRoot = likes.getWindow().getDecorView();
        idle(2);
        View followedTab = byText(likesRoot, "我喜欢的");
        // Climbs from the tab's label to the clickable view that handles the tab switch.
        while (!followedTab.isClickable()) {
            followedTab = (View) followedTab.getParent();
        }
        followedTab.performClick();
        assertTrue(waitFor(() -> byText(likesRoot, "Gina") != null));
    }

    @Test
    public void aWriterPicksUpTheBottleAnotherThrewAndReportsIt() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000161");
        Store.User finn = store.login("urs-13800000162");
        // Another user throws a bottle of type "0" for the shake to find.
        post(finn, "/api/peach_throw_bottle", "content", "A message in a bottle from Finn", "type", "0");
        Activity main = mainScreen(me);
        tab(main, 1);
        View root = main.getWindow().getDecorView();
        byText(root, "桃花信").performClick();
        idle(2);
        // only writers may shake the tree: a letter first
        clickable(root, R.id.wrt_image).performClick();
        idle(2);
        clickable(root, R.id.text).performClick();
        idle(1);
        View panel = main.findViewById(R.id.peach_edit_Panel);
        ((android.widget.EditText) panel.findViewById(R.id.edit)).setText("Hello whoever finds this");
        panel.findViewById(R.id.send).performClick();
        idle(3);
        // Shaking brings a letter; the test waits until its envelope appears.
        clickable(root, R.id.shake_text).performClick();
        assertTrue(waitFor(() -> clickable(root, R.id.peach_letter_envelop) != null));
        clickable(root, R.id.peach_letter_envelop).performClick();
        idle(1);
        // The opened letter is the latest dialog, and it must show the other user's text.
        Dialog letter = ShadowDialog.getLatestDialog();
        View letterRoot = letter.getWindow().getDecorView();
        assertNotNull(byText(letterRoot, "A message in a bottle from Finn"));

        // the letter's report: a reason, then the report reaches the server as the bottle's
        letter.findViewById(R.id.report).performClick();
        // The report button starts a report activity from the main screen.
        Activity report = open(started(main));
        ListView reasons = find(report.getWindow().getDecorView(), ListView.class);
        // Clicks the first reason, passing the view the adapter builds for position 0.
        reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
        // The first shown Button submits; the report activity finishes once it is sent.
        find(report.getWindow().getDecorView(), android.widget.Button.class).performClick();
        assertTrue(waitFor(report::isFinishing));
    }

    @Test
    public void aReplyToTheUsersBottleShowsInItsConversationAndTheAnswerReachesTheFinder() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000181");
        Store.User ivy = store.login("urs-13800000182");
        // letters go out from a user with a checked avatar (else the avatar tip stops the send)
        me.avatar = StubServer.get().getBaseUrl() + "/nos/avatar-me.jpg";
        me.avatarFlag = "1";
        post(me, "/api/peach_throw_bottle", "content", "Anyone out there?", "type", "0");
        // the finder picks bottles until she has the user's (other tests' bottles float too)
        String picked = "";
        for (int i = 0; i < 5 && !picked.contains("Anyone out there?"); i++) {
            picked = post(ivy, "/api/peach_get_bottle");
        }
        // Takes the sessionId value whether quoted or not: ..."sessionId":"ab12",... gives ab12.
        // When the pattern finds nothing, the body comes back whole.
        String session = picked.replaceAll("(?s).*\"sessionId\"\\s*:\\s*\"?(\\w+).*", "$1");
        // The finder opens the session first, then replies in it.
        post(ivy, "/api/peach_bottle_session", "bottleId", session);
        post(ivy, "/api/peach_send_text", "sessionId", session, "content", "I found it!");
        // The app starts after the reply exists, so the inbox must load it.
        Activity main = mainScreen(me);
        tab(main, 1);
        View root = main.getWindow().getDecorView();
        byText(root, "桃花信").performClick();
        idle(2);
        Activity inbox = follow(main, clickable(root, R.id.inbox_image));
        View sessions = inbox.getWindow().getDecorView();
        assertTrue(waitFor(() -> byText(sessions, "I found it!") != null));
        View row = byText(sessions, "I found it!");
        // Climbs to the first ancestor with a click listener, the session row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // the conversation shows the reply as the letters' store takes it in, and the answer goes out
        Activity letters = open(started(inbox));
        View lettersRoot = letters.getWindow().getDecorView();
        assertTrue(waitFor(() -> byText(lettersRoot, "I found it!") != null));
        ((android.widget.EditText) letters.findViewById(R.id.edit)).setText("Glad it reached you");
        ShadowLooper.idleMainLooper();
        letters.findViewById(R.id.edit_voice).performClick();
        // Polls the session's message flow as the finder sees it until the answer appears.
        assertTrue(waitFor(() -> {
            try {
                return post(ivy, "/api/peach_message_flow", "sessionId", session).contains("Glad it reached you");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void afterALetterIsAcceptedTheTreeShakesAgain() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000261");
        Store.User gus = store.login("urs-13800000262");
        // Two bottles, so one is still left after the first letter is accepted.
        post(gus, "/api/peach_throw_bottle", "content", "A first bottle from Gus", "type", "0");
        post(gus, "/api/peach_throw_bottle", "content", "A second bottle from Gus", "type", "0");
        Activity main = mainScreen(me);
        tab(main, 1);
        View root = main.getWindow().getDecorView();
        byText(root, "桃花信").performClick();
        idle(2);
        clickable(root, R.id.wrt_image).performClick();
        idle(2);
        clickable(root, R.id.text).performClick();
        idle(1);
        View panel = main.findViewById(R.id.peach_edit_Panel);
        ((android.widget.EditText) panel.findViewById(R.id.edit)).setText("Hello from the tree");
        panel.findViewById(R.id.send).performClick();
        idle(3);
        clickable(root, R.id.shake_text).performClick();
        assertTrue(waitFor(() -> clickable(root, R.id.peach_letter_envelop) != null));
        View envelope = clickable(root, R.id.peach_letter_envelop);
        envelope.performClick();
        idle(1);
        // The accept button sits in the latest dialog, the letter just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        idle(2);
        // Accepting clears the envelope from the screen.
        assertFalse(envelope.isShown());
        // the accepted letter is gone: a new shake brings the next letter
        clickable(root, R.id.shake_text).performClick();
        // The same envelope view shows again once the next letter is shaken out.
        assertTrue(waitFor(envelope::isShown));
    }

    @Test
    public void anAcceptedLetterOpensItsConversation() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000271");
        post(store.login("urs-13800000272"), "/api/peach_throw_bottle", "content", "A bottle from Kay", "type", "0");
        Activity main = mainScreen(me);
        tab(main, 1);
        View root = main.getWindow().getDecorView();
        byText(root, "桃花信").performClick();
        idle(2);
        clickable(root, R.id.wrt_image).performClick();
        idle(2);
        clickable(root, R.id.text).performClick();
        idle(1);
        View panel = main.findViewById(R.id.peach_edit_Panel);
        ((android.widget.EditText) panel.findViewById(R.id.edit)).setText("Hello to Kay's tree");
        panel.findViewById(R.id.send).performClick();
        idle(3);
        clickable(root, R.id.shake_text).performClick();
        assertTrue(waitFor(() -> clickable(root, R.id.peach_letter_envelop) != null));
        clickable(root, R.id.peach_letter_envelop).performClick();
        idle(1);
        // Drains every start recorded so far, so the started call after accept returns the start
        // the accept caused.
        while (started(main) != null) {
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        idle(2);
        // The started intent must be one that shows PeachMessageListFragment.
        assertTrue(SingleFragmentHelper.matchesFragment(started(main), PeachMessageListFragment.class));
    }

    /** The row of the chat's list that shows the text, scrolled to; null when none does. */
    private static View chatRow(ListView list, String text) {
        // Works like chatShows but returns the matching row, the list's child, scrolled into view;
        // the child may be reused once the list scrolls again.
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (byText(list.getChildAt(c), text) != null) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    @Test
    public void aLongPressOnASentMessageDeletesIt() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000171");
        Store.User hank = store.login("urs-13800000172");
        post(hank, "/api/user/updateNew", "nickName", "Hank");
        post(hank, "/api/send_message", "withUserId", me.id, "content", "Smile!");
        Activity chat = chatFromConversations(me, hank, "Hank");
        ListView messages = chat.findViewById(android.R.id.list);

        // a long press on a sent message, and its delete
        post(hank, "/api/send_message", "withUserId", me.id, "content", "Wait, delete that");
        assertTrue(waitFor(() -> chatShows(messages, "Wait, delete that")));
        String mine = "Oops, wrong chat";
        android.widget.EditText edit = chat.findViewById(R.id.edit);
        edit.setText(mine);
        ShadowLooper.idleMainLooper();
        chat.findViewById(R.id.edit_voice).performClick();
        assertTrue(waitFor(() -> chatShows(messages, mine)));
        // The long click goes to the whole row that holds the sent text.
        chatRow(messages, mine).performLongClick();
        ShadowLooper.idleMainLooper();
        // the menu's first item, 删除消息
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        // Skips the menu list's header views, so the first item's adapter position equals the
        // header count.
        int first = items.getHeaderViewsCount();
        View deleteItem = items.getAdapter().getView(first, null, items);
        // The item's text must be the delete-message string before it is clicked.
        assertEquals(chat.getString(R.string.conversation_delete_message), ((TextView) deleteItem.findViewById(R.id.text)).getText().toString());
        items.performItemClick(deleteItem, first, first);
        // The sent text leaves the chat while the other user's message stays.
        assertTrue(waitFor(() -> !chatShows(messages, mine)));
        assertTrue(chatShows(messages, "Wait, delete that"));
        // The other user's timeline must not hold the text either.
        assertFalse(carolSees(hank, me, mine));
        // the conversation list, once the chat closes, reads the last message left
        chat.finish();
        // finish alone does not run onDestroy here; calling it lets the chat's teardown run before
        // the list is read.
        new android.app.Instrumentation().callActivityOnDestroy(chat);
        idle(2);
        Activity main = mainScreen(me);
        tab(main, 3);
        View root = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> byText(root, "Wait, delete that") != null));
        // The deleted text must not show anywhere in the list, while the message before it does.
        assertNull(byText(root, mine));
    }

    @Test
    public void backWithTheFunctionPanelOpenClosesThePanelNotTheChat() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000231");
        Store.User quinn = store.login("urs-13800000232");
        post(quinn, "/api/user/updateNew", "nickName", "Quinn");
        post(quinn, "/api/send_message", "withUserId", me.id, "content", "Send a smile");
        Activity chat = chatFromConversations(me, quinn, "Quinn");
        View root = chat.getWindow().getDecorView();
        // Opens the function panel through the first clickable guider.
        clickable(root, R.id.guider).performClick();
        idle(1);
        assertTrue(root.findViewById(R.id.guider_layout).isShown());
        // Back with the panel open must close the panel and leave the chat running.
        chat.onBackPressed();
        idle(1);
        assertFalse(chat.isFinishing());
        assertFalse(root.findViewById(R.id.guider_layout).isShown());
    }

    @Test
    public void aGiftDearerThanTheCoinsOpensTheCoinSheetForItsDebt() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000201");
        Store.User ivy = store.login("urs-13800000202");
        post(ivy, "/api/user/updateNew", "nickName", "Ivy");
        post(ivy, "/api/send_message", "withUserId", me.id, "content", "Hi");
        // The user holds 5 coins, fewer than the rose's 10.
        Field coins = Store.User.class.getDeclaredField("coins");
        coins.setAccessible(true);
        coins.setInt(me, 5);
        Activity chat = chatFromConversations(me, ivy, "Ivy");
        // ＋ → 礼物 → the rose (10 coins) → 送礼物
        clickable(chat.getWindow().getDecorView(), R.id.guider).performClick();
        ShadowLooper.idleMainLooper();
        // The gift button starts the gift shop; its first clickable gift image starts the send
        // page.
        Activity shop = follow(chat, clickable(chat.getWindow().getDecorView(), R.id.gift));
        assertTrue(waitFor(() -> clickable(shop.getWindow().getDecorView(), R.id.gift_image) != null));
        Activity send = follow(shop, clickable(shop.getWindow().getDecorView(), R.id.gift_image));
        send.findViewById(R.id.send_gift).performClick();
        // the coin sheet for the gift's price over the screen; nothing paid, the debt an order
        assertTrue(waitFor(() -> byText(send.getWindow().getDecorView(), "需支付10花田币") != null));
        // No retry prompt shows: the sheet came up for the debt, not for a failed request.
        assertNull(byText(send.getWindow().getDecorView(), "重试"));
        // No coins were taken, and the server holds exactly one deal for the user.
        assertEquals(5, coins.getInt(me));
        Field deals = Store.User.class.getDeclaredField("deals");
        deals.setAccessible(true);
        assertEquals(1, ((java.util.List<?>) deals.get(me)).size());
    }

    @Test
    public void aGiftStillPlayingWhenTheChatComesBackIsNotCutShortByTheNext() throws Exception {
        // the chat's gift queue: two gifts come in, the chat is left and opened again while the first plays
        java.util.List<String> shown = new java.util.ArrayList<>();
        com.netease.huatian.utils.GiftPlayManager<String> gifts = new com.netease.huatian.utils.GiftPlayManager<>();
        // Each gift's callback adds its name to shown when that gift starts playing.
        gifts.enqueue("rose", shown::add);
        gifts.enqueue("ring", shown::add);
        idle(1);
        // pause and resume while the first gift plays; resume must not start the second.
        gifts.pause();
        gifts.resume();
        idle(1);
        assertEquals(java.util.Arrays.asList("rose"), shown);
        // the rose's animation ends, and the ring follows
        gifts.playNext();
        idle(1);
        assertEquals(java.util.Arrays.asList("rose", "ring"), shown);
    }

    @Test
    public void eachIntroPagesButtonShowsItsWordAndATapLeadsWhereItSends() throws Exception {
        Activity main = mainScreen("urs-13800000211");
        // Each pair is a route and the word its enter button must show.
        String[][] pages = {{"superlike/super_like_introduce", "去心动"}, {"voicechat/time_unlimited", "去做任务"},
                {"voicechat/find_person_introduce", "去做任务"}, {"voicechat/accelerate_introduce", "去做任务"}};
        for (String[] page : pages) {
            com.netease.componentlib.router.Router.build("jiaoyou://" + page[0]).navigate(main);
            ShadowLooper.idleMainLooper();
            Activity intro = open(started(main));
            idle(1);
            TextView button = intro.findViewById(R.id.enter_btn);
            assertEquals(page[0], page[1], button.getText().toString());
            // A width above 0 means the button was laid out with room, not merely given text.
            assertTrue(page[0], button.getWidth() > 0);
            button.performClick();
            ShadowLooper.idleMainLooper();
            Intent to = started(intro);
            // "去心动" leads to MainActivity; the task pages lead to a page showing
            // MyWelfareFragment.
            assertTrue(page[0], page[1].equals("去心动") ? to.getComponent().getClassName().equals(MainActivity.class.getName())
                    : com.netease.huatian.base.navi.SingleFragmentHelper.matchesFragment(to, MyWelfareFragment.class));
            // Finished so the next route opens from a clean main screen.
            intro.finish();
        }
    }

    @Test
    public void leavingTheMessageTabAtOnceLeavesTheMainScreenRunning() throws Exception {
        Activity main = mainScreen("urs-13800000121");
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        // The tab is left after a single looper pass, before its loading finishes.
        tabs.getChildTabViewAt(3).performClick();
        ShadowLooper.idleMainLooper();
        tabs.getChildTabViewAt(0).performClick();
        idle(2);
        assertFalse(main.isFinishing());
    }

    @Test
    public void theNotificationBarShowsOnceAfterTheMessageTabIsLeftAndOpenedAgainTwice() throws Exception {
        Activity main = mainScreen("urs-13800000201");
        // Twice into the message tab and back out, then into it a third time.
        for (int i = 0; i < 2; i++) {
            tab(main, 3);
            tab(main, 0);
        }
        tab(main, 3);
        ListView list = find(main.getWindow().getDecorView(), ListView.class);
        String bar = main.getString(R.string.guide_open_notification_dialog_content_type1);
        assertNotNull(byText(list, bar));
        int shown = 0;
        // Counts the list's children that show the bar text; a second copy would make this 2.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown += byText(list.getChildAt(i), bar) != null ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void aDirectMessagePushWithTheAppInTheBackgroundEndsInANotification() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000131");
        Store.User dora = store.login("urs-13800000132");
        post(dora, "/api/user/updateNew", "nickName", "Dora");
        Activity main = mainScreen(me);
        // the user leaves the app: the main screen stops, and with it the app is in the background
        // (the launcher's finished screens, which the test runner leaves started, don't count)
        new android.app.Instrumentation().callActivityOnPause(main);
        new android.app.Instrumentation().callActivityOnStop(main);
        com.netease.huatian.base.Env.setTermFlag(false);
        post(dora, "/api/send_message", "withUserId", me.id, "content", "see you at 8");
        android.app.NotificationManager notifications = (android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Waits for the push to end in a notification, since the app is in the background.
        assertTrue(waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification extras are printed in the failure message, and its text must hold the
        // message.
        assertTrue(String.valueOf(shown.extras), String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("see you at 8"));
    }

    @Test
    public void phoneMatchingPairsTheUserWithAnotherWaitingUserAndOpensTheCall() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000091");
        Store.User her = store.login("urs-13800000092");
        // The other user's sex field is set to 2 before matching.
        her.sex = 2;
        Activity main = mainScreen(me);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(2);
        byText(main.getWindow().getDecorView(), "语音电话").performClick();
        idle(2);
        try (RawSocketClient other = new RawSocketClient(her)) {
            // The other user's socket sends first, so it is waiting when this user taps match.
            other.send(4097, 2, new java.util.HashMap<String, Object>());
            main.findViewById(R.id.goto_match_btn).performClick();
            Activity matching = open(started(main));
            assertTrue(matching instanceof PhoneMatchingActivity);
            // The reply the other user reads on that socket must name this user as matchUid.
            assertEquals(me.id, other.read(4097, 9).get("matchUid"));
            Intent call = null;
            // Polls up to 100 seconds for the matching page to start the call page.
            for (int i = 0; i < 100 && call == null; i++) {
                idle(1);
                call = started(matching);
            }
            assertNotNull("the call page opens after the count-down", call);
            assertEquals(PhoneActivity.class.getName(), call.getComponent().getClassName());
            // no call service here: the call page says the voice can't get through, as it does
            Activity callPage = open(call);
            idle(1);
            assertEquals(callPage.getString(R.string.bad_voice_network),
                    ((TextView) callPage.findViewById(R.id.voice_hint)).getText().toString());
        }
    }

    @Test
    public void theAnonymousSwitchOnTheCallPageMatchesTheUserAnonymously() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000094");
        Store.User her = store.login("urs-13800000095");
        her.sex = 2;
        Activity main = mainScreen(me);
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(2);
        byText(main.getWindow().getDecorView(), "语音电话").performClick();
        idle(2);
        // The anonymous switch is set before the match is asked for.
        main.findViewById(R.id.anonymous_btn).performClick();
        try (RawSocketClient other = new RawSocketClient(her)) {
            other.send(4097, 2, new java.util.HashMap<String, Object>());
            main.findViewById(R.id.goto_match_btn).performClick();
            Activity matching = open(started(main));
            // The match the other user reads carries anonymity set to true.
            assertEquals(Boolean.TRUE, other.read(4097, 9).get("anonymity"));
            matching.finish();
        }
    }

    @Test
    public void theSpeedUpDialogClosedWithBackOpensAgainOnTheNextTap() throws Exception {
        Activity main = mainScreen("urs-13800000093");
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
        idle(2);
        byText(main.getWindow().getDecorView(), "语音电话").performClick();
        idle(2);
        main.findViewById(R.id.goto_match_btn).performClick();
        Activity matching = open(started(main));
        matching.findViewById(R.id.speed_up_btn).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // Back closes the first dialog.
        first.onBackPressed();
        ShadowLooper.idleMainLooper();
        matching.findViewById(R.id.speed_up_btn).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // The next tap must show a new dialog instance, not leave the closed one.
        assertTrue("the speed-up dialog opens again", second != first && second.isShowing());
        matching.finish();
    }

    @Test
    public void theHomeTabHandlesTheMessagesItsSendersSend() throws Exception {
        // greeted yesterday: the home asks whether today's greeting is still to be sent
        PrefHelper.putLong2("greet_success_time", System.currentTimeMillis() - 86400000L);
        Activity main = mainScreen("urs-13800000081");
        View root = home(main).getView();
        AdapterViewFlipper actions = find(root, AdapterViewFlipper.class);
        assertNotNull("the action buttons float over the home list", actions);

        // 1118: the welfare tasks' progress the start-up info saved
        PrefHelper.putInt2("finished_task_count", 3);
        PrefHelper.putInt2("total_task_count", 7);
        send(1118);
        idle(1);
        // Shows the two saved counts as "3/7".
        assertEquals("3/7", ((TextView) actions.findViewById(R.id.tv_text_top)).getText().toString());

        // 1108: the lucky bag taken, as the welfare list saves it; the buttons are built again
        PrefHelper.putBoolean3("get_lucky_bag", true);
        send(1108);
        idle(1);
        // The buttons are built again after 1108 and the flipper is still found.
        assertNotNull(find(root, AdapterViewFlipper.class));

        // 1116: the lucky-bag pop-up holds the buttons still while it is up
        send(1116, true);
        // 1116 with true stops the flipping, and with false starts it again.
        assertFalse(actions.isFlipping());
        send(1116, false);
        assertTrue(actions.isFlipping());

        // 1091 and 1081: the lucky-touch button while today's greeting is not sent
        // the lucky-touch button stands above the action buttons
        View luckyTouch = ((ViewGroup) actions.getParent().getParent()).getChildAt(0);
        assertEquals(View.VISIBLE, luckyTouch.getVisibility());
        send(1091, false);
        // The second argument of 1091 decides whether the lucky-touch button shows.
        assertEquals(View.GONE, luckyTouch.getVisibility());
        send(1091, true);
        assertEquals(View.VISIBLE, luckyTouch.getVisibility());
        send(1081, Boolean.TRUE);
        assertEquals(View.GONE, luckyTouch.getVisibility());

        // 1080 and 1079: the newcomer reward, from a link and from a push
        NewComerDialogBean.DetailBean detail = new NewComerDialogBean.DetailBean();
        detail.name = "Rose frame";
        detail.desc = "A frame for your photo";
        detail.amount = "30";
        detail.expiredDays = "7";
        send(1080, detail);
        idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The newcomer dialog shows the detail's description.
        assertEquals("A frame for your photo", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.dismiss();
        JSONPushContentBean push = new JSONPushContentBean();
        push.type = "newUserAvatarReward";
        detail.desc = "Yours for a week";
        send(1079, detail, push);
        idle(1);
        // The push sent with 1079 is kept on NewComerDialogBean.backgroundBean as given, and its
        // dialog shows the new description.
        assertSame(push, NewComerDialogBean.backgroundBean.pushContent);
        assertEquals("Yours for a week", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());

        // 1117: the custom activities checked; with today's bag taken no lucky-bag pop-up follows
        send(1117);
        idle(1);
        // No pop-up holds the buttons, so they are still flipping after 1117.
        assertTrue(actions.isFlipping());
    }

    @Test
    public void switchingToNearbyListsTheUsersNearestFirstWithTheirDistances() throws Exception {
        Store store = StubServer.get().getStore();
        // an earlier test's main screen ends as the app's does, with its location client
        com.netease.huatian.utils.LocationUtils.stop();
        // the device at the West Lake (the location stand-in reads the system's last fix)
        android.location.Location fix = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(120.1551);
        fix.setLatitude(30.2741);
        org.robolectric.shadows.ShadowLocationManager location = shadowOf((android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE));
        location.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        location.setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        // two users placed about 0.91 and 0.30 km north of it, the farther one first
        post(store.login("urs-13800000302"), "/api/upload_location", "longitude", "120.1563", "latitude", "30.2822");
        // The nearer user uploads last, so the list must sort by distance, not upload order.
        post(store.login("urs-13800000301"), "/api/upload_location", "longitude", "120.1555", "latitude", "30.2768");
        Activity main = mainScreen("urs-13800000300");
        View root = home(main).getView();
        // the page indicator's title, in the tab it sits in
        View title = byText(main.getWindow().getDecorView(), "附近的人");
        // Climbs from the title to the clickable tab that switches the page.
        while (!title.isClickable()) {
            title = (View) title.getParent();
        }
        title.performClick();
        assertTrue("the switch loads the page", waitFor(() -> byText(root, "0.91km") != null));
        View nearer = byText(root, "0.30km");
        assertNotNull(nearer);
        int[] y1 = new int[2], y2 = new int[2];
        nearer.getLocationOnScreen(y1);
        byText(root, "0.91km").getLocationOnScreen(y2);
        // A smaller y on screen means the row sits higher, so the nearer user comes first.
        assertTrue("the nearest first", y1[1] < y2[1]);
    }

    @Test
    public void nearbyWithTheLocationPermissionRefusedSaysSoAndListsNobody() throws Exception {
        com.netease.huatian.utils.LocationUtils.stop();
        Application app = RuntimeEnvironment.getApplication();
        // Refuses both location permissions and sets both app ops to ignored, as a refusal does on
        // a device.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        for (String op : new String[]{"android:fine_location", "android:coarse_location"}) {
            shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                    .setMode(op, app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
        }
        // A user nearby exists, yet no distance may show.
        post(StubServer.get().getStore().login("urs-13800000311"), "/api/upload_location", "longitude", "120.1555", "latitude", "30.2768");
        Activity main = mainScreen("urs-13800000310");
        View root = home(main).getView();
        View title = byText(main.getWindow().getDecorView(), "附近的人");
        while (!title.isClickable()) {
            title = (View) title.getParent();
        }
        title.performClick();
        assertTrue("says so", waitFor(() -> byText(root, "定位失败") != null));
        // The error text and a button to turn location on must both show.
        assertTrue(byText(root, "开启定位").isShown());
        assertNull(byText(root, "0.30km"));
    }

    @Test
    public void theDaysGreetingEarnsAKeyAndAKeyOpensAGreetingThatCameLocked() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000131");
        // keys is read reflectively to check the server's count.
        Field keys = Store.User.class.getDeclaredField("keys");
        keys.setAccessible(true);
        PrefHelper.putLong2("greet_success_time", System.currentTimeMillis() - 86400000L);
        Activity main = mainScreen(me);
        // the home's lucky-touch button → the greeting page → send: the day's greeting earns its key
        View luckyTouch = ((ViewGroup) find(home(main).getView(), AdapterViewFlipper.class).getParent().getParent()).getChildAt(0);
        assertTrue(waitFor(luckyTouch::isShown));
        luckyTouch.performClick();
        idle(2);
        Activity greet = open(started(main));
        idle(2);
        greet.findViewById(R.id.btn_lucky_send).performClick();
        idle(2);
        // Sending the day's greeting gives the user one key on the server.
        assertEquals(1, keys.get(me));
        greet.finish();
        tab(main, 4);
        // The count text on tab 4 must start with "1把钥匙".
        TextView count = main.findViewById(R.id.huatian_key);
        assertTrue(count.getText().toString(), waitFor(() -> count.getText().toString().startsWith("1把钥匙")));
        count.performClick();
        idle(1);
        // Clicking the count opens a page that must list the greeting reward.
        Activity riches = open(started(main));
        assertTrue(waitFor(() -> byText(riches.getWindow().getDecorView(), "打招呼奖励") != null));
        riches.finish();
        // the main screen under the keys page paused and comes back, as a device does
        android.app.Instrumentation device = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(main);
        device.callActivityOnResume(main);

        // another user's greeting reaches the user locked; the key opens it
        Store.User lily = store.login("urs-13800000132");
        // a name no other user has: the user's own greeting above reached the users last logged in,
        // whom the JVM's earlier tests (another class's too) may have named Lily
        String name = "Lily" + lily.id;
        post(lily, "/api/user/updateNew", "nickName", name);
        post(lily, "/api/interacting/greet", "content", "周末一起看电影吗");
        tab(main, 3);
        assertTrue(waitFor(() -> byText(main.getWindow().getDecorView(), name) != null));
        View row = byText(main.getWindow().getDecorView(), name);
        while (!(row instanceof com.netease.huatian.module.message.MessageListItemContent)) {
            row = (View) row.getParent();
        }
        Activity chat = follow(main, row);
        ListView messages = chat.findViewById(android.R.id.list);
        // The locked greeting shows an unlock button in the chat list until a key opens it.
        assertTrue(waitFor(() -> messages.findViewById(R.id.lock_unlock_button) != null));
        messages.findViewById(R.id.lock_unlock_button).performClick();
        idle(2);
        // The dialog's unlock button uses the key: the server count falls to 0 and the lock button
        // goes.
        ShadowDialog.getLatestDialog().findViewById(R.id.unlock_soon_bt).performClick();
        idle(2);
        assertEquals(0, keys.get(me));
        assertTrue(waitFor(() -> messages.findViewById(R.id.lock_unlock_button) == null));
        chat.finish();
        tab(main, 4);
        // Back on tab 4, the count text must now start with "0把钥匙".
        assertTrue(count.getText().toString(), waitFor(() -> count.getText().toString().startsWith("0把钥匙")));
    }

    @Test
    public void theIntimacyPageClosedBeforeItsAnswersCameLeavesTheAppRunning() throws Exception {
        Store store = StubServer.get().getStore();
        Store.User me = store.login("urs-13800000421");
        Store.User her = store.login("urs-13800000422");
        Activity main = mainScreen(me);
        // the intimacy page as the chat's menu starts it, closed by the user before the socket answers
        org.robolectric.android.controller.ActivityController<? extends Activity> page = Robolectric.buildActivity(
                com.netease.huatian.base.activity.BaseFragmentActivity.class,
                com.netease.huatian.intimacy.view.IntimacyOurFragment.getStartFragmentIntent(main, me.id, her.id, "", false, false))
                .create().start().resume();
        // The page is finished and torn down right after resume, before any socket answer comes.
        page.get().finish();
        page.pause().stop().destroy();
        // as a device does, the destroyed activity's windows go with it
        android.view.WindowManagerGlobal.getInstance().closeAll(
                (android.os.IBinder) org.robolectric.util.ReflectionHelpers.callInstanceMethod(page.get(), "getActivityToken"), "", "Activity");
        idle(3);
        // The main screen must still be shown after late answers arrive for the closed page.
        assertTrue(main.getWindow().getDecorView().isShown());
    }
}
