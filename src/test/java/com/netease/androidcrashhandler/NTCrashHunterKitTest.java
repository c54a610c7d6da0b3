/*
 * Tests the crash kit end to end against a local HTTP server. setUp starts a server on a free port
 * that records each request as its path, a newline and its body. It then points the kit at that
 * server through a system property and initialises the kit. The tests check three things: a Java
 * crash is saved, handed on to the earlier default handler, zipped and uploaded; extra info and
 * post-entity values reach an upload; and zipping keeps only the newest crash of a kind. Uploads
 * arrive on other threads, so waitForBody polls the shared list.
 */
package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.zip.ZipProxy;
import com.netease.huatian.module.netdiagnose.NetDiagnoseModule;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NTCrashHunterKitTest {
    private HttpServer server;
    /**
     * Copy-on-write, so server threads can add bodies while waitForBody iterates over the list.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress for the
        // property.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // ISO-8859-1 maps each byte to one char, so binary zip bodies survive intact and
                // any text inside them can be searched.
                bodies.add(exchange.getRequestURI().getPath() + "\n" + new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            }
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.setProperty(ConfigCore.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        NTCrashHunterKit.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void javaCrashIsSavedThenZippedAndUploaded() throws Exception {
        clearUploadDir();
        NTCrashHunterKit kit = NTCrashHunterKit.getInstance();
        kit.setParam("project", "love");
        final Throwable[] chained = new Throwable[1];
        // The test expects the kit, installed by start, to keep this earlier handler and pass the
        // crash on to it, as chained[0] shows.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained[0] = e);
        final Throwable[] seen = new Throwable[1];
        kit.setJavaCrashCallBack(ex -> seen[0] = ex);
        kit.start();

        IllegalStateException crash = new IllegalStateException("boom in test");
        // The kit's handler is called directly instead of throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, seen[0]);
        assertSame(crash, chained[0]);
        // Saved Java crash reports end in .aci; exactly one must exist, which is why the folder is
        // cleared first.
        File[] saved = new File(InitProxy.sUploadFilePath).listFiles((d, n) -> n.endsWith(".aci"));
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(CUtil.readFile(saved[0].getAbsolutePath()).contains("boom in test"));
        assertTrue(new File(InitProxy.sUploadFilePath, "crashhunter.di").exists());

        // Whichever runs first, the start-up upload or this one, sends the zip once.
        ZipProxy.getInstance().zipAndUpload(false);
        String body = waitForBody("ANDROID_JAVA_EXCEPTION");
        assertTrue(body.startsWith("/crashhunter/upload"));
        assertTrue(body.contains("zipfile"));
        assertTrue(body.contains("love"));
        // Once a report has been sent, it is deleted from the folder.
        assertFalse(saved[0].exists());
    }

    @Test
    public void extraInfoGoesIntoTheNextReportAndPostEntityIsSent() throws Exception {
        // The extra info is written straight into the upload folder as a file with the given name.
        AndroidCrashHandler.getInstance().getConfig().getExtensionInfo()
                .addExtraInfo("Current Activity Name: null", "extra.other", "text/plain");
        assertEquals("Current Activity Name: null",
                CUtil.readFileFromDir(InitProxy.sUploadFilePath, "extra.other"));

        MyNetworkUtils utils = AndroidCrashHandler.getInstance().getNetworkUtils();
        // The uid set here must appear in the later upload body, as the check on 42 shows.
        utils.getDefaultPostEntity().setParam("uid", "42");
        // the network diagnosis hands its report's text (NetDiagnoseModule.onDiagnoseFinished)
        NetDiagnoseModule.uploadDiagnoseLog("netDiagnose", "ping ok");
        // The upload is found by its file name, so the diagnosis text is sent as
        // netDiagnose.other.
        String body = waitForBody("netDiagnose.other");
        assertTrue(body.contains("42"));
        assertTrue(body.contains("ping ok"));
    }

    @Test
    public void zipKeepsOnlyTheNewestCrashOfAKindWithTheDeviceInfo() throws Exception {
        String dir = InitProxy.sUploadFilePath;
        clearUploadDir();
        CUtil.writeFile("{}", dir, "crashhunter.di");
        CUtil.writeFile("old crash", dir, "1.aci");
        // Backdated by a minute, so 2.aci is clearly the newer of the two crash files.
        new File(dir, "1.aci").setLastModified(System.currentTimeMillis() - 60000);
        CUtil.writeFile("new crash", dir, "2.aci");
        CUtil.writeFile("lone anr", dir, "3.anr");

        new com.netease.androidcrashhandler.zip.ZipCore().zipLogs(false);

        // Both crash files are removed even though only the newer one is zipped, while the device
        // info file stays for later reports.
        assertFalse(new File(dir, "1.aci").exists());
        assertFalse(new File(dir, "2.aci").exists());
        assertTrue(new File(dir, "crashhunter.di").exists());
        File[] zips = new File(dir).listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);
        java.util.List<String> entries = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(zips[0])) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        // The entry order is checked as well: the crash first, then the device info.
        assertEquals(java.util.Arrays.asList("2.aci", "crashhunter.di"), entries);
        // An ANR report without the signal 3 parameter is dropped, not zipped.
        assertFalse(new File(dir, "3.anr").exists());
        clearUploadDir();
    }

    /**
     * The kit keeps one folder for the process, so files one test leaves would go out with the
     * next test's upload.
     */
    private static void clearUploadDir() {
        // listFiles returns null when the folder doesn't exist yet, hence the null check in the
        // loop.
        File[] files = new File(InitProxy.sUploadFilePath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds, and returns the first recorded request that
     * contains part. On failure the message lists every body received.
     */
    private String waitForBody(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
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
