// Part of the stand-in for the app's own HTTP server (see StubServer): the live-show part's
// server (vshow.server, falling back to huatian.server): visitor tokens, its own accounts (phone
// registration checked against the picture code it drew and the text-message code it sent,
// password and token login, logout, the password page), room types, the anchor list and search,
// a room's anchor and live show, the room server address with a line-based JSON room socket
// (enter answers roomInfo, groupChat goes to everyone in the room, follow and unFollow, the gift
// list, sendGift paid from the user's coins, userList, listManager, weeklyRank, currentRank,
// songList and songOrderList answer the room's lists), follows and the followed rooms, user
// cards and nicknames, balance, the seal check, reports, the price list, the part's update
// check, logo config and installer link (none kept); recharge orders are kept and their payment
// answers unpaid, so no first-recharge reward is ever given and no room activity ad runs.
// Live-show requests are signed with the token /api/accessToken or the login gave.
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
        /** The gifts given in the room: who gave them, their worth in coins and when. */
        final List<Object[]> given = new CopyOnWriteArrayList<Object[]>();
    }

    /** A live-show account, registered by phone: its user and the digest of its password. */
    static class Account {
        String userId;
        String digest;
    }

    /** One room socket connection, after its enter message. */
    static class Member {
        String userId;
        OutputStream out;
    }

    private final StubServer server;
    private final Store store;
    /** The room types, the server's catalogue: typeId to name. */
    private final Map<String, String> types = new LinkedHashMap<String, String>();
    private final Map<Integer, Room> rooms = new LinkedHashMap<Integer, Room>();
    /** Visitor tokens by visitor id; visitors are not app users. */
    private final Map<String, String> visitorTokens = new LinkedHashMap<String, String>();
    /** The anchors each live-show user follows. */
    private final Map<String, Set<String>> follows = new LinkedHashMap<String, Set<String>>();
    /** The last picture code given to each registering device. */
    private final Map<String, String> picCodes = new LinkedHashMap<String, String>();
    /** Accounts by their lower-case name (a phone number registers as NUMBER@163.com). */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** The sign-in tokens (urs_token) the login gave, to the user each signs in. */
    private final Map<String, String> signInTokens = new LinkedHashMap<String, String>();
    /** The gifts on sale: giftId, name, price in coins and the panel's group. */
    private static final Object[][] GIFTS = {{1, "玫瑰", 1, "normal"}, {2, "掌声", 10, "normal"},
            {3, "蛋糕", 100, "advanced"}, {4, "跑车", 1000, "special"}};
    /** The price list: cashId, yuan, coins, and whether the first-recharge page shows it. */
    private static final String[][] CASH = {{"1", "10", "1000", "1"}, {"2", "50", "5000", "1"},
            {"3", "100", "10000", "1"}, {"4", "500", "50000", "1"}, {"5", "1000", "100000", "0"}};
    /** Reports of users: type, reportedUserId, loginUserId and content. */
    private final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
    private final java.util.Random random = new java.util.Random();
    private int nextRoomId = 8001;
    private long nextVisitor = 900001;
    private ServerSocket roomSocket;

    VshowApi(StubServer server) {
        this.server = server;
        this.store = server.store;
        types.put("1", "唱歌");
        types.put("2", "聊天");
        types.put("3", "舞蹈");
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
        server.on("/spe-data/api/follows.htm", this::followedUsers);
        server.on("/spe-data/api/followsForLiveAnchor.htm", this::followList);
        server.on("/spe-data/api/user/following.htm", this::following);
        server.on("/spe-data/api/login.htm", this::login);
        server.on("/spe-data/api/tokenLogin.htm", this::tokenLogin);
        server.on("/spe-data/api/destroyToken.htm", this::destroyToken);
        server.on("/spe-data/api/phoneRegister/newRegMobAccountStep1.htm", this::registerStep1);
        server.on("/spe-data/api/phoneRegister/newRegMobAccountStep2.htm", this::registerStep2);
        server.on("/reg/reg_mob2_retake_pw.jsp", this::passwordPage);
        server.on("/chat/member/userCard.htm", this::userCard);
        server.on("/spe-data/api/user/modify_nick.htm", this::modifyNick);
        server.on("/spe-data/api/report.htm", this::report);
        // the marquee broadcasts: on for every user (no request turns them off)
        server.on("/spe-data/api/broadcastSwitch/getBroadcastOn.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("respCode", optSignedUser(call) != null ? 200 : 401);
            map.put("broadcast_on", 1);
            return map;
        });
        // an item the user owns (props to renew): nothing in the live show sells any here
        server.on("/spe-data/api/item/getItem.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("code", optSignedUser(call) != null ? 404 : 401);
            map.put("msg", "no such item");
            return map;
        });
        server.on("/spe-data/api/recharge/cashList.htm", call -> {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (String[] cash : CASH) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("cashId", cash[0]);
                item.put("cash", cash[1]);
                item.put("c_currency", cash[2]);
                item.put("m_show_first", cash[3]);
                list.add(item);
            }
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("cashList", list);
            return map;
        });
        server.on("/spe-data/api/recharge/recharge.htm", this::recharge);
        server.on("/spe-data/api/recharge/alipayRecharge.htm", this::recharge);
        server.on("/spe-data/api/recharge/order.htm", this::order);
        server.on("/spe-data/api/recharge/alipayOrder.htm", this::order);
        server.on("/spe-data/api/recharge/pay.htm", this::pay);
        // whether the user ever paid a recharge: no payment is ever taken here
        server.on("/spe-data/api/user/hasRecharged.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("respCode", optSignedUser(call) != null ? 200 : 401);
            map.put("result", 0);
            return map;
        });
        server.on("/spe-data/api/activity/reward.htm", this::reward);
        server.on("/spe-data/api/activity/globalRewards.htm", this::reward);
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
        // the first-recharge offer runs: a user who never paid a recharge sees its gift tiers
        server.on("/spe-data/api/recharge/getGlobalRechargeStatus.htm", call -> {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("status", 1);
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
                    write(out, reply(action, 200, rank(room, action)));
                } else if (("follow".equals(action) || "unFollow".equals(action)) && room != null) {
                    write(out, followInRoom(member.userId, action, text(message, "followId")));
                } else if ("giftListAll".equals(action) && room != null) {
                    JsonObject body = new JsonObject();
                    com.google.gson.JsonArray list = new com.google.gson.JsonArray();
                    for (Object[] gift : GIFTS) {
                        JsonObject g = new JsonObject();
                        g.addProperty("giftId", (Integer) gift[0]);
                        g.addProperty("name", (String) gift[1]);
                        g.addProperty("price", (Integer) gift[2]);
                        g.addProperty("giftGroup", (String) gift[3]);
                        g.addProperty("type", 12);
                        g.addProperty("status", 1);
                        g.addProperty("roomShowType", 5);
                        g.addProperty("image", "");
                        list.add(g);
                    }
                    body.add("giftList", list);
                    write(out, reply(action, 200, body));
                } else if ("sendGift".equals(action) && room != null) {
                    sendGift(room, member, message);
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
        return md5(kept.toString());
    }

    /** The MD5 of the text (UTF-8) in lower-case hex. */
    static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
        JsonObject viewer = user(userId);
        Store.User self = store.user(userId);
        viewer.addProperty("cCurrency", self != null ? self.coins : 0);
        body.add("user", viewer);
        JsonObject a = new JsonObject();
        a.addProperty("userId", anchor.id);
        a.addProperty("nick", anchor.nickName);
        a.addProperty("anchorLevel", 1);
        a.addProperty("avatar", anchor.avatar);
        synchronized (rooms) {
            a.addProperty("followed", follows.getOrDefault(userId, new LinkedHashSet<String>()).contains(anchor.id));
        }
        a.addProperty("followedCount", followers(anchor.id));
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

    /** The rooms of the anchors the signed user follows: {"anchors": [...]}. */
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
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("anchors", list);
        return map;
    }

    /**
     * The other users the signed user follows, those not live now (followsForLiveAnchor lists the
     * live ones), paged by pageNo and pageSize: {"users": [...]}.
     */
    private Object followedUsers(StubServer.Call call) throws Exception {
        String userId = signedUser(call);
        int size = Math.max(1, call.intParam("pageSize", 20));
        int page = Math.max(1, call.intParam("pageNo", 1));
        List<String> others = new ArrayList<String>();
        synchronized (rooms) {
            others.addAll(follows.getOrDefault(userId, new LinkedHashSet<String>()));
            for (Room room : rooms.values()) {
                if (room.live) {
                    others.remove(room.anchorId);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * size; i < others.size() && list.size() < size; i++) {
            Map<String, Object> card = card(others.get(i));
            if (card != null) {
                list.add(card);
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("users", list);
        return map;
    }

    /** How many live-show users follow the user. */
    private int followers(String userId) {
        int count = 0;
        synchronized (rooms) {
            for (Set<String> set : follows.values()) {
                if (set.contains(userId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A user's card as the live show reads it, or null for no such user. */
    private Map<String, Object> card(String userId) {
        Store.User user = store.user(userId);
        if (user == null) {
            return null;
        }
        Room room = null;
        synchronized (rooms) {
            for (Room r : rooms.values()) {
                if (r.anchorId.equals(userId)) {
                    room = r;
                }
            }
        }
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("userId", userId);
        card.put("nick", user.nickName);
        card.put("avatar", user.avatar);
        card.put("type", 0);
        card.put("anchor", room != null);
        card.put("anchorLevel", room != null ? 1 : -1);
        card.put("wealthLevel", 0);
        card.put("userNum", Long.parseLong(userId));
        card.put("sex", user.sex);
        card.put("age", user.age);
        card.put("province", String.valueOf(user.province));
        card.put("city", String.valueOf(user.city));
        card.put("intro", user.monolog);
        card.put("followed", false);
        card.put("followedCount", followers(userId));
        card.put("gagged", false);
        card.put("roomId", room != null ? room.roomId : 0);
        card.put("eventBadgeList", new ArrayList<Object>());
        return card;
    }

    /**
     * userId's card; with the user's signature (token, timeStamp, random) it is the user's own,
     * with the balance (cCurrency).
     */
    private Object userCard(StubServer.Call call) throws Exception {
        String userId = call.require("userId");
        boolean own = !call.param("token", "").isEmpty();
        if (own) {
            signedUser(call);
        }
        Map<String, Object> card = card(userId);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (card == null) {
            map.put("code", 404);
            return map;
        }
        if (own) {
            card.put("cCurrency", store.user(userId).coins);
        }
        map.put("code", 200);
        map.put("user", card);
        return map;
    }

    /** The signed user's new nickname: 1 to 20 characters. */
    private Object modifyNick(StubServer.Call call) throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        String userId = optSignedUser(call);
        Store.User user = store.user(userId);
        String nick = call.param("nick", "").trim();
        if (user == null) {
            map.put("status", 401);
            map.put("msg", "请先登录");
        } else if (nick.isEmpty() || nick.length() > 20) {
            map.put("status", 0);
            map.put("msg", "昵称需为1到20个字");
        } else {
            synchronized (store) {
                user.nickName = nick;
            }
            map.put("status", 1);
        }
        return map;
    }

    /** A report of reportedUserId by loginUserId, kept; its content must not be empty. */
    private Object report(StubServer.Call call) {
        String content = call.param("content", "").trim();
        if (content.isEmpty() || store.user(call.param("reportedUserId")) == null) {
            call.status = 400;
            return Store.error(400, "a report needs its content and the reported user");
        }
        Map<String, String> report = new LinkedHashMap<String, String>();
        report.put("type", call.param("type", ""));
        report.put("reportedUserId", call.param("reportedUserId"));
        report.put("loginUserId", call.param("loginUserId", ""));
        report.put("content", content);
        synchronized (rooms) {
            reports.add(report);
        }
        return Store.ok();
    }

    /** The room's givers by the coins they gave, most first: since the show began, or this week. */
    private JsonObject rank(Room room, String action) {
        long since = "weeklyRank".equals(action) ? System.currentTimeMillis() - 7L * 24 * 3600 * 1000 : room.startTime;
        Map<String, Long> worth = new LinkedHashMap<String, Long>();
        for (Object[] gift : room.given) {
            if ((Long) gift[2] >= since) {
                worth.merge((String) gift[0], (Long) gift[1], Long::sum);
            }
        }
        List<Map.Entry<String, Long>> sorted = new ArrayList<Map.Entry<String, Long>>(worth.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (Map.Entry<String, Long> e : sorted) {
            JsonObject item = user(e.getKey());
            item.addProperty("worth", e.getValue());
            item.addProperty("wealthLevel", 0);
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add(action, list);
        return body;
    }

    /** follow or unFollow of followId by a logged-in member of the room (a visitor may not). */
    private String followInRoom(String userId, String action, String followId) {
        JsonObject body = new JsonObject();
        if (store.user(userId) == null || store.user(followId) == null) {
            body.addProperty("error", store.user(userId) == null ? "请先登录" : "没有这个用户");
            return reply(action, store.user(userId) == null ? 401 : 404, body);
        }
        if (userId.equals(followId)) {
            body.addProperty("error", "不能关注自己");
            return reply(action, 400, body);
        }
        synchronized (rooms) {
            Set<String> set = follows.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
            if ("follow".equals(action)) {
                set.add(followId);
            } else {
                set.remove(followId);
            }
        }
        body.addProperty("followId", followId);
        body.addProperty("followedCount", followers(followId));
        return reply(action, 200, body);
    }

    /**
     * num of the gift giftId from the member to the room's anchor, paid from the member's coins:
     * the sender is answered sendGift and everyone in the room gets sendAnchorGiftMsg.
     */
    private void sendGift(Room room, Member member, JsonObject message) throws IOException {
        Object[] gift = null;
        for (Object[] g : GIFTS) {
            if (String.valueOf(g[0]).equals(text(message, "giftId"))) {
                gift = g;
            }
        }
        long num = message.has("num") ? message.get("num").getAsLong() : 0;
        Store.User from = store.user(member.userId);
        JsonObject body = new JsonObject();
        String error = from == null ? "请先登录" : gift == null || num <= 0 ? "没有这个礼物" : null;
        if (error == null && !store.spend(from, (int) Math.min(Integer.MAX_VALUE, num * (Integer) gift[2]))) {
            error = "余额不足";
        }
        if (error != null) {
            body.addProperty("error", error);
            write(member.out, reply("sendGift", 400, body));
            return;
        }
        room.given.add(new Object[]{member.userId, num * (Integer) gift[2], System.currentTimeMillis()});
        body.addProperty("action", "sendAnchorGiftMsg");
        body.add("fromUser", user(member.userId));
        body.add("toUser", user(room.anchorId));
        body.addProperty("giftId", (Integer) gift[0]);
        body.addProperty("num", num);
        body.addProperty("combo", 1);
        body.addProperty("quantity", num);
        write(member.out, reply("sendGift", 200, body));
        String text = reply("sendAnchorGiftMsg", 200, body);
        for (Member m : room.members) {
            write(m.out, text);
        }
    }

    /** The user of a signed request, or null when the signature doesn't check. */
    private String optSignedUser(StubServer.Call call) {
        try {
            return signedUser(call);
        } catch (Exception e) {
            return null;
        }
    }

    /** A new session of the user: its token, the secret the user's requests are signed with. */
    private String newSession(String userId) {
        String token = java.util.UUID.randomUUID().toString();
        synchronized (rooms) {
            visitorTokens.put(userId, token);
        }
        return token;
    }

    /**
     * type=password, username and password, the digest of the lower-case name and the password's
     * digest: status "1" with the user, its token and a sign-in token (urs_token), else "0".
     */
    private Object login(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Account account;
        synchronized (rooms) {
            account = accounts.get(call.param("username", "").toLowerCase());
        }
        if (!"password".equals(call.param("type")) || account == null
                || !account.digest.equals(call.param("password", ""))) {
            map.put("status", "0");
            map.put("errorMsg", account == null ? "账号不存在" : "密码错误");
            return map;
        }
        String signIn = java.util.UUID.randomUUID().toString().replace("-", "");
        synchronized (rooms) {
            signInTokens.put(signIn, account.userId);
        }
        map.put("status", "1");
        map.put("errorMsg", "");
        map.put("userId", account.userId);
        map.put("token", newSession(account.userId));
        map.put("urs_token", signIn);
        return map;
    }

    /** type=token and a sign-in token (urs_token) the login gave: a new session of its user. */
    private Object tokenLogin(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        String userId;
        synchronized (rooms) {
            userId = signInTokens.get(call.param("token", ""));
        }
        if (!"token".equals(call.param("type")) || userId == null) {
            map.put("status", "0");
            return map;
        }
        map.put("status", "1");
        map.put("userId", userId);
        map.put("token", newSession(userId));
        return map;
    }

    /** Logout: the signed session and its sign-in token end. */
    private Object destroyToken(StubServer.Call call) throws Exception {
        String userId = signedUser(call);
        synchronized (rooms) {
            visitorTokens.remove(userId);
            signInTokens.remove(call.param("urs_token", ""));
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("status", 1);
        return map;
    }

    /**
     * Register step 1, device_id, code and mobile: with the picture code drawn for the device
     * (used once), a text-message code goes to the number (written to the log); result "201",
     * "401" for no mobile number, "421" for one already registered; a wrong picture code answers
     * status 0 with errorMsg.
     */
    private Object registerStep1(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        String mobile = call.param("mobile", "");
        String drawn;
        synchronized (rooms) {
            drawn = picCodes.remove(call.param("device_id", ""));
        }
        if (drawn == null || !drawn.equalsIgnoreCase(call.param("code", ""))) {
            map.put("status", 0);
            map.put("errorMsg", "图片验证码错误");
            return map;
        }
        map.put("status", 1);
        if (!mobile.matches("1\\d{10}")) {
            map.put("result", "401");
        } else if (registered(mobile)) {
            map.put("result", "421");
        } else {
            String code = store.newMobileCode(mobile);
            System.out.println("[stub-server] live-show mobile code for " + mobile + ": " + code);
            map.put("result", "201");
        }
        return map;
    }

    private boolean registered(String mobile) {
        synchronized (rooms) {
            return accounts.containsKey(mobile + "@163.com");
        }
    }

    /**
     * Register step 2, mobile, smscode and password (its digest): the account NUMBER@163.com and
     * its user, named by the number, logged in: result "200" with tokenResult; "413" for a wrong
     * code, "421" for a number already registered, "401" without a password.
     */
    private Object registerStep2(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        String mobile = call.param("mobile", "");
        if (registered(mobile)) {
            map.put("result", "421");
        } else if (!store.checkMobileCode(mobile, call.param("smscode"))) {
            map.put("result", "413");
        } else if (call.param("password", "").isEmpty()) {
            map.put("result", "401");
        } else {
            Store.User user = store.login("vshow-mobile:" + mobile);
            synchronized (store) {
                user.nickName = mobile;
            }
            Account account = new Account();
            account.userId = user.id;
            account.digest = call.param("password");
            synchronized (rooms) {
                accounts.put(mobile + "@163.com", account);
            }
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("userId", user.id);
            token.put("token", newSession(user.id));
            map.put("result", "200");
            map.put("tokenResult", token);
        }
        return map;
    }

    /**
     * The password page of phone accounts: a form that sends a text-message code to a registered
     * number (send), then sets the account's new password with that code (POST).
     */
    private Object passwordPage(StubServer.Call call) {
        String mobile = call.param("mobile", "");
        String note = "";
        if ("POST".equals(call.method)) {
            String password = call.param("password", "");
            if (!registered(mobile)) {
                note = "该手机号未注册";
            } else if (!store.checkMobileCode(mobile, call.param("smscode"))) {
                note = "验证码错误";
            } else if (password.length() < 6) {
                note = "密码至少6位";
            } else {
                synchronized (rooms) {
                    accounts.get(mobile + "@163.com").digest = md5(mobile + "@163.com" + md5(password));
                }
                note = "密码已修改，请用新密码登录";
            }
        } else if (call.param("send") != null) {
            if (registered(mobile)) {
                System.out.println("[stub-server] live-show mobile code for " + mobile + ": " + store.newMobileCode(mobile));
                note = "验证码已发送";
            } else {
                note = "该手机号未注册";
            }
        }
        String m = mobile.replaceAll("[^0-9]", "");
        call.contentType = "text/html; charset=utf-8";
        return "<html><head><meta charset=\"utf-8\"><title>找回密码</title></head><body>"
                + "<p>" + note + "</p>"
                + "<form method=\"get\"><input name=\"mobile\" value=\"" + m + "\" placeholder=\"手机号\">"
                + "<input type=\"hidden\" name=\"send\" value=\"1\"><button>获取验证码</button></form>"
                + "<form method=\"post\"><input type=\"hidden\" name=\"mobile\" value=\"" + m + "\">"
                + "<input name=\"smscode\" placeholder=\"验证码\"><input name=\"password\" type=\"password\" placeholder=\"新密码\">"
                + "<button>修改密码</button></form></body></html>";
    }

    /** The user of a request carrying the user's token itself (the recharge requests), or null. */
    private Store.User tokenUser(StubServer.Call call) {
        String userId = call.param("userId", "");
        synchronized (rooms) {
            String secret = visitorTokens.get(userId);
            return secret != null && secret.equals(call.param("token")) ? store.user(userId) : null;
        }
    }

    /** A recharge of the price list's cashId: the order is kept (unpaid), status 1 and its id. */
    private Object recharge(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Store.User user = tokenUser(call);
        String[] cash = null;
        for (String[] c : CASH) {
            if (c[0].equals(call.param("cashId"))) {
                cash = c;
            }
        }
        if (user == null || cash == null) {
            map.put("status", user == null ? 611 : 0);
            return map;
        }
        Store.Deal deal = store.newDeal(user, "vshow-cash:" + cash[0], cash[1]);
        map.put("status", 1);
        map.put("orderId", deal.id);
        return map;
    }

    private Store.Deal deal(Store.User user, String orderId) {
        synchronized (store) {
            for (Store.Deal deal : user.deals) {
                if (deal.id.equals(orderId) && deal.product.startsWith("vshow-cash:")) {
                    return deal;
                }
            }
        }
        return null;
    }

    /** The payment address of the user's order orderId. */
    private Object order(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        Store.User user = tokenUser(call);
        Store.Deal deal = user == null ? null : deal(user, call.param("orderId", ""));
        if (deal == null) {
            map.put("status", user == null ? 611 : 0);
            return map;
        }
        map.put("status", 1);
        map.put("url", server.getBaseUrl() + "/spe-data/api/recharge/pay.htm?orderId=" + deal.id);
        return map;
    }

    /** The payment of an order: no payment can be taken here, so it stays unpaid (402). */
    private Object pay(StubServer.Call call) {
        call.status = 402;
        Map<String, Object> map = Store.error(450, "payment unavailable: unpaid");
        map.put("orderId", call.param("orderId", ""));
        return map;
    }

    /** The first-recharge reward of the signed user's order: none, since no order is paid here. */
    private Object reward(StubServer.Call call) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        String userId = optSignedUser(call);
        Store.User user = store.user(userId);
        map.put("status", user == null ? 509 : 0);
        if (user != null && deal(user, call.param("orderId", "")) == null) {
            map.put("msg", "no such order");
        }
        return map;
    }
}
