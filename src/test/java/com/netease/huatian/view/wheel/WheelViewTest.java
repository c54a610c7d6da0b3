/*
 * Drives a five-item WheelView with real touch events and direct calls. It checks which item the
 * wheel ends on, what it tells its changing listeners and the width it measures to. setUp builds a
 * new wheel for each test and records every change as an old and new pair. It also measures and
 * lays the wheel out, so touch positions map onto items.
 */
package com.netease.huatian.view.wheel;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView wheel;
    private final List<int[]> changes = new ArrayList<int[]>();

    @Before
    public void setUp() {
        wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(RuntimeEnvironment.getApplication(),
                new String[]{"150", "160", "170", "180", "190"}));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[]{oldValue, newValue});
            }
        });
        // Unspecified specs let the wheel take its size from its own items.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
    }

    @Test
    public void dragUpMovesToLaterItemsAndTellsListeners() {
        // Assumes the measured height holds five rows, one per item.
        float itemHeight = wheel.getMeasuredHeight() / 5f;
        long down = SystemClock.uptimeMillis();
        float x = 10;
        float y = wheel.getMeasuredHeight() / 2f;
        wheel.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging up 2.2 rows and lifting with no further motion should settle on the nearest
        // item, index 2.
        wheel.onTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_MOVE, x, y - 2.2f * itemHeight, 0));
        wheel.onTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, x, y - 2.2f * itemHeight, 0));

        assertEquals(2, wheel.getCurrentItem());
        assertEquals(2, changes.get(changes.size() - 1)[1]);
    }

    @Test
    public void setCurrentItemStaysInRangeAndIsSilentWithoutChange() {
        wheel.setCurrentItem(99);
        // 99 is clamped to the last index, 4, and this is the one change recorded, 0 to 4.
        assertEquals(4, wheel.getCurrentItem());
        wheel.setCurrentItem(4);
        // Setting 4 again, while it is already current, adds no change.
        assertEquals(1, changes.size());
        wheel.setCurrentItem(-3, true);
        assertEquals(0, wheel.getCurrentItem());
    }

    @Test
    public void viewWidthSetsMeasuredWidthInDp() {
        wheel.setViewWidth(100);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The width is 100 dp rounded to pixels: at density 1.5 that gives 150 + 0.5 = 150.5,
        // truncated to 150.
        assertEquals((int) (100 * density + 0.5f), wheel.getMeasuredWidth());
    }
}
