/*
 * Covers the Triton SDK in two parts: a network check judged from request records the app
 * supplies, and how AbstractSDKInstance.start behaves when a module or the module registration
 * fails. The first test feeds five request snapshots of the same shape through a captor, then
 * reads the resulting state and the paths the check took. The other tests build a small SDK whose
 * modules are Step instances. Each Step either throws on launch or passes on down the chain, and
 * records its own shutdown.
 */
package com.netease.triton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.netease.android.extension.error.SDKStartFailException;
import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.modular.base.AbstractSDKInstance;
import com.netease.android.extension.modular.base.SDKConfigurationModule;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.indicator.apm.RequestSnapshot;
import com.netease.triton.modules.networkstatus.NetworkStatus;

import java.util.ArrayList;
import java.util.Arrays;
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
            // Five snapshots of the same shape, each to a local url.
            snapshots.add(new RequestSnapshot("http://localhost/api/" + i, true, true, 150));
        }
        TritonInstance triton = Triton.init(RuntimeEnvironment.getApplication());
        // The captor hands the check this list whenever it asks.
        triton.setRequestSnapshotCaptor(() -> snapshots);
        triton.start();

        // Waits for a status, up to a 5000 limit.
        NetworkDetectionStatus status = triton.getDetectionStatus(5000);

        assertEquals(NetworkStatus.NORMAL_EXCELLENT, status.getState());
        assertNotNull(status.getDetectionPaths());
        // The paths must name both the Connectivity step and the APMRequest step.
        assertTrue(status.getDetectionPaths().toString().contains("Connectivity"));
        assertTrue(status.getDetectionPaths().toString().contains("APMRequest"));
    }

    @Test
    public void aLaterModulesFailedLaunchShutsDownTheModuleThatProceededToIt() {
        final List<String> shutDown = new ArrayList<>();
        AbstractSDKInstance<String> sdk = new AbstractSDKInstance<String>("config", null) {
            @Override
            protected SDKConfigurationModule<String> createConfigurationModule() {
                // The configuration module launches first and passes on to the modules registered
                // below.
                return new Step("first", false, shutDown);
            }

            @Override
            public void registerModules(List<SDKModule<String>> modules) {
                modules.add(new Step("second", true, shutDown));
            }
        };
        try {
            sdk.start();
            fail("the second module's launch fails");
        } catch (SDKStartFailException expected) {
        }

        // Only the module that had proceeded is shut down; the failing one threw before it
        // finished launching.
        assertEquals(Arrays.asList("first"), shutDown);
    }

    @Test
    public void aFailedModuleRegistrationLeavesTheSdkStartable() {
        AbstractSDKInstance<String> sdk = new AbstractSDKInstance<String>("config", null) {
            @Override
            protected SDKConfigurationModule<String> createConfigurationModule() {
                return new Step("first", false, new ArrayList<String>());
            }

            @Override
            public void registerModules(List<SDKModule<String>> modules) {
                throw new IllegalStateException("registration failed");
            }
        };
        try {
            sdk.start();
            fail("the registration fails");
        } catch (SDKStartFailException expected) {
        }

        // A failed start must leave the instance not started, so that start can be called again.
        assertFalse(sdk.isStarted());
    }

    /**
     * Serves both as the configuration module and as a registered module.
     */
    static class Step extends AbstractSDKModule<String> implements SDKConfigurationModule<String> {
        private final String name;
        private final boolean fails;
        private final List<String> shutDown;

        Step(String name, boolean fails, List<String> shutDown) {
            this.name = name;
            this.fails = fails;
            this.shutDown = shutDown;
        }

        @Override
        protected void doLaunch(SDKLaunchMode launchMode, Chain<String> chain) throws Exception {
            // Throws before proceeding, so no module later in the chain launches.
            if (fails) {
                throw new IllegalStateException(name + " failed");
            }
            // Passes the chain's config on to the next module.
            chain.proceed(launchMode, chain.getConfig());
        }

        @Override
        protected void doShutdown(SDKLaunchMode launchMode) {
            // Records its name so the test can see which modules were shut down, and in what
            // order.
            shutDown.add(name);
        }
    }
}
