/*
 * Checks that a fragment which takes back presses stops getting them once it has been removed from
 * its activity.
 */
package com.netease.huatian.widget.fragment;

import static org.junit.Assert.assertEquals;

import com.netease.huatian.base.navi.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseWidgetFragmentTest {

    public static class BackTaker extends BaseWidgetFragment {
        int backs;

        @Override
        protected boolean needsActivityHelper() {
            return true;
        }

        @Override
        public boolean onBackPressed() {
            // Counts each back press it is handed and claims it by returning true.
            backs++;
            return true;
        }
    }

    @Test
    public void aRemovedFragmentNoLongerTakesBack() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        BackTaker fragment = new BackTaker();
        // commitNow runs each transaction at once, so the removal has finished before the back
        // press.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "back").commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

        activity.onBackPressed();

        assertEquals(0, fragment.backs);
    }
}
