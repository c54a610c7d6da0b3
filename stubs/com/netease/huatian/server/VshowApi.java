// Part of the stand-in for the app's own HTTP server (see StubServer): the live-show part's
// server (vshow.server, falling back to huatian.server): visitor tokens, room types, the anchor
// list and search, a room's anchor and live show, the room server address with a line-based JSON
// room socket (enter answers roomInfo, groupChat goes to everyone in the room, userList,
// listManager, weeklyRank, currentRank, songList and songOrderList answer the room's lists), the
// register form's picture code, follows and the followed rooms, balance, the seal check, the
// part's update check, logo config and installer link (none kept); recharges answer unpaid, no
// first-recharge activity and no room activity ad run.
// Live-show requests are signed with the token /api/accessToken gave.
package com.netease.huatian.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

class VshowApi {

    /** A live room: its anchor is one of the app's users. */
    static class Room {
        int roomId;
        long liveId;
        String anchorId;
        String name;
        String typeId;
        String location = "";
        boolean live = true;
        long startTime = System.currentTimeMillis();
        final List<Member> members = new CopyOnWriteArrayList<Member>();
    }

    /** One room socket connection, after its enter message. */
    static class Member {
        String userId;
        OutputStream out;
    }

    private final StubServer server;
    private final Store store;
    private final Map<String, String> types = new LinkedHashMap<String, String>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    /** Visitor tokens by visitor id; visitors are not app users. */
    private final Map<String, String> visitorTokens = new LinkedHashMap<String, String>();
    /** The anchors each live-show user follows. */
    private final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
    /** The last picture code given to each registering device. */
    private final Map<String, String> picCodes = new LinkedHashMap<String, String>();
    private final java.util.Random random = new java.util.Random();
    private int nextRoomId = 8001;
    private long nextVisitor = 900001;
    private ServerSocket roomSocket;

    VshowApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/accessToken", this::accessToken);
        server.on("/spe-data/api/index/sdk-typelist.htm", call -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            synchronized (rooms) {
                for (Map.Entry<String, String> e : types.entrySet()) {
                    Map<String, Object> type = new LinkedHashMap<String, Object>();
                    type.put("typeId", e.getKey());
                    type.put("name", e.getValue());
                    list.add(type);
                }
            }
            return list;
        });
        server.on("/spe-data/api/index/sdk-anchorlist.htm", this::anchorList);
        server.on("/spe-data/api/search.htm", this::search);
        server.on("/spe-data/api/room/server.htm", this::roomServer);
        server.on("/spe-data/api/room/getAnchorAndRoomInfo.htm", this::anchorAndRoomInfo);
        server.on("/spe-data/api/user/sealCheck.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("resp", "0");
            map.put("seal", "");
            return map;
        });
        server.on("/spe-data/api/phoneRegister/getVerifyCode.htm", this::picVerifyCode);
        server.on("/chat/message/anchor.htm", this::anchorGroup);
        server.on("/spe-data/api/follow.htm", this::follow);
        server.on("/spe-data/api/follows.htm", this::followList);
        server.on("/spe-data/api/followsForLiveAnchor.htm", this::followList);
        server.on("/spe-data/api/user/following.htm", this::following);
        server.on("/spe-data/api/getUserBalance.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Store.User user = store.user(signedUser(call));
            map.put("code", 200);
            map.put("balance", user == null ? 0 : user.coins);
            return map;
        });
        // the part's update check, its logo config and its installer link: this server keeps no
        // newer build, no logo and no installer
        server.on("/spe-data/api/sdk/version.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("versionCode", 0);
            map.put("versionName", "");
            map.put("downloadUrl", "");
            return map;
        });
        server.on("/spe-data/sdk/download_link.js", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("logo_url_android", "");
            map.put("text_head", "");
            map.put("text_middle", "");
            return map;
        });
        server.on("/spe-data/api/sdk/get_download_url.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("status", 0);
            map.put("info", null);
            return map;
        });
        // a room's activity ad (position, roomId): no activity runs here, so none is found
        server.on("/spe-data/api/activityAppLiveConf/getActivityAppLive.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("respCode", 404);
            return map;
        });
        // the first-recharge activity: none runs here
        server.on("/spe-data/api/recharge/getGlobalRechargeStatus.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("status", 0);
            return map;
        });
        server.onPrefix("/spe-data/api/recharge/", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("code", 450);
            map.put("msg", "payment unavailable: unpaid");
            return map;
        });
    }

    /**
     * anchorId, userId: whether the anchor has a room (isAnchor) and owns one of the app's group
     * chats (hasGroup), the group with the anchor's room, and whether the user is in it.
     */
    private Object anchorGroup(StubServer.Call call) {
        String anchorId = call.require("anchorId");
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Room room = null;
        synchronized (rooms) {
            for (Room r : rooms.values()) {
                if (r.anchorId.equals(anchorId)) {
                    room = r;
                }
            }
        }
        map.put("isAnchor", room != null);
        Store.Group group = null;
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (g.ownerId.equals(anchorId)) {
                    group = g;
                }
            }
            map.put("hasGroup", group != null);
            if (group != null) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("id", group.id);
                info.put("name", group.name);
                info.put("roomId", room == null ? "" : String.valueOf(room.roomId));
                info.put("ownerId", group.ownerId);
                map.put("group", info);
                map.put("isRoomUser", group.members.contains(call.param("userId", "")));
            }
        }
        return map;
    }

    /** A new picture code for the registering device (device_id); the register form shows it drawn. */
    private Object picVerifyCode(StubServer.Call call) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        synchronized (rooms) {
            picCodes.put(call.param("device_id", ""), code.toString());
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code.toString());
        return map;
    }

    /** The app user goes live: a room with the given name and type; its id is answered. */
    int openRoom(String anchorId, String name, String typeId, String location) {
        store.requireUser(anchorId);
        synchronized (rooms) {
            Room room = new Room();
            room.roomId = nextRoomId++;
            room.liveId = room.roomId * 100L + 1;
            room.anchorId = anchorId;
            room.name = name;
            room.typeId = typeId;
            room.location = location;
            rooms.put(room.roomId, room);
            return room.roomId;
        }
    }

    private Object accessToken(StubServer.Call call) {
        Store.User user = call.optUser();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (rooms) {
            String id = user != null ? user.id : String.valueOf(nextVisitor++);
            String token = java.util.UUID.randomUUID().toString();
            visitorTokens.put(id, token);
            map.put("userId", id);
            map.put("token", token);
        }
        return map;
    }

    private Map<String, Object> anchor(Room room) {
        Store.User user = store.user(room.anchorId);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("userId", Long.parseLong(room.anchorId));
        map.put("ownerId", Long.parseLong(room.anchorId));
        map.put("roomId", room.roomId);
        map.put("nick", user.nickName);
        map.put("location", room.location);
        map.put("live", room.live);
        map.put("duration", String.valueOf((System.currentTimeMillis() - room.startTime) / 60000));
        map.put("crowd", room.members.size());
        map.put("cover", user.avatar);
        map.put("anchorType", Integer.parseInt(room.typeId));
        map.put("badge", "");
        map.put("sex", user.sex);
        map.put("level", 1);
        map.put("avatar", user.avatar);
        map.put("userNum", Long.parseLong(room.anchorId));
        map.put("roomType", 0);
        return map;
    }

    /** Live rooms of the type (0: all), the fullest first, paged by pageNo and pageSize. */
    private Object anchorList(StubServer.Call call) {
        String type = call.param("typeId", "0");
        int size = Math.max(1, call.intParam("pageSize", 20));
        int page = Math.max(1, call.intParam("pageNo", 1));
        List<Room> list = new ArrayList<Room>();
        synchronized (rooms) {
            for (Room room : rooms.values()) {
                if (room.live && ("0".equals(type) || type.equals(room.typeId))) {
                    list.add(room);
                }
            }
        }
        list.sort((a, b) -> b.members.size() - a.members.size());
        List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * size; i < list.size() && answer.size() < size; i++) {
            answer.add(anchor(list.get(i)));
        }
        return answer;
    }

    /** Rooms whose anchor's nickname contains the keyword, or whose id is the keyword. */
    private Object search(StubServer.Call call) {
        String keyword = call.param("keyword", "").trim();
        List<Map<String, Object>> answer = new ArrayList<Map<String, Object>>();
        if (keyword.isEmpty()) {
            return answer;
        }
        synchronized (rooms) {
            for (Room room : rooms.values()) {
                Store.User user = store.user(room.anchorId);
                if (user.nickName.contains(keyword) || String.valueOf(room.roomId).equals(keyword)) {
                    answer.add(anchor(room));
                }
            }
        }
        return answer;
    }

    private Room room(int roomId) {
        synchronized (rooms) {
            Room room = rooms.get(roomId);
            if (room == null) {
                throw new StubServer.ApiError(404, "no such room");
            }
            return room;
        }
    }

    /**
     * roomId: the room's anchor and live show (liveId -1 while the anchor is not live); respCode
     * 404 for no such room.
     */
    private Object anchorAndRoomInfo(StubServer.Call call) {
        Room room;
        synchronized (rooms) {
            room = rooms.get(call.intParam("roomId", 0));
        }
        if (room == null) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("respCode", 404);
            return map;
        }
        Store.User anchor = store.user(room.anchorId);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("userNum", Long.parseLong(room.anchorId));
        result.put("nick", anchor.nickName);
        result.put("avatar", anchor.avatar);
        result.put("familyRoomId", -1);
        result.put("roomType", 0);
        result.put("liveId", room.live ? room.liveId : -1);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("respCode", 200);
        map.put("result", result);
        return map;
    }

    /** data={"userId","roomId"}: the room socket's address. */
    private Object roomServer(StubServer.Call call) throws IOException {
        JsonObject data = new JsonParser().parse(call.require("data")).getAsJsonObject();
        room(data.get("roomId").getAsInt());
        Map<String, Object> address = new LinkedHashMap<String, Object>();
        address.put("domain", InetAddress.getLoopbackAddress().getHostAddress());
        address.put("port", roomSocketPort());
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", 200);
        map.put("data", address);
        return map;
    }

    private synchronized int roomSocketPort() throws IOException {
        if (roomSocket == null) {
            roomSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        final Socket socket = roomSocket.accept();
                        Thread t = new Thread(() -> serveRoom(socket), "stub-room");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "stub-room-accept");
            accept.setDaemon(true);
            accept.start();
        }
        return roomSocket.getLocalPort();
    }

    private void serveRoom(Socket socket) {
        Member member = null;
        Room room = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject message = new JsonParser().parse(line).getAsJsonObject();
                String action = message.has("action") ? message.get("action").getAsString() : "";
                if ("enter".equals(action)) {
                    String userId = message.get("userId").getAsString();
                    String secret;
                    synchronized (rooms) {
                        secret = visitorTokens.get(userId);
                    }
                    if (secret == null || !sign(secret, text(message, "timestamp"), text(message, "random"))
                            .equals(text(message, "token"))) {
                        write(out, reply("roomInfo", 401, new JsonObject()));
                        continue;
                    }
                    room = room(message.get("roomId").getAsInt());
                    member = new Member();
                    member.userId = userId;
                    member.out = out;
                    room.members.add(member);
                    write(out, reply("roomInfo", 200, roomInfo(room, userId)));
                } else if ("groupChat".equals(action) && room != null) {
                    JsonObject body = new JsonObject();
                    body.add("user", user(member.userId));
                    body.addProperty("content", message.has("content") ? message.get("content").getAsString() : "");
                    body.addProperty("liveId", room.liveId);
                    String text = reply("groupChat", 200, body);
                    for (Member m : room.members) {
                        write(m.out, text);
                    }
                } else if (("weeklyRank".equals(action) || "currentRank".equals(action)) && room != null) {
                    // no request of the app sends gifts here yet, so nobody has given anything
                    JsonObject body = new JsonObject();
                    body.add(action, new com.google.gson.JsonArray());
                    write(out, reply(action, 200, body));
                } else if (("songList".equals(action) || "songOrderList".equals(action)) && room != null) {
                    // no request of the app sets an anchor's songs, so the song book and the queue are empty
                    JsonObject body = new JsonObject();
                    body.add("songList", new com.google.gson.JsonArray());
                    write(out, reply(action, 200, body));
                } else if ("userList".equals(action) && room != null) {
                    write(out, reply(action, 200, userList(room, message)));
                } else if ("listManager".equals(action) && room != null) {
                    // the room has no managers besides its anchor
                    JsonObject body = new JsonObject();
                    body.addProperty("total", 0);
                    body.add("managerList", new com.google.gson.JsonArray());
                    write(out, reply(action, 200, body));
                } else {
                    write(out, reply(action, 404, new JsonObject()));
                }
            }
        } catch (Exception e) {
            // the client closed the connection
        } finally {
            if (room != null && member != null) {
                room.members.remove(member);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** The room's members from start, at most limit; visitors (no app user) count as tempTotal. */
    private JsonObject userList(Room room, JsonObject message) {
        int start = message.has("start") ? message.get("start").getAsInt() : 0;
        int limit = message.has("limit") && message.get("limit").getAsInt() > 0 ? message.get("limit").getAsInt() : 20;
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        int visitors = 0;
        List<Member> members = new ArrayList<Member>(room.members);
        for (Member m : members) {
            if (store.user(m.userId) == null) {
                visitors++;
            }
        }
        for (int i = start; i < members.size() && list.size() < limit; i++) {
            String userId = members.get(i).userId;
            JsonObject user = user(userId);
            user.addProperty("anchor", userId.equals(room.anchorId));
            user.addProperty("wealthLevel", 0);
            list.add(user);
        }
        JsonObject body = new JsonObject();
        body.addProperty("total", members.size());
        body.addProperty("tempTotal", visitors);
        body.add("userList", list);
        return body;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    /**
     * The room's sign-in signature: the MD5 (hex) of token + timestamp + random without the
     * characters at the positions the live show's client drops (1 and the odd primes).
     */
    static String sign(String secret, String timestamp, String random) throws Exception {
        String s = secret + timestamp + random;
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (!isPrime(i)) {
                kept.append(s.charAt(i));
            }
        }
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(kept.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static boolean isPrime(int n) {
        if (n % 2 == 0) {
            return false;
        }
        for (int d = 3; d * d <= n; d += 2) {
            if (n % d == 0) {
                return false;
            }
        }
        return true;
    }

    private JsonObject user(String userId) {
        Store.User user = store.user(userId);
        JsonObject json = new JsonObject();
        json.addProperty("userId", userId);
        json.addProperty("nick", user != null ? user.nickName : "guest" + userId);
        json.addProperty("avatar", user != null ? user.avatar : "");
        json.addProperty("type", user != null ? 0 : -1);
        return json;
    }

    private JsonObject roomInfo(Room room, String userId) {
        Store.User anchor = store.user(room.anchorId);
        JsonObject body = new JsonObject();
        JsonObject r = new JsonObject();
        r.addProperty("roomId", room.roomId);
        r.addProperty("name", room.name);
        r.addProperty("liveId", room.liveId);
        body.add("room", r);
        body.add("user", user(userId));
        JsonObject a = new JsonObject();
        a.addProperty("userId", anchor.id);
        a.addProperty("nick", anchor.nickName);
        a.addProperty("anchorLevel", 1);
        a.addProperty("avatar", anchor.avatar);
        body.add("anchor", a);
        body.addProperty("guardPrince", "");
        body.addProperty("roomNum", room.members.size());
        body.add("anchorLevelConfig", new JsonObject());
        return body;
    }

    private static String reply(String type, int code, JsonObject body) {
        JsonObject json = new JsonObject();
        json.addProperty("respType", type);
        json.addProperty("code", code);
        json.add("respBody", body);
        return json.toString();
    }

    private static void write(OutputStream out, String text) throws IOException {
        synchronized (out) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * The live-show user of a request signed as the client signs them: userId, the signature
     * (token or encryptToken) of that user's token with timeStamp and random.
     */
    private String signedUser(StubServer.Call call) throws Exception {
        String userId = call.require("userId");
        String secret;
        synchronized (rooms) {
            secret = visitorTokens.get(userId);
        }
        String signature = call.param("token", call.param("encryptToken", ""));
        if (secret == null || !sign(secret, call.param("timeStamp", call.param("timestamp", "")), call.param("random", ""))
                .equals(signature)) {
            throw new StubServer.ApiError(401, "token check failed");
        }
        return userId;
    }

    /** follow=true follows the user followId (an anchor), false stops following. */
    private Object follow(StubServer.Call call) throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        String userId;
        try {
            userId = signedUser(call);
        } catch (StubServer.ApiError e) {
            map.put("status", false);
            map.put("msg", e.getMessage());
            return map;
        }
        String followId = call.require("followId");
        boolean on = Boolean.parseBoolean(call.param("follow", "true"));
        synchronized (rooms) {
            Set<String> set = follows.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
            if (on) {
                set.add(followId);
            } else {
                set.remove(followId);
            }
        }
        map.put("status", true);
        map.put("msg", on ? "followed" : "unfollowed");
        return map;
    }

    /**
     * The home page's follow strip: the rooms of the anchors loginUserId follows, follow telling
     * whether it follows any (a visitor not logged in to the live show, with no id, follows none).
     */
    private Object following(StubServer.Call call) {
        String userId = call.param("loginUserId", "");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (rooms) {
            Set<String> followed = follows.getOrDefault(userId, new LinkedHashSet<String>());
            for (Room room : rooms.values()) {
                if (!followed.contains(room.anchorId)) {
                    continue;
                }
                Store.User user = store.user(room.anchorId);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("userId", Long.parseLong(room.anchorId));
                item.put("roomId", room.roomId);
                item.put("liveId", room.liveId);
                item.put("isLive", room.live);
                item.put("nick", user.nickName);
                item.put("cover", user.avatar);
                item.put("avatar", user.avatar);
                item.put("anchorLevel", 1);
                item.put("timeInterval", (int) ((System.currentTimeMillis() - room.startTime) / 60000));
                item.put("userNum", Long.parseLong(room.anchorId));
                item.put("cityId", user.city);
                item.put("provinceId", user.province);
                item.put("online_user_count", room.members.size());
                list.add(item);
            }
            map.put("follow", !followed.isEmpty());
        }
        map.put("dataList", list);
        return map;
    }

    /** The rooms of the anchors the signed user follows. */
    private Object followList(StubServer.Call call) throws Exception {
        String userId = signedUser(call);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (rooms) {
            Set<String> followed = follows.getOrDefault(userId, new LinkedHashSet<String>());
            for (Room room : rooms.values()) {
                if (followed.contains(room.anchorId)) {
                    list.add(anchor(room));
                }
            }
        }
        return list;
    }
}
