/*
 * Exercises the static logger L. It covers how tags are made from strings, objects or classes,
 * that messages reach logcat with their level, that a LogStrategy given to init only gets messages
 * at or above the set log level, and how errors become text. L keeps its settings statically, so
 * tearDown restores init and the level after every test.
 */
package com.netease.huatian.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.orhanobut.logger.LogStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LTest {

    @After
    public void tearDown() {
        L.init("TEST", null, null);
        L.setLogLevel(4);
    }

    @Test
    public void tagsAreTextsOrClassNames() {
        assertEquals("net", L.tagOf("net"));
        // An object gives its class's simple name, as a Class does.
        assertEquals("LTest", L.tagOf(this));
        assertEquals("String", L.tagOf(String.class));
    }

    @Test
    public void logcatGetsTheMessageWithItsLevel() {
        // Clears the log first, so only this test's output is searched.
        ShadowLog.clear();
        L.info("Env", "MANUFACTURER : x");
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("MANUFACTURER : x") && item.type == Log.INFO) {
                found = true;
            }
        }
        assertTrue(found);
    }

    @Test
    public void theRemoteStrategyGetsOnlyLevelsAtOrAboveTheLogLevel() {
        final List<String> remote = new ArrayList<>();
        L.init("TEST", System.getProperty("java.io.tmpdir"), new LogStrategy() {
            @Override
            public void log(int priority, String tag, String message) {
                remote.add(priority + " " + tag + " " + message);
            }
        });
        L.setLogLevel(2); // info and above
        L.debug("a", "dropped");
        L.info("b", "kept");
        L.error(new IllegalStateException("boom"));

        // Only the info and error calls pass, giving two entries.
        assertEquals(2, remote.size());
        // Log.INFO is 4, so the entry reads priority, tag and message in order: "4 b kept".
        assertEquals(Log.INFO + " b kept", remote.get(0));
        // An error logged from a Throwable carries the exception's class name and message.
        assertTrue(remote.get(1).contains("IllegalStateException: boom"));
    }

    @Test
    public void errorTexts() {
        assertEquals("java.io.IOException: disk", L.getErrorMessage(new java.io.IOException("disk")));
        // The stack text names this test class, where the exception was made. A null gives an
        // empty string instead of throwing.
        assertTrue(L.getStackTraceString(new RuntimeException("x")).contains("LTest"));
        assertEquals("", L.getStackTraceString(null));
    }
}
