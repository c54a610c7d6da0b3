/*
 * Shows a VerticalTextView at wrap_content inside an Activity and checks that its laid-out size
 * follows its text: longer text makes it taller, and a larger text size makes it wider. Native
 * graphics mode has real native code measure the text.
 */
package com.netease.huatian.module.divination.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerticalTextViewTest {

    private VerticalTextView showWrapped(Activity activity) {
        VerticalTextView view = new VerticalTextView(activity);
        FrameLayout box = new FrameLayout(activity);
        // wrap_content in both directions lets the view's own measurement set its size.
        box.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(box);
        // Idling the main looper runs the pending layout pass, so the view has a size when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** A wrap_content column grows to hold longer text given after it was first laid out. */
    @Test
    public void longerTextMakesTheColumnTaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalTextView view = showWrapped(activity);
        view.setText("[花]");
        // Each idle after a change lets the relayout finish before the size is read.
        shadowOf(Looper.getMainLooper()).idle();
        int before = view.getHeight();
        view.setText("[花田今日运势很好]");
        shadowOf(Looper.getMainLooper()).idle();
        // On failure, the message shows both heights.
        assertTrue(before + " -> " + view.getHeight(), view.getHeight() > before);
    }

    /** A wrap_content column widens when its text size grows. */
    @Test
    public void largerTextSizeMakesTheColumnWider() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalTextView view = showWrapped(activity);
        view.setText("[花田]");
        // The size is set before the first idle, so "before" is the width at size 20.
        view.setTextSize(20);
        shadowOf(Looper.getMainLooper()).idle();
        int before = view.getWidth();
        view.setTextSize(60);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(before + " -> " + view.getWidth(), view.getWidth() > before);
    }
}
