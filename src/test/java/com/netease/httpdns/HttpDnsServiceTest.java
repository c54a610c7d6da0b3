package com.netease.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.module.DomainInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDnsServiceTest {
    /**
     * One server for the class: the SDK keeps the server list it got for the whole process.
     */
    private static HttpServer server;
    /**
     * Written by the server's handler thread while the test thread reads it, and never cleared, so
     * counts build up across the class; each test checks hosts that no other test asks for.
     */
    private static final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric's default network is a 2G one, which HTTP DNS leaves alone as weak.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments: connected state, TYPE_WIFI with subtype 0, available, and State.CONNECTED.
        // Lookups then run as on a good network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The server is static and started once; init still runs for every test with the same
        // address.
        if (server == null) {
            startServer();
        }
        HttpDnsService.getInstance().init(RuntimeEnvironment.getApplication(),
                new DnsOptions().setServerAddress("http://localhost:" + server.getAddress().getPort())
                        .addFilterDomain("local.test"));
    }

    private static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Put into the "/s" answer so that the server list the SDK receives leads back to this
        // server.
        final String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            queries.add(path + "?" + query);
            String body;
            if ("/s".equals(path)) {
                body = "{\"servers\":[\"" + base + "\"],\"ipStack\":\"ipv4\"}";
            } else {
                StringBuilder data = new StringBuilder();
                // Any path other than "/s" is a lookup: the text after "dn=" splits on commas, and
                // each host gets one entry, so "dn=a.test,b.test" yields two objects in data.
                for (String host : query.substring("dn=".length()).split(",")) {
                    data.append(data.length() > 0 ? "," : "")
                            .append("{\"host\":\"").append(host).append("\",\"ips\":[\"10.20.30.40\"],\"ttl\":300}");
                }
                body = "{\"data\":[" + data + "]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length sent is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    /**
     * Matches by prefix, so "/d?dn=app.test" also counts a batched "dn=app.test,x.test" request.
     */
    private static int count(String prefix) {
        int n = 0;
        for (String query : queries) {
            if (query.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void hostIsResolvedOverHttpAndThenFromTheCache() {
        assertEquals(Collections.singletonList("10.20.30.40"), HttpDnsService.getInstance().getIpsByDomain("app.test"));
        // The server list is asked for once and then kept, so this stays 1 whichever test runs
        // first.
        assertEquals(1, count("/s"));
        assertEquals(1, count("/d?dn=app.test"));

        // The 300-second TTL has not run out, so the second call is answered from the cache and
        // the lookup count stays at 1.
        assertEquals(Collections.singletonList("10.20.30.40"), HttpDnsService.getInstance().getIpsByDomain("app.test"));
        assertEquals(1, count("/d?dn=app.test"));
    }

    @Test
    public void literalAddressesAndExcludedHostsAreNotAskedOverHttp() {
        // A literal address comes back as itself, with no request to the server.
        assertEquals(Collections.singletonList("127.0.0.1"), HttpDnsService.getInstance().getIpsByDomain("127.0.0.1"));
        // Only the lack of a request is checked here; the returned list is not.
        HttpDnsService.getInstance().getIpsByDomain("api.local.test");
        assertEquals(0, count("/d?dn=127.0.0.1"));
        assertEquals(0, count("/d?dn=api.local.test"));
    }

    @Test
    public void expiredAnswerThatCannotBeRefreshedIsNotReturned() throws Exception {
        // The host sits under the excluded "local.test", so HTTP can never refresh this entry.
        DomainInfo old = new DomainInfo("old.local.test");
        old.setIps(Collections.singletonList("10.9.9.9"));
        // A TTL of 0 makes the entry stale as soon as any time passes; the 10 ms sleep ensures
        // that.
        old.setTtl(0);
        DomainCacheManager.addDomainCache("old.local.test", old);
        Thread.sleep(10);
        assertFalse(HttpDnsService.getInstance().getIpsByDomain("old.local.test").contains("10.9.9.9"));
    }
}
