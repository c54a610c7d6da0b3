/*
 * Checks with Robolectric that ActivityResultDelegate starts a screen for a result when given a
 * ResultAction. The matching result must reach that action exactly once. With a null action the
 * screen must still be started.
 */
package com.netease.huatian.base.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.componentlib.router.ui.ResultAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultDelegateTest {

    @Test
    public void resultReachesTheActionThatOpenedTheScreenOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityResultDelegate delegate = new ActivityResultDelegate();
        final List<Integer> results = new ArrayList<>();
        delegate.startActivity(activity, new Intent("open.target"), new ResultAction() {
            @Override
            public void onResult(int resultCode, Intent data) {
                results.add(resultCode);
            }
        });

        // The shadow activity records the launch, exposing both the intent sent and the request
        // code the delegate chose.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("open.target", started.intent.getAction());
        // The first result with that request code is handled and returns true; a repeat returns
        // false, so the action is dropped after its single use.
        assertTrue(delegate.handleResult(started.requestCode, Activity.RESULT_OK, null));
        assertFalse(delegate.handleResult(started.requestCode, Activity.RESULT_OK, null));
        assertEquals(1, results.size());
        assertEquals(Activity.RESULT_OK, (int) results.get(0));
    }

    @Test
    public void withoutAnActionTheScreenStartsPlainly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ActivityResultDelegate().startActivity(activity, new Intent("open.plain"), null);

        // Even with no action, the intent goes out with its action string intact.
        assertEquals("open.plain", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
