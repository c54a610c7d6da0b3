// Part of the stand-in for the app's own HTTP server (see StubServer): the servers the SDK
// parts send to. HTTP DNS (httpdns.server: /s server list, /d?dn= host lookups), analytics and
// A/B tests (da.server: /config/, /experiment, /track/m/receiver, /track/m/debug), crash
// reports (crashhunter.server: /crashhunter/upload), the app's event and log reports, and the
// NOS upload service (huatian.nos.server: chunked uploads, then the objects by GET).
package com.netease.huatian.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.Inet6Address;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class SdkApi {

    /** Upload tokens handed out by /api/nos/token, by object name. */
    private static final Map<String, String> NOS_TOKENS = new HashMap<String, String>();

    private final StubServer server;
    /** Objects being uploaded or uploaded, by bucket/object. */
    private final Map<String, ByteArrayOutputStream> objects = new HashMap<String, ByteArrayOutputStream>();
    private final Map<String, String> objectTypes = new HashMap<String, String>();
    private final Map<String, Boolean> complete = new HashMap<String, Boolean>();
    /** Analytics events and crash and log reports received, newest last. */
    final List<String> events = new ArrayList<String>();
    final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
    /** A/B variables each user's app reported, by appKey and userId. */
    private final Map<String, JsonObject> abRecords = new HashMap<String, JsonObject>();
    /** The tracker's settings that /da/config answers (intervals in hours, the upload one in ms). */
    private final Map<String, Object> trackerSettings = new LinkedHashMap<String, Object>();
    /** The A/B experiments running, newest last: experimentId, versionId and variable values. */
    private final List<Map<String, Object>> experiments = new ArrayList<Map<String, Object>>();

    SdkApi(StubServer server) {
        this.server = server;
        trackerSettings.put("enableABTest", true);
        trackerSettings.put("updateInterval", 24);
        trackerSettings.put("abTestInterval", 1);
        trackerSettings.put("pageLog", true);
        trackerSettings.put("uploadInterval", 15000);
    }

    /** Runs an A/B experiment of the variables (name to value) for every user. */
    void addExperiment(String experimentId, String versionId, Map<String, Object> variables) {
        Map<String, Object> experiment = new LinkedHashMap<String, Object>();
        experiment.put("experimentId", experimentId);
        experiment.put("versionId", versionId);
        experiment.put("variables", new LinkedHashMap<String, Object>(variables));
        synchronized (experiments) {
            experiments.add(experiment);
        }
    }

    static synchronized String nosToken(String object) {
        String token = UUID.randomUUID().toString();
        NOS_TOKENS.put(object, token);
        return token;
    }

    private static synchronized boolean nosTokenFits(String object, String token) {
        return token != null && token.equals(NOS_TOKENS.get(object));
    }

    void register() {
        server.on("/httpdns/s", this::dnsServers);
        server.on("/httpdns/d", this::dnsLookup);
        server.onPrefix("/da/config/", this::abConfig);
        server.on("/da/experiment", this::abExperiment);
        server.on("/da/track/m/receiver", this::track);
        server.on("/da/track/m/debug", this::track);
        server.on("/crashhunter/upload", this::crash);
        server.on("/api/elk_report", this::report);
        server.on("/api/event_statistic", this::report);
        server.on("/api/k2", this::report);
        server.on("/api/elk_file_upload", this::crash);
        server.on("/api/push_track", this::report);
        server.on("/open/api/rec-log/log", this::report);
        server.onPrefix("/nos/", this::nos);
    }

    private Object dnsServers(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        List<String> servers = new ArrayList<String>();
        servers.add(server.getBaseUrl() + "/httpdns");
        map.put("servers", servers);
        map.put("ipStack", "ipv4");
        return map;
    }

    /** Looks the hosts up with this machine's resolver; a host that doesn't resolve is left out. */
    private Object dnsLookup(StubServer.Call call) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (String host : StubServer.split(call.param("dn"))) {
            try {
                List<String> ips = new ArrayList<String>();
                List<String> ipv6s = new ArrayList<String>();
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    (address instanceof Inet6Address ? ipv6s : ips).add(address.getHostAddress());
                }
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("host", host);
                info.put("ips", ips);
                info.put("ipv6s", ipv6s);
                info.put("ttl", 60);
                data.add(info);
            } catch (Exception e) {
                // unknown host: no entry
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("data", data);
        return map;
    }

    /** The tracker's config for its app key: its settings (the "sdk" object it reads). */
    private Object abConfig(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("appKey", call.path.substring("/da/config/".length()));
        map.put("sdk", trackerSettings);
        return map;
    }

    /**
     * The A/B experiments for the user: those running (each with the names of its variables),
     * and the variables' values: the experiments' values, else as the app reported them
     * (records), which the server keeps per app key and user.
     */
    private Object abExperiment(StubServer.Call call) {
        JsonObject root = call.bodyJson().getAsJsonObject();
        String key = (root.has("appKey") ? root.get("appKey").getAsString() : "") + "/"
                + (root.has("userId") ? root.get("userId").getAsString() : "");
        JsonObject variables;
        synchronized (abRecords) {
            variables = abRecords.get(key);
            if (variables == null) {
                variables = new JsonObject();
                abRecords.put(key, variables);
            }
            JsonElement records = root.get("records");
            if (records != null && records.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : records.getAsJsonObject().entrySet()) {
                    if (!variables.has(e.getKey())) {
                        variables.add(e.getKey(), e.getValue());
                    }
                }
            }
        }
        com.google.gson.JsonArray running = new com.google.gson.JsonArray();
        JsonObject values = variables.deepCopy();
        synchronized (experiments) {
            for (Map<String, Object> experiment : experiments) {
                JsonObject item = StubServer.GSON.toJsonTree(experiment).getAsJsonObject();
                com.google.gson.JsonArray names = new com.google.gson.JsonArray();
                for (Map.Entry<String, JsonElement> e : item.remove("variables").getAsJsonObject().entrySet()) {
                    names.add(e.getKey());
                    values.add(e.getKey(), e.getValue());
                }
                item.add("variables", names);
                running.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("experiments", running);
        answer.add("variables", values);
        return answer;
    }

    private Object track(StubServer.Call call) {
        String body = call.bodyText();
        if (body.isEmpty()) {
            call.status = 400;
            return Store.error(400, "empty body");
        }
        synchronized (events) {
            events.add(body);
        }
        return Store.ok();
    }

    private Object report(StubServer.Call call) {
        synchronized (events) {
            events.add(call.path + " " + StubServer.GSON.toJson(call.params) + (call.body.length > 0 ? " " + call.bodyText() : ""));
        }
        return Store.ok();
    }

    /** Keeps the report's form fields and the size of its file part. */
    private Object crash(StubServer.Call call) {
        Map<String, String> report = new LinkedHashMap<String, String>(call.params);
        java.util.Set<String> files = new java.util.HashSet<String>();
        for (Map.Entry<String, byte[]> part : call.parts(files).entrySet()) {
            report.put(part.getKey(), files.contains(part.getKey()) ? part.getValue().length + " bytes"
                    : new String(part.getValue(), StandardCharsets.UTF_8));
        }
        if (report.isEmpty() && call.body.length == 0) {
            call.status = 400;
            return Store.error(400, "empty report");
        }
        synchronized (crashReports) {
            crashReports.add(report);
        }
        return Store.ok();
    }

    /**
     * POST /nos/{bucket}/{object}?offset=&complete=&context= with the x-nos-token that
     * /api/nos/token gave for the object: appends the chunk at offset; GET gives the object once
     * complete.
     */
    private Object nos(StubServer.Call call) {
        String key = call.path.substring("/nos/".length());
        int slash = key.indexOf('/');
        if (slash < 0) {
            call.status = 404;
            return Store.error(404, "no object");
        }
        String object = key.substring(slash + 1);
        synchronized (objects) {
            if ("GET".equals(call.method)) {
                ByteArrayOutputStream data = objects.get(key);
                if (data == null || !Boolean.TRUE.equals(complete.get(key))) {
                    call.status = 404;
                    return Store.error(404, "no object");
                }
                call.contentType = objectTypes.get(key);
                return data.toByteArray();
            }
            if (!nosTokenFits(object, call.header("x-nos-token"))) {
                call.status = 403;
                return Store.error(403, "bad token");
            }
            long offset = Long.parseLong(call.param("offset", "0"));
            ByteArrayOutputStream data = objects.get(key);
            if (offset == 0 || data == null) {
                data = new ByteArrayOutputStream();
                objects.put(key, data);
                complete.put(key, false);
            } else if (!key.equals(call.param("context"))) {
                call.status = 400;
                return Store.error(400, "bad upload context");
            }
            if (offset != data.size()) {
                call.status = 400;
                return Store.error(400, "offset " + offset + " but " + data.size() + " stored");
            }
            data.write(call.body, 0, call.body.length);
            objectTypes.put(key, call.header("Content-Type"));
            complete.put(key, "true".equals(call.param("complete")));
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("context", key);
            map.put("offset", data.size());
            return map;
        }
    }
}
