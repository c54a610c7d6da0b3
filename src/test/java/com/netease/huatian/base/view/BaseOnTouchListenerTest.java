/*
 * Feeds hand-made touch events to a BaseOnTouchListener wired to a laid-out ListView, and records
 * what its pull-to-refresh and scroll-direction callbacks report. The list holds three short items
 * in a 480 by 800 box, so it sits at its top and a downward drag is a pull. Distances are given in
 * dp times the screen density, so the same pulls apply at any density.
 */
package com.netease.huatian.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseOnTouchListenerTest {

    private ListView list;
    private BaseOnTouchListener listener;
    private final List<Integer> states = new ArrayList<Integer>();
    private final List<Boolean> directions = new ArrayList<Boolean>();
    private float density;
    private long down;

    @Before
    public void setUp() {
        list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        listener = new BaseOnTouchListener();
        // The listener's fields are set directly, not through setters.
        listener.listView = list;
        listener.downRefreshListener = new BaseOnTouchListener.DownRefreshListener() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        };
        listener.scrollDirectionListener = new BaseOnTouchListener.ScrollDirectionListener() {
            @Override
            public void onScrollDirection(boolean isDownScroll) {
                directions.add(isDownScroll);
            }
        };
        // Density turns dp distances into the pixel y values the events carry.
        density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        down = SystemClock.uptimeMillis();
    }

    /**
     * Every event shares one down time and an x of 100, and differs only in action and y, so
     * together they form one gesture.
     */
    private boolean touch(int action, float y) {
        return listener.onTouch(list, MotionEvent.obtain(down, down + 10, action, 100, y, 0));
    }

    @Test
    public void pullPastTheDistanceAtTheTopAsksForRefresh() {
        touch(MotionEvent.ACTION_DOWN, 100);
        // Two moves, at 40 dp and then 100 dp below the down point, let the reported state pass
        // through a middle value before the finger lifts.
        touch(MotionEvent.ACTION_MOVE, 100 + 40 * density);
        touch(MotionEvent.ACTION_MOVE, 100 + 100 * density);
        touch(MotionEvent.ACTION_UP, 100 + 100 * density);

        // The states reported along the pull include 50, then 100, then STATE_REFRESH once the
        // finger lifts past the distance.
        assertTrue(states.contains(50));
        assertEquals(100, (int) states.get(states.size() - 2));
        assertEquals(BaseOnTouchListener.STATE_REFRESH, (int) states.get(states.size() - 1));
        // A finger moving down the screen reports false as its first direction.
        assertEquals(Boolean.FALSE, directions.get(0));
    }

    @Test
    public void shortPullEndsWithoutRefreshAndTouchesStayWithTheList() {
        // onTouch returns false on the down event, so the list still gets the touch and can
        // scroll.
        assertEquals(false, touch(MotionEvent.ACTION_DOWN, 100));
        touch(MotionEvent.ACTION_MOVE, 100 + 20 * density);
        touch(MotionEvent.ACTION_UP, 100 + 20 * density);

        // A 20 dp pull falls short of a refresh, so the last state is STATE_DONE.
        assertEquals(BaseOnTouchListener.STATE_DONE, (int) states.get(states.size() - 1));
    }
}
