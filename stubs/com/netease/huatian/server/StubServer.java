// Stands in for the app's own HTTP server (the API under ApiUrls.BASE_URL, /api/<name> and
// /wap/<name>) and for the servers the SDK parts send to (analytics and A/B, crash reports,
// HTTP DNS, NOS upload, the live show) and for the outside search services of the interest search
// (SearchApi). One plain-Java program on this machine's loopback that
// keeps accounts, sessions, profiles, lists, messages, topics and the rest in memory and changes
// them by the requests; payment and VIP purchases answer unpaid.
package com.netease.huatian.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The server: {@link #start()} binds a free loopback port and returns the base address, which
 * the app reads from the system property "huatian.server" (the SDK parts from their own
 * settings, which {@link #start()} points here as well).
 */
public class StubServer {

    private static final Gson PLAIN = new GsonBuilder().serializeNulls().create();
    /** A user is answered with their nickname as name while the store holds the id there (no name set). */
    static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(Store.User.class, (JsonSerializer<Store.User>) (u, type, context) -> {
                JsonObject o = PLAIN.toJsonTree(u).getAsJsonObject();
                if (u.id != null && u.id.equals(u.name) && u.nickName != null && !u.nickName.isEmpty()) {
                    o.addProperty("name", u.nickName);
                }
                return o;
            }).create();

    /** One handler per path; the areas register theirs in {@link #routes()}. */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static StubServer running;

    final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
    private HttpServer http;
    private String baseUrl;
    private VshowApi vshow;
    TopicApi topics;
    MessageApi messages;
    UserApi users;
    private AccountApi account;
    private MessageSocket messageSocket;
    private SdkApi sdk;
    private SearchApi search;

    /**
     * Starts the server once per JVM on the loopback port of the stub.port setting (the test
     * run reserves one and points huatian.server at it) or a free one, points (again) the app's and the
     * SDK parts' address settings at it and returns the base address (http://127.0.0.1:PORT).
     */
    public static synchronized String start() throws IOException {
        if (running == null) {
            StubServer server = new StubServer();
            server.listen(Integer.getInteger("stub.port", 0));
            running = server;
        }
        running.pointSettings();
        return running.baseUrl;
    }

    /** The running server, started when needed. */
    public static synchronized StubServer get() throws IOException {
        start();
        return running;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public Store getStore() {
        return store;
    }

    /**
     * java com.netease.huatian.server.StubServer [PORT] [ACCOUNT]: serves until killed; with an
     * account, logs it in the way the app's token login does and prints its user id and token
     * for the start command.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer();
        server.listen(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        running = server;
        System.out.println("huatian.server=" + server.baseUrl);
        System.out.println("huatian.search.server=" + server.baseUrl + "/search");
        if (args.length > 1) {
            Store.User user = server.store.login(args[1]);
            System.out.println("start.user=" + user.id);
            System.out.println("start.token=" + user.token);
        }
    }

    private void listen(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        messageSocket = new MessageSocket(this);
        messageSocket.start();
        routes();
        http.start();
        baseUrl = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort();
    }

    private void pointSettings() {
        System.setProperty("huatian.server", baseUrl);
        System.setProperty("huatian.nos.server", baseUrl + "/nos");
        System.setProperty("huatian.push.server", baseUrl + "/push");
        System.setProperty("httpdns.server", baseUrl + "/httpdns");
        System.setProperty("da.server", baseUrl + "/da");
        System.setProperty("crashhunter.server", baseUrl);
        System.setProperty("vshow.server", baseUrl);
        System.setProperty("huatian.search.server", baseUrl + "/search");
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            messageSocket.stop();
        }
        if (running == this) {
            running = null;
        }
    }

    /**
     * The user goes live (the live show's anchors are app users; no request of the app opens a
     * room): a room of the type, listed and searchable, whose id is answered.
     */
    public int openLiveRoom(String anchorUserId, String name, String typeId, String location) {
        return vshow.openRoom(anchorUserId, name, typeId, location);
    }

    /** The user took a psych test of the type on its web page (no request of the app stores a result). */
    public void addPsychTest(String userId, int type, String title, String result, String resultDesc) {
        topics.addPsychTest(userId, type, title, result, resultDesc);
    }

    /** Contacts give the user impression tags from their phone books (no request of the app gives one). */
    public void addPhoneImpressionTag(String userId, String tag) {
        synchronized (store) {
            store.requireUser(userId).phoneTags.add(tag);
        }
    }

    /** Adds a course to the love class (no request of the app adds one); its id is answered. */
    public int addCourse(String title, String coverImage, int totalChapter) {
        return topics.addCourse(title, coverImage, totalChapter);
    }

    /** Adds the audio of a course's chapter (from 1), of the content type (no request of the app adds one). */
    public void addChapterAudio(int courseId, int chapter, String contentType, byte[] audio) {
        topics.addChapterAudio(courseId, chapter, contentType, audio);
    }

    /** Adds a test to the love lab (no request of the app adds one), opening detailUrl; its id is answered. */
    public int addExam(String title, int questionCount, String detailUrl) {
        return topics.addExam(title, questionCount, detailUrl);
    }

    /** Adds the user's viewpoint on a love wall topic (no request of the app publishes one). */
    public long addViewpoint(long topicId, String userId, String content) {
        return topics.addViewpoint(topicId, userId, content);
    }

    /** Adds a special to the square (no request of the app adds one), opening activityUrl. */
    public int addSpecial(String title, String bannerUrl, String activityUrl) {
        return topics.addSpecial(title, bannerUrl, activityUrl);
    }

    /** Adds a chat-up notice on the user (no request of the app writes one); its id is answered. */
    public int addNotice(String userId, String title, String summary, String content) {
        return users.addNotice(userId, title, summary, content);
    }

    /** Adds a song to the song search (no request of the app adds one); its id is answered. */
    public String addSong(String name, String artist, String album, String picUrl) {
        return search.addSong(name, artist, album, picUrl);
    }

    /** Adds a book to the book search (no request of the app adds one); its id is answered. */
    public String addBook(String title, String author, String year, String pic) {
        return search.addBook(title, author, year, pic);
    }

    /** Adds a film to the film search (no request of the app adds one); its id is answered. */
    public String addFilm(String title, String subTitle, String year, String img) {
        return search.addFilm(title, subTitle, year, img);
    }

    /** Runs an A/B experiment of the variables (name to value) for every app (no request adds one). */
    public void addExperiment(String experimentId, String versionId, Map<String, Object> variables) {
        sdk.addExperiment(experimentId, versionId, variables);
    }

    /**
     * Publishes a newer version of the app (its version code, forceFlag 2 for a forced upgrade)
     * with its package: check_start_up_info announces it from then on and the package downloads
     * from this server. No request of the app publishes one.
     */
    public void publishVersion(int versionCode, int forceFlag, byte[] apk) {
        account.publishVersion(versionCode, forceFlag, apk);
    }

    /** The message socket's "host:port". */
    String messageSocketAddress() {
        return messageSocket.address();
    }

    /** A message was stored: the message socket pushes what changed to the connected users. */
    void messageSent(Store.Message message) {
        messageSocket.messageSent(message);
    }

    /** Unread replies in the user's drift-bottle conversations. */
    int bottleUnread(Store.User user) {
        return messages.bottleUnread(user);
    }

    /** Throws the request's content (and type) into the sea as the user's drift bottle. */
    Object throwBottle(Call call) {
        return messages.throwBottle(call);
    }

    private void routes() {
        vshow = new VshowApi(this);
        account = new AccountApi(this);
        account.register();
        users = new UserApi(this);
        users.register();
        messages = new MessageApi(this);
        messages.register();
        topics = new TopicApi(this);
        topics.register();
        sdk = new SdkApi(this);
        sdk.register();
        vshow.register();
        new HappyEventApi(this).register();
        new FateApi(this).register();
        new TradeApi(this).register();
        new VoiceApi().register(this);
        search = new SearchApi();
        search.register(this);
    }

    void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A handler for every path under the prefix (upload objects, report paths with ids). */
    void onPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, store);
            String path = call.path;
            Handler handler = routes.get(path);
            if (handler == null) {
                for (Map.Entry<String, Handler> entry : prefixes.entrySet()) {
                    if (path.startsWith(entry.getKey())) {
                        handler = entry.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                System.err.println("stub server: no such path " + path);
                call.status = 404;
                reply(exchange, call, Store.error(404, "no such path: " + path));
                return;
            }
            Object result;
            try {
                result = handler.handle(call);
            } catch (ApiError e) {
                result = Store.error(e.code, e.getMessage());
            }
            reply(exchange, call, result);
        } catch (Exception e) {
            byte[] bytes = GSON.toJson(Store.error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, Call call, Object result) throws IOException {
        byte[] bytes;
        String type = call.contentType;
        if (result instanceof byte[]) {
            bytes = (byte[]) result;
        } else if (result instanceof String) {
            bytes = ((String) result).getBytes(StandardCharsets.UTF_8);
            if (type == null) {
                type = "text/plain; charset=utf-8";
            }
        } else {
            bytes = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(call.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A failure that answers with the app's error shape: code and apiErrorMessage. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its path, method, headers, parameters (query and form) and body. */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final byte[] body;
        private final Store store;
        int status = 200;
        String contentType;

        Call(HttpExchange exchange, Store store) throws IOException {
            this.exchange = exchange;
            this.store = store;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        String param(String name) {
            return params.get(name);
        }

        String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String require(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(400, "missing parameter " + name);
            }
            return value;
        }

        /** Every value of a parameter the request sends more than once (query and form). */
        List<String> paramValues(String name) {
            List<String> values = new java.util.ArrayList<String>();
            String query = exchange.getRequestURI().getRawQuery();
            String type = header("Content-Type");
            String form = type != null && type.startsWith("application/x-www-form-urlencoded") ? bodyText() : null;
            for (String raw : new String[]{query, form}) {
                if (raw == null) {
                    continue;
                }
                for (String pair : raw.split("&")) {
                    Map<String, String> one = new HashMap<String, String>();
                    parseQuery(pair, one);
                    if (one.containsKey(name)) {
                        values.add(one.get(name));
                    }
                }
            }
            return values;
        }

        /**
         * The parts of a multipart body by name: their bytes; the names of the file parts go into
         * files when given. Empty when the body is no multipart.
         */
        Map<String, byte[]> parts(java.util.Set<String> files) {
            Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
            String type = header("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return parts;
            }
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (head < 0 || nameAt < 0 || nameAt > head) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                if (files != null && part.substring(0, head).contains("filename=")) {
                    files.add(name);
                }
            }
            return parts;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement bodyJson() {
            return new JsonParser().parse(bodyText());
        }

        /** The logged-in user of the request (access_token), or an expired-token error (521). */
        Store.User user() {
            Store.User user = optUser();
            if (user == null) {
                throw new ApiError(521, "not logged in");
            }
            return user;
        }

        /** The user of the request's access_token (query, form or header), or null. */
        Store.User optUser() {
            String token = params.get("access_token");
            if (token == null) {
                token = header("access_token");
            }
            return store.bySession(token);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(name, value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static List<String> split(String value) {
        List<String> list = new java.util.ArrayList<String>();
        if (value != null) {
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty()) {
                    list.add(part.trim());
                }
            }
        }
        return list;
    }
}
