package com.netease.huatian;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ccvoice.VoiceMainActivity;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.realphoto.RealPhotoConfirmFragment;
import com.netease.huatian.module.publish.QAFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceIntroductionListenFragment;
import com.netease.huatian.module.voice.introduction.view.VoiceIntroductionRecordFragment;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.server.Store;
import com.netease.huatian.server.StubServer;
import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.DATracker;
import com.netease.sfmsg.SFBridgeManager;
import com.netease.vshow.android.sdk.activity.VshowMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;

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
