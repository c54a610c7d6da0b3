// Part of the stand-in for the app's own HTTP server (see StubServer): messages and
// conversations (text, photo, voice and location messages, timelines, conversation lists,
// read marks, recall and delete), drift bottles and group chats, push subscriptions.
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageApi {

    private final StubServer server;
    private final Store store;

    /** The push registration id (regid) each user's device subscribed, by user id. */
    private final Map<String, String> pushRegIds = new LinkedHashMap<String, String>();

    MessageApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/send_message", call -> send(call, "0", call.require("content")));
        server.on("/api/say_hi", call -> send(call, "0", call.param("content", "hi")));
        server.on("/api/send_photo_message", call -> send(call, "3", call.param("picUrl", call.require("url"))));
        server.on("/api/send_voice_message", call -> send(call, "4", call.param("voiceUrl", call.require("url"))));
        server.on("/api/send_location_message", call -> send(call, "5",
                call.param("latitude", "") + "," + call.param("longitude", "") + "," + call.param("address", "")));
        server.on("/api/messages/dmCursorTimeline", this::timeline);
        server.on("/api/message_list", this::timeline);
        server.on("/api/message_flow", this::timeline);
        server.on("/api/message_detail", this::detail);
        server.on("/api/message_info_module", this::infoModule);
        server.on("/api/messages/noticeByCursor", this::conversations);
        server.on("/api/conversation_list", this::conversations);
        server.on("/api/mark_message_read", this::markRead);
        server.on("/api/mark_conversation_read", this::markRead);
        server.on("/api/message_read_report", this::markRead);
        server.on("/api/mark_all_read", call -> {
            Store.User self = call.user();
            Map<String, Object> map = Store.ok();
            map.put("count", store.markRead(self.id, null));
            return map;
        });
        server.on("/api/message_status", this::unread);
        server.on("/api/delete_conversation", this::delete);
        server.on("/api/clear_chat", this::delete);
        server.on("/api/recall_message", this::recall);
        server.on("/api/peach_throw_bottle", this::throwBottle);
        server.on("/api/peach_get_bottle", this::getBottle);
        server.on("/api/peach_send_text", this::bottleReply);
        server.on("/api/peach_unread_count", call -> {
            Store.User self = call.user();
            Map<String, Object> map = Store.ok();
            map.put("unreadCount", bottleUnread(self));
            return map;
        });
        server.on("/api/peach_unread_status", this::bottleStatus);
        server.on("/api/url_ngpush_subscribe", this::pushSubscribe);
        // SocketIpBean: the message socket's "host:port" addresses; the store runs no message socket
        server.on("/api/socket_ip_list", call -> {
            call.user();
            Map<String, Object> map = Store.ok();
            map.put("list", new ArrayList<String>());
            return map;
        });
        server.on("/api/group_list", this::groups);
        server.on("/api/url_group_item", this::createGroup);
        server.on("/api/url_group_user", this::joinGroup);
        server.on("/api/group_send_message", this::groupSend);
        server.on("/api/url_group_message", this::groupMessages);
    }

    private Object send(StubServer.Call call, String type, String content) {
        Store.User self = call.user();
        String to = call.require("withUserId");
        Store.Message message = store.send(self, to, type, content);
        Map<String, Object> map = Store.ok();
        map.put("id", message.id);
        map.put("messageId", message.id);
        map.put("createdTime", message.createdTime);
        map.put("message", Store.view(message, self.id));
        return map;
    }

    /**
     * The chat partner's summary card as JSONMessageInfoModule reads it: avatars, constellation,
     * distance in km (0 while either place is unknown), school level from the degree code
     * (1-3 below a bachelor, 4-5 bachelor, 6 master, 7-8 doctor) and whether the partner is a
     * system user (the store holds only real users).
     */
    private Object infoModule(StubServer.Call call) {
        Store.User self = call.user();
        Store.User with = store.requireUser(call.require("withUserId"));
        synchronized (store) {
            Map<String, Object> map = Store.ok();
            map.put("withUserAvatar", with.avatar);
            map.put("userAvatar", self.avatar);
            map.put("withUserConstellation", with.constellation);
            boolean placed = self.longitude != null && self.latitude != null
                    && with.longitude != null && with.latitude != null;
            map.put("distance", placed ? UserApi.distance(self.longitude, self.latitude,
                    with.longitude, with.latitude) : 0);
            map.put("withUserIndustry", with.company.isEmpty() ? "" : "其它");
            String school = "";
            if (with.education >= 7) {
                school = "博士及以上";
            } else if (with.education == 6) {
                school = "硕士";
            } else if (with.education >= 4) {
                school = "本科";
            } else if (with.education >= 1) {
                school = "大专以下";
            }
            map.put("withUserSchool", school);
            map.put("isSystemUser", 0);
            // the credit level as a number when the store holds one, else 0 (not rated)
            map.put("withUserCreditRating", with.creditLevel.matches("\\d{1,3}") ? Integer.parseInt(with.creditLevel) : 0);
            return map;
        }
    }

    /**
     * The conversation with withUserId as JSONMsgList reads it, newest first: pageSize messages
     * older than the message id in cursor ("0" or none: the newest).
     */
    private Object timeline(StubServer.Call call) {
        Store.User self = call.user();
        Store.User with = store.requireUser(call.require("withUserId"));
        long cursor = 0;
        try {
            cursor = Long.parseLong(call.param("cursor", "0"));
        } catch (NumberFormatException ignored) {
            // a cursor that is no message id starts at the newest
        }
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Store.Message> all = store.conversation(self.id, with.id);
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        for (int i = all.size() - 1; i >= 0 && messages.size() < size; i--) {
            Store.Message m = all.get(i);
            if (cursor > 0 && Long.parseLong(m.id) >= cursor) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("message", Store.view(m, self.id));
            messages.add(item);
        }
        Map<String, Object> map = Store.ok();
        map.put("withUser", with);
        map.put("messages", messages);
        map.put("pageinfo", pageInfo(1, all.size(), size));
        synchronized (store) {
            map.put("balance", self.coins);
        }
        return map;
    }

    private static Map<String, Object> pageInfo(int pageNo, int total, int size) {
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("pageNo", pageNo);
        page.put("totalSize", total);
        page.put("pageSize", size);
        return page;
    }

    private Object detail(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("messageId");
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.id.equals(id) && (self.id.equals(m.fromUserId) || self.id.equals(m.toUserId))) {
                    Map<String, Object> map = Store.ok();
                    map.put("message", Store.view(m, self.id));
                    return map;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such message");
    }

    /**
     * The conversation list as JSONConversationList reads it: one notice per partner, the
     * latest first, pageSize of them with the last message older than lastTime (none: from the
     * newest).
     */
    private Object conversations(StubServer.Call call) {
        Store.User self = call.user();
        int size = Math.max(1, call.intParam("pageSize", 20));
        long before = Long.MAX_VALUE;
        try {
            long t = Long.parseLong(call.param("lastTime", "0"));
            if (t > 0) {
                before = t;
            }
        } catch (NumberFormatException ignored) {
            // no time: from the newest
        }
        List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        boolean more = false;
        long last = 0;
        for (String other : store.partners(self.id)) {
            List<Store.Message> messages = store.conversation(self.id, other);
            Store.Message latest = messages.get(messages.size() - 1);
            if (latest.time >= before) {
                continue;
            }
            if (notices.size() == size) {
                more = true;
                break;
            }
            int unread = store.unread(self.id, other);
            Map<String, Object> session = new LinkedHashMap<String, Object>();
            session.put("id", other);
            session.put("unread", String.valueOf(unread));
            session.put("lastTime", latest.time);
            session.put("total", String.valueOf(messages.size()));
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("type", "dm");
            notice.put("newItemCount", String.valueOf(unread));
            notice.put("lastTime", latest.time);
            notice.put("lastMessage", Store.view(latest, self.id));
            notice.put("session", session);
            notice.put("withUser", store.user(other));
            notices.add(notice);
            last = latest.time;
        }
        Map<String, Object> map = Store.ok();
        map.put("notices", notices);
        map.put("hasMoreSession", more);
        map.put("lastTime", last);
        map.put("totalUnreadDirectMessageCount", store.unread(self.id, null));
        map.put("getTotalUnreadDirectMessageCountTime", System.currentTimeMillis());
        map.put("blockedUserIds", new ArrayList<String>(self.blacklist));
        map.put("pageinfo", pageInfo(1, notices.size(), size));
        return map;
    }

    /** Marks the messages from fromUserId (or withUserId) read; messageIds may name them. */
    private Object markRead(StubServer.Call call) {
        Store.User self = call.user();
        String from = call.param("fromUserId", call.param("withUserId"));
        List<String> ids = StubServer.split(call.param("messageIds"));
        int count = 0;
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (self.id.equals(m.toUserId) && (from == null || from.equals(m.fromUserId))
                        && (ids.isEmpty() || ids.contains(m.id)) && !m.read) {
                    m.read = true;
                    count++;
                }
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("count", count);
        return map;
    }

    private Object unread(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        map.put("unreadCount", store.unread(self.id, call.param("withUserId")));
        return map;
    }

    /** Deletes the conversations with withUserIds (comma separated) for the asking user only. */
    private Object delete(StubServer.Call call) {
        Store.User self = call.user();
        List<String> others = StubServer.split(call.param("withUserIds", call.param("withUserId")));
        if (others.isEmpty()) {
            throw new StubServer.ApiError(400, "missing parameter withUserIds");
        }
        synchronized (store) {
            for (String other : others) {
                for (Store.Message m : store.conversation(self.id, other)) {
                    m.deletedBy.add(self.id);
                }
            }
        }
        return Store.ok();
    }

    /** The sender takes back one of their messages within two minutes. */
    private Object recall(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("messageId");
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.id.equals(id) && self.id.equals(m.fromUserId)) {
                    if (System.currentTimeMillis() - m.time > 2 * 60 * 1000) {
                        throw new StubServer.ApiError(460, "too late to recall");
                    }
                    m.recalled = true;
                    return Store.ok();
                }
            }
        }
        throw new StubServer.ApiError(404, "no such message");
    }

    /** Bottles a user may pick up a day. */
    private static final int BOTTLES_A_DAY = 10;

    /** A drift bottle: thrown by its owner, picked up by one other user, then a conversation. */
    static class Bottle {
        String id;
        String ownerId;
        String type;
        String content;
        long createdTime;
        String pickerId;
        final List<Store.Message> messages = new ArrayList<Store.Message>();
    }

    private final List<Bottle> bottles = new ArrayList<Bottle>();
    private final Map<String, List<Long>> picks = new LinkedHashMap<String, List<Long>>();

    private int picksLeft(Store.User user) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        int today = 0;
        for (long t : picks.getOrDefault(user.id, new ArrayList<Long>())) {
            if (t >= dayStart) {
                today++;
            }
        }
        return Math.max(0, BOTTLES_A_DAY - today);
    }

    int bottleUnread(Store.User user) {
        int count = 0;
        synchronized (bottles) {
            for (Bottle b : bottles) {
                for (Store.Message m : b.messages) {
                    if (user.id.equals(m.toUserId) && !m.read) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /** type and content (a text bottle), or type and length with an uploaded voice. */
    Object throwBottle(StubServer.Call call) {
        Store.User self = call.user();
        Bottle b = new Bottle();
        b.id = store.newId();
        b.ownerId = self.id;
        b.type = call.param("type", "0");
        b.content = call.param("content", call.body.length > 0 && call.param("content") == null
                ? "voice:" + call.param("length", "0") : null);
        if (b.content == null || b.content.isEmpty()) {
            throw new StubServer.ApiError(400, "empty bottle");
        }
        b.createdTime = System.currentTimeMillis();
        synchronized (bottles) {
            bottles.add(b);
        }
        Map<String, Object> map = Store.ok();
        map.put("state", 1);
        synchronized (bottles) {
            map.put("maxGetTimes", picksLeft(self));
        }
        map.put("maxGetTimesVip", BOTTLES_A_DAY);
        map.put("unreadCount", bottleUnread(self));
        return map;
    }

    /**
     * The drift bottle's state for the user: 0 until the user throws one, then 1 while picks are
     * left today and 2 once they are used up; with the picks left and the unread replies.
     */
    private Object bottleStatus(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (bottles) {
            boolean thrown = false;
            for (Bottle b : bottles) {
                if (self.id.equals(b.ownerId)) {
                    thrown = true;
                    break;
                }
            }
            int left = picksLeft(self);
            map.put("state", !thrown ? 0 : left > 0 ? 1 : 2);
            map.put("maxGetTimes", left);
        }
        map.put("maxGetTimesVip", BOTTLES_A_DAY);
        map.put("unreadCount", bottleUnread(self));
        map.put("serviceTime", System.currentTimeMillis());
        return map;
    }

    /** Picks up the oldest bottle of another user that nobody picked; a few a day. */
    private Object getBottle(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (bottles) {
            int left = picksLeft(self);
            map.put("maxGetTimesVip", BOTTLES_A_DAY);
            if (left == 0) {
                map.put("state", 2);
                map.put("maxGetTimes", 0);
                return map;
            }
            Bottle found = null;
            for (Bottle b : bottles) {
                Store.User owner = store.user(b.ownerId);
                if (b.pickerId == null && !self.id.equals(b.ownerId) && owner != null
                        && !owner.blacklist.contains(self.id) && !self.blacklist.contains(owner.id)) {
                    found = b;
                    break;
                }
            }
            picks.computeIfAbsent(self.id, k -> new ArrayList<Long>()).add(System.currentTimeMillis());
            map.put("maxGetTimes", left - 1);
            if (found == null) {
                map.put("state", 0);
                return map;
            }
            found.pickerId = self.id;
            Map<String, Object> bottle = new LinkedHashMap<String, Object>();
            bottle.put("id", found.id);
            bottle.put("sessionId", found.id);
            bottle.put("type", found.type);
            bottle.put("content", found.content);
            bottle.put("createdTime", found.createdTime);
            map.put("state", 1);
            map.put("bottle", bottle);
            map.put("owner", store.user(found.ownerId));
        }
        return map;
    }

    /** A reply in the conversation a picked bottle opened (sessionId: the bottle's id). */
    private Object bottleReply(StubServer.Call call) {
        Store.User self = call.user();
        String session = call.require("sessionId");
        String content = call.require("content");
        synchronized (bottles) {
            for (Bottle b : bottles) {
                if (b.id.equals(session) && b.pickerId != null
                        && (self.id.equals(b.ownerId) || self.id.equals(b.pickerId))) {
                    Store.Message m = new Store.Message();
                    m.id = store.newId();
                    m.sessionId = b.id;
                    m.fromUserId = self.id;
                    m.toUserId = self.id.equals(b.ownerId) ? b.pickerId : b.ownerId;
                    m.richContent = content;
                    m.newRichContent = content;
                    m.time = System.currentTimeMillis();
                    m.createdTime = String.valueOf(m.time);
                    b.messages.add(m);
                    Map<String, Object> map = Store.ok();
                    map.put("id", m.id);
                    map.put("message", Store.view(m, self.id));
                    return map;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such bottle conversation");
    }

    private static Map<String, Object> group(Store.Group g) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", g.id);
        map.put("name", g.name);
        map.put("avatar", g.avatar);
        map.put("ownerId", g.ownerId);
        map.put("memberCount", g.members.size());
        return map;
    }

    private Object groups(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Store.Group g : store.groups.values()) {
                if (!"mine".equals(call.param("type")) || g.members.contains(self.id)) {
                    list.add(group(g));
                }
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("list", list);
        return map;
    }

    private Object createGroup(StubServer.Call call) {
        Store.User self = call.user();
        Store.Group g = new Store.Group();
        g.id = store.newId();
        g.name = call.require("name");
        g.ownerId = self.id;
        g.createTime = System.currentTimeMillis();
        synchronized (store) {
            g.members.add(self.id);
            store.groups.put(g.id, g);
        }
        Map<String, Object> map = Store.ok();
        map.put("group", group(g));
        return map;
    }

    private Store.Group requireGroup(StubServer.Call call) {
        Store.Group g;
        synchronized (store) {
            g = store.groups.get(call.require("groupId"));
        }
        if (g == null) {
            throw new StubServer.ApiError(404, "no such group");
        }
        return g;
    }

    /** Joins the group, or leaves it with quit=1. */
    private Object joinGroup(StubServer.Call call) {
        Store.User self = call.user();
        Store.Group g = requireGroup(call);
        List<Store.User> members = new ArrayList<Store.User>();
        synchronized (store) {
            if ("1".equals(call.param("quit"))) {
                g.members.remove(self.id);
            } else {
                g.members.add(self.id);
            }
            for (String id : g.members) {
                members.add(store.user(id));
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("list", members);
        return map;
    }

    private Object groupSend(StubServer.Call call) {
        Store.User self = call.user();
        Store.Group g = requireGroup(call);
        Store.Message m = new Store.Message();
        synchronized (store) {
            if (!g.members.contains(self.id)) {
                throw new StubServer.ApiError(403, "not a member of the group");
            }
            m.id = store.newId();
            m.fromUserId = self.id;
            m.sessionId = g.id;
            m.richContent = call.require("content");
            m.newRichContent = m.richContent;
            m.time = System.currentTimeMillis();
            m.createdTime = String.valueOf(m.time);
            g.messages.add(m);
        }
        Map<String, Object> map = Store.ok();
        map.put("id", m.id);
        return map;
    }

    private Object groupMessages(StubServer.Call call) {
        Store.User self = call.user();
        Store.Group g = requireGroup(call);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            if (!g.members.contains(self.id)) {
                throw new StubServer.ApiError(403, "not a member of the group");
            }
            for (Store.Message m : g.messages) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("message", Store.view(m, self.id));
                item.put("user", store.user(m.fromUserId));
                list.add(item);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("messages", list);
        return map;
    }

    /** JSONBCode: keeps the device's push registration id (regid) for the user; bcode 0. */
    private Object pushSubscribe(StubServer.Call call) {
        Store.User self = call.user();
        String regId = call.require("regid");
        synchronized (pushRegIds) {
            pushRegIds.put(self.id, regId);
        }
        Map<String, Object> map = Store.ok();
        map.put("bcode", 0);
        return map;
    }
}
