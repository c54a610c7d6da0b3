/*
 * Checks how TagFlowLayout and its ImpressionView subclass build tag views. Tags set before the
 * first layout get a real size once laid out. A tag wider than its 150-pixel box takes a line
 * alone without endless line building. In type 4, taps report the chosen tag's weight through the
 * chatting-tag listener. Each test attaches the view to an activity and lets the main looper run
 * for 100 ms of fake time, so queued layout and posted work finish before asserting.
 */
package com.netease.huatian.module.profile.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.huatian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    /** Tags given before the view's first layout are built in that layout, and then shown at their size. */
    @Test
    public void tagsGivenBeforeTheFirstLayoutAreShownAtTheirSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImpressionView view = new ImpressionView(activity, null);
        TagFlowLayout.TagItem item = new TagFlowLayout.TagItem("靠谱", false);
        item.setRightIcon(1);
        view.setTags(new TagFlowLayout.TagItem[]{item});
        activity.setContentView(view);
        // Runs posted main-thread work for 100 ms so that the first layout, which builds the tags,
        // has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tag = view.findViewById(R.id.tag_text);
        // The failure message carries the tag text and size, so a zero-height tag shows what was
        // laid out.
        assertTrue(tag.getText() + " " + tag.getWidth() + "x" + tag.getHeight(), tag.getHeight() > 0);
    }

    /** A tag wider than the whole line gets a line of its own, and the next tag goes on the next line. */
    @Test
    public void aTagWiderThanTheLineGetsALineOfItsOwn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts createTagView calls in a one-element array that the anonymous subclass can
        // change.
        final int[] built = {0};
        ImpressionView view = new ImpressionView(activity, null) {
            @Override
            protected View createTagView(int index) {
                // A layout that never moves past the wide tag builds lines forever; end it as a failure.
                if (++built[0] > 50) throw new AssertionError("the tag lines never end");
                return super.createTagView(index);
            }
        };
        view.setIsImpressionDetail(true);
        StringBuilder text = new StringBuilder();
        // Forty repeats of a five-character phrase make 200 characters, far wider than the
        // 150-pixel box below.
        for (int i = 0; i < 40; i++) text.append("很长的印象");
        TagFlowLayout.TagItem wide = new TagFlowLayout.TagItem(text.toString(), false);
        wide.setRightIcon(1);
        TagFlowLayout.TagItem item = new TagFlowLayout.TagItem("靠谱", false);
        item.setRightIcon(1);
        view.setTags(new TagFlowLayout.TagItem[]{wide, item});
        FrameLayout box = new FrameLayout(activity);
        // The 150-pixel width is what makes the first tag wider than a whole line; the height
        // wraps the tag lines.
        box.addView(view, new FrameLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(box);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly two child views are expected after layout for the two tags given.
        assertEquals(2, view.getChildCount());
    }

    /** In type 4 a tap on a tag selects it and reports its weight once. */
    @Test
    public void choosingATypeFourTagReportsItsWeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagFlowLayout view = new TagFlowLayout(activity, null);
        // Type 4 is the mode under test, where a tap selects a tag.
        view.setType(4);
        final java.util.List<Integer> chosen = new java.util.ArrayList<>();
        view.setChattingTagListener(new TagFlowLayout.GetChattingTag() {
            @Override
            public void onTagChosen(int weight) {
                chosen.add(weight);
            }
        });
        TagFlowLayout.TagItem friends = new TagFlowLayout.TagItem("交友", false);
        friends.setWeight(3);
        TagFlowLayout.TagItem travel = new TagFlowLayout.TagItem("旅行", false);
        travel.setWeight(7);
        view.setTags(new TagFlowLayout.TagItem[]{friends, travel});
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Tag 1 is tapped twice and then tag 0, and the expected list is [7, 3], so the repeated
        // tap on the already chosen tag adds no second report.
        view.tagViews.get(1).performClick();
        view.tagViews.get(1).performClick();
        view.tagViews.get(0).performClick();

        assertEquals(java.util.Arrays.asList(7, 3), chosen);
    }
}
