package com.netease.huatian.module.profile.tag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView tag = view.findViewById(R.id.tag_text);
        assertTrue(tag.getText() + " " + tag.getWidth() + "x" + tag.getHeight(), tag.getHeight() > 0);
    }
}
