/*
 * Checks that clicking the view made by CommonActionProvider calls its listener with the action id
 * the listener was registered under.
 */
package com.netease.huatian.widget.view.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonActionProviderTest {

    @Test
    public void aClickOnTheActionViewReportsItsAction() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CommonActionProvider provider = new CommonActionProvider(activity);
        // A one-element array, so that the anonymous listener can write the result back.
        final int[] clicked = {0};
        provider.setOnClickListener(7, new CommonActionProvider.OnClickListener() {
            @Override
            public void onActionClick(int actionId) {
                clicked[0] = actionId;
            }
        });

        // The view is built and clicked directly, with no menu or toolbar involved.
        provider.onCreateActionView().performClick();

        assertEquals(7, clicked[0]);
    }
}
