/*
 * Checks that ShareListenerCallbackUtils delivers success, cancel and error to a listener only
 * when the main looper runs, and in the order they were posted. It also checks that a null
 * listener produces no callbacks at all. The listener writes each call into calls, including the
 * error code and message. A null share type shows up as "null" in that log.
 */
package com.netease.huatian.module.sns.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareListenerCallbackUtilsTest {

    private final List<String> calls = new ArrayList<String>();

    private final OnXShareListener listener = new OnXShareListener() {
        @Override
        public void onShareSuccess(XShareType type) {
            calls.add("success " + type);
        }

        @Override
        public void onShareFailure(XShareType type, int errCode, String msg) {
            calls.add("failure " + type + " " + errCode + " " + msg);
        }

        @Override
        public void onShareCancel(XShareType type) {
            calls.add("cancel " + type);
        }
    };

    @Test
    public void resultsArriveOnTheMainLoopNotInsideTheCall() {
        ShareListenerCallbackUtils.notifySuccess(listener, null);
        ShareListenerCallbackUtils.notifyCancel(listener, null);
        ShareListenerCallbackUtils.notifyError(listener, null, -1001, "not installed");
        // Nothing has arrived yet, because each notify only queues its callback.
        assertTrue(calls.isEmpty());

        // Running the queued main-thread tasks delivers all three callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, calls.size());
        assertEquals("success null", calls.get(0));
        assertEquals("cancel null", calls.get(1));
        assertEquals("failure null -1001 not installed", calls.get(2));
    }

    @Test
    public void nullListenerIsIgnored() {
        ShareListenerCallbackUtils.notifySuccess(null, null);
        ShareListenerCallbackUtils.notifyCancel(null, null);
        ShareListenerCallbackUtils.notifyError(null, null, 1, "x");
        // Idles anyway, so any callback queued for a null listener would show up in calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }
}
