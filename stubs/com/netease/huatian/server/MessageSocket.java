// Part of the stand-in for the app's own servers (see StubServer): the message socket, the long
// connection the app's socket client opens to the "host:port" that /api/socket_ip_list answers.
// Frames as the client writes and reads them: a little-endian length (counting its own 4 bytes),
// then service and command (shorts), flag (1: MessagePack body) and context (the request's
// sequence id, answered back), then the body. The first frame each way is the key exchange in
// the clear; after it the client writes RC4 under the key the server sent and reads RC4 under the
// key it sent. Then the login (4096/4097), heartbeats (4096/4098), the requests of the charm
// (4103), intimacy (4104) and prop (4107) pages and the phone call settings, balance, records,
// stop and recharge flag, the special line (off) and the call right (4097, 4101), answered with
// code, reason and data from the Store, and the intimacy push (4104/2) to both users of a
// conversation when a message is sent. Matching pairs two waiting users of the other sex (4097/2,
// the match pushed as 4097/9) and answers the partner's card (4098/4); the calls themselves
// (4098/1 and the rest of 4098, 4099, 4105) need a call service: 503 or "no such command".
package com.netease.huatian.server;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.msgpack.jackson.dataformat.MessagePackFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class MessageSocket {

    private static final int SYSTEM = 4096;
    private static final int KEY_EXCHANGE = 1;
    private static final int LOGIN = 4097;
    private static final int HEARTBEAT = 4098;
    private static final int PHONE_MATCH = 4097;
    private static final int PHONE_CALL = 4098;
    private static final int PHONE_RECORD = 4101;
    private static final int CHARM = 4103;
    private static final int INTIMACY = 4104;
    private static final int PROP = 4107;

    /** One request: the logged-in connection and the request body; answers the data. */
    interface Command {
        Object handle(Connection connection, Map<String, Object> body) throws Exception;
    }

    private final Store store;
    private final ObjectMapper pack = new ObjectMapper(new MessagePackFactory());
    private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
    /** The latest logged-in connection of each user, by user id. */
    private final Map<String, Connection> online = new ConcurrentHashMap<String, Connection>();
    private final AtomicInteger connectionIds = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket listener;
    private String address;

    MessageSocket(StubServer server) {
        this.store = server.store;
    }

    /** Listens on a free loopback port; answers the "host:port" the app connects to. */
    String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(loopback, 0));
        address = loopback.getHostAddress() + ":" + listener.getLocalPort();
        register();
        Thread accept = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    Connection connection = new Connection(listener.accept());
                    Thread reader = new Thread(connection::serve, "message-socket");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "message-socket-accept");
        accept.setDaemon(true);
        accept.start();
        return address;
    }

    String address() {
        return address;
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        for (Connection connection : online.values()) {
            connection.close();
        }
        online.clear();
    }

    private void on(int service, int command, Command handler) {
        commands.put(service << 16 | command, handler);
    }

    /** Sends a push (context 0) to the user's connection, if the user is connected. */
    void push(String userId, int service, int command, Object data) {
        Connection connection = online.get(userId);
        if (connection != null) {
            connection.send(service, command, 0, envelope(0, "", data));
        }
    }

    private void register() {
        // charm: the user's charm and its records, how charm rises, today's list and rank
        on(CHARM, 1, (c, body) -> charmDetail(store.requireUser(String.valueOf(num(body.get("activityId"))))));
        on(CHARM, 3, (c, body) -> charmHelp());
        on(CHARM, 4, (c, body) -> charmDailyList((int) num(body.get("sex"))));
        on(CHARM, 5, (c, body) -> charmMyRank(c.user));
        on(CHARM, 7, (c, body) -> charmRecords(c.user));
        // intimacy between the user and a chat partner: state, history, tasks, seen level, skin
        on(INTIMACY, 1, (c, body) -> intimacy(c.user, partner(c, body)));
        on(INTIMACY, 3, (c, body) -> intimacyHistory(c.user, partner(c, body)));
        on(INTIMACY, 4, (c, body) -> intimacyShown(c.user, partner(c, body), (int) num(body.get("level"))));
        on(INTIMACY, 5, (c, body) -> intimacyTasks(c.user, partner(c, body)));
        on(INTIMACY, 6, (c, body) -> intimacySkin(c.user, partner(c, body), (int) num(body.get("isShowAffinitySkin"))));
        // props: wear/take off, the user's props, the mall list and a mall item's detail
        on(PROP, 1, (c, body) -> useProp(c.user, num(body.get("userEffectId")), (int) num(body.get("type"))));
        on(PROP, 2, (c, body) -> props(c.user));
        on(PROP, 4, (c, body) -> mall((int) num(body.get("type")), (int) num(body.get("page")), (int) num(body.get("pageSize"))));
        on(PROP, 5, (c, body) -> mallDetail(num(body.get("itemId"))));
        // phone calls: matching (the queue, its rank, tips and prices, the partner's card), stop
        // matching, the balance, the invitation setting, the call records; the call itself
        // (4098/1, the voice service's login) needs the call service
        on(PHONE_MATCH, 1, (c, body) -> phoneRemind());
        on(PHONE_MATCH, 2, (c, body) -> queueMatch(c, Boolean.TRUE.equals(body.get("anonymity"))));
        on(PHONE_MATCH, 3, (c, body) -> matchRank(c));
        on(PHONE_MATCH, 4, (c, body) -> speedUpPrice());
        on(PHONE_MATCH, 5, (c, body) -> matchTips());
        on(PHONE_MATCH, 20, (c, body) -> globalCallInfo(c.user));
        on(PHONE_CALL, 4, (c, body) -> callPartner(c, str(body.get("matchUid")), str(body.get("uuid"))));
        on(PHONE_CALL, 1, (c, body) -> {
            throw new StubServer.ApiError(503, "语音通话服务暂不可用");
        });
        on(PHONE_MATCH, 7, (c, body) -> stopMatch(c));
        on(PHONE_MATCH, 8, (c, body) -> setRecharging(c.user, Boolean.TRUE.equals(body.get("recharging"))));
        on(PHONE_MATCH, 11, (c, body) -> phoneBalance(c.user));
        on(PHONE_MATCH, 16, (c, body) -> setPhoneSetting(c.user, (int) num(body.get("notice"))));
        on(PHONE_MATCH, 17, (c, body) -> phoneSetting(c.user));
        on(PHONE_MATCH, 14, (c, body) -> specialLine(c.user));
        on(PHONE_RECORD, 1, (c, body) -> phoneAuthority());
        on(PHONE_RECORD, 2, (c, body) -> phoneRecords(c.user));
    }

    // ---- charm ----

    /** The charm levels: the score each level starts at (level 1 at 0). */
    private static final int[] CHARM_LEVELS = {0, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000};

    /** How charm rises: the task, its limit and its points; visits, follows and praises. */
    private static final Object[][] CHARM_TASKS = {
            {"资料被访问", "有人访问你的资料", "不限次数", 1},
            {"被关注", "有人关注你", "不限次数", 5},
            {"动态被赞", "你的动态被点赞", "不限次数", 2},
    };

    /** One rise of a user's charm: what earned it, its points and when. */
    private static final class CharmRecord {
        final String desc;
        final int score;
        final long time;

        CharmRecord(String desc, int score, long time) {
            this.desc = desc;
            this.score = score;
            this.time = time;
        }
    }

    /** The user's charm records from the store (visits, follows, praised trends), newest first. */
    private List<CharmRecord> charmRecords(Store.User user, boolean todayOnly) {
        List<CharmRecord> records = new ArrayList<CharmRecord>();
        synchronized (store) {
            for (long time : user.visitors.values()) {
                records.add(new CharmRecord((String) CHARM_TASKS[0][1], (Integer) CHARM_TASKS[0][3], time));
            }
            for (long time : user.followedAt.values()) {
                records.add(new CharmRecord((String) CHARM_TASKS[1][1], (Integer) CHARM_TASKS[1][3], time));
            }
            for (Store.Topic topic : store.topics.values()) {
                if (user.id.equals(topic.userId)) {
                    for (long time : topic.praisedAt.values()) {
                        records.add(new CharmRecord((String) CHARM_TASKS[2][1], (Integer) CHARM_TASKS[2][3], time));
                    }
                }
            }
        }
        if (todayOnly) {
            records.removeIf(r -> !today(r.time));
        }
        Collections.sort(records, (a, b) -> Long.compare(b.time, a.time));
        return records;
    }

    private int charmScore(Store.User user, boolean todayOnly) {
        int score = 0;
        for (CharmRecord record : charmRecords(user, todayOnly)) {
            score += record.score;
        }
        return score;
    }

    /** CharmHeaderBean: level, score and the scores of this level and the next, today's gain. */
    private Object charmDetail(Store.User user) {
        int score = charmScore(user, false);
        int level = 0;
        while (level + 1 < CHARM_LEVELS.length && score >= CHARM_LEVELS[level + 1]) {
            level++;
        }
        int next = Math.min(level + 1, CHARM_LEVELS.length - 1);
        int lower = 0;
        List<Store.User> users = store.users();
        for (Store.User other : users) {
            if (other != user && charmScore(other, false) < score) {
                lower++;
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("hasInitial", 1);
        map.put("avatar", user.avatar);
        map.put("sex", user.sex);
        map.put("level", "Lv" + (level + 1));
        map.put("score", score);
        map.put("todayScore", charmScore(user, true));
        map.put("lastLevel", "Lv" + (level + 1));
        map.put("lastLevelScore", CHARM_LEVELS[level]);
        map.put("nextLevel", "Lv" + (next + 1));
        map.put("nextLevelScore", CHARM_LEVELS[next]);
        map.put("percentDesc", "超过了" + (users.size() > 1 ? lower * 100 / (users.size() - 1) : 100) + "%的用户");
        return map;
    }

    /** CharmRecordList: the user's recent charm records, "+N" each. */
    private Object charmRecords(Store.User user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (CharmRecord record : charmRecords(user, false)) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("desc", record.desc);
            item.put("score", "+" + record.score);
            list.add(item);
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("recentRecords", list);
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /** CharmHelpBean: one module holding the tasks that raise charm. */
    private Object charmHelp() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Object[] task : CHARM_TASKS) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("info", task[0]);
            item.put("limit", task[2]);
            item.put("score", task[3]);
            item.put("type", 1);
            items.add(item);
        }
        Map<String, Object> module = new LinkedHashMap<String, Object>();
        module.put("name", "提升魅力");
        module.put("limit", "");
        module.put("itemList", items);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("modules", Collections.singletonList(module));
        return map;
    }

    /** The users of the sex with charm today, the most first. */
    private List<Store.User> charmRanking(int sex) {
        List<Store.User> ranked = new ArrayList<Store.User>();
        Map<String, Integer> scores = new HashMap<String, Integer>();
        for (Store.User user : store.users()) {
            int score = charmScore(user, true);
            if (user.sex == sex && score > 0) {
                ranked.add(user);
                scores.put(user.id, score);
            }
        }
        Collections.sort(ranked, (a, b) -> scores.get(b.id) - scores.get(a.id));
        return ranked;
    }

    /** CharmDailyListBean: today's charm list of the sex (1 men, 2 women). */
    private Object charmDailyList(int sex) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.User user : charmRanking(sex)) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("userId", Long.parseLong(user.id));
            item.put("avatar", user.avatar);
            item.put("age", user.age);
            item.put("area", "");
            item.put("nickName", user.nickName);
            item.put("score", String.valueOf(charmScore(user, true)));
            item.put("creditLevel", user.creditLevel.matches("\\d{1,3}") ? Integer.parseInt(user.creditLevel) : 0);
            item.put("isSvip", user.vipType > 0 ? 1 : 0);
            list.add(item);
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("rankList", list);
        return map;
    }

    /** CharmDailyMyRankBean: the user's place in today's list of the user's sex, and the score. */
    private Object charmMyRank(Store.User user) {
        int rank = charmRanking(user.sex).indexOf(user) + 1;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("rank", rank > 0 ? String.valueOf(rank) : "未上榜");
        map.put("avatar", user.avatar);
        map.put("score", String.valueOf(charmScore(user, true)));
        return map;
    }

    // ---- intimacy ----

    /** The intimacy levels: the score each level starts at (level 0 at 0). */
    private static final int[] INTIMACY_LEVELS = {0, 10, 30, 60, 100, 200, 500, 1000, 2000};
    private static final int MESSAGE_SCORE = 1;
    private static final int FIRST_MESSAGES_SCORE = 10;
    private static final int FOLLOW_EACH_OTHER_SCORE = 20;

    /** The chat partner a request names (relationUserId); the user is the connection's. */
    private Store.User partner(Connection connection, Map<String, Object> body) {
        return store.requireUser(str(body.get("relationUserId")));
    }

    /**
     * One rise of a pair's intimacy (IntimacyHistoryResponse): the messages of a day, the first
     * message each way, following each other. Oldest first; without the left-out message.
     */
    private List<Map<String, Object>> intimacyRecords(Store.User a, Store.User b, Store.Message leftOut) {
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        synchronized (store) {
            Map<String, Map<String, Object>> days = new LinkedHashMap<String, Map<String, Object>>();
            long firstAb = 0;
            long firstBa = 0;
            String session = Store.sessionId(a.id, b.id);
            for (Store.Message m : store.messages) {
                if (m == leftOut || m.recalled || !session.equals(m.sessionId)) {
                    continue;
                }
                if (a.id.equals(m.fromUserId) && firstAb == 0) {
                    firstAb = m.time;
                } else if (b.id.equals(m.fromUserId) && firstBa == 0) {
                    firstBa = m.time;
                }
                Map<String, Object> record = days.get(day.format(new Date(m.time)));
                if (record == null) {
                    record = intimacyRecord(b, m.time, "message", "私信聊天", 0);
                    days.put(day.format(new Date(m.time)), record);
                    records.add(record);
                }
                record.put("score", (Integer) record.get("score") + MESSAGE_SCORE);
            }
            if (firstAb > 0 && firstBa > 0) {
                records.add(intimacyRecord(b, Math.max(firstAb, firstBa), "first_message", "第一次互发私信", FIRST_MESSAGES_SCORE));
            }
            Long followed = a.followedAt.get(b.id);
            Long follows = b.followedAt.get(a.id);
            if (followed != null && follows != null) {
                records.add(intimacyRecord(b, Math.max(followed, follows), "follow", "互相关注", FOLLOW_EACH_OTHER_SCORE));
            }
        }
        Collections.sort(records, (x, y) -> Long.compare((Long) x.get("createTime"), (Long) y.get("createTime")));
        return records;
    }

    private static Map<String, Object> intimacyRecord(Store.User relation, long time, String type, String label, int score) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("createTime", time);
        record.put("relationUserId", relation.id);
        record.put("type", type);
        record.put("typeLabel", label);
        record.put("score", score);
        return record;
    }

    private int intimacyScore(Store.User a, Store.User b, Store.Message leftOut) {
        int score = 0;
        for (Map<String, Object> record : intimacyRecords(a, b, leftOut)) {
            score += (Integer) record.get("score");
        }
        return score;
    }

    private static int intimacyLevel(int score) {
        int level = 0;
        while (level + 1 < INTIMACY_LEVELS.length && score >= INTIMACY_LEVELS[level + 1]) {
            level++;
        }
        return level;
    }

    private int shownLevel(Store.User user, Store.User relation) {
        synchronized (store) {
            Integer level = store.intimacyShownLevels.get(user.id + "_" + relation.id);
            return level != null ? level : 0;
        }
    }

    /** CheckIntimacyResponse: the pair's level, score, the scores of this level and the next. */
    private Object intimacy(Store.User user, Store.User relation) {
        int score = intimacyScore(user, relation, null);
        int level = intimacyLevel(score);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("userId", Long.parseLong(user.id));
        map.put("relationUserId", Long.parseLong(relation.id));
        map.put("level", level);
        map.put("levelScore", INTIMACY_LEVELS[level]);
        map.put("score", score);
        map.put("nextLevelScore", INTIMACY_LEVELS[Math.min(level + 1, INTIMACY_LEVELS.length - 1)]);
        map.put("hasShowLevel", shownLevel(user, relation));
        map.put("official", false);
        map.put("officialUid", 0);
        return map;
    }

    /** IntimacyHistoryResponseList: the pair's intimacy records, newest first. */
    private Object intimacyHistory(Store.User user, Store.User relation) {
        List<Map<String, Object>> list = intimacyRecords(user, relation, null);
        Collections.reverse(list);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("list", list);
        return map;
    }

    /** The user saw the rise to the level (the level-up animation): kept for hasShowLevel. */
    private Object intimacyShown(Store.User user, Store.User relation, int level) {
        synchronized (store) {
            store.intimacyShownLevels.merge(user.id + "_" + relation.id, level, Math::max);
        }
        return new LinkedHashMap<String, Object>();
    }

    /** The user shows the pair's intimacy skin in their chat (1) or not (0). */
    private Object intimacySkin(Store.User user, Store.User relation, int show) {
        synchronized (store) {
            store.intimacySkins.put(user.id + "_" + relation.id, show);
        }
        return new LinkedHashMap<String, Object>();
    }

    /** IntimacyTaskResponse: the repeated task (messages) and the once tasks with their state. */
    private Object intimacyTasks(Store.User user, Store.User relation) {
        boolean firstMessages = false;
        boolean followEachOther = false;
        for (Map<String, Object> record : intimacyRecords(user, relation, null)) {
            firstMessages |= "first_message".equals(record.get("type"));
            followEachOther |= "follow".equals(record.get("type"));
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("loop", Collections.singletonList(intimacyTask("互发私信", "每条私信+" + MESSAGE_SCORE, MESSAGE_SCORE, false)));
        List<Map<String, Object>> once = new ArrayList<Map<String, Object>>();
        once.add(intimacyTask("第一次互发私信", "双方各发出一条私信", FIRST_MESSAGES_SCORE, firstMessages));
        once.add(intimacyTask("互相关注", "双方互相关注", FOLLOW_EACH_OTHER_SCORE, followEachOther));
        map.put("once", once);
        return map;
    }

    private static Map<String, Object> intimacyTask(String info, String tips, int score, boolean done) {
        Map<String, Object> task = new LinkedHashMap<String, Object>();
        task.put("score", score);
        task.put("isDone", done);
        task.put("info", info);
        task.put("tips", tips);
        return task;
    }

    /**
     * A message was sent: both users, if connected, get the pair's new intimacy
     * (IntimacyAddPush, 4104/2), each from their side.
     */
    void messageSent(Store.Message message) {
        Store.User from = store.user(message.fromUserId);
        Store.User to = store.user(message.toUserId);
        if (from == null || to == null) {
            return;
        }
        int before = intimacyScore(from, to, message);
        int score = intimacyScore(from, to, null);
        int level = intimacyLevel(score);
        for (Store.User[] pair : new Store.User[][] {{from, to}, {to, from}}) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("userId", Long.parseLong(pair[0].id));
            map.put("relationUserId", Long.parseLong(pair[1].id));
            map.put("level", level);
            map.put("score", score);
            map.put("addScore", score - before);
            map.put("nextLevelScore", INTIMACY_LEVELS[Math.min(level + 1, INTIMACY_LEVELS.length - 1)]);
            map.put("levelUp", level > intimacyLevel(before));
            map.put("hasShowLevel", shownLevel(pair[0], pair[1]));
            push(pair[0].id, INTIMACY, 2, map);
        }
    }

    // ---- props ----

    /**
     * JSONPropData: the user's avatar decorations (type 1 props) and page effects (type 2) bought
     * with coins (those run out marked expired), the one worn of each type equipped, and whether
     * the user is a super VIP.
     */
    private Object props(Store.User user) {
        List<Object> avatars = new ArrayList<Object>();
        List<Object> effects = new ArrayList<Object>();
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (Map.Entry<Long, Long> owned : user.propsOwned.entrySet()) {
                Store.MallProp prop = store.mallProps.get(owned.getKey());
                if (prop == null) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("type", 0);
                item.put("userEffectId", prop.itemId);
                item.put("userId", Long.parseLong(user.id));
                item.put("effectId", prop.itemId);
                item.put("equipType", prop.type);
                item.put("name", prop.name);
                item.put("description", prop.description);
                item.put("coverImage", prop.coverImage);
                boolean forever = owned.getValue() == Long.MAX_VALUE;
                item.put("expireTime", forever ? 0 : owned.getValue());
                item.put("remainDays", forever ? 0 : (int) ((owned.getValue() - now + 86399999L) / 86400000L));
                // 1 in use, 2 run out (the app shows any other status as expired)
                item.put("status", owned.getValue() < now ? 2 : 1);
                item.put("equipped", user.propsWorn.contains(prop.itemId));
                if (prop.type == 1) {
                    item.put("image", patterns(prop.staticCoverImage));
                    item.put("effectUrl", patterns(prop.coverImage));
                    avatars.add(item);
                } else {
                    item.put("detailList", new ArrayList<Object>());
                    effects.add(item);
                }
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("avatarBox", avatars);
        map.put("pageEffect", effects);
        map.put("guide", new ArrayList<Object>());
        map.put("isSvip", user.vipType > 0);
        return map;
    }

    /** JSONPropAvatar.AvatarUrl: the image in each pattern HeadHelper reads for a scene. */
    static Map<String, Object> patterns(String url) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("patternOne", url);
        map.put("patternTwo", url);
        map.put("patternThree", url);
        return map;
    }

    /**
     * Wearing (1) or taking off (2) a prop the user owns and that has not expired, no bcode; one
     * worn at a time of each type. Else bcode 404.
     */
    private Object useProp(Store.User user, long userEffectId, int type) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (store) {
            Store.MallProp prop = store.mallProps.get(userEffectId);
            Long until = user.propsOwned.get(userEffectId);
            if (prop == null || until == null || until < System.currentTimeMillis()) {
                map.put("bcode", 404);
                map.put("msg", "道具不存在");
                return map;
            }
            if (type == 1) {
                for (Long worn : new ArrayList<Long>(user.propsWorn)) {
                    Store.MallProp other = store.mallProps.get(worn);
                    if (other != null && other.type == prop.type) {
                        user.propsWorn.remove(worn);
                    }
                }
                user.propsWorn.add(userEffectId);
            } else {
                user.propsWorn.remove(userEffectId);
            }
        }
        return map;
    }

    /** List<JSONMallProp>: a page (from 1) of the mall's props of the type. */
    private Object mall(int type, int page, int pageSize) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            int skip = (Math.max(page, 1) - 1) * Math.max(pageSize, 1);
            for (Store.MallProp prop : store.mallProps.values()) {
                if (prop.type != type || skip-- > 0) {
                    continue;
                }
                if (list.size() >= Math.max(pageSize, 1)) {
                    break;
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("itemId", prop.itemId);
                item.put("type", prop.type);
                item.put("originalPrice", prop.price);
                item.put("payServiceId", prop.itemId);
                item.put("name", prop.name);
                item.put("coverImage", prop.coverImage);
                item.put("staticCoverImage", prop.staticCoverImage);
                item.put("description", prop.description);
                item.put("durationDay", prop.durationDay);
                item.put("sort", list.size());
                item.put("amount", prop.price);
                item.put("createTime", prop.createTime);
                list.add(item);
            }
        }
        return list;
    }

    /** List<JSONMallDetail>: the mall prop's detail, or none for an unknown item. */
    private Object mallDetail(long itemId) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            Store.MallProp prop = store.mallProps.get(itemId);
            if (prop != null) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("effectId", prop.itemId);
                item.put("type", prop.type);
                item.put("name", prop.name);
                item.put("description", prop.description);
                item.put("version", "1");
                item.put("coverImage", prop.coverImage);
                item.put("effectUrl", patterns(prop.coverImage));
                item.put("detailList", new ArrayList<Object>());
                item.put("image", patterns(prop.staticCoverImage));
                item.put("modifyTime", prop.createTime);
                item.put("createTime", prop.createTime);
                item.put("showPrice", prop.price);
                list.add(item);
            }
        }
        return list;
    }

    // ---- phone calls ----

    /** JSONPhoneSettingInfo: whether the user takes call invitations (1, the default) and when first turned off. */
    private Object phoneSetting(Store.User user) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (store) {
            map.put("notice", (int) num(user.settings.getOrDefault("phoneCallNotice", "1")));
            map.put("firstCloseTime", num(user.settings.getOrDefault("phoneCallNoticeFirstClose", "0")));
        }
        return map;
    }

    /** PhoneSettingParam: the user takes call invitations (1) or not (0). */
    private Object setPhoneSetting(Store.User user, int notice) {
        synchronized (store) {
            user.settings.put("phoneCallNotice", String.valueOf(notice));
            if (notice == 0) {
                user.settings.putIfAbsent("phoneCallNoticeFirstClose", String.valueOf(System.currentTimeMillis()));
            }
        }
        return new LinkedHashMap<String, Object>();
    }

    /** PhoneBalanceResult: the user's coins. */
    private Object phoneBalance(Store.User user) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (store) {
            map.put("totalBalance", user.coins);
        }
        return map;
    }

    /**
     * PhoneStopResult: the user leaves the matching queue; matching costs nothing here, so no fee
     * is returned.
     */
    private Object stopMatch(Connection c) {
        synchronized (waiting) {
            waiting.remove(c);
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("result", true);
        map.put("customizationFeeReturn", false);
        return map;
    }

    /** PhoneChargeStateParam: whether the user is recharging (matching waits meanwhile). */
    private Object setRecharging(Store.User user, boolean recharging) {
        synchronized (store) {
            user.settings.put("phoneRecharging", String.valueOf(recharging));
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * JSONSpecialLineInfo: the special line is off here (its calls need the call service), with
     * the text the app shows before it closes the page; no place or age limit, the user's coins.
     */
    private Object specialLine(Store.User user) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (store) {
            map.put("on", false);
            map.put("closeMsg", "专线通话暂未开放");
            map.put("province", "-1");
            map.put("city", "-1");
            map.put("ageMin", "18");
            map.put("ageMax", "0");
            map.put("price", 0);
            map.put("dealId", 0);
            map.put("totalBalance", user.coins);
        }
        return map;
    }

    /**
     * JSONPhoneAuthority: every user may match (audio 0); whether a call can be held is the call
     * service's to say (4098/1).
     */
    private Object phoneAuthority() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("audio", 0);
        map.put("msg", "");
        return map;
    }

    /** Users waiting for a call partner, oldest first, with whether they match anonymously. */
    private final Map<Connection, Boolean> waiting = new LinkedHashMap<Connection, Boolean>();

    /**
     * SpecificMatchResultBean: the user waits for a partner of the other sex; when one waits
     * already, both leave the queue and each is told the other (4097/9, PhoneMatchedResult),
     * after this answer.
     */
    private Object queueMatch(final Connection c, boolean anonymity) {
        Connection partner = null;
        boolean partnerAnonymity = false;
        synchronized (waiting) {
            waiting.remove(c);
            for (Map.Entry<Connection, Boolean> e : waiting.entrySet()) {
                Store.User u = e.getKey().user;
                if (u.sex != c.user.sex && online.get(u.id) == e.getKey()
                        && !u.blacklist.contains(c.user.id) && !c.user.blacklist.contains(u.id)) {
                    partner = e.getKey();
                    partnerAnonymity = e.getValue();
                    break;
                }
            }
            if (partner == null) {
                waiting.put(c, anonymity);
            } else {
                waiting.remove(partner);
            }
        }
        if (partner != null) {
            final String uuid = java.util.UUID.randomUUID().toString();
            final Connection other = partner;
            final Map<String, Object> toMe = matched(uuid, other.user, partnerAnonymity);
            final Map<String, Object> toOther = matched(uuid, c.user, anonymity);
            Thread tell = new Thread(() -> {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                other.send(PHONE_MATCH, 9, 0, envelope(0, "", toOther));
                c.send(PHONE_MATCH, 9, 0, envelope(0, "", toMe));
            }, "message-socket-match");
            tell.setDaemon(true);
            tell.start();
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("bcode", 0);
        map.put("msg", "");
        return map;
    }

    /** PhoneMatchedResult: the call's id and the partner. */
    private Map<String, Object> matched(String uuid, Store.User partner, boolean anonymity) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (store) {
            map.put("uuid", uuid);
            map.put("matchUid", partner.id);
            map.put("sex", partner.sex);
            map.put("anonymity", anonymity);
            map.put("avatar", anonymity ? "" : partner.avatar);
        }
        return map;
    }

    /** PhoneMatchRank: the user's place in the queue (1 first), -1 when not waiting. */
    private Object matchRank(Connection c) {
        int rank = -1;
        synchronized (waiting) {
            int i = 0;
            for (Connection w : waiting.keySet()) {
                i++;
                if (w == c) {
                    rank = i;
                }
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("preRank", rank);
        map.put("curRank", rank);
        return map;
    }

    /** PhoneChargeCoin: what speeding up the matching costs (the paid service's price). */
    private Object speedUpPrice() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("expend", Integer.parseInt(TradeApi.SPEED_UP[1]));
        return map;
    }

    /** PhoneRemind: no reminder to recharge (matching is free). */
    private Object phoneRemind() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("remind", false);
        return map;
    }

    /** PhoneMatchTips: none. */
    private Object matchTips() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("tips", new ArrayList<String>());
        return map;
    }

    /**
     * GlobalCallBasicInfo: the prices of the full-site call and the special line, and how many
     * users of the other sex the full-site call would reach (those connected).
     */
    private Object globalCallInfo(Store.User user) {
        int reach = 0;
        for (Connection connection : online.values()) {
            if (connection.user != null && connection.user.sex != user.sex) {
                reach++;
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("selectConditionPrice", Integer.parseInt(TradeApi.SPECIAL_LINE[1]));
        map.put("fullSiteCallPrice", Integer.parseInt(TradeApi.GLOBAL_CALL[1]));
        map.put("fullSiteCallNumber", reach);
        return map;
    }

    /** PhoneInitBean: the matched partner's card for the call page. */
    private Object callPartner(Connection c, String partnerId, String uuid) {
        Store.User partner = store.requireUser(partnerId);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        synchronized (store) {
            map.put("duration", 0);
            map.put("topic", new ArrayList<String>());
            map.put("avatar", partner.avatar);
            map.put("nickName", partner.nickName);
            map.put("anonymity", false);
            map.put("sex", partner.sex);
            map.put("glamourLevel", "");
            map.put("freeCoin", 0);
            map.put("huatianAmount", c.user.coins);
            map.put("coinPutExpend", Integer.parseInt(TradeApi.SPEED_UP[1]));
            map.put("svip", c.user.vipType == 8);
            map.put("matchSVIP", partner.vipType == 8);
            map.put("creditLevel", 1);
            map.put("uuid", uuid);
        }
        return map;
    }

    /** JSONPhoneRecordList: the user's calls; none is made here (calls need the call service). */
    private Object phoneRecords(Store.User user) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("history", new ArrayList<Object>());
        return map;
    }

    // ---- connections ----

    /** One client: its keys, its user once logged in, and the frames it reads and writes. */
    class Connection {
        final Socket socket;
        final int eid = connectionIds.incrementAndGet();
        Store.User user;
        private Rc4 in;
        private Rc4 out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream input = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] length = new byte[4];
                    input.readFully(length);
                    if (in != null) {
                        in.crypt(length);
                    }
                    int total = ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (total < 16 || total > 5 * 1024 * 1024) {
                        break;
                    }
                    byte[] frame = new byte[total - 4];
                    input.readFully(frame);
                    if (in != null) {
                        in.crypt(frame);
                    }
                    ByteBuffer bb = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                    int service = bb.getShort() & 0xFFFF;
                    int command = bb.getShort() & 0xFFFF;
                    int flag = bb.getInt();
                    int context = bb.getInt();
                    byte[] body = new byte[bb.remaining()];
                    bb.get(body);
                    if (!handle(service, command, context, read(flag, body))) {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client closed the connection
            } finally {
                close();
            }
        }

        private boolean handle(int service, int command, int context, Map<String, Object> body) {
            if (out == null) {
                // the key exchange: the client's key (Base64) for what the server writes, the
                // server's for what the client writes
                if (service != SYSTEM || command != KEY_EXCHANGE || !(body.get("key") instanceof String)) {
                    return false;
                }
                byte[] clientKey = Base64.getMimeDecoder().decode((String) body.get("key"));
                byte[] serverKey = new byte[16];
                random.nextBytes(serverKey);
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("type", 1);
                answer.put("key", Base64.getEncoder().encodeToString(serverKey));
                send(service, command, context, answer);
                out = new Rc4(clientKey);
                in = new Rc4(serverKey);
                return true;
            }
            if (service == SYSTEM && command == LOGIN) {
                login(context, body);
                return true;
            }
            if (service == SYSTEM && command == HEARTBEAT) {
                send(service, command, context, envelope(user != null ? 0 : 401, user != null ? "" : "not logged in", null));
                return user != null;
            }
            Command handler = commands.get(service << 16 | command);
            if (user == null) {
                send(service, command, context, envelope(401, "not logged in", null));
            } else if (handler == null) {
                System.err.println("message socket: no such command " + service + "/" + command);
                send(service, command, context, envelope(404, "no such command: " + service + "/" + command, null));
            } else {
                try {
                    send(service, command, context, envelope(0, "", handler.handle(this, body)));
                } catch (StubServer.ApiError e) {
                    send(service, command, context, envelope(e.code, e.getMessage(), null));
                } catch (Exception e) {
                    send(service, command, context, envelope(500, String.valueOf(e), null));
                }
            }
            return true;
        }

        /** SocketLoginBean: the user id and token must be a session of the store. */
        private void login(int context, Map<String, Object> body) {
            Store.User session = store.bySession(str(body.get("token")));
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            if (session == null || !session.id.equals(String.valueOf(num(body.get("userId"))))) {
                data.put("code", 403);
                data.put("reason", "token invalid");
            } else {
                user = session;
                online.put(user.id, this);
                data.put("code", 0);
                data.put("reason", "");
                data.put("eid", eid);
            }
            send(SYSTEM, LOGIN, context, envelope(0, "", data));
        }

        synchronized void send(int service, int command, int context, Object body) {
            try {
                byte[] bytes = pack.writeValueAsBytes(body);
                ByteBuffer bb = ByteBuffer.allocate(16 + bytes.length).order(ByteOrder.LITTLE_ENDIAN);
                bb.putInt(16 + bytes.length);
                bb.putShort((short) service);
                bb.putShort((short) command);
                bb.putInt(1);
                bb.putInt(context);
                bb.put(bytes);
                byte[] message = bb.array();
                if (out != null) {
                    out.crypt(message);
                }
                OutputStream os = socket.getOutputStream();
                os.write(message);
                os.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (user != null) {
                online.remove(user.id, this);
            }
            synchronized (waiting) {
                waiting.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /** The RC4 stream of one direction of a connection. */
    private static final class Rc4 {
        private final int[] s = new int[256];
        private int i;
        private int j;

        Rc4(byte[] key) {
            for (int k = 0; k < 256; k++) {
                s[k] = k;
            }
            for (int k = 0, m = 0; k < 256; k++) {
                m = (m + (key[k % key.length] & 0xFF) + s[k]) & 0xFF;
                int t = s[k];
                s[k] = s[m];
                s[m] = t;
            }
        }

        void crypt(byte[] data) {
            for (int k = 0; k < data.length; k++) {
                i = (i + 1) & 0xFF;
                j = (j + s[i]) & 0xFF;
                int t = s[i];
                s[i] = s[j];
                s[j] = t;
                data[k] ^= s[(s[i] + s[j]) & 0xFF];
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> read(int flag, byte[] body) throws IOException {
        if (body.length == 0) {
            return new HashMap<String, Object>();
        }
        Object value = flag == 1 ? pack.readValue(body, Object.class)
                : StubServer.GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    /** SocketBaseResponseBean: code (0 is success), reason and data. */
    private static Map<String, Object> envelope(int code, String reason, Object data) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", code);
        map.put("reason", reason);
        map.put("data", data);
        return map;
    }

    private static long num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    private static boolean today(long time) {
        return new Date(time).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now());
    }
}
