/*
 * Checks that after AutoTrackLifecycleCallbacks hooks the views of a resumed activity, a view's
 * own accessibility delegate still shapes the node info the view reports. The button's delegate
 * sets a content description, and that description must still come out after the resume and a
 * looper idle.
 */
package com.netease.mobidroid.autotrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoTrackLifecycleCallbacksTest {

    @Test
    public void viewsOwnAccessibilityDelegateStillAnswersOnceHooked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button button = new Button(activity);
        button.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription("send gift");
            }
        });
        activity.setContentView(button);

        // Called directly on a new callbacks object, with no registration on the application.
        new AutoTrackLifecycleCallbacks().onActivityResumed(activity);
        shadowOf(Looper.getMainLooper()).idle(); // the hook is posted when the tracker has set its handler

        // This holds only if the hook passes node info requests on to the delegate the button
        // already had.
        assertEquals("send gift", button.createAccessibilityNodeInfo().getContentDescription());
    }
}
