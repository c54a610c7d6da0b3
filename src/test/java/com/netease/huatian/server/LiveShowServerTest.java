/*
 * Drives the live show module's activities under Robolectric against StubServer, mixing screen
 * steps with direct HTTP and room-socket traffic. openRoom points AppConfig at the server before
 * each test and makes Nora's account and room once, keeping their ids in static fields. Helpers
 * either act on screens like a user (next opens whatever activity a screen started, waitFor idles
 * the main looper until a condition holds) or talk to the server themselves (register, logIn and
 * http over HTTP; enter, say and send over a line-based room socket). Checks read view texts
 * through textOf and laidOut, toasts through ShadowToast, and server state through the Store.
 */
package com.netease.huatian.server;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.LoginActivity;
import com.netease.vshow.android.sdk.activity.MineFollowActivity;
import com.netease.vshow.android.sdk.activity.PasswordActivity;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RechargeWebviewActivity;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;
import com.netease.vshow.android.sdk.entity.GuardEntity;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.User;
import com.netease.vshow.android.sdk.fragment.LiveFloatFragment;
import com.netease.vshow.android.sdk.fragment.MineUserDialogFragment;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.AppInitHelper;
import com.netease.vshow.android.sdk.utils.CryptoUtils;
import com.netease.vshow.android.sdk.utils.PreferenceHelper;
import com.netease.vshow.android.sdk.utils.PreferenceManager;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live show against the stand-in server, as a user runs it from the main screen that the host
 * opens: registration and login, a room's chat, following its anchor, the gift list, recharge and
 * the password page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveShowServerTest {

    /**
     * Zero until openRoom makes the room; a non-zero value keeps later calls from opening a second
     * one.
     */
    private static int noraRoom;
    /**
     * Nora's user id, used to open her card and to build her User for the follow card test.
     */
    private static String noraId;

    @Before
    public void openRoom() throws Exception {
        // Points the module at StubServer before any screen is built; start runs before every test
        // and its answer becomes AppConfig's server.
        AppConfig.setServer(StubServer.start());
        // Makes starting an activity that the manifest does not declare throw, so a screen that
        // starts an undeclared activity fails the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        if (noraRoom == 0) {
            StubServer server = StubServer.get();
            Store.User nora = server.getStore().login("anchor-nora");
            // The nickname is set on the Store record itself, so the grid, the lists and the room
            // name show "Nora".
            nora.nickName = "Nora";
            noraId = nora.id;
            noraRoom = server.openLiveRoom(nora.id, "Nora's room", "1", "Hangzhou");
        }
    }

    @Test
    public void phoneRegistrationChecksThePictureAndTextCodes() throws Exception {
        Activity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        main.findViewById(R.id.main_login_image).performClick();
        Activity login = next(main);
        login.findViewById(R.id.register_btn).performClick();
        final Activity register = next(login);
        // The picture code is drawn asynchronously; the test waits until the register screen holds
        // it.
        waitFor(() -> drawnCode(register) != null);
        ((EditText) register.findViewById(R.id.phoneEditText)).setText("13811112222");
        EditText picture = (EditText) register.findViewById(R.id.pic_verify_code_eidt_text);

        // A wrong picture code is refused; the toast is checked right after the click, with no
        // waiting.
        picture.setText("1111");
        register.findViewById(R.id.verifyCode).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        picture.setText(drawnCode(register));
        // Cleared so the wait below sees a new toast and not one left from the refusal.
        ShadowToast.reset();
        register.findViewById(R.id.verifyCode).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) register.findViewById(R.id.passwordEidtText)).setText("Secret-88");
        ((CheckBox) register.findViewById(R.id.clauseCheckBox)).setChecked(true);
        EditText smsCode = (EditText) register.findViewById(R.id.verifyCodeEidtText);
        smsCode.setText("000000");
        // The expected refusal here has the same text as the picture-code refusal above, so
        // without this reset the old toast would satisfy the wait at once.
        ShadowToast.reset();
        register.findViewById(R.id.registerButton).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginInfo.isLogin());

        // The real text code is read from the Store, which keeps the last code sent to each
        // mobile.
        smsCode.setText(StubServer.get().getStore().mobileCode("13811112222"));
        register.findViewById(R.id.registerButton).performClick();
        waitFor(LoginInfo::isLogin);
        // A successful registration logs in and closes the register screen.
        assertTrue(register.isFinishing());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        // The account is made over HTTP first, so only the login screen is driven here.
        register("13822223333", "Secret-88");
        final VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        main.findViewById(R.id.main_login_image).performClick();
        final Activity login = next(main);
        ((EditText) login.findViewById(R.id.AccountEditText)).setText("13822223333");
        EditText password = (EditText) login.findViewById(R.id.password_edittext);
        // Differs from the registered password only in the case of its first letter and must be
        // refused.
        password.setText("secret-88");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> "登录失败，请检查账号和密码".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoginInfo.isLogin());

        password.setText("Secret-88");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(LoginInfo::isLogin);
        assertTrue(login.isFinishing());
        // back on the main screen: the user's nick and balance from the user card
        final VshowMainActivity again = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        waitFor(() -> "13822223333".equals(((TextView) again.findViewById(R.id.main_nick_text)).getText().toString()));
        assertEquals("0", ((TextView) again.findViewById(R.id.main_money_text)).getText().toString());
    }

    @Test
    public void enterOnThePasswordFieldLogsInOnce() throws Exception {
        register("13822224444", "Secret-88");
        try {
            VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
            main.findViewById(R.id.main_login_image).performClick();
            final Activity login = next(main);
            assertTrue(login instanceof LoginActivity);
            // as when the login is opened from a room: a login goes back to the room
            PreferenceManager.getInstance(login).setLoginJumpActivity("liveactivity");
            ((EditText) login.findViewById(R.id.AccountEditText)).setText("13822224444");
            EditText password = (EditText) login.findViewById(R.id.password_edittext);
            password.setText("Secret-88");
            // Enter as a down and an up event on the password field, as a keyboard sends it.
            password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            // startedClass consumes the started intent, so this wait also takes the first
            // LiveActivity start off the queue.
            waitFor(() -> LiveActivity.class.getName().equals(startedClass(login)));
            // Half a second plus another idle gives a second login time to start another activity;
            // null then means the login started only once.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, startedClass(login));
        } finally {
            // Clears the jump target in a finally block so later tests' logins are not sent to a
            // room.
            PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).setLoginJumpActivity("");
        }
    }

    @Test
    public void aChatLineShowsOnScreenAndAtAnotherVisitor() throws Exception {
        logIn("13833334444");
        final LiveActivity live = enterNorasRoom();
        // A second, anonymous visitor in the same room whose socket collects every line sent to
        // it.
        final List<String> heard = visitor(noraRoom);
        sendLine(live, "Hello Nora");
        // The line typed on screen must appear in the public chat and reach the other visitor.
        waitFor(() -> textOf(live.getPublicChatFragment().getView()).contains("Hello Nora"));
        waitFor(() -> heard.toString().contains("Hello Nora"));

        // A line from the visitor's socket must show in the logged-in user's chat.
        say(heard, "Hi from Ann");
        waitFor(() -> textOf(live.getPublicChatFragment().getView()).contains("Hi from Ann"));
    }

    @Test
    public void followingTheAnchorPutsItInTheFollowList() throws Exception {
        logIn("13844445555");
        final LiveActivity live = enterNorasRoom();
        // The heart on the room's top bar follows the anchor; the room's anchor object must report
        // the follow.
        live.findViewById(R.id.live_middle_nav_follow_image).performClick();
        waitFor(() -> live.getAnchor().isFollowed());

        final VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        // A new main screen's follow strip must then list Nora.
        waitFor(() -> textOf(main.findViewById(R.id.main_follow_scroll_view)).contains("Nora"));
        // the list the strip's foot opens
        final Activity follows = Robolectric.buildActivity(MineFollowActivity.class).setup().get();
        // The full follow list must list her too.
        waitFor(() -> textOf(follows.findViewById(R.id.mine_lv_follow)).contains("Nora"));
    }

    /**
     * The panel must be visible, list both gift names the server sends, lay out its first page
     * with real widths, and then draw the whole window into a 720 by 1280 bitmap, which is the
     * configured 360 by 640 dp screen at xhdpi's factor of 2.
     */
    @Test
    public void theGiftPanelListsTheServersGifts() throws Exception {
        logIn("13855556666");
        final LiveActivity live = enterNorasRoom();
        live.findViewById(R.id.live_sendmessage_image).performClick();
        idle();
        // The panel is found by the tag it is added under; it must exist here or the visibility
        // check throws.
        Fragment panel = live.getSupportFragmentManager().findFragmentByTag("liveGiftFragment");
        assertTrue(panel.isVisible());
        waitFor(() -> textOf(panel.getView()).contains("玫瑰") && textOf(panel.getView()).contains("掌声"));
        // on screen: the first page's rows are laid out with their names
        waitFor(() -> laidOut(panel.getView()).contains("玫瑰"));
        // and draws, its free flowers' ring included
        live.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void rechargeShowsThePriceListAndThePaymentAnswersUnpaid() throws Exception {
        // The Store record is kept so the recorded deals can be counted afterwards.
        Store.User user = logIn("13866667777");
        VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        main.findViewById(R.id.main_more_button).performClick();
        final Activity recharge = next(main);
        assertTrue(recharge instanceof RechargeActivity);
        final GridView amounts = (GridView) recharge.findViewById(R.id.charge_gridView);
        // Waits until the amount grid is shown and one of its rows reads "10,000".
        waitFor(() -> amounts.isShown() && textOf(amounts).contains("10,000"));
        // The row view is built by the adapter so its click goes through the grid's item handler,
        // as a tap would.
        View first = amounts.getAdapter().getView(0, null, amounts);
        amounts.performItemClick(first, 0, 0);
        Activity channel = next(recharge);
        ShadowToast.reset();
        // Choosing a payment channel on the screen the amount opened.
        channel.findViewById(R.id.recharge_alipay_ll).performClick();
        waitFor(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server recorded exactly one deal for this user, even though the payment did not
        // succeed.
        assertEquals(1, user.deals.size());
    }

    @Test
    public void theRechargeGiftOptionsKeepTheirTexts() throws Exception {
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // The option's text must equal its string resource.
        assertEquals(recharge.getString(R.string.charge_layout_gift_3_open),
                ((TextView) recharge.findViewById(R.id.recharge_gift_100_500)).getText().toString());
    }

    @Test
    public void aFailedRechargeReportIsNotReturnedAsSuccess() throws Exception {
        Intent intent = new Intent().putExtra("url", StubServer.get().getBaseUrl());
        RechargeWebviewActivity page = Robolectric.buildActivity(RechargeWebviewActivity.class, intent).setup().get();
        // A report of "0" must leave the result as canceled.
        page.rechargeResult("0");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void theUserAsGuardPrinceComesFirstAndNoOtherGuardIsDropped() throws Exception {
        logIn("13800001111");
        GuardEntity other = new GuardEntity();
        other.setUserId("9001");
        GuardEntity me = new GuardEntity();
        me.setUserId(LoginInfo.getUserId());
        me.setGuardPrince(true);
        // The current user is guard prince and listed last; the arranged list must put that user
        // first and keep the other guard, two entries in all.
        List<GuardEntity> arranged = new LiveFloatFragment().arrangeGuardList(new ArrayList<GuardEntity>(Arrays.asList(other, me)));
        assertEquals(Arrays.asList(me, other), arranged);
    }

    @Test
    public void rechargeOfAUserWhoRechargedBeforeListsTheFirstPageAmounts() throws Exception {
        logIn("13866665555");
        final RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        final GridView amounts = (GridView) recharge.findViewById(R.id.charge_gridView);
        // Before the recharge answer, the grid lists 5 amounts and the first-recharge gift row is
        // shown.
        waitFor(() -> amounts.isShown() && amounts.getAdapter().getCount() == 5
                && recharge.findViewById(R.id.recharge_gift_first).isShown());
        // the answer for a user who has recharged before (no payment is ever taken on this server)
        recharge.onSuccess(AppConfig.baseUrl + "/spe-data/api/user/hasRecharged.htm", 200, null,
                new JSONObject("{\"respCode\":200,\"result\":1}"));
        // the amounts flagged for the first page, largest first
        assertEquals(4, amounts.getAdapter().getCount());
        // After the answer the grid lists 4 amounts. textOf joins each row's two texts, so the
        // rows read 50,000 with 500, 10,000 with 100, 5,000 with 50 and 1,000 with 10.
        assertEquals("50,000" + "500" + "10,000" + "100" + "5,000" + "50" + "1,000" + "10", textOf(amounts));
    }

    @Test
    public void thePasswordPageComesFromTheServerAndSetsANewPassword() throws Exception {
        register("13877778888", "Secret-88");
        Activity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        main.findViewById(R.id.main_login_image).performClick();
        Activity login = next(main);
        // The password link on the login screen opens PasswordActivity with a web page.
        login.findViewById(R.id.password_image).performClick();
        Activity page = next(login);
        assertTrue(page instanceof PasswordActivity);
        // The page's address must come from the server's base URL.
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.register)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(StubServer.get().getBaseUrl()));
        assertTrue(http("GET", url, null).contains("<form"));

        // the page's two forms: the text-message code, then the new password with it
        http("GET", url + "?send=1&mobile=13877778888", null);
        // Asking with send=1 makes the server issue a text code, read here from the Store.
        String code = StubServer.get().getStore().mobileCode("13877778888");
        // The code and new password are posted to the same page address.
        assertTrue(http("POST", url, "mobile=13877778888&smscode=" + code + "&password=NewSecret-9").contains("密码已修改"));
        // Logging in with the new password must now succeed.
        assertTrue(http("POST", AppConfig.LOGIN_URL, loginForm("13877778888", "NewSecret-9")).contains("\"status\":\"1\""));
    }

    @Test
    public void aGiftIsPaidFromTheCoinsAndNamesItsGiverInTheRank() throws Exception {
        Store.User user = logIn("13888889999");
        // The coins are set while holding the Store's lock.
        synchronized (StubServer.get().getStore()) {
            user.coins = 15;
        }
        // The room is entered over the socket as the logged-in user, with that user's id and
        // token.
        List<String> heard = enter(noraRoom, LoginInfo.getUserId(), LoginInfo.getToken());
        // Two of gift 2 are refused with 15 coins; one is accepted and leaves 5, so gift 2 costs
        // 10 and two would need 20.
        send(heard, "{\"action\":\"sendGift\",\"giftId\":2,\"num\":2}");
        waitFor(() -> heard.toString().contains("余额不足"));
        send(heard, "{\"action\":\"sendGift\",\"giftId\":2,\"num\":1}");
        waitFor(() -> heard.toString().contains("sendAnchorGiftMsg"));
        assertEquals(5, user.coins);
        send(heard, "{\"action\":\"currentRank\"}");
        // The rank must then list the giver with a worth of 10.
        waitFor(() -> heard.toString().contains("\"worth\":10"));
    }

    @Test
    public void aFollowAnsweredAfterItsCardClosedShowsTheServersWord() throws Exception {
        logIn("13899990000");
        // The follow list screen hosts the card, as when the card is opened from that list.
        FragmentActivity follows = Robolectric.buildActivity(MineFollowActivity.class).setup().get();
        User nora = new User();
        nora.setUserId(noraId);
        nora.setNick("Nora");
        // the card as MineFollowActivity.showUserDialog opens it
        MineUserDialogFragment card = new MineUserDialogFragment();
        // The card reads the user from the "user" argument.
        Bundle arguments = new Bundle();
        arguments.putSerializable("user", nora);
        card.setArguments(arguments);
        card.show(follows.getSupportFragmentManager(), "mineUserDialogFragment");
        idle();
        ShadowToast.reset();
        // The follow is tapped and the card closed at once; executing the pending transactions
        // completes the close before the answer arrives.
        card.getDialog().findViewById(R.id.rank_user_focus_relativelayout).performClick();
        card.dismiss();
        follows.getSupportFragmentManager().executePendingTransactions();
        // The server's word still shows as a toast after the card is gone.
        waitFor(() -> "followed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingTheHeartOnTheAnchorsCardFollowsHer() throws Exception {
        logIn("13800001111");
        final LiveActivity live = enterNorasRoom();
        // her card, as a tap on her in the room's lists opens it
        ProfileNavigator.openProfile(live, noraId);
        // Opening her profile adds a dialog fragment tagged "userInfo".
        waitFor(() -> live.getSupportFragmentManager().findFragmentByTag("userInfo") != null);
        // Idling lets the dialog be created, so getDialog below is not null.
        idle();
        DialogFragment card = (DialogFragment) live.getSupportFragmentManager().findFragmentByTag("userInfo");
        card.getDialog().findViewById(R.id.live_userinfo_admin_focus_image).performClick();
        waitFor(() -> live.getAnchor().isFollowed());
    }

    // ---- the user's steps ----

    /** The account registered through the register form's requests: picture code, then text code. */
    static void register(String mobile, String password) throws Exception {
        // The register form's request path on the server.
        String base = StubServer.get().getBaseUrl() + "/spe-data/api/phoneRegister/";
        // The picture code comes back in the JSON "code" field for an empty device id.
        String picture = new JSONObject(http("POST", base + "getVerifyCode.htm", "device_id=")).getString("code");
        // Step one sends the picture code with the mobile, after which the server holds a text
        // code for it.
        http("GET", base + "newRegMobAccountStep1.htm?device_id=&code=" + picture + "&mobile=" + mobile, null);
        String code = StubServer.get().getStore().mobileCode(mobile);
        // Step two sends the text code with the password encrypted for this mobile.
        http("GET", base + "newRegMobAccountStep2.htm?mobile=" + mobile + "&smscode=" + code + "&password="
                + CryptoUtils.encryptPassword(mobile, password), null);
    }

    /**
     * A registered user logged in to the live show as its login screen leaves it (the token, the
     * user and a newly signed token); answers the user.
     */
    static Store.User logIn(String mobile) throws Exception {
        // Registers first, always with the password Secret-88, which the login form below repeats.
        register(mobile, "Secret-88");
        JSONObject answer = new JSONObject(http("POST", AppConfig.LOGIN_URL, loginForm(mobile, "Secret-88")));
        // The preference helper is installed before the LoginInfo setters are called.
        AppInitHelper.setPreferenceHelper(new PreferenceHelper(RuntimeEnvironment.getApplication()));
        LoginInfo.setToken(answer.getString("token"));
        LoginInfo.setUserId(answer.getString("userId"));
        // The new token is generated locally, not taken from the server's answer.
        LoginInfo.setNewToken(CryptoUtils.generateToken());
        // The Store's own record for the answered user id.
        return StubServer.get().getStore().user(answer.getString("userId"));
    }

    private static String loginForm(String mobile, String password) {
        // The username is the mobile with a fixed mail suffix; the password is encrypted, then
        // encrypted again with the lowercased username.
        String name = mobile + "@163.com";
        return "type=password&username=" + name + "&password="
                + CryptoUtils.encrypt(name.toLowerCase(), CryptoUtils.encrypt(password));
    }

    /** From the main screen's grid into Nora's room, entered over the room socket. */
    private static LiveActivity enterNorasRoom() throws Exception {
        final VshowMainActivity main = Robolectric.buildActivity(VshowMainActivity.class).setup().get();
        // Waits until the anchor grid exists and one of its rows shows Nora.
        waitFor(() -> {
            GridView grid = findGrid(main.getWindow().getDecorView());
            return grid != null && textOf(grid).contains("Nora");
        });
        GridView grid = findGrid(main.getWindow().getDecorView());
        // Every row showing Nora is clicked; next then opens the first activity started.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (textOf(grid.getAdapter().getView(i, null, grid)).contains("Nora")) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
            }
        }
        // The started activity must be a LiveActivity, or the cast fails.
        final LiveActivity live = (LiveActivity) next(main);
        // The room has opened once the anchor name shows Nora.
        waitFor(() -> ((TextView) live.findViewById(R.id.live_anchor_name)).getText().toString().contains("Nora"));
        return live;
    }

    private static void sendLine(LiveActivity live, String line) {
        ((EditText) live.findViewById(R.id.live_edit_message)).setText(line);
        // Sends the line typed into the message field.
        live.findViewById(R.id.live_sendmessage_image).performClick();
    }

    /** Another visitor in the room, not logged in: what the room socket sends it. */
    private static List<String> visitor(int roomId) throws Exception {
        // An anonymous token and user id from the server, used to enter the room as a visitor.
        JSONObject token = new JSONObject(http("GET", StubServer.get().getBaseUrl() + "/api/accessToken?type=anon", null));
        return enter(roomId, token.getString("userId"), token.getString("token"));
    }

    /** A room socket connection entered as the user signs it; the list gathers what it is sent. */
    private static List<String> enter(int roomId, String userId, String token) throws Exception {
        // The user and room are sent URL-encoded in the data parameter.
        String data = URLEncoder.encode("{\"userId\":\"" + userId + "\",\"roomId\":" + roomId + "}", "UTF-8");
        // The room server answers the socket's domain and port inside "data".
        JSONObject address = new JSONObject(http("GET", AppConfig.roomServerUrl + "?data=" + data, null)).getJSONObject("data");
        final Socket socket = new Socket(address.getString("domain"), address.getInt("port"));
        // A read blocks at most 30 s; after that the reader thread below stops on the exception.
        socket.setSoTimeout(30000);
        final List<String> heard = new SocketLines(socket);
        String ts = String.valueOf(System.currentTimeMillis());
        // The enter message carries the timestamp and random value, and the token is signed with
        // those same two values.
        send(heard, "{\"action\":\"enter\",\"userId\":\"" + userId + "\",\"roomId\":" + roomId + ",\"timestamp\":\""
                + ts + "\",\"random\":\"0.5\",\"token\":\"" + CryptoUtils.sign(token, ts, "0.5") + "\"}");
        // A background thread adds each received line to the list until the stream ends or fails.
        new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    heard.add(line);
                }
            } catch (Exception e) {
                // the test ended
            }
        }).start();
        return heard;
    }

    private static void say(List<String> heard, String line) throws Exception {
        // A chat line goes out as a groupChat action with the text as content.
        send(heard, "{\"action\":\"groupChat\",\"content\":\"" + line + "\"}");
    }

    private static void send(List<String> heard, String message) throws Exception {
        // Only lists made by enter carry a socket; any other list fails this cast.
        OutputStream out = ((SocketLines) heard).socket.getOutputStream();
        // Each message is one line ending in a newline.
        out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The lines a room socket received, with the socket to send on. */
    private static class SocketLines extends CopyOnWriteArrayList<String> {
        /**
         * The connection that send writes to.
         */
        final Socket socket;

        SocketLines(Socket socket) {
            this.socket = socket;
        }
    }

    /**
     * A status of 400 or above makes getInputStream throw, so callers only ever see successful
     * answers.
     */
    static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // With a form, the body is sent URL-encoded; without one, nothing is written.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole answer as UTF-8 text.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The class of the activity the screen started next, or null when it started none. */
    private static String startedClass(Activity from) {
        // Takes the next started intent off the queue, so a second call sees only later starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The activity the screen started, opened as the system opens it. */
    private static Activity next(Activity from) {
        // The screen must have started an activity; a null intent throws a NullPointerException
        // here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The activity class is named by the intent and built with that intent, as the system
            // would start it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The picture code the register form drew on its image. */
    private static String drawnCode(Activity register) throws Exception {
        // getDeclaredField finds only fields declared on the activity's own class, not on its
        // superclasses.
        java.lang.reflect.Field code = register.getClass().getDeclaredField("picVerifyCode");
        code.setAccessible(true);
        return (String) code.get(register);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, or fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper before checking, then sleeps 20 ms; after 15 s the test
        // fails.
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

    private static GridView findGrid(View view) {
        // Searches depth-first and answers the first GridView with the anchor grid's id, or null
        // if there is none.
        if (view instanceof GridView && view.getId() == R.id.main_anchor_grid_view) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** The texts of the text views laid out with a width, as drawn. */
    private static String laidOut(View view) {
        // Hidden views and their children add nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A text view counts only once it has a width, so texts that were never laid out are
            // left out.
            return view.getWidth() > 0 ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(laidOut(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The texts a view shows, an adapter view's rows included. */
    private static String textOf(View view) {
        // Hidden views and their children add nothing.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        // An adapter view's rows are built from its adapter with a null recycled view, so rows not
        // on screen count too.
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                sb.append(textOf(list.getAdapter().getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
