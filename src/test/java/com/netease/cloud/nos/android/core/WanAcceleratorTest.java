package com.netease.cloud.nos.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The upload client sends the file in chunks to the configured address and puts it back together there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WanAcceleratorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream stored = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/nos/", exchange -> {
            queries.add(exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery());
            tokens.add(exchange.getRequestHeaders().getFirst("x-nos-token"));
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) stored.write(buf, 0, n);
            }
            byte[] answer = ("{\"context\":\"ctx-1\",\"offset\":" + stored.size() + "}").getBytes(StandardCharsets.UTF_8);
            int code = "forbidden".equals(tokens.get(tokens.size() - 1)) ? 403 : 200;
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.setProperty(WanAccelerator.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/nos");
        AcceleratorConf conf = new AcceleratorConf();
        conf.t(4096);
        WanAccelerator.e(conf);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(WanAccelerator.SERVER_PROPERTY);
    }

    private WanNOSObject object(String token) {
        WanNOSObject o = new WanNOSObject();
        o.h("bucket");
        o.i("a/b.jpg");
        o.j(token);
        o.g("image/jpg");
        return o;
    }

    @Test
    public void uploadsInChunksAndReportsProgress() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File file = tmp.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        final long[] lastProgress = {0};
        final boolean[] succeeded = {false};
        CallRet ret = WanAccelerator.d(RuntimeEnvironment.application, file, "ctx", null, object("tok"), new Callback() {
            @Override public void onProcess(Object context, long current, long total) { lastProgress[0] = current; }
            @Override public void onUploadContextCreate(Object context, String oldContext, String newContext) { }
            @Override public void a(CallRet r) { succeeded[0] = true; }
            @Override public void b(CallRet r) { }
            @Override public void c(CallRet r) { }
        }).a();

        assertTrue(ret.c());
        assertTrue(succeeded[0]);
        assertEquals(10000, lastProgress[0]);
        assertEquals(3, queries.size());
        assertEquals("/nos/bucket/a%2Fb.jpg?offset=0&complete=false&version=1.0", queries.get(0));
        assertEquals("/nos/bucket/a%2Fb.jpg?offset=4096&complete=false&version=1.0&context=ctx-1", queries.get(1));
        assertEquals("/nos/bucket/a%2Fb.jpg?offset=8192&complete=true&version=1.0&context=ctx-1", queries.get(2));
        assertEquals("tok", tokens.get(0));
        assertArrayEquals(data, stored.toByteArray());
    }

    @Test
    public void aRefusedUploadFails() throws Exception {
        File file = tmp.newFile("small.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        CallRet ret = WanAccelerator.d(RuntimeEnvironment.application, file, "ctx", null, object("forbidden"), null).a();
        assertFalse(ret.c());
        assertEquals(403, ret.b());
    }
}
