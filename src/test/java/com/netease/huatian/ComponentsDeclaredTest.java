/*
 * Checks under Robolectric that the components the app's own code starts resolve against its
 * manifest. The first test turns on the activity check, so a start of an undeclared activity fails
 * at once. It then opens screens through DefaultRouter, LuckyTouchTransparentFragment.start and
 * UpdateActivity's start intent, and checks each recorded intent's class name. The second test
 * resolves the service started by startFloatService and checks that a receiver takes the broadcast
 * MessageReceiver sends for a push. The third checks that a notification-opened event with an
 * empty Bundle still broadcasts the click action.
 */
package com.netease.huatian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.netease.componentlib.router.Router;
import com.netease.huatian.module.greet.LuckyTouchTransparentFragment;
import com.netease.huatian.module.update.UpdateActivity;
import com.netease.huatian.phone.window.PhoneWindowController;
import com.netease.huatian.router.DefaultRouter;
import com.netease.inner.pushclient.huawei.Event;
import com.netease.inner.pushclient.huawei.MessageReceiver;
import com.netease.pushclient.PushClientReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app starts resolves in its manifest, as on a device: screens opened through the
 * app's own calls with the activity check on, the service it starts, the push message it hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsDeclaredTest {

    @Test
    public void theScreensTheAppOpensAreDeclared() {
        Application app = RuntimeEnvironment.getApplication();
        // A real Activity gives the router and the start helpers a context that can start
        // activities.
        Activity host = Robolectric.setupActivity(Activity.class);
        // Turned on before any start, so an undeclared activity throws at the start call rather
        // than only failing the class-name check.
        shadowOf(app).checkActivities(true);
        DefaultRouter router = new DefaultRouter();
        router.openUri(host, Router.build("messages"), null);
        assertStarted(app, "com.netease.huatian.module.conversation.MessageActivity");
        router.openUri(host, Router.build("mine/visitors"), null);
        assertStarted(app, "com.netease.huatian.module.message.VisitorActivity");
        // The screen is reached through the helper the app calls, which starts TransparentActivity
        // and not a class of its own.
        LuckyTouchTransparentFragment.start(host, 0);
        assertStarted(app, "com.netease.huatian.base.activity.TransparentActivity");
        host.startActivity(UpdateActivity.getStartIntent(host, "update.apk"));
        assertStarted(app, "com.netease.huatian.module.update.UpdateActivity");
    }

    @Test
    public void theServiceAndBroadcastTheAppSendsResolve() {
        Application app = RuntimeEnvironment.getApplication();
        PhoneWindowController.getInstance().startFloatService(app);
        // getNextStartedService yields the intent startFloatService recorded; resolveService
        // returns null when no declared service matches it.
        assertNotNull(app.getPackageManager().resolveService(shadowOf(app).getNextStartedService(), 0));
        // A JSON payload with a title and a message, passed as bytes as the push client delivers
        // it.
        new MessageReceiver().onPushMsg(app, "{\"title\":\"1000001\",\"msg\":\"hi\"}".getBytes(), new Bundle());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The broadcast under test is the last one sent, since others may come earlier.
        Intent push = sent.get(sent.size() - 1);
        assertFalse(app.getPackageManager().queryBroadcastReceivers(push, 0).isEmpty());
    }

    @Test
    public void aNotificationOpenedWithoutAPushMsgIsStillPassedOn() {
        Application app = RuntimeEnvironment.getApplication();
        // An empty Bundle: no push message rides with the event.
        new MessageReceiver().onEvent(app, Event.NOTIFICATION_OPENED, new Bundle());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(PushClientReceiver.ACTION_NOTI_CLICK, sent.get(sent.size() - 1).getAction());
    }

    /**
     * Each call consumes the next recorded start in order, so every assertStarted must follow its
     * own start; with nothing recorded, started is null and getComponent throws.
     */
    private static void assertStarted(Application app, String activity) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(activity, started.getComponent().getClassName());
    }
}
