/*
 * Drives NetApi and QNetApi against a local JDK HttpServer on a free port, started before and
 * stopped after each test. The handler logs each request as method, path, raw query and body into
 * requests. It then answers with the answer field as JSON and the status field as the HTTP code.
 * Each test calls execute() and hands its result to dispatchResult() itself. execute performs the
 * request and returns the parsed result or null; dispatchResult routes it to onSuccess, onError,
 * shouldRetry or onCancelled.
 */
package com.netease.huatian.net.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.net.NetException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetApiTest {

    /**
     * Answer type for plain NetApi; its inherited code field is what shouldRetry reads in the
     * retry test.
     */
    public static class Greeting extends JSONBase {
        public String text;
    }

    /**
     * Payload type that QNetApi wraps in JSONResult.
     */
    public static class Course {
        public String title;
    }

    private HttpServer server;
    private String base;
    private final List<String> requests = new ArrayList<String>();
    /**
     * Volatile because the handler runs on the server's thread while the tests set these fields.
     */
    private volatile String answer;
    private volatile int status = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks the system for a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                // Drains the request body so the form parameters can be logged.
                while ((read = in.read(buffer)) > 0) {
                    body.write(buffer, 0, read);
                }
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestURI().getRawQuery() + " " + body.toString("UTF-8"));
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The length sent is the UTF-8 byte count, not the character count.
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postSendsTheFormAndTheAnswerReachesOnSuccess() {
        answer = "{\"code\":\"1\",\"text\":\"hello\"}";
        final List<Greeting> got = new ArrayList<Greeting>();
        NetApi<Greeting> api = new NetApi<Greeting>() {
            @Override
            protected void onSuccess(Greeting result) {
                got.add(result);
            }
        };
        // No get() call, so the request is a POST; the space in "a b" is expected to be encoded as
        // %20 in the form body.
        api.setUrl(base + "/api/say_hi").addParam("userId", 42).addParam("note", "a b");

        api.dispatchResult(api.execute());

        assertEquals("hello", got.get(0).text);
        String request = requests.get(0);
        assertTrue(request, request.startsWith("POST /api/say_hi "));
        assertTrue(request, request.contains("userId=42") && request.contains("note=a%20b"));
    }

    @Test
    public void getSendsTheParametersInTheQueryAndDataIsTyped() {
        // QNetApi reads a code and a data object, and data is parsed into Course.
        answer = "{\"code\":\"200\",\"data\":{\"title\":\"first\"}}";
        final List<JSONResult<Course>> got = new ArrayList<JSONResult<Course>>();
        NetApi<JSONResult<Course>> api = new QNetApi<Course>() {
            @Override
            protected void onSuccess(JSONResult<Course> result) {
                got.add(result);
            }
        };
        // get() switches the method before the URL and parameters are set, so the parameters go in
        // the query string.
        api.get();
        api.setUrl(base + "/api/class_main").addParam("courseId", "7");

        api.dispatchResult(api.execute());

        assertEquals("first", got.get(0).getData().title);
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /api/class_main courseId=7"));
    }

    @Test
    public void serverErrorCodeGoesToOnErrorUnlessShouldRetryTakesIt() {
        answer = "{\"code\":\"588\",\"apiErrorMessage\":\"no coins\"}";
        final List<NetException> errors = new ArrayList<NetException>();
        final List<Greeting> retried = new ArrayList<Greeting>();
        NetApi<Greeting> api = new NetApi<Greeting>() {
            @Override
            protected boolean onError(NetException e) {
                errors.add(e);
                return true;
            }

            @Override
            protected void onSuccess(Greeting result) {
            }
        };
        api.setUrl(base + "/api/speed_up");
        api.dispatchResult(api.execute());
        // The string code "588" reaches onError as the int 588, with apiErrorMessage carried in
        // the exception.
        assertEquals(588, errors.get(0).getCode());
        assertEquals("no coins", errors.get(0).getApiErrorMessage());

        NetApi<Greeting> handled = new NetApi<Greeting>() {
            @Override
            protected boolean shouldRetry(Greeting result) {
                retried.add(result);
                // Returning true for code 588 lets shouldRetry take the result, so this api never
                // calls onError and errors stays at the single entry from the first api.
                return "588".equals(result.code);
            }

            @Override
            protected boolean onError(NetException e) {
                errors.add(e);
                return true;
            }

            @Override
            protected void onSuccess(Greeting result) {
            }
        };
        handled.setUrl(base + "/api/speed_up");
        handled.dispatchResult(handled.execute());
        assertEquals(1, retried.size());
        assertEquals(1, errors.size());
    }

    @Test
    public void failedRequestAndCancelGiveOnErrorAndOnCancelled() {
        // A 500 with an HTML body: execute returns null, and dispatching null gives onError an
        // exception with code 500.
        status = 500;
        answer = "<html>down</html>";
        final List<NetException> errors = new ArrayList<NetException>();
        final List<String> cancelled = new ArrayList<String>();
        NetApi<Greeting> api = new NetApi<Greeting>() {
            @Override
            protected boolean onError(NetException e) {
                errors.add(e);
                return true;
            }

            @Override
            public void onCancelled() {
                cancelled.add("yes");
            }

            @Override
            protected void onSuccess(Greeting result) {
            }
        };
        api.setUrl(base + "/api/trend_list");
        assertNull(api.execute());
        api.dispatchResult(null);
        assertEquals(500, errors.get(0).getCode());

        // After cancel, execute sends no request, so requests stays at 1, and dispatching null
        // calls onCancelled once.
        api.cancel();
        assertNull(api.execute());
        api.dispatchResult(null);
        assertEquals(1, cancelled.size());
        assertEquals(1, requests.size());
    }
}
