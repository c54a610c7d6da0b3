// Part of the stand-in for the app's own HTTP server (see StubServer): messages and
// conversations (text, photo, voice and location messages, timelines, conversation lists,
// read marks, recall and delete, chat settings, locked messages, super likes, date answers),
// letter paper, drift bottles and their conversations, greetings, group chats, push settings.
package com.netease.huatian.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class MessageApi {

    private final StubServer server;
    private final Store store;

    /** The push registration id (regid) each user's device subscribed, by user id. */
    private final Map<String, String> pushRegIds = new LinkedHashMap<String, String>();
    /** The pushes waiting for each device (regid) until its push client polls them, oldest first. */
    private final Map<String, List<Map<String, Object>>> pushes = new LinkedHashMap<String, List<Map<String, Object>>>();
    private int pushIds;

    MessageApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/send_message", call -> send(call, "0", call.require("content")));
        server.on("/api/say_hi", call -> send(call, "0", call.param("content", "hi")));
        server.on("/api/send_photo_message", call -> send(call, "3", call.require("picUrl")));
        server.on("/api/send_voice_message", this::sendVoice);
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
        server.on("/api/clear_chat", this::markRead);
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
        server.on("/push/poll", this::pollPushes);
        server.on("/api/register_push_device", this::pushRelease);
        // SocketIpBean: the message socket's "host:port" addresses (see MessageSocket)
        server.on("/api/socket_ip_list", call -> {
            call.user();
            Map<String, Object> map = Store.ok();
            List<String> list = new ArrayList<String>();
            list.add(server.messageSocketAddress());
            map.put("list", list);
            return map;
        });
        server.on("/api/group_list", this::groups);
        server.on("/api/url_group_item", this::createGroup);
        server.on("/api/url_group_user", this::joinGroup);
        server.on("/api/group_send_message", this::groupSend);
        server.on("/api/url_group_message", this::groupMessages);
        server.on("/api/group_send_location", call -> groupPost(call, "3", null));
        server.on("/api/group_send_voice", call -> {
            byte[] voice = multipart(call);
            if (voice == null) {
                throw new StubServer.ApiError(400, "missing voiceData");
            }
            return groupPost(call, "2", voice);
        });
        // conversations and chat settings
        server.on("/api/remove_friend", this::delete);
        server.on("/api/clear_digg", call -> {
            Store.User self = call.user();
            synchronized (store) {
                self.praisesSeenAt = System.currentTimeMillis();
            }
            return Store.ok();
        });
        // the conversation-list entry of new followers ("heed")
        server.on("/api/clear_conversation_type", call -> {
            Store.User self = call.user();
            synchronized (store) {
                self.followersSeenAt = System.currentTimeMillis();
            }
            return Store.ok();
        });
        server.on("/api/conversation_config", this::conversationConfig);
        server.on("/api/chat_type_report", this::chatType);
        server.on("/api/friend_action", this::friendAction);
        server.on("/api/update_note_name", this::noteName);
        server.on("/api/message_config", this::trialKeys);
        server.on("/api/unlock_message", this::unlock);
        server.on("/api/purchase_service", call -> {
            call.user();
            return Store.error(450, "payment unavailable: unpaid");
        });
        server.on("/api/messages/autoMessage", this::autoMessage);
        server.on("/api/send_heartbeat", this::heartbeat);
        server.on("/api/date_apply_pass", this::dateApplyPass);
        server.on("/api/url_ngpush_notify", this::pushNotify);
        // /api/audio_msg/<message id>: its voice
        server.onPrefix("/api/audio_msg", call -> voice(call, call.path.substring(call.path.lastIndexOf('/') + 1)));
        // letter paper
        server.on("/api/buy_paper", call -> paperDeal(call, false));
        server.on("/api/presend_paper", call -> paperDeal(call, true));
        server.on("/api/paper_download", this::paperDownload);
        // drift-bottle conversations
        server.on("/api/driftbottle/sessionList", this::bottleSessions);
        server.on("/api/peach_bottle_session", this::acceptBottle);
        server.on("/api/peach_message_flow", this::bottleFlow);
        server.on("/api/peach_mark_messages_read", this::bottleRead);
        server.on("/api/peach_mark_session_read", this::bottleRead);
        server.on("/api/peach_send_voice", call -> {
            byte[] voice = multipart(call);
            if (voice == null) {
                throw new StubServer.ApiError(400, "missing voiceData");
            }
            return bottleMessage(call, "1", call.param("length", "0"), voice);
        });
        server.on("/api/peach_session_status", this::deleteBottleSession);
        server.on("/api/peach_status", this::deleteBottleSession);
        server.on("/api/peach_query_by_type", this::reportBottle);
        // /api/peach/<bottle id> and /api/peach/session/<message id>: their voices
        server.onPrefix("/api/peach", call -> voice(call, call.path.substring(call.path.lastIndexOf('/') + 1)));
        // greetings (lucky touch): examples, sending, the sent voice (O3 and em + message id)
        server.on("/api/L3", this::greetExample);
        server.on("/api/eh", this::greetExample);
        server.on("/api/lucky_touch_example", this::greetExample);
        server.on("/api/interacting/greet/exampleOrLastSendContent", this::greetExample);
        server.on("/api/M3", this::sendGreet);
        server.on("/api/ei", this::sendGreet);
        server.on("/api/interacting/greet", this::sendGreet);
        server.onPrefix("/api/O3", call -> voice(call, call.path.substring("/api/O3".length())));
        server.onPrefix("/api/em", call -> voice(call, call.path.substring("/api/em".length())));
        server.on("/api/interacting/greet/exampleTarget", this::greetTargetAvatars);
        server.on("/api/interacting/greet/state", this::greetState);
        server.on("/api/interacting/greet/preload", call -> {
            call.user();
            Map<String, Object> map = Store.ok();
            map.put("prompts", examples());
            return map;
        });
        server.on("/api/interacting/greet/guideSwitch", call -> {
            Store.User self = call.user();
            synchronized (greetings) {
                greeting(self).guideClosed = "true".equals(call.param("isClose"));
            }
            return Store.ok();
        });
    }

    private Object send(StubServer.Call call, String type, String content) {
        Store.User self = call.user();
        String to = call.require("withUserId");
        Store.Message message = store.send(self, to, type, content);
        server.messageSent(message);
        return sent(message, self);
    }

    private Map<String, Object> sent(Store.Message message, Store.User self) {
        Map<String, Object> map = Store.ok();
        map.put("id", message.id);
        map.put("messageId", message.id);
        map.put("createdTime", message.createdTime);
        map.put("message", Store.view(message, self.id));
        // the two users, as sendMessageWithApi stores the conversation with them
        map.put("fromUser", self);
        map.put("toUser", store.user(message.toUserId));
        pushMessage(message, self);
        return map;
    }

    /**
     * The recipient's device (the regid it subscribed) gets the message as a push, as the push
     * client hands it to the app: title the recipient's id, msg the JSONPushContentBean.
     */
    private void pushMessage(Store.Message message, Store.User from) {
        String regId;
        synchronized (pushRegIds) {
            regId = pushRegIds.get(message.toUserId);
        }
        if (regId == null) {
            return;
        }
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("type", "message");
        content.put("pushType", "message");
        content.put("content", from.name + ": " + message.richContent);
        content.put("fromUser", from);
        content.put("message", Store.view(message, message.toUserId));
        Map<String, Object> push = new LinkedHashMap<String, Object>();
        push.put("title", message.toUserId);
        push.put("msg", StubServer.GSON.toJson(content));
        push.put("ext", "");
        synchronized (pushes) {
            push.put("notifyId", ++pushIds);
            pushes.computeIfAbsent(regId, k -> new ArrayList<Map<String, Object>>()).add(push);
            pushes.notifyAll();
        }
    }

    /** The push service's side of a device: its waiting pushes, waiting up to 10 s for one. */
    private Object pollPushes(StubServer.Call call) throws InterruptedException {
        String devId = call.require("devId");
        long end = System.currentTimeMillis() + 10000;
        List<Map<String, Object>> list;
        synchronized (pushes) {
            while (!pushes.containsKey(devId) && System.currentTimeMillis() < end) {
                pushes.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            list = pushes.remove(devId);
        }
        Map<String, Object> map = Store.ok();
        map.put("messages", list == null ? new ArrayList<Object>() : list);
        return map;
    }

    /**
     * A voice message: the voiceData file of the multipart upload with its length (kept for
     * audio_msg), or a voice already uploaded elsewhere (url).
     */
    private Object sendVoice(StubServer.Call call) {
        byte[] voice = multipart(call);
        if (voice == null) {
            return send(call, "4", call.param("voiceUrl", call.require("url")));
        }
        Store.User self = call.user();
        int length = call.intParam("length", 0);
        Store.Message message = store.send(self, call.require("withUserId"), "4", String.valueOf(length));
        keepVoice(message.id, voice, length, self.id, message.toUserId);
        return sent(message, self);
    }

    /**
     * The chat partner's summary card as JSONMessageInfoModule reads it: avatars, constellation,
     * distance in metres (-1 while either place is unknown), school level from the degree code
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
            map.put("distance", placed ? 1000 * UserApi.distance(self.longitude, self.latitude,
                    with.longitude, with.latitude) : -1);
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
            session.put("payType", latest.payType);
            Map<String, Object> notice = new LinkedHashMap<String, Object>();
            notice.put("type", "message");
            notice.put("newItemCount", String.valueOf(unread));
            notice.put("lastTime", latest.time);
            notice.put("lastMessage", Store.view(latest, self.id));
            notice.put("session", session);
            notice.put("withUser", store.user(other));
            // the intimacy skin switch the message socket keeps (4104/6)
            synchronized (store) {
                notice.put("isShowAffinitySkin", store.intimacySkins.getOrDefault(self.id + "_" + other, 0) == 1);
            }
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

    /**
     * The sender takes back one of their messages within two minutes; later it leaves only the
     * sender's timeline (520, not recalled); the receiver deletes one from their own timeline (the
     * sender's copy stays).
     */
    private Object recall(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("messageId");
        synchronized (store) {
            for (Store.Message m : store.messages) {
                if (m.id.equals(id) && self.id.equals(m.toUserId)) {
                    m.deletedBy.add(self.id);
                    return Store.ok();
                }
                if (m.id.equals(id) && self.id.equals(m.fromUserId)) {
                    if (System.currentTimeMillis() - m.time > 2 * 60 * 1000) {
                        m.deletedBy.add(self.id);
                        return Store.error(520, "too late to recall");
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
        /** The picker accepted the letter (peach_bottle_session): the conversation is open. */
        boolean accepted;
        /** The users who deleted the conversation from their list. */
        final Set<String> deletedBy = new LinkedHashSet<String>();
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
        byte[] voice = multipart(call);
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
        if (voice != null) {
            keepVoice(b.id, voice, call.intParam("length", 0), self.id);
        }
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
            synchronized (voices) {
                Voice voice = voices.get(found.id);
                if (voice != null) {
                    voice.allowed.add(self.id);
                }
            }
            Map<String, Object> bottle = new LinkedHashMap<String, Object>();
            bottle.put("id", found.id);
            bottle.put("sessionId", found.id);
            bottle.put("type", found.type);
            bottle.put("richContent", found.content);
            bottle.put("createdTime", found.createdTime);
            map.put("state", 1);
            map.put("bottle", bottle);
            map.put("owner", store.user(found.ownerId));
        }
        return map;
    }

    /** A reply in the conversation a picked bottle opened (sessionId: the bottle's id). */
    private Object bottleReply(StubServer.Call call) {
        return bottleMessage(call, "0", call.require("content"), null);
    }

    /**
     * A message in the bottle conversation sessionId (text type 0, or voice type 1 with its
     * file kept for the two) as the app's peach sender reads it.
     */
    private Object bottleMessage(StubServer.Call call, String type, String content, byte[] voice) {
        Store.User self = call.user();
        String session = call.require("sessionId");
        synchronized (bottles) {
            for (Bottle b : bottles) {
                if (b.id.equals(session) && b.pickerId != null
                        && (self.id.equals(b.ownerId) || self.id.equals(b.pickerId))) {
                    Store.Message m = new Store.Message();
                    m.id = store.newId();
                    m.sessionId = b.id;
                    m.type = type;
                    m.fromUserId = self.id;
                    m.toUserId = self.id.equals(b.ownerId) ? b.pickerId : b.ownerId;
                    m.richContent = content;
                    m.newRichContent = content;
                    m.time = System.currentTimeMillis();
                    m.createdTime = String.valueOf(m.time);
                    if (voice != null) {
                        keepVoice(m.id, voice, call.intParam("length", 0), b.ownerId, b.pickerId);
                    }
                    b.messages.add(m);
                    b.deletedBy.remove(m.toUserId);
                    Map<String, Object> map = Store.ok();
                    map.put("id", m.id);
                    map.put("message", peachMessage(m, self));
                    map.put("sessionState", 1);
                    map.put("toUser", store.user(m.toUserId));
                    map.put("fromUser", self);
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
            // the app sends the text as context (type 0 and 5) or the photo as picUrl (type 1)
            m.type = call.param("type", "0");
            m.richContent = call.param("context", call.param("picUrl", call.param("content")));
            if (m.richContent == null || m.richContent.isEmpty()) {
                throw new StubServer.ApiError(400, "missing parameter context");
            }
            m.newRichContent = m.richContent;
            m.time = System.currentTimeMillis();
            m.createdTime = String.valueOf(m.time);
            g.messages.add(m);
        }
        Map<String, Object> map = groupSent(g, m, self, null);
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

    // ---- uploads and voices ----

    /** A voice the users in allowed may fetch: a voice message, a bottle or a greeting. */
    static class Voice {
        final byte[] data;
        final int length;
        final Set<String> allowed = new LinkedHashSet<String>();

        Voice(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }
    }

    /** Voices by the id of their message, bottle or greeting. */
    private final Map<String, Voice> voices = new LinkedHashMap<String, Voice>();

    private void keepVoice(String id, byte[] data, int length, String... users) {
        Voice voice = new Voice(data, length);
        for (String user : users) {
            if (user != null) {
                voice.allowed.add(user);
            }
        }
        synchronized (voices) {
            voices.put(id, voice);
        }
    }

    /** The voice with the id, to a user who may hear it; 404 otherwise. */
    private Object voice(StubServer.Call call, String id) {
        Store.User self = call.user();
        Voice voice;
        synchronized (voices) {
            voice = voices.get(id);
        }
        if (voice == null || !voice.allowed.contains(self.id)) {
            call.status = 404;
            return Store.error(404, "no such voice");
        }
        call.contentType = "audio/aac";
        return voice.data;
    }

    /**
     * A multipart upload: its form fields join the call's parameters; answers the bytes of its
     * file part, or null when the body is no multipart or holds no file.
     */
    static byte[] multipart(StubServer.Call call) {
        Set<String> files = new LinkedHashSet<String>();
        byte[] file = null;
        for (Map.Entry<String, byte[]> part : call.parts(files).entrySet()) {
            if (files.contains(part.getKey())) {
                if (file == null) {
                    file = part.getValue();
                }
            } else if (!call.params.containsKey(part.getKey())) {
                call.params.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    // ---- chat settings ----

    /** The chat tip JSONTagsTip reads: the partner's tags to talk about (type 0: none). */
    private Object conversationConfig(StubServer.Call call) {
        call.user();
        Store.User with = store.requireUser(call.require("withUserId"));
        Map<String, Object> tip = new LinkedHashMap<String, Object>();
        synchronized (store) {
            tip.put("tags", new ArrayList<String>(with.tags));
            tip.put("tip", with.tags.isEmpty() ? "" : "聊聊TA的标签吧");
            tip.put("type", with.tags.isEmpty() ? 0 : 1);
        }
        Map<String, Object> map = Store.ok();
        map.put("tagsTip", tip);
        return map;
    }

    /** What each user is doing in each chat (type: the input mode), by "user_partner". */
    private final Map<String, Integer> inputStates = new LinkedHashMap<String, Integer>();

    private Object chatType(StubServer.Call call) {
        Store.User self = call.user();
        Store.User with = store.requireUser(call.require("withUserId"));
        synchronized (inputStates) {
            inputStates.put(self.id + "_" + with.id, call.intParam("type", 0));
        }
        return Store.ok();
    }

    /** The special chats each user opened (friend_action), by user id. */
    private final Map<String, Set<String>> friendActions = new LinkedHashMap<String, Set<String>>();

    private Object friendAction(StubServer.Call call) {
        Store.User self = call.user();
        String friend = call.require("friendId");
        synchronized (friendActions) {
            friendActions.computeIfAbsent(self.id, k -> new LinkedHashSet<String>()).add(friend);
        }
        return Store.ok();
    }

    /** The name the user gives another user in the chat; an empty name clears it. */
    private Object noteName(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("userId"));
        String name = call.param("noteName", "").trim();
        if (name.length() > 12) {
            throw new StubServer.ApiError(400, "备注名太长");
        }
        synchronized (store) {
            if (name.isEmpty()) {
                self.noteNames.remove(user.id);
            } else {
                self.noteNames.put(user.id, name);
            }
        }
        return Store.ok();
    }

    // ---- locked messages ----

    /** The free keys a user may take once (message_config, the key gift bag's get_key_bt). */
    private static final int TRIAL_KEYS = 3;
    private final Set<String> trialKeysTaken = new LinkedHashSet<String>();

    private Object trialKeys(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (store) {
            if (!trialKeysTaken.add(self.id)) {
                throw new StubServer.ApiError(400, "体验钥匙已经领过了");
            }
            store.earnKeys(self, "首次使用送钥匙", TRIAL_KEYS);
            Map<String, Object> map = Store.ok();
            map.put("keyAvaliable", self.keys);
            return map;
        }
    }

    /**
     * Opens a message from fromUserId as JsonUnlockBean reads it: an open message answers its
     * content; a locked one asks (confirm=false) or takes (confirm=true) a key; without keys 1103
     * offers the trial keys once, then 1104 (no keys to buy here).
     */
    private Object unlock(StubServer.Call call) {
        Store.User self = call.user();
        String from = call.require("fromUserId");
        String id = call.require("messageId");
        boolean confirm = "true".equals(call.param("confirm"));
        synchronized (store) {
            Store.Message found = null;
            for (Store.Message m : store.messages) {
                if (m.id.equals(id) && self.id.equals(m.toUserId) && from.equals(m.fromUserId)) {
                    found = m;
                }
            }
            if (found == null) {
                throw new StubServer.ApiError(404, "no such message");
            }
            Map<String, Object> map;
            if (found.unlocked == 1 || self.keys > 0) {
                map = Store.ok();
                if (found.unlocked != 1 && confirm) {
                    self.keys--;
                    found.unlocked = 1;
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("name", "开锁消息");
                    item.put("desc", "打开了" + store.requireUser(from).nickName + "的消息，用掉1把钥匙");
                    item.put("actionName", "已使用");
                    self.keysSpent.add(0, item);
                }
                if (found.unlocked == 1) {
                    map.put("lockContent", found.richContent);
                }
                map.put("keyAvaliable", self.keys);
            } else if (!trialKeysTaken.contains(self.id)) {
                map = Store.error(1103, "钥匙用完了");
                map.put("freeKeyAmount", TRIAL_KEYS);
            } else {
                map = Store.error(1104, "钥匙用完了");
                map.put("onsale", 0);
            }
            map.put("sex", self.sex);
            map.put("balance", self.coins);
            return map;
        }
    }

    // ---- messages sent for the user ----

    /** The message the encounter page sends for a like (type 3). */
    private Object autoMessage(StubServer.Call call) {
        Store.User self = call.user();
        String to = call.require("toUserId");
        if (!"3".equals(call.param("type"))) {
            throw new StubServer.ApiError(400, "unknown message type");
        }
        return sent(store.send(self, to, "0", "我在偶遇里喜欢了你"), self);
    }

    /** What a super like costs in coins. */
    private static final int HEARTBEAT_PRICE = 30;

    /**
     * A super like: the content goes to toUserId as a message paid from the sender's coins
     * (status 1); short of coins it answers status 0 with the debt (JSONHeartbeat).
     */
    private Object heartbeat(StubServer.Call call) {
        Store.User self = call.user();
        String to = call.require("toUserId");
        String content = call.require("content");
        synchronized (store) {
            Map<String, Object> map = Store.ok();
            map.put("price", String.valueOf(HEARTBEAT_PRICE));
            if (self.coins < HEARTBEAT_PRICE) {
                map.put("status", "0");
                map.put("debt", String.valueOf(HEARTBEAT_PRICE - self.coins));
                map.put("dealId", "");
            } else {
                Store.Message m = store.send(self, to, "0", content);
                self.coins -= HEARTBEAT_PRICE;
                map.put("status", "1");
                map.put("giftCount", "1");
                map.put("messageId", m.id);
            }
            map.put("totalBalance", String.valueOf(self.coins));
            return map;
        }
    }

    /**
     * The date's owner answers an apply (pass 1 agrees, else ignores); an agreement reaches the
     * applicant as a message, answered as JSONDateMsgItem reads it.
     */
    private Object dateApplyPass(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("applyId");
        boolean agree = "1".equals(call.param("pass"));
        synchronized (store) {
            Store.DateApply apply = store.dateApplies.get(id);
            if (apply == null || !self.id.equals(apply.toUserId)) {
                throw new StubServer.ApiError(404, "no such date apply");
            }
            if (apply.status != 0) {
                throw new StubServer.ApiError(400, "已经处理过了");
            }
            Map<String, Object> map = Store.ok();
            if (agree) {
                map.put("message", Store.view(store.send(self, apply.fromUserId, "0", "我同意了你的约会申请"), self.id));
            }
            apply.status = agree ? 1 : 2;
            map.put("fromUser", self);
            map.put("toUser", store.user(apply.fromUserId));
            return map;
        }
    }

    /** Whether each user's device shows the push notices (type add or remove), by user id. */
    private final Map<String, Boolean> pushNotify = new LinkedHashMap<String, Boolean>();

    private Object pushNotify(StubServer.Call call) {
        Store.User self = call.user();
        String type = call.require("type");
        if (!"add".equals(type) && !"remove".equals(type)) {
            throw new StubServer.ApiError(400, "unknown type");
        }
        synchronized (pushNotify) {
            pushNotify.put(self.id, "add".equals(type));
        }
        Map<String, Object> map = Store.ok();
        map.put("bcode", 0);
        return map;
    }

    // ---- letter paper ----

    /**
     * The letter papers p1..p12: the string array (values/arrays.xml) naming their items, the
     * items' file type and the app's placeholder image (drawable) each item is made of.
     */
    private static final String[][] PAPERS = {
            {"p1", "xxy", "png", "expression_tab1_image"}, {"p2", "zy", "gif", "expression_tab2_image"},
            {"p3", "chunk", "gif", "expression_tab8_image"}, {"p4", "hmjz", "gif", "expression_tab9_image"},
            {"p5", "ajks", "gif", "expression_tab10_image"}, {"p6", "ajdq", "gif", "expression_tab11_image"},
            {"p7", "xxykx", "gif", "expression_tab12_image"}, {"p8", "xxyqx", "gif", "expression_tab13_image"},
            {"p9", "nn", "png", "expression_tab7_image"}, {"p10", "ajmd", "png", "expression_tab3_image"},
            {"p11", "lt", "png", "expression_tab4_image"}, {"p12", "zdz", "png", "expression_tab5_image"}};

    /** What a members' paper costs a user who is no member, in coins. */
    private static final int PAPER_PRICE = 60;

    /** The papers each user owns, by user id. */
    private final Map<String, Set<String>> papers = new LinkedHashMap<String, Set<String>>();

    private static Map<String, List<String>> resArrays;

    /** The app's string arrays (src/main/res, or the stub.res setting). */
    static synchronized Map<String, List<String>> resArrays() throws Exception {
        if (resArrays == null) {
            Map<String, List<String>> arrays = new LinkedHashMap<String, List<String>>();
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(resDir(), "values/arrays.xml")).getElementsByTagName("string-array");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element array = (Element) nodes.item(i);
                List<String> items = new ArrayList<String>();
                NodeList children = array.getElementsByTagName("item");
                for (int j = 0; j < children.getLength(); j++) {
                    items.add(children.item(j).getTextContent().trim());
                }
                arrays.put(array.getAttribute("name"), items);
            }
            resArrays = arrays;
        }
        return resArrays;
    }

    static File resDir() {
        return new File(System.getProperty("stub.res", "src/main/res"));
    }

    private static int paperIndex(String productId) {
        for (int i = 0; i < PAPERS.length; i++) {
            if (PAPERS[i][0].equals(productId)) {
                return i;
            }
        }
        throw new StubServer.ApiError(404, "no such paper");
    }

    /** A members' paper (its description in paper_descripts says so) costs others coins. */
    private static boolean costsCoins(Store.User user, String productId) throws Exception {
        int at = resArrays().get("paper_ids").indexOf(productId);
        return user.vipType == 0 && resArrays().get("paper_descripts").get(at).contains("会员");
    }

    /**
     * Buys the paper (productId) for the user, or with presend for toUserId, as the paper bar
     * reads it: status 1 bought, 3 already owned, 2 short of coins (debt and balance).
     */
    private Object paperDeal(StubServer.Call call, boolean presend) throws Exception {
        Store.User self = call.user();
        String productId = call.require("productId");
        int index = paperIndex(productId);
        Store.User owner = presend ? store.requireUser(call.require("toUserId")) : self;
        Map<String, Object> map = Store.ok();
        map.put("paperId", productId);
        map.put("productName", resArrays().get("paper_names").get(index + 1));
        boolean paid = costsCoins(self, productId);
        map.put("productPrice", String.valueOf(paid ? PAPER_PRICE : 0));
        synchronized (store) {
            Set<String> owned = papers.computeIfAbsent(owner.id, k -> new LinkedHashSet<String>());
            if (owned.contains(productId)) {
                map.put("status", 3);
            } else if (paid && self.coins < PAPER_PRICE) {
                map.put("status", 2);
                map.put("debt", String.valueOf(PAPER_PRICE - self.coins));
                map.put("dealId", store.newDeal(self, (String) map.get("productName"), String.valueOf(PAPER_PRICE - self.coins)).id);
            } else {
                if (presend) {
                    Store.Message m = store.send(self, owner.id, "0", "送你一套信纸：" + map.get("productName"));
                    Map<String, Object> message = new LinkedHashMap<String, Object>();
                    message.put("id", m.id);
                    message.put("sessionId", m.sessionId);
                    message.put("richContent", m.richContent);
                    message.put("createdTime", m.createdTime);
                    message.put("type", m.type);
                    message.put("tagUrl", "");
                    map.put("message", message);
                    map.put("toUser", owner);
                }
                if (paid) {
                    self.coins -= PAPER_PRICE;
                }
                owned.add(productId);
                map.put("status", 1);
            }
            map.put("balance", String.valueOf(self.coins));
        }
        if (presend) {
            map.put("toUserId", owner.id);
        }
        return map;
    }

    /**
     * The paper's images as the zip the app unpacks: "<id>/<item>@2x.<png|gif>" for each item
     * named in the paper's string array, each the paper's placeholder image; only for papers the
     * user may use.
     */
    private Object paperDownload(StubServer.Call call) throws Exception {
        Store.User self = call.user();
        String productId = call.require("productId");
        String[] paper = PAPERS[paperIndex(productId)];
        synchronized (store) {
            if (costsCoins(self, productId) && !papers.getOrDefault(self.id, Collections.<String>emptySet()).contains(productId)) {
                call.status = 403;
                return Store.error(403, "paper not bought");
            }
        }
        byte[] image = Files.readAllBytes(new File(resDir(), "drawable/" + paper[3] + ".png").toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String item : resArrays().get(paper[1])) {
                zip.putNextEntry(new ZipEntry(productId + "/" + item + "@2x." + paper[2]));
                zip.write(image);
                zip.closeEntry();
            }
        }
        call.contentType = "application/zip";
        return out.toByteArray();
    }

    // ---- group location and voice ----

    /**
     * A location (type 3: latitude, longitude, address) or voice (type 2: the uploaded file and
     * its length) in the group, answered as JSONGroupSendRec reads it.
     */
    private Object groupPost(StubServer.Call call, String type, byte[] voice) {
        Store.User self = call.user();
        Store.Group g = requireGroup(call);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        Store.Message m = new Store.Message();
        m.id = store.newId();
        if (voice != null) {
            content.put("length", call.param("length", "0"));
            content.put("voiceId", m.id);
        } else {
            content.put("latitude", call.require("latitude"));
            content.put("longitude", call.require("longitude"));
            content.put("address", call.param("address", ""));
        }
        synchronized (store) {
            if (!g.members.contains(self.id)) {
                throw new StubServer.ApiError(403, "not a member of the group");
            }
            m.fromUserId = self.id;
            m.sessionId = g.id;
            m.type = type;
            m.richContent = StubServer.GSON.toJson(content);
            m.newRichContent = m.richContent;
            m.time = System.currentTimeMillis();
            m.createdTime = String.valueOf(m.time);
            g.messages.add(m);
            if (voice != null) {
                keepVoice(m.id, voice, call.intParam("length", 0), g.members.toArray(new String[0]));
            }
        }
        return groupSent(g, m, self, voice != null ? call.param("length", "0") : null);
    }

    /** The sent group message as JSONGroupSendRec reads it (voiceLength: null for no voice). */
    private static Map<String, Object> groupSent(Store.Group g, Store.Message m, Store.User self, String voiceLength) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("messageId", m.id);
        info.put("chatroomId", g.id);
        info.put("sessionId", g.id);
        info.put("fromUserId", self.id);
        info.put("senderId", self.id);
        info.put("type", m.type);
        info.put("content", m.richContent);
        info.put("createdTime", m.createdTime);
        info.put("time", m.createdTime);
        if (voiceLength != null) {
            Map<String, Object> length = new LinkedHashMap<String, Object>();
            length.put("length", voiceLength);
            info.put("voice", length);
        }
        Map<String, Object> map = Store.ok();
        map.put("message", info);
        map.put("user", self);
        return map;
    }

    // ---- drift-bottle conversations ----

    /** The picker's accepted bottles and the owner's answered ones, unless the user deleted them. */
    private static boolean inSession(Bottle b, String userId) {
        if (b.pickerId == null || b.deletedBy.contains(userId)) {
            return false;
        }
        return userId.equals(b.pickerId) ? b.accepted : userId.equals(b.ownerId) && !b.messages.isEmpty();
    }

    private static long lastTime(Bottle b) {
        return b.messages.isEmpty() ? b.createdTime : b.messages.get(b.messages.size() - 1).time;
    }

    /** A message of a bottle conversation as the peach message parsers read it. */
    private Map<String, Object> peachMessage(Store.Message m, Store.User self) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", m.id);
        map.put("sessionId", m.sessionId);
        map.put("createTime", m.time);
        map.put("isFromUserLoginUser", self.id.equals(m.fromUserId));
        map.put("richContent", m.richContent);
        map.put("type", Integer.parseInt(m.type));
        map.put("unread", !m.read);
        Voice voice;
        synchronized (voices) {
            voice = voices.get(m.id);
        }
        if (voice != null) {
            Map<String, Object> length = new LinkedHashMap<String, Object>();
            length.put("length", voice.length);
            map.put("voice", length);
        }
        return map;
    }

    /** The bottle with the id in which the user takes part, or 404. */
    private Bottle bottle(String id, Store.User self) {
        for (Bottle b : bottles) {
            if (b.id.equals(id) && b.pickerId != null && (self.id.equals(b.ownerId) || self.id.equals(b.pickerId))) {
                return b;
            }
        }
        throw new StubServer.ApiError(404, "no such bottle conversation");
    }

    /**
     * The user's bottle conversations as JsonPeach and parseSessionFromJson read them, the latest
     * first: size of them last active before timeCursor (0: from the newest).
     */
    private Object bottleSessions(StubServer.Call call) {
        Store.User self = call.user();
        long cursor = 0;
        try {
            cursor = Long.parseLong(call.param("timeCursor", "0"));
        } catch (NumberFormatException ignored) {
            // no time: from the newest
        }
        long before = cursor > 0 ? cursor : Long.MAX_VALUE;
        int size = Math.max(1, call.intParam("size", 10));
        List<Map<String, Object>> sessions = new ArrayList<Map<String, Object>>();
        synchronized (bottles) {
            List<Bottle> mine = new ArrayList<Bottle>();
            for (Bottle b : bottles) {
                if (inSession(b, self.id) && lastTime(b) < before) {
                    mine.add(b);
                }
            }
            mine.sort((a, b) -> Long.compare(lastTime(b), lastTime(a)));
            SimpleDateFormat pretty = new SimpleDateFormat("MM-dd HH:mm");
            for (Bottle b : mine.subList(0, Math.min(size, mine.size()))) {
                int unread = 0;
                for (Store.Message m : b.messages) {
                    if (self.id.equals(m.toUserId) && !m.read) {
                        unread++;
                    }
                }
                Map<String, Object> session = new LinkedHashMap<String, Object>();
                session.put("id", b.id);
                session.put("prettyTime", pretty.format(new Date(lastTime(b))));
                session.put("lastTime", lastTime(b));
                session.put("state", 1);
                session.put("unread", unread);
                Map<String, Object> last = new LinkedHashMap<String, Object>();
                if (b.messages.isEmpty()) {
                    last.put("richContent", b.content);
                    last.put("type", Integer.parseInt(b.type));
                } else {
                    Store.Message m = b.messages.get(b.messages.size() - 1);
                    last.put("richContent", m.richContent);
                    last.put("type", Integer.parseInt(m.type));
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("session", session);
                item.put("withUser", store.user(self.id.equals(b.ownerId) ? b.pickerId : b.ownerId));
                item.put("lastMessage", last);
                item.put("bottleOwnerId", b.ownerId);
                sessions.add(item);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("sessions", sessions);
        return map;
    }

    /** The picker accepts the bottle's letter: its conversation opens (sessionId). */
    private Object acceptBottle(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("bottleId");
        synchronized (bottles) {
            for (Bottle b : bottles) {
                if (b.id.equals(id) && self.id.equals(b.pickerId)) {
                    b.accepted = true;
                    b.deletedBy.remove(self.id);
                    Map<String, Object> map = Store.ok();
                    map.put("sessionId", b.id);
                    return map;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such bottle");
    }

    /**
     * The conversation's messages as saveMessageFlow reads them, the newest first: size of them
     * older than timeCursor (0: from the newest), with the partner and the total.
     */
    private Object bottleFlow(StubServer.Call call) {
        Store.User self = call.user();
        long cursor = 0;
        try {
            cursor = Long.parseLong(call.param("timeCursor", "0"));
        } catch (NumberFormatException ignored) {
            // no time: from the newest
        }
        int size = Math.max(1, call.intParam("size", 15));
        Map<String, Object> map = Store.ok();
        synchronized (bottles) {
            Bottle b = bottle(call.require("sessionId"), self);
            List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
            for (int i = b.messages.size() - 1; i >= 0 && messages.size() < size; i--) {
                Store.Message m = b.messages.get(i);
                if (cursor <= 0 || m.time < cursor) {
                    messages.add(peachMessage(m, self));
                }
            }
            map.put("sessionState", 1);
            map.put("withUser", store.user(self.id.equals(b.ownerId) ? b.pickerId : b.ownerId));
            map.put("messages", messages);
            map.put("pageinfo", pageInfo(1, b.messages.size(), size));
        }
        return map;
    }

    /** Marks read the messages to the user: messageIds (from fromUserId), or all of sessionId. */
    private Object bottleRead(StubServer.Call call) {
        Store.User self = call.user();
        List<String> ids = StubServer.split(call.param("messageIds"));
        String session = call.param("sessionId");
        if (ids.isEmpty() && session == null) {
            throw new StubServer.ApiError(400, "missing parameter sessionId");
        }
        int count = 0;
        synchronized (bottles) {
            for (Bottle b : bottles) {
                if (session != null && !b.id.equals(session)) {
                    continue;
                }
                for (Store.Message m : b.messages) {
                    if (self.id.equals(m.toUserId) && !m.read && (ids.isEmpty() || ids.contains(m.id))) {
                        m.read = true;
                        count++;
                    }
                }
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("count", count);
        return map;
    }

    /** Deletes the conversation sessionId, or without one all of them, from the user's list. */
    private Object deleteBottleSession(StubServer.Call call) {
        Store.User self = call.user();
        String session = call.param("sessionId");
        synchronized (bottles) {
            if (session != null) {
                bottle(session, self).deletedBy.add(self.id);
            } else {
                for (Bottle b : bottles) {
                    if (self.id.equals(b.ownerId) || self.id.equals(b.pickerId)) {
                        b.deletedBy.add(self.id);
                    }
                }
            }
        }
        Map<String, Object> map = Store.ok();
        if (session != null) {
            map.put("sessionId", session);
        }
        return map;
    }

    /** Reports of bottles and bottle conversations: reporter, bottle id, report type. */
    private final List<String[]> bottleReports = new ArrayList<String[]>();

    private Object reportBottle(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.param("bottleId", call.param("sessionId"));
        if (id == null) {
            throw new StubServer.ApiError(400, "missing parameter bottleId");
        }
        synchronized (bottles) {
            bottle(id, self);
            bottleReports.add(new String[] {self.id, id, call.param("type", "1")});
        }
        return Store.ok();
    }

    // ---- greetings ----

    /** A user's greeting: the day and content of the last one and the guide's state. */
    static class Greeting {
        String day;
        String content = "";
        /** 0 none yet, 1 text, 2 voice. */
        int contentType;
        String voiceId;
        int voiceLength;
        boolean guideClosed;
        int nextExample;
    }

    /** Greetings the server offers as examples. */
    private static final String[] GREET_EXAMPLES = {
            "你好呀，很高兴在这里遇见你", "看了你的资料，感觉我们会聊得来", "今天天气不错，想和你打个招呼",
            "嗨，可以认识一下吗", "愿你今天也有好心情"};

    /** How many users a greeting reaches. */
    private static final int GREET_TARGETS = 5;

    private final Map<String, Greeting> greetings = new LinkedHashMap<String, Greeting>();

    private Greeting greeting(Store.User user) {
        return greetings.computeIfAbsent(user.id, k -> new Greeting());
    }

    private static List<String> examples() {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, GREET_EXAMPLES);
        return list;
    }

    /** The users a greeting of the user reaches: those last logged in, blocked neither way. */
    List<Store.User> greetTargets(Store.User self) {
        List<Store.User> users = new ArrayList<Store.User>();
        synchronized (store) {
            for (Store.User user : store.users()) {
                if (!user.id.equals(self.id) && !user.blacklist.contains(self.id) && !self.blacklist.contains(user.id)) {
                    users.add(user);
                }
            }
            users.sort((a, b) -> Long.compare(b.lastLogin, a.lastLogin));
        }
        return users.subList(0, Math.min(GREET_TARGETS, users.size()));
    }

    /**
     * What to greet with as JSONLuckyTouchExample reads it: the user's last greeting (text, or
     * voice fetched by messageId), or with another=1 or none yet the next example; whether the
     * user greeted today and, asked withGuideInfo, whether to show the guide.
     */
    private Object greetExample(StubServer.Call call) {
        Store.User self = call.user();
        boolean another = "1".equals(call.param("another"));
        Map<String, Object> map = Store.ok();
        synchronized (greetings) {
            Greeting g = greeting(self);
            if (another || g.contentType == 0) {
                map.put("content", GREET_EXAMPLES[g.nextExample++ % GREET_EXAMPLES.length]);
                map.put("contentType", 1);
            } else {
                map.put("content", g.content);
                map.put("contentType", g.contentType);
                map.put("messageId", g.voiceId == null ? 0 : Long.parseLong(g.voiceId));
                map.put("voiceLength", g.voiceLength);
            }
            map.put("isCompleteGreet", LocalDate.now().toString().equals(g.day));
            boolean guide = "true".equals(call.param("withGuideInfo")) && !g.guideClosed;
            map.put("showGuideLayer", guide);
            map.put("showCloseSwitch", guide);
        }
        map.put("actionTitle", "打招呼");
        map.put("canAward", !greetedToday(self));
        map.put("type", call.intParam("type", 0));
        return map;
    }

    /**
     * Greets the users greetTargets picks, once a day: the text (contentType 1) or the uploaded
     * voice (2) reaches each as a locked message (a key opens it) and earns the greeter the day's
     * award (awardTips); answered as JSONGreetBean reads it.
     */
    private Object sendGreet(StubServer.Call call) {
        byte[] voice = multipart(call);
        Store.User self = call.user();
        int contentType = call.intParam("contentType", 1);
        String content = call.param("content", "");
        if (contentType == 2 ? voice == null : content.trim().isEmpty()) {
            throw new StubServer.ApiError(400, "empty greeting");
        }
        String today = LocalDate.now().toString();
        synchronized (greetings) {
            if (today.equals(greeting(self).day)) {
                throw new StubServer.ApiError(400, "今天已经打过招呼了");
            }
        }
        int length = call.intParam("voiceLength", 0);
        int reached = 0;
        for (Store.User to : greetTargets(self)) {
            try {
                Store.Message m = store.send(self, to.id, voice != null ? "4" : "0",
                        voice != null ? String.valueOf(length) : content);
                m.unlocked = 0;
                if (voice != null) {
                    keepVoice(m.id, voice, length, self.id, to.id);
                }
                reached++;
            } catch (StubServer.ApiError blocked) {
                // blocked since the targets were picked: not reached
            }
        }
        String voiceId = null;
        if (voice != null) {
            voiceId = store.newId();
            keepVoice(voiceId, voice, length, self.id);
        }
        synchronized (greetings) {
            Greeting g = greeting(self);
            g.day = today;
            g.content = voice != null ? "" : content;
            g.contentType = voice != null ? 2 : 1;
            g.voiceId = voiceId;
            g.voiceLength = length;
        }
        // the day's greeting earns what the dialog promises: a coin for VIP 7/8, else keys by credit
        int credit = self.creditLevel.matches("\\d+") ? Integer.parseInt(self.creditLevel) : 0;
        int award = credit <= 20 ? 1 : credit <= 60 ? 2 : 5;
        Map<String, String> awardTips = new LinkedHashMap<String, String>();
        awardTips.put("title", "打招呼奖励");
        synchronized (store) {
            if (self.vipType == 7 || self.vipType == 8) {
                self.coins++;
                awardTips.put("subTitle", "1个花田币");
            } else {
                store.earnKeys(self, "打招呼奖励", award);
                awardTips.put("subTitle", award + "把钥匙");
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("title", "打招呼成功");
        map.put("subtitle", "已送达" + reached + "位有缘人");
        map.put("bonus", "");
        map.put("greetType", call.intParam("type", call.intParam("greetOrigin", 0)));
        map.put("awardTips", awardTips);
        map.put("prompts", examples());
        return map;
    }

    /** The avatars of the users a greeting would reach (JSONLuckyAvatar). */
    private Object greetTargetAvatars(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User user : greetTargets(self)) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("userId", user.id);
            item.put("avatar", user.avatar);
            list.add(item);
        }
        Map<String, Object> map = Store.ok();
        map.put("avatarList", list);
        return map;
    }

    /** Whether the user greeted today. */
    boolean greetedToday(Store.User self) {
        synchronized (greetings) {
            return LocalDate.now().toString().equals(greeting(self).day);
        }
    }

    /** Success when the user greeted today. */
    private Object greetState(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (greetings) {
            if (LocalDate.now().toString().equals(greeting(self).day)) {
                return Store.ok();
            }
        }
        return Store.error(0, "今天还没有打招呼");
    }

    /**
     * At logout the device (regid) registers again on its own: it no longer gets the user's
     * pushes.
     */
    private Object pushRelease(StubServer.Call call) {
        Store.User self = call.user();
        String regId = call.param("regid", "");
        synchronized (pushRegIds) {
            if (regId.isEmpty() || regId.equals(pushRegIds.get(self.id))) {
                pushRegIds.remove(self.id);
            }
        }
        return Store.ok();
    }
}
