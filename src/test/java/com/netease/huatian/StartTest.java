package com.netease.huatian;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.netease.ccvoice.VoiceMainActivity;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.module.fate.view.FateViewPagerFragment;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.riches.KeyTabFragment;
import com.netease.huatian.module.profile.riches.NewRichesFragment;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.base.view.ProfilePopFragment;
import com.netease.huatian.module.welcome.VerificationWebFragment;
import com.netease.loginapi.ProductRegistry;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.realphoto.RealPhotoConfirmFragment;
import com.netease.huatian.module.publish.QAFragment;
import com.netease.huatian.module.qrcode.MipcaActivityCapture;
import com.netease.huatian.module.qrcode.QrSuccessFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceIntroductionListenFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceIntroductionRecordFragment;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.server.Store;
import com.netease.huatian.server.StubServer;
import com.netease.huatian.widget.fragment.RecyclerFragment;
import com.netease.huatian.widget.fragment.StateFragment;
import com.netease.huatian.widget.state.StateViewHandler;
import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.sfmsg.SFBridgeManager;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its launcher, as the start command runs it: the login screen while the terms are
 * not agreed (closed by the message bus's login-finished message), the main screen once a user of the
 * stub server is logged in. The pom runs it in a JVM
 * of its own, since the app's crash kit then holds the JVM's uncaught-exception handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    /**
     * The message socket and page info of an earlier test's user go, as that user's logout ends
     * them: the socket service keeps the user it logged in with, and the JVM's earlier tests (of
     * this class or of another run before it) log in other users.
     */
    @Before
    public void endTheEarlierUsersSession() {
        com.netease.huatian.net.socket.SocketManager.getInstance().disconnect();
        com.netease.huatian.module.profile.info.UserInfoManager.getManager().clearUserPageInfo();
    }

    @Test
    public void startsOnTheLoginScreenWhileTheTermsAreNotAgreed() throws Exception {
        Activity screen = StartApp.run(RuntimeEnvironment.getApplication());
        assertTrue(StartApp.describe(screen), shows(screen, LoginFragment.class));
    }

    @Test
    public void theLoginFinishedMessageClosesTheLoginScreen() throws Exception {
        Activity screen = StartApp.run(RuntimeEnvironment.getApplication());
        SFBridgeManager.send(1070);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLoginButtonsAndTheTermsBoxLieWithinTheWindow() throws Exception {
        Activity screen = StartApp.run(RuntimeEnvironment.getApplication());
        int bottom = screen.getWindow().getDecorView().getHeight();
        for (int id : new int[] {R.id.login_button, R.id.email_button, R.id.term_check}) {
            View view = screen.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(StartApp.describe(screen), view.isShown() && view.getHeight() > 0 && at[1] + view.getHeight() <= bottom);
        }
    }

    @Test
    public void reachesTheMainScreenOnceLoggedIn() throws Exception {
        Activity screen = StartApp.run(loggedIn());
        assertTrue(StartApp.describe(screen), screen instanceof MainActivity);
    }

    /** Screens whose layouts once broke them: each opens from its link, lays out and draws. */
    @Test
    public void theConfirmVoiceIntroductionAndQaScreensOpen() throws Exception {
        Application app = loggedIn();
        Activity main = StartApp.run(app);
        Object[][] screens = {
                {Router.build("verify/realphoto/confirm").withString("realPhotoPath", "/sdcard/me.jpg"), RealPhotoConfirmFragment.class},
                {Router.build(UriUtils.buildJiaoyouUriWithPath("voiceIntroduction", "/record")), VoiceIntroductionRecordFragment.class},
                {Router.build(UriUtils.buildJiaoyouUriWithPath("voiceIntroduction", "/listen")), VoiceIntroductionListenFragment.class},
                {Router.build("QA"), QAFragment.class}};
        for (Object[] screen : screens) {
            ((Postcard) screen[0]).navigate(main);
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity shown = Robolectric.buildActivity(BaseFragmentActivity.class, next != null ? next : shadowOf(app).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper();
            View decor = shown.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            assertTrue(StartApp.describe(shown), shows(shown, (Class<? extends Fragment>) screen[1]) && !shown.isFinishing());
        }
    }

    /** The analytics server's config turns A/B testing on, and its experiment's value reaches the app. */
    @Test
    public void theTrackersConfigAndExperimentComeFromTheServerAtTheStart() throws Exception {
        StubServer.get().addExperiment("exp-banner", "v2", Collections.<String, Object>singletonMap("home_banner", "blue"));
        // a process of its own: an earlier test's tracker watches that test's application
        Field tracker = DATracker.class.getDeclaredField("instance");
        tracker.setAccessible(true);
        tracker.set(null, null);
        DAConfig.getInstance().setConfigUpdateTime(0);
        DAConfig.getInstance().setExperimentUpdateTime(0);
        StartApp.run(loggedIn());
        for (int i = 0; i < 100 && !"blue".equals(DATracker.getTrackerIfEnabled().getAbTestValue("home_banner", "red")); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(DAConfig.getInstance().isAbTestEnabled());
        assertTrue("blue".equals(DATracker.getTrackerIfEnabled().getAbTestValue("home_banner", "red")));
    }

    /** Phone sign-in: a code the sign-in service never sent is refused; the sent one signs the new user in, who goes on to the profile, not to a second phone check. */
    @Test
    public void aPhoneCodeNobodySentIsRefusedAndTheSentOneSignsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        shadowOf(app).checkActivities(true);
        Activity login = StartApp.run(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_do).performClick();
        ((CheckBox) login.findViewById(R.id.term_check)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        Activity phone = next(app, login);
        ((EditText) find(phone.findViewById(R.id.et_phone_number), v -> v instanceof EditText)).setText("13922223333");
        phone.findViewById(R.id.btn_complete).performClick();
        Activity captcha = next(app, phone);
        EditText code = (EditText) captcha.findViewById(R.id.et_phone_number);
        code.setText("000000");
        ShadowLooper.idleMainLooper();
        assertEquals("", PrefHelper.getString2("user_id", ""));
        code.setText(ProductRegistry.get(SSOUtils.getProductName()).smsCode("13922223333"));
        boolean popUp = await(() -> shows(captcha, ProfilePopFragment.class) ? true : null) != null;
        // the new user's unfinished profile is a static, which the next test's app in this JVM would read
        ProfileTaskHelper.profileComplete = true;
        assertTrue(popUp);
        assertEquals(0, PrefHelper.getInt2("phone_verify_state", -1));
    }

    /** The sign-in fields take the keyboard's text: the number on the phone screen, the masked password on the password screen. */
    @Test
    public void thePhoneAndPasswordFieldsTakeTheKeyboardsTextAndThePasswordIsMasked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        shadowOf(app).checkActivities(true);
        Activity password = passwordScreen(app, number -> assertTrue(number.onCheckIsTextEditor()));
        EditText pwd = (EditText) find(password.findViewById(R.id.et_phone_number), v -> v instanceof EditText);
        assertTrue(pwd.onCheckIsTextEditor());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** 忘记密码 on the password screen opens the recovery page for the id the SDK's init handed out. */
    @Test
    public void forgotPasswordOpensTheRecoveryPageWithTheAppId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        shadowOf(app).checkActivities(true);
        Activity password = passwordScreen(app, number -> { });
        password.findViewById(R.id.tv_forget_pwd).performClick();
        Activity web = next(app, password);
        String url = null;
        for (Fragment f : ((FragmentActivity) web).getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleWebFragment) {
                url = f.getArguments().getString("bundle_url");
            }
        }
        assertEquals("https://account.example/yd/appin?module=offlinePasswordFind&id=" + SSOUtils.getInstance().getAppId(), url);
    }

    /** The app's web page, which has the app's bridge attached, lets no plain-HTTP script or resource into a secure page. */
    @Test
    public void theWebPageLetsNoPlainHttpContentIntoASecurePage() throws Exception {
        Application app = loggedIn();
        Intent intent = SingleFragmentHelper.createIntent(app, SimpleWebFragment.class,
                SimpleWebFragment.buildBundle(null, StubServer.get().getBaseUrl() + "/wap/default_share", "", ""), null, BaseFragmentActivity.class);
        Activity page = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        WebView web = (WebView) find(page.getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    /** From the launcher through the phone screen (number checked by atPhone) and the code screen to the password screen. */
    private static Activity passwordScreen(Application app, java.util.function.Consumer<EditText> atPhone) throws Exception {
        Activity login = StartApp.run(app);
        ShadowDialog.getLatestDialog().findViewById(R.id.agree_do).performClick();
        ((CheckBox) login.findViewById(R.id.term_check)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        Activity phone = next(app, login);
        EditText number = (EditText) find(phone.findViewById(R.id.et_phone_number), v -> v instanceof EditText);
        atPhone.accept(number);
        number.setText("13922223333");
        phone.findViewById(R.id.btn_complete).performClick();
        Activity captcha = next(app, phone);
        captcha.findViewById(R.id.tv_change_login_method).performClick();
        return next(app, captcha);
    }

    /** The me tab shows the store's coins; its coins row opens the coins page with them. */
    @Test
    public void theMeTabAndTheCoinsPageShowTheStoresCoins() throws Exception {
        Application app = loggedIn();
        set(me(), "coins", 120);
        Activity main = StartApp.run(app);
        meTab(main);
        assertTrue(StartApp.describe(main), await(() -> StartApp.describe(main).contains("120金币") ? true : null) != null && !StartApp.describe(main).contains("null"));
        main.findViewById(R.id.huatian_coin).performClick();
        Activity coins = next(app, main);
        assertTrue(StartApp.describe(coins), shows(coins, NewRichesFragment.class) && await(() -> StartApp.describe(coins).contains("\"120\"") ? true : null) != null);
        // its keys row opens the keys' tab with the store's keys
        set(me(), "keys", 3);
        main.findViewById(R.id.huatian_key).performClick();
        Activity keys = next(app, main);
        assertTrue(StartApp.describe(keys), await(() -> StartApp.describe(keys).contains("可用钥匙3把") ? true : null) != null);
    }

    /** The keys page, when the server refuses the keys, leaves its loading page for the error page. */
    @Test
    @SuppressWarnings("unchecked")
    public void theKeysPageShowsItsErrorPageWhenTheServerRefusesTheKeys() throws Exception {
        Application app = loggedIn();
        Map<String, Object> routes = (Map<String, Object>) get(StubServer.get(), "routes");
        Class<?> handler = Class.forName("com.netease.huatian.server.StubServer$Handler");
        Object keep = routes.put("/api/assets/key", Proxy.newProxyInstance(handler.getClassLoader(), new Class<?>[]{handler},
                (proxy, method, args) -> Collections.singletonMap("code", "0")));
        try {
            Activity main = StartApp.run(app);
            meTab(main);
            main.findViewById(R.id.huatian_key).performClick();
            Activity keys = next(app, main);
            KeyTabFragment tab = await(() -> keyTab(((FragmentActivity) keys).getSupportFragmentManager().getFragments()));
            Field states = StateFragment.class.getDeclaredField("stateViewHandler");
            states.setAccessible(true);
            StateViewHandler shown = (StateViewHandler) states.get(tab);
            assertEquals(Integer.valueOf(-5), await(() -> shown.getCurrentState() == -5 ? -5 : null));
        } finally {
            routes.put("/api/assets/key", keep);
        }
    }

    /** The likes page: a list keeps its place while the other tab is looked at; its own tab tapped again takes it to the top. */
    @Test
    @SuppressWarnings("unchecked")
    public void aLikesListKeepsItsPlaceAcrossTabsAndGoesUpWhenItsTabIsTappedAgain() throws Exception {
        Application app = loggedIn();
        for (int i = 0; i < 20; i++) {
            ((Set<String>) get(me(), "likes")).add(StubServer.get().getStore().login("urs-liked-" + i).id);
        }
        Activity main = StartApp.run(app);
        FateViewPagerFragment.startWithIndex(main, 1);
        Activity fate = next(app, main);
        FateViewPagerFragment pager = (FateViewPagerFragment) ((FragmentActivity) fate).getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = await(() -> {
            RecyclerView shown = ((RecyclerFragment<?>) pager.getFragment(1)).getRecyclerView();
            return shown.getAdapter() != null && shown.getAdapter().getItemCount() >= 20 && shown.getChildCount() > 0 ? shown : null;
        });
        list.scrollBy(0, 1000);
        int at = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        ViewGroup tabs = (ViewGroup) pager.getTabLayout().getChildAt(0);
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        assertTrue(at > 0 && await(() -> list.isLayoutRequested() ? null : true) != null);
        assertEquals(at, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        tabs.getChildAt(1).performClick();
        assertEquals(Integer.valueOf(0), await(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() == 0 ? 0 : null));
    }

    private static KeyTabFragment keyTab(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            KeyTabFragment found = f instanceof KeyTabFragment ? (KeyTabFragment) f : f.isAdded() ? keyTab(f.getChildFragmentManager().getFragments()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Settings lists the blocked user in the blacklist, and offers the newer version the server published. */
    @Test
    public void settingsListTheBlacklistAndOfferANewerVersion() throws Exception {
        Application app = loggedIn();
        Store.User other = StubServer.get().getStore().login("urs-13800000009");
        other.nickName = "Momo";
        ((Set<String>) get(me(), "blacklist")).add(other.id);
        // kept on the server from another phone: the settings take it over
        Map<String, String> kept = (Map<String, String>) get(me(), "settings");
        kept.put("stealthVisit", "1");
        StubServer.get().publishVersion(999999, 0, new byte[4096]);
        Activity main = StartApp.run(app);
        meTab(main);
        // the start takes them over from the user's page
        assertTrue(await(() -> new com.netease.huatian.module.push.Notifier(app).isHiddenEnabled() ? true : null) != null);
        main.findViewById(R.id.setting_layout).performClick();
        Activity settings = next(app, main);
        assertTrue(((CheckBox) settings.findViewById(R.id.hidden_notify).findViewById(R.id.list_item_value)).isChecked());
        // 屏蔽设置's 只看高信用 asks the server for the high and middle ranks
        settings.findViewById(R.id.block_setting).performClick();
        Activity block = next(app, settings);
        block.findViewById(R.id.higher_credit_container).performClick();
        assertTrue(await(() -> "1".equals(kept.get("receiveHighAndMiddleCreditMsg")) ? true : null) != null);
        settings.findViewById(R.id.blacklist).performClick();
        Activity blacklist = next(app, settings);
        assertTrue(await(() -> StartApp.describe(blacklist).contains("Momo") ? true : null) != null);
        settings.findViewById(R.id.check_update).performClick();
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the server of the tests that follow in this JVM announces no newer version again
        StubServer.get().publishVersion(0, 0, new byte[0]);
        assertTrue(find(offer, v -> v instanceof TextView && "发现新版本".contentEquals(((TextView) v).getText())) != null);
    }

    /** The blacklist opened empty, then filled from another phone while away: back on it, its empty note gives way to the list. */
    @Test
    public void theBlacklistFilledWhileAwayHidesItsEmptyNote() throws Exception {
        Application app = loggedIn();
        Store.User other = StubServer.get().getStore().login("urs-13800000008");
        other.nickName = "Nana";
        Set<String> blocked = (Set<String>) get(me(), "blacklist");
        blocked.clear(); // the tests share one user
        Activity main = StartApp.run(app);
        meTab(main);
        main.findViewById(R.id.setting_layout).performClick();
        Activity settings = next(app, main);
        settings.findViewById(R.id.blacklist).performClick();
        Activity blacklist = next(app, settings);
        View empty = blacklist.findViewById(R.id.blacklist_empty_text);
        assertTrue(await(() -> empty.isShown() ? true : null) != null);
        blocked.add(other.id);
        new Instrumentation().callActivityOnPause(blacklist);
        new Instrumentation().callActivityOnResume(blacklist);
        assertTrue(await(() -> StartApp.describe(blacklist).contains("Nana") ? true : null) != null);
        assertTrue(StartApp.describe(blacklist), !empty.isShown());
    }

    /** VIP 购买 creates the order and reaches the payment choice, which stays unpaid; a mall prop is bought with coins. */
    @Test
    public void vipPurchaseReachesThePaymentChoiceAndAMallPropIsBoughtWithCoins() throws Exception {
        Application app = loggedIn();
        Store.User me = me();
        set(me, "coins", 100);
        Store.MallProp prop = new Store.MallProp();
        prop.itemId = 901;
        prop.type = 1;
        prop.name = "Crown";
        prop.price = 40;
        prop.durationDay = 7;
        ((Map<Long, Store.MallProp>) get(StubServer.get().getStore(), "mallProps")).put(prop.itemId, prop);
        Activity main = StartApp.run(app);
        meTab(main);
        main.findViewById(R.id.kaitong_vip_desc).performClick();
        Activity vip = next(app, main);
        await(() -> vip.findViewById(R.id.btn_buy).isShown() ? true : null);
        vip.findViewById(R.id.btn_buy).performClick();
        assertTrue(StartApp.describe(vip), await(() -> StartApp.describe(vip).contains("支付宝") ? true : null) != null);
        assertTrue(((List<?>) get(me, "deals")).size() == 1 && me.vipType == 0);
        main.findViewById(R.id.my_decor_layout).performClick();
        Activity mall = next(app, main);
        View crown = await(() -> find(mall.getWindow().getDecorView(), v -> v instanceof TextView && "Crown".contentEquals(((TextView) v).getText())));
        while (!crown.isClickable()) {
            crown = (View) crown.getParent();
        }
        crown.performClick();
        View buy = await(() -> ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy));
        assertEquals("购买", ((TextView) buy).getText().toString());
        buy.performClick();
        assertTrue(await(() -> ((Map<?, ?>) get(me, "propsOwned")).containsKey(901L) ? true : null) != null);
        assertEquals(60, get(me, "coins"));
    }

    /** 设定 puts on an owned pendant, then another in its place: the stub wears each and only its cell reads 使用中. */
    @Test
    @SuppressWarnings("unchecked")
    public void aPendantPutOnInTheSettingPageIsSwitchedForAnother() throws Exception {
        Application app = loggedIn();
        Store.User me = me();
        for (long id = 911; id <= 912; id++) {
            Store.MallProp prop = new Store.MallProp();
            prop.itemId = id;
            prop.type = 1;
            prop.name = "Halo" + id;
            ((Map<Long, Store.MallProp>) get(StubServer.get().getStore(), "mallProps")).put(id, prop);
            ((Map<Long, Long>) get(me, "propsOwned")).put(id, Long.MAX_VALUE);
        }
        ((Set<Long>) get(me, "propsWorn")).clear(); // the tests share one user
        Activity main = StartApp.run(app);
        meTab(main);
        main.findViewById(R.id.my_decor_layout).performClick();
        Activity mall = next(app, main);
        await(() -> clickableWith(mall, "设定")).performClick();
        Activity setting = next(app, mall);
        for (long id = 911; id <= 912; id++) {
            String name = "Halo" + id;
            await(() -> clickableWith(setting, name)).performClick();
            Set<Long> worn = Collections.singleton(id);
            assertTrue(name, await(() -> worn.equals(get(me, "propsWorn")) && clickableWith(setting, name).findViewById(R.id.used_tv).isShown() ? true : null) != null);
        }
        assertTrue(!clickableWith(setting, "Halo911").findViewById(R.id.used_tv).isShown());
    }

    /** The clickable view (a grid's cell, an action button) that holds the text. */
    private static View clickableWith(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A mall effect's preview: 购买并使用 buys it with coins and the stub wears it. */
    @Test
    public void anEffectIsBoughtAndWornFromItsPreview() throws Exception {
        Application app = loggedIn();
        Store.User me = me();
        set(me, "coins", 100);
        Store.MallProp prop = new Store.MallProp();
        prop.itemId = 903;
        prop.type = 2;
        prop.name = "Snow";
        prop.price = 50;
        prop.durationDay = 3;
        ((Map<Long, Store.MallProp>) get(StubServer.get().getStore(), "mallProps")).put(prop.itemId, prop);
        Activity main = StartApp.run(app);
        meTab(main);
        main.findViewById(R.id.my_decor_layout).performClick();
        Activity mall = next(app, main);
        View snow = await(() -> find(mall.getWindow().getDecorView(), v -> v instanceof TextView && "Snow".contentEquals(((TextView) v).getText())));
        while (!snow.isClickable()) {
            snow = (View) snow.getParent();
        }
        snow.performClick();
        Activity preview = next(app, mall);
        TextView button = preview.findViewById(R.id.btn_effect_using);
        assertTrue(button.isShown());
        assertEquals("购买并使用", button.getText().toString());
        button.performClick();
        assertTrue(await(() -> ((Set<?>) get(me, "propsWorn")).contains(903L) ? true : null) != null);
        assertTrue(((Map<?, ?>) get(me, "propsOwned")).containsKey(903L));
        assertEquals(50, get(me, "coins"));
    }

    /** The verify center's ID row opens the face photo page, its phone row the phone verify page. */
    @Test
    public void theVerifyCentersIdAndPhoneRowsOpenTheirPages() throws Exception {
        Application app = loggedIn();
        Activity main = StartApp.run(app);
        meTab(main);
        main.findViewById(R.id.certificate_layout).performClick();
        Activity center = next(app, main);
        await(() -> get(((FragmentActivity) center).getSupportFragmentManager().getFragments().get(0), "mInfo"));
        center.findViewById(R.id.certificate_id_rl).performClick();
        assertTrue(next(app, center) instanceof UploadAvatarActivity);
        center.findViewById(R.id.phone_rl).performClick();
        assertTrue(shows(next(app, center), VerificationWebFragment.class));
    }

    /** 扫一扫 in settings opens the scanner, which waits for a code; a QR picture from the gallery is read and its login confirmed by the server. */
    @Test
    public void theScannerReadsAQrPictureFromTheGallery() throws Exception {
        Application app = loggedIn();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        Activity main = StartApp.run(app);
        meTab(main);
        main.findViewById(R.id.setting_layout).performClick();
        Activity settings = next(app, main);
        settings.findViewById(R.id.saoyisao).performClick();
        Activity scanner = next(app, settings);
        assertTrue(!scanner.isFinishing());
        // the gallery hands the scanner's album request (100) a picture of a code, which the media store finds on the phone
        // at high error correction: at the default low one, about one address in twenty gives a code the reader misses
        BitMatrix code = new QRCodeWriter().encode(StubServer.get().getBaseUrl() + "/wap/login3rd/huan/bind?token=qr-7", BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 240 * 240; i++) {
            picture.setPixel(i % 240, i / 240, code.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE);
        }
        File file = new File(app.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SquareJobsTest.Media.pictures = new MatrixCursor(new String[]{"_data"});
        SquareJobsTest.Media.pictures.addRow(new Object[]{file.getPath()});
        Robolectric.setupContentProvider(SquareJobsTest.Media.class, "media");
        shadowOf(scanner).callOnActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertTrue(shows(next(app, scanner), QrSuccessFragment.class));
    }

    /** A bind code of another host gets no access token: only the app's own server confirms a scanned login. */
    @Test
    public void theScannerSendsNoTokenToAnotherHostsBindCode() throws Exception {
        Application app = loggedIn();
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        String other = StubServer.get().getBaseUrl().replace("127.0.0.1", "localhost");
        scanner.handleDecode(new Result(other + "/wap/login3rd/huan/bind?token=qr-8", null, null, BarcodeFormat.QR_CODE), null);
        Intent started = await(() -> shadowOf(scanner).getNextStartedActivity());
        assertTrue(started == null || !String.valueOf(started.getExtras()).contains(QrSuccessFragment.class.getName()));
    }

    private static Store.User me() throws Exception {
        return StubServer.get().getStore().user(PrefHelper.getString2("user_id", ""));
    }

    private static void meTab(Activity main) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the supplier gives something (null after 10 s). */
    private static <T> T await(Supplier<T> supplier) throws Exception {
        T value = null;
        for (int i = 0; i < 200 && (value = supplier.get()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return value;
    }

    /** The activity that one of from (or the app) starts next, set up as the system does. */
    private static Activity next(Application app, Activity... from) throws Exception {
        Intent intent = await(() -> {
            for (Activity activity : from) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    return started;
                }
            }
            return shadowOf(app).getNextStartedActivity();
        });
        Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object get(Object object, String field) {
        try {
            Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Object object, String field, Object value) throws Exception {
        Field f = object.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(object, value);
    }

    private static Application loggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object user = StubServer.get().getStore().login("urs-13800000001");
        Field token = user.getClass().getDeclaredField("token");
        token.setAccessible(true);
        StartApp.logIn(app, (String) user.getClass().getField("id").get(user), (String) token.get(user));
        return app;
    }

    @Test
    public void startActivityOpensTheLiveShowAsItsHostDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Store.User anchor = StubServer.get().getStore().login("anchor-start");
        anchor.nickName = "Stella";
        StubServer.get().openLiveRoom(anchor.id, "Stella sings", "1", "Hangzhou");
        Activity screen = StartApp.open(app, StartApp.run(app), VshowMainActivity.class.getName());
        String shown = StartApp.describe(screen);
        assertTrue(shown, screen instanceof VshowMainActivity && shown.contains("Stella"));
    }

    @Test
    public void startActivityOpensTheVoiceScreenWhichShowsTheEnginesAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity voice = StartApp.open(app, StartApp.run(app), VoiceMainActivity.class.getName());
        ((EditText) voice.findViewById(R.id.et_ip)).setText(StubServer.get().getBaseUrl().substring("http://".length()));
        ((EditText) voice.findViewById(R.id.et_sName)).setText("room-7");
        voice.findViewById(R.id.btnLogin).performClick();
        TextView tip = (TextView) voice.findViewById(R.id.login_tip_tv);
        for (int i = 0; i < 100 && !"登录失败".contentEquals(tip.getText()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        // the server answered the join, and the engine (its stand-in) the login that followed
        String log = ((TextView) voice.findViewById(R.id.textViewDisplay)).getText().toString();
        // onDestroy stops the screen's 100 ms poll, which would post into the next test
        new Instrumentation().callActivityOnDestroy(voice);
        assertTrue(log, "登录失败".contentEquals(tip.getText()) && log.contains("\"type\":\"login-session\",\"result\":-1"));
    }

    private static boolean shows(Activity activity, Class<? extends Fragment> fragment) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return true;
            }
        }
        return false;
    }
}
