/*
 * Checks that FloatLifecycle tracks which activity is on top as activities resume and are
 * destroyed, and that it reports each change to its listeners. Registration is static on the
 * application, so its state carries across the activities built here.
 */
package com.netease.music.ifloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatLifecycleTest {

    @Test
    public void followsTheActivityOnTopAndTellsListenersOfChanges() {
        FloatLifecycle.register(RuntimeEnvironment.getApplication());
        final List<Activity> tops = new ArrayList<>();
        FloatLifecycle.addActivityChangedListener(tops::add);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertSame(second.get(), FloatLifecycle.getTopActivity());

        second.pause().stop().destroy();
        first.resume();
        assertSame(first.get(), FloatLifecycle.getTopActivity());
        // Three changes: first on top, then second, then first again.
        assertEquals(3, tops.size());

        first.pause().stop().destroy();
        // With both activities destroyed, no top activity remains.
        assertNull(FloatLifecycle.getTopActivity());
    }
}
