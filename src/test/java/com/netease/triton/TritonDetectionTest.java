package com.netease.triton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.indicator.apm.RequestSnapshot;
import com.netease.triton.modules.networkstatus.NetworkStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TritonDetectionTest {

    @Test
    public void detectionJudgesTheNetworkFromTheAppsRecentRequests() {
        final List<RequestSnapshot> snapshots = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            snapshots.add(new RequestSnapshot("http://localhost/api/" + i, true, true, 150));
        }
        TritonInstance triton = Triton.init(RuntimeEnvironment.getApplication());
        triton.setRequestSnapshotCaptor(() -> snapshots);
        triton.start();

        NetworkDetectionStatus status = triton.getDetectionStatus(5000);

        assertEquals(NetworkStatus.NORMAL_EXCELLENT, status.getState());
        assertNotNull(status.getDetectionPaths());
        assertTrue(status.getDetectionPaths().toString().contains("Connectivity"));
        assertTrue(status.getDetectionPaths().toString().contains("APMRequest"));
    }
}
