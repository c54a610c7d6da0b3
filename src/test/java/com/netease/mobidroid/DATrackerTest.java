/*
 * Runs DATracker against a local HTTP server and checks what it uploads, and checks the hint shown
 * when visual debug cannot draw overlays. Each test gets a new server on a free port, and the
 * server's address reaches the tracker through a system property. The server records each
 * request's path and body, and waitForBody polls that record. Tests run in name order, so the
 * upload test builds the tracker with its app version 1.0 before the visual debug test asks for
 * it.
 */
package com.netease.mobidroid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.netease.mobidroid.floatwindow.FloatWindow;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the tracker is a singleton, built by the first test
public class DATrackerTest {
    private HttpServer server;
    /**
     * Written on the server's threads while the test thread reads it, hence a copy-on-write list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Path and body are joined by a newline, so a single string check can match on
                // either.
                bodies.add(exchange.getRequestURI().getPath() + "\n" + new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
            // -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set before each test, so whichever test builds the tracker first sees this server's
        // address.
        System.setProperty(DAConfig.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void trackedEventIsStoredAndUploadedWithItsProperties() throws Exception {
        DATracker tracker = DATracker.getInstance(RuntimeEnvironment.getApplication(),
                new DAConfiguration().setChannel("test").setAppVersion("1.0"));
        assertNotNull(tracker);
        // Once built, the enabled tracker is the same instance that getInstance returned.
        assertSame(tracker, DATracker.getTrackerIfEnabled());

        Map<String, String> properties = new HashMap<>();
        properties.put("sex", "1");
        tracker.trackEventWithProperties("open_home", properties);
        tracker.getPeople().setAccount("user-7");
        // Pushes the queued event and the profile change to the server without waiting for a timed
        // upload.
        tracker.flush();

        String body = waitForBody("open_home");
        assertTrue(body.startsWith("/track/m/receiver"));
        assertTrue(body.contains("\"appVersion\":\"1.0\""));
        assertTrue(body.contains("\"sex\":\"1\""));
        // Setting the account sends a user profile record that carries the account name.
        assertTrue(waitForBody("da_user_profile").contains("user-7"));
    }

    @Test
    public void visualDebugWithOverlayRefusedShowsTheHint() {
        Application app = RuntimeEnvironment.getApplication();
        FloatWindow.init(app);
        // With overlay permission refused, visual debug cannot show its window.
        ShadowSettings.setCanDrawOverlays(false);
        DATracker.getInstance(app, new DAConfiguration().setChannel("test")).startVisualDebug();
        Robolectric.buildActivity(Activity.class).setup(); // back from the settings page, still refused
        assertNotNull(ShadowToast.getLatestToast());
        // Closes the float window so that it does not outlast this test.
        FloatWindow.dismiss();
    }

    private String waitForBody(String part) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, about ten seconds in all, then fails and lists every
        // body seen.
        for (int i = 0; i < 200; i++) {
            for (String body : bodies) {
                if (body.contains(part)) {
                    return body;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no request with " + part + " in " + bodies);
    }
}
