/*
 * Runs a network diagnosis of localhost under Robolectric and checks the final log against the
 * step updates. The listener collects each update and the finished text. The test then polls by
 * sleeping and draining the main looper, so callbacks posted there get to run.
 */
package com.netease.LDNetDiagnoService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LDNetDiagnoServiceTest {

    @Test
    public void diagnosisResolvesTheDomainAndReportsEachStep() throws Exception {
        final List<String> updates = new ArrayList<>();
        final String[] finished = new String[1];
        // Localhost is the domain under diagnosis, as the final-message assertion shows.
        LDNetDiagnoService service = new LDNetDiagnoService(RuntimeEnvironment.getApplication(), "love", "app",
                "1.0", "7_user", "device", "localhost", "", "", "86", "", new LDNetDiagnoListener() {
                    @Override
                    public void OnNetDiagnoUpdated(String log) {
                        updates.add(log);
                    }

                    @Override
                    public void OnNetDiagnoFinished(String log) {
                        finished[0] = log;
                    }
                });
        service.setIfUseJNICTrace(true);
        service.execute();
        // The loop runs at most 200 rounds of 50 ms, about 10 seconds, before the null check
        // fails.
        for (int i = 0; i < 200 && finished[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(finished[0]);
        assertTrue(finished[0].contains("DNS resolve: "));
        assertTrue(finished[0].contains("Connect to "));
        assertTrue(finished[0].contains("Diagnosis of localhost finished."));
        // The finished log must equal all the updates joined in order, which proves each step went
        // through OnNetDiagnoUpdated exactly once.
        assertEquals(finished[0], String.join("", updates));
        // Once it has finished, the service must also report that it is no longer running.
        assertTrue(!service.is_isRunning());
    }
}
