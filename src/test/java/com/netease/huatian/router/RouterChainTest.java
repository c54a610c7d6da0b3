/*
 * Exercises the app's route handling. It covers how DefaultInterceptor rewrites a link before any
 * router sees it, the order in which a UIRouter offers a link to its registered routers, and which
 * screen DefaultRouter starts for a route name, course address or site path. It also checks how
 * Router.build forms addresses and that a loading action delivers its result. Screens are
 * identified from the intent Robolectric records as started on the application, consumed one at a
 * time by getNextStartedActivity.
 */
package com.netease.huatian.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.componentlib.router.ui.IComponentRouter;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.router.ui.UIRouter;
import com.netease.componentlib.router.ui.VerifyResult;
import com.netease.huatian.base.activity.TransparentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.module.profile.TagTrendFragment;
import com.netease.huatian.router.action.LoadingActionFragment;
import com.netease.huatian.module.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouterChainTest {

    /** Records what reaches it; opens only when told to. */
    static class Target implements IComponentRouter {
        final String name;
        final boolean opens;
        /**
         * One list is shared by every Target in a test, so the order of its entries is the order
         * in which the routers were offered the link.
         */
        final List<String> log;

        Target(String name, boolean opens, List<String> log) {
            this.name = name;
            this.opens = opens;
            this.log = log;
        }

        /**
         * Records the offer before answering, so a router that declines still leaves an entry in
         * the log.
         */
        @Override
        public boolean openUri(Context context, Postcard postcard, ResultAction resultAction) {
            log.add(name + " " + postcard.getUri());
            return opens;
        }

        /**
         * Verification answers with the same flag as openUri, so a Target that does not open also
         * does not verify.
         */
        @Override
        public VerifyResult verifyUri(Postcard postcard, boolean shouldRemoveData) {
            return new VerifyResult(opens);
        }
    }

    @Test
    public void oldLinksAreRewrittenBeforeTheRoutersSeeThemInPriorityOrder() {
        List<String> log = new ArrayList<>();
        UIRouter ui = new UIRouter();
        // The interceptor is added before openUri, so its rewrite is applied to the link before
        // any registered router is asked.
        ui.addInterceptor(new DefaultInterceptor());
        // Registered at priority -1000 and at 0. The log shows 0 is offered first; "first"
        // declines, so the link passes on to "default", whose true answer becomes openUri's
        // result.
        ui.registerUI(new Target("default", true, log), -1000);
        ui.registerUI(new Target("first", false, log), 0);

        assertTrue(ui.openUri(RuntimeEnvironment.getApplication(), Router.build("loveletter"), null));

        // Both entries carry the rewritten address rather than "loveletter", so the rewrite
        // happens once, before either router is asked.
        assertEquals(2, log.size());
        assertEquals("first jiaoyou://main/encounter?tab=peach", log.get(0));
        assertEquals("default jiaoyou://main/encounter?tab=peach", log.get(1));
    }

    @Test
    public void theAppsRouteTableOpensTheScreenThatARouteNames() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new DefaultRouter().openUri(app, Router.build("setting"), null));
        // matchesFragment checks that the started intent opens SettingFragment through
        // SingleFragmentHelper; no activity is actually launched.
        assertTrue(SingleFragmentHelper.matchesFragment(shadowOf(app).getNextStartedActivity(), SettingFragment.class));
    }

    @Test
    public void aCoursesAddressOpensItsCoursePage() {
        Application app = RuntimeEnvironment.getApplication();
        // The course address built for id "2" and an empty second argument must be recognised by
        // DefaultRouter and open the course fragment.
        assertTrue(new DefaultRouter().openUri(app, Router.build(CourseSpecialWebFragment.buildCourseUrl("2", "")), null));
        assertTrue(SingleFragmentHelper.matchesFragment(shadowOf(app).getNextStartedActivity(), CourseSpecialWebFragment.class));
    }

    @Test
    public void aSitePathOpensTheScreenTheTableKeysItUnder() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(new DefaultRouter().openUri(app, Router.build("/settings/face"), null));
        // A path with a leading slash is looked up as it stands and starts UploadAvatarActivity
        // itself, not a fragment host.
        assertEquals(UploadAvatarActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingOpensWhenNoRouterTakesTheLink() {
        List<String> log = new ArrayList<>();
        UIRouter ui = new UIRouter();
        ui.addInterceptor(new DefaultInterceptor());
        ui.registerUI(new Target("default", false, log), -1000);

        // The only router declines, so openUri answers false even though the interceptor rewrote
        // the openurl link into a webview address that keeps the url parameter x.
        assertFalse(ui.openUri(RuntimeEnvironment.getApplication(), Router.build("jiaoyou://openurl?url=x"), null));
        assertEquals("default jiaoyou://webview?url=x", log.get(0));
    }

    @Test
    public void routesNameAppScreensAsJiaoyouLinks() {
        assertEquals("jiaoyou://mine/riches", Router.build("mine/riches").getUri());
        assertEquals("jiaoyou://verify/center", Router.build("verify", "/center").getUri());
        assertEquals("/settings/face", Router.build("/settings/face").getUri());
        assertEquals("https://a.example/x", Router.build("https://a.example/x").getUri());
    }

    @Test
    public void aTrendTagLinkKeepsThePlusSignsOfItsTag() {
        Application app = RuntimeEnvironment.getApplication();
        // The tag is sent percent-encoded as C%2B%2B; the route must decode it to C++ rather than
        // losing or mangling the plus signs.
        assertTrue(new DefaultRouter().openUri(app, Router.build(ApiUrls.BASE_URL + "/wap/trend/tag?tag=C%2B%2B"), null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(SingleFragmentHelper.matchesFragment(started, TagTrendFragment.class));
        // The fragment's arguments sit two bundles deep: under
        // SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM, then fragment_argu, then the trend_tag key.
        assertEquals("C++", started.getBundleExtra("SINGLE_FRAGMENT_ACTIVITY_START_ME_PARAM")
                .getBundle("fragment_argu").getString("trend_tag"));
    }

    @Test
    public void theRealPhotoRouteWithNoOriginGoesOn() {
        // A false answer from intercept lets the route go on, which is expected for the realphoto
        // route when the postcard carries no origin.
        assertFalse(new VerifyInterceptor().intercept(Router.build("jiaoyou://verify/realphoto"), null));
    }

    @Test
    public void aLoadingActionHandsItsResultToTheAction() {
        final List<Object> results = new ArrayList<>();
        // startWithAction only returns the intent; nothing runs until an activity is built with
        // it.
        Intent intent = LoadingActionFragment.startWithAction(new LoadingActionFragment.Action() {
            @Override public Single<Object> createSingle() { return Single.<Object>just("done"); }
            @Override public void onActionSuccess(android.app.Activity activity, Object result) { results.add(result); }
            @Override public void onActionError(android.app.Activity activity, Throwable throwable) { }
        });
        // Building TransparentActivity with the intent is what starts the action.
        Robolectric.buildActivity(TransparentActivity.class, intent).setup();
        // Idling the main looper runs the work the Single posted back to the main thread, so
        // onActionSuccess has run before the assertions.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals("done", results.get(0));
    }
}
