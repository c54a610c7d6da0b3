package com.netease.huatian;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.sso.view.LoginFragment;
import com.netease.huatian.server.StubServer;
import com.netease.sfmsg.SFBridgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;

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
    public void reachesTheMainScreenOnceLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Object user = StubServer.get().getStore().login("urs-13800000001");
        Field token = user.getClass().getDeclaredField("token");
        token.setAccessible(true);
        StartApp.logIn(app, (String) user.getClass().getField("id").get(user), (String) token.get(user));
        Activity screen = StartApp.run(app);
        assertTrue(StartApp.describe(screen), screen instanceof MainActivity);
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
