/*
 * Checks DateUtils' relative time text and its same-day test against the current clock.
 */
package com.netease.huatian.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void formatTimeAgoCountsMinutes() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", DateUtils.formatTimeAgo(now - 5000L));
        // Five minutes and one second back still gives five minutes, so part minutes are dropped.
        assertEquals("5分钟前", DateUtils.formatTimeAgo(now - 5 * 60000L - 1000L));
    }

    @Test
    public void isSameDayComparesLocalDates() {
        // The asserts hold only if this is the start of a local day: one millisecond before it is
        // another day, and an hour after it is the same day.
        long midnight = DateUtils.getDayStartMillis(0);
        assertTrue(DateUtils.isSameDay(midnight, midnight + 3600000L));
        assertFalse(DateUtils.isSameDay(midnight - 1L, midnight));
    }
}
