// Part of the stand-in for the app's own HTTP server (see StubServer): the voice screen's join
// address (/join?stream=NAME) that a device asks before it logs in to a voice stream. Each join
// gets the next id (eid) in the stream and is answered with the stream's members. No voice server
// runs on this machine, so the login that follows is answered by the voice engine's stand-in.
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VoiceApi {

    /** The ids that joined each stream, in the order they joined. */
    private final Map<String, List<Integer>> streams = new LinkedHashMap<String, List<Integer>>();
    private int nextEid = 1;

    void register(StubServer server) {
        server.on("/join", this::join);
    }

    private Object join(StubServer.Call call) {
        String stream = call.param("stream", "").trim();
        if (stream.isEmpty()) {
            call.status = 400;
            return Store.error(400, "missing parameter stream");
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (streams) {
            List<Integer> members = streams.computeIfAbsent(stream, k -> new ArrayList<Integer>());
            int eid = nextEid++;
            members.add(eid);
            map.put("stream", stream);
            map.put("eid", eid);
            map.put("members", new ArrayList<Integer>(members));
        }
        return map;
    }
}
