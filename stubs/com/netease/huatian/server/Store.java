// Part of the stand-in for the app's own HTTP server (see StubServer): the data it keeps in
// memory, changed by the requests.
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts, sessions, profiles and photos, likes, follows, visitors, coins, messages, topics,
 * comments, groups and settings. Every method is synchronized on the store.
 */
public class Store {

    /** A user as the app's JSONUser reads it; transient fields stay on the server. */
    public static class User {
        public String id;
        /** The name shown for the user: the nickname once set, the id before. */
        public String name;
        public String nickName;
        public String avatar = "";
        /** The avatar's review state as the app reads it: 0 under review, 1 passed, 2 none yet. */
        public String avatarFlag = "2";
        public int sex = 1;
        public int age;
        public String birthday = "";
        public int province;
        public int city;
        public int height;
        public int education;
        public int salary;
        public String school = "";
        public String company = "";
        public String monolog = "";
        public String hobby = "";
        public String constellation = "";
        public int vipType;
        public int imageCount;
        public int userIsOnline = 1;
        public String prettyLastLoginTime = "";
        public String creditLevel = "";
        public boolean isCheckMobile;
        public boolean userBlacking;
        transient String token;
        transient String account;
        transient int coins;
        /** Keys (another asset beside coins): earned (earnKeys), spent on locked messages. */
        transient int keys;
        /** What earned keys and what they opened, newest first, as the keys page lists them (JSONKey). */
        transient final List<Map<String, Object>> keysEarned = new ArrayList<Map<String, Object>>();
        transient final List<Map<String, Object>> keysSpent = new ArrayList<Map<String, Object>>();
        transient long lastLogin;
        /** When the account was made (its first login). */
        transient long registerTime;
        transient final List<Photo> photos = new ArrayList<Photo>();
        transient final Map<String, String> settings = new LinkedHashMap<String, String>();
        transient final Set<String> blacklist = new LinkedHashSet<String>();
        /** When the user blocked each user of the blacklist. */
        transient final Map<String, Long> blackedAt = new LinkedHashMap<String, Long>();
        /** The names the user gave other users in chats (update_note_name), by user id. */
        transient final Map<String, String> noteNames = new LinkedHashMap<String, String>();
        transient final Map<String, Long> visitors = new LinkedHashMap<String, Long>();
        /** Where the user last was (upload_location), or null. */
        transient Double longitude;
        transient Double latitude;
        /** Visits after this time are unread. */
        transient long visitorsSeenAt;
        /** Follows, praises, followees' trends and comments after these times count as new. */
        transient long followersSeenAt;
        transient long praisesSeenAt;
        transient long trendsSeenAt;
        transient long commentsSeenAt;
        transient final Set<String> following = new LinkedHashSet<String>();
        /** The account was closed (log_off, with the reason's type) until the user opens it again. */
        transient boolean closed;
        transient final Set<String> likes = new LinkedHashSet<String>();
        transient final Map<String, Integer> giftsReceived = new LinkedHashMap<String, Integer>();
        /** Each gift received, oldest first. */
        transient final List<GiftRecord> giftLog = new ArrayList<GiftRecord>();
        /** The mall props the user bought: item id to the time they last until. */
        transient final Map<Long, Long> propsOwned = new LinkedHashMap<Long, Long>();
        /** The owned props the user wears, by item id. */
        transient final Set<Long> propsWorn = new LinkedHashSet<Long>();
        /** The user's orders, oldest first; none is ever paid here. */
        transient final List<Deal> deals = new ArrayList<Deal>();
        /** When each follower followed this user. */
        transient final Map<String, Long> followedAt = new LinkedHashMap<String, Long>();
        transient final Set<String> skipped = new LinkedHashSet<String>();
        transient final List<String> tags = new ArrayList<String>();
        transient String awardDay;
        /** Whether the welfare page reminds the user to sign in. */
        transient boolean welfareReminder;
        transient final Set<Integer> awards = new LinkedHashSet<Integer>();
        /** Users the user marked not interesting on the home list. */
        transient final Set<String> unliked = new LinkedHashSet<String>();
        /** Others' private photos the user paid to see. */
        transient final Set<String> unlockedPhotos = new LinkedHashSet<String>();
        /** Avatar ratings the user got: rater id to score (2..10). */
        transient final Map<String, Integer> avatarScores = new LinkedHashMap<String, Integer>();
        /** The user's music, movie and book interests, by kind ("music", "movie", "book"). */
        transient final Map<String, List<Interest>> interests = new LinkedHashMap<String, List<Interest>>();
        /** The impression tags contacts gave the user from their phone books. */
        transient final List<String> phoneTags = new ArrayList<String>();
        /** The impression tags friends gave the user on the shared page, with how many gave each. */
        transient final Map<String, Integer> impressions = new LinkedHashMap<String, Integer>();
        /** The house, vehicle, education and occupation certificates sent for review, by certType. */
        transient final Map<Integer, Cert> certs = new LinkedHashMap<Integer, Cert>();
        /** The real name and ID number sent for the ID card check, when, or null. */
        transient String idCardName;
        transient String idCardNumber;
        transient long idCardTime;
        /** The last real-person face check: 0 none, 3 failed (no check can be done here). */
        transient int realManResult;
        /** The voice introduction: the recording, its length in ms and its amplitudes, or null. */
        transient byte[] voiceIntro;
        transient int voiceIntroTime;
        transient String voiceIntroAmplitude;
        transient long voiceIntroCreated;
        transient long voiceIntroUpdated;
        /** The psych tests the user took, newest last. */
        transient final List<PsychTest> psychTests = new ArrayList<PsychTest>();

        /** The welfare task types whose award the user received today. */
        Set<Integer> awardsToday() {
            String today = java.time.LocalDate.now().toString();
            if (!today.equals(awardDay)) {
                awardDay = today;
                awards.clear();
            }
            return awards;
        }
    }

    /** A psych test taken on its web page (testUrl) and its result; no request of the app sends one. */
    public static class PsychTest {
        public int type;
        public String title;
        public String result;
        public String resultDesc;
        public String testUrl = "";
        public String backgroundImage = "";
    }

    public static class Photo {
        public String id;
        public String url;
        public String photoUrl;
        public String thumbUrl;
        public String description = "";
        public long createTime;
        public int praiseCount;
        transient boolean isPrivate;
        /** When each user praised the photo. */
        transient final Map<String, Long> praisedAt = new LinkedHashMap<String, Long>();
    }

    /** A music, movie or book interest as JsonInterestInfo reads it. */
    public static class Interest {
        public String id;
        public String title;
        public String image;
        public String detailUrl = "";
    }

    /**
     * A certificate sent for review: its state (1 under review; no one reviews here), when it was
     * sent, its visit permission, and the switch and text of each info key.
     */
    public static class Cert {
        int auditStatus = 1;
        long time;
        int privacy;
        final Map<Integer, Integer> switches = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, String> contents = new LinkedHashMap<Integer, String>();
        final List<String> photos = new ArrayList<String>();
    }

    public static class Message {
        public String id;
        public String sessionId;
        public String type = "0";
        public String createdTime;
        public String toUserId;
        public boolean isFromUserLoginUser;
        public String unread;
        public String richContent;
        public String newRichContent;
        public String payType = "0";
        public int unlocked = 1;
        /** 1 while the message is locked to its receiver (the app draws it as one a key opens). */
        public int version;
        transient String fromUserId;
        transient long time;
        transient boolean read;
        transient boolean recalled;
        transient Set<String> deletedBy = new LinkedHashSet<String>();
    }

    /** A prop on sale in the mall: an avatar decoration (type 1) or a page effect (type 2). */
    public static class MallProp {
        public long itemId;
        public int type;
        public String name;
        public String coverImage;
        public String staticCoverImage;
        public String description = "";
        public int durationDay;
        public long price;
        public long createTime;
    }

    /** A gift a user received: from whom, which and when. */
    static class GiftRecord {
        String id;
        String fromUserId;
        String giftId;
        long time;
    }

    /** An order: what it buys, its price (yuan, or coins for a debt) and when; never paid here. */
    static class Deal {
        String id;
        String product;
        String price;
        long time;
        /** Paid from the user's coins; what paying gives (null: nothing but the payment). */
        boolean paid;
        Runnable onPaid;
    }

    /** A request to join a user's date, answered by the date's owner (date_apply_pass). */
    public static class DateApply {
        public String id;
        public String datingId;
        public String fromUserId;
        public String toUserId;
        /** 0 unanswered, 1 agreed, 2 ignored. */
        public int status;
    }

    public static class Topic {
        public String id;
        public String title;
        public String content;
        public String userId;
        public String sectionId;
        /** The played address of a video trend's video; null for other posts. */
        public String videoUrl;
        public long createTime;
        public int commentCount;
        public int praiseCount;
        transient final List<Comment> comments = new ArrayList<Comment>();
        transient final Set<String> praisedBy = new LinkedHashSet<String>();
        /** When each user praised it. */
        transient final Map<String, Long> praisedAt = new LinkedHashMap<String, Long>();
        /** A vote topic's items (none for other posts) and each voter's item index. */
        transient final List<String> voteItems = new ArrayList<String>();
        transient final Map<String, Integer> votes = new LinkedHashMap<String, Integer>();
        /** The addresses of its uploaded pictures. */
        transient final List<String> photos = new ArrayList<String>();
    }

    public static class Comment {
        public String id;
        public String topicId;
        public String userId;
        public String content;
        public String replyToId;
        public long createTime;
        transient final List<String> photos = new ArrayList<String>();
        transient final Set<String> praisedBy = new LinkedHashSet<String>();
    }

    public static class Group {
        public String id;
        public String name;
        public String ownerId;
        public String avatar = "";
        public long createTime;
        transient final Set<String> members = new LinkedHashSet<String>();
        transient final List<Message> messages = new ArrayList<Message>();
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, String> mobileCodes = new HashMap<String, String>();
    private final Map<String, String> imageCodes = new HashMap<String, String>();
    final List<Message> messages = new ArrayList<Message>();
    /** Date applies by apply id. */
    final Map<String, DateApply> dateApplies = new LinkedHashMap<String, DateApply>();
    final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** The mall's props, by item id. */
    final Map<Long, MallProp> mallProps = new LinkedHashMap<Long, MallProp>();
    /** The intimacy level whose rise each user saw with a chat partner, by "user_partner". */
    final Map<String, Integer> intimacyShownLevels = new HashMap<String, Integer>();
    /** Whether each user shows the intimacy skin in the chat with a partner (1) or not (0), by "user_partner". */
    final Map<String, Integer> intimacySkins = new HashMap<String, Integer>();
    private long nextUserId = 1000001;
    private long nextId = 1;

    // ---- answers ----

    /** The app's success shape: code "1". */
    static Map<String, Object> ok() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", "1");
        return map;
    }

    /** The app's error shape: the code as a string and apiErrorMessage. */
    static Map<String, Object> error(int code, String message) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("code", String.valueOf(code));
        map.put("apiErrorMessage", message);
        return map;
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- accounts and sessions ----

    /**
     * Logs the account in: the account's user, made on its first login, gets a new session
     * token.
     */
    public synchronized User login(String account) {
        String id = accounts.get(account);
        User user = id != null ? users.get(id) : null;
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextUserId++);
            user.account = account;
            user.name = user.id;
            user.nickName = "";
            user.registerTime = System.currentTimeMillis();
            users.put(user.id, user);
            accounts.put(account, user.id);
        }
        if (user.token != null) {
            sessions.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        user.lastLogin = System.currentTimeMillis();
        sessions.put(user.token, user.id);
        return user;
    }

    public synchronized void logout(User user) {
        if (user.token != null) {
            sessions.remove(user.token);
            user.token = null;
        }
    }

    /** Makes a code for the mobile number; the code is what a text message would carry. */
    public synchronized String newMobileCode(String mobile) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        mobileCodes.put(mobile, code);
        return code;
    }

    /** Makes a new picture code for the device (deviceNo); registration may ask for it. */
    public synchronized String newImageCode(String device) {
        String code = String.valueOf(1000 + (int) (Math.random() * 9000));
        imageCodes.put(device, code);
        return code;
    }

    public synchronized String imageCode(String device) {
        return imageCodes.get(device);
    }

    public synchronized String mobileCode(String mobile) {
        return mobileCodes.get(mobile);
    }

    public synchronized boolean checkMobileCode(String mobile, String code) {
        return code != null && code.equals(mobileCodes.get(mobile));
    }

    public synchronized User bySession(String token) {
        if (token == null) {
            return null;
        }
        String id = sessions.get(token);
        return id != null ? users.get(id) : null;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    synchronized User requireUser(String id) {
        User user = user(id);
        if (user == null) {
            throw new StubServer.ApiError(404, "no such user: " + id);
        }
        return user;
    }

    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /** self follows (or stops following) the user; the user keeps when each follower came. */
    synchronized void follow(User self, User user, boolean on) {
        if (on) {
            if (user == self) {
                throw new StubServer.ApiError(400, "can't follow oneself");
            }
            if (self.following.add(user.id)) {
                user.followedAt.put(self.id, System.currentTimeMillis());
            }
        } else {
            self.following.remove(user.id);
            user.followedAt.remove(self.id);
        }
    }

    // ---- coins, gifts and orders ----

    /** Takes the coins from the user's balance if it covers them; false (nothing taken) if not. */
    synchronized boolean spend(User user, int coins) {
        if (user.coins < coins) {
            return false;
        }
        user.coins -= coins;
        return true;
    }

    /** The gift reaches the user: counted per gift and logged. */
    synchronized void receiveGift(User to, String fromUserId, String giftId) {
        to.giftsReceived.merge(giftId, 1, Integer::sum);
        GiftRecord record = new GiftRecord();
        record.id = newId();
        record.fromUserId = fromUserId;
        record.giftId = giftId;
        record.time = System.currentTimeMillis();
        to.giftLog.add(record);
    }

    /** Opens an (unpaid) order of the user; its id is numeric. */
    synchronized Deal newDeal(User user, String product, String price) {
        Deal deal = new Deal();
        deal.id = newId();
        deal.product = product;
        deal.price = price;
        deal.time = System.currentTimeMillis();
        user.deals.add(deal);
        return deal;
    }

    // ---- messages ----

    synchronized Message send(User from, String toId, String type, String content) {
        User to = requireUser(toId);
        if (to.blacklist.contains(from.id)) {
            throw new StubServer.ApiError(565, "blocked by the user");
        }
        Message message = new Message();
        message.id = newId();
        message.fromUserId = from.id;
        message.toUserId = to.id;
        message.sessionId = sessionId(from.id, to.id);
        message.type = type;
        message.richContent = content;
        message.newRichContent = content;
        message.time = System.currentTimeMillis();
        message.createdTime = String.valueOf(message.time);
        messages.add(message);
        return message;
    }

    /** Gives the user count keys, listed on the keys page as a received reward named name. */
    synchronized void earnKeys(User user, String name, int count) {
        user.keys += count;
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("name", name);
        item.put("count", count);
        item.put("status", 2);
        user.keysEarned.add(0, item);
    }

    static String sessionId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    /** The messages between the two users that the viewer has not deleted, oldest first. */
    synchronized List<Message> conversation(String viewer, String other) {
        List<Message> list = new ArrayList<Message>();
        String session = sessionId(viewer, other);
        for (Message m : messages) {
            if (m.sessionId.equals(session) && !m.deletedBy.contains(viewer) && !m.recalled) {
                list.add(m);
            }
        }
        return list;
    }

    /** The other users the viewer has messages with, the latest conversation first. */
    synchronized List<String> partners(String viewer) {
        LinkedHashMap<String, Long> last = new LinkedHashMap<String, Long>();
        for (Message m : messages) {
            if (m.deletedBy.contains(viewer) || m.recalled) {
                continue;
            }
            String other = viewer.equals(m.fromUserId) ? m.toUserId : viewer.equals(m.toUserId) ? m.fromUserId : null;
            if (other != null) {
                last.put(other, m.time);
            }
        }
        List<String> ids = new ArrayList<String>(last.keySet());
        Collections.sort(ids, (a, b) -> Long.compare(last.get(b), last.get(a)));
        return ids;
    }

    synchronized int unread(String viewer, String other) {
        int count = 0;
        for (Message m : messages) {
            if (viewer.equals(m.toUserId) && (other == null || other.equals(m.fromUserId))
                    && !m.read && !m.recalled && !m.deletedBy.contains(viewer)) {
                count++;
            }
        }
        return count;
    }

    synchronized int markRead(String viewer, String other) {
        int count = 0;
        for (Message m : messages) {
            if (viewer.equals(m.toUserId) && (other == null || other.equals(m.fromUserId)) && !m.read) {
                m.read = true;
                count++;
            }
        }
        return count;
    }

    /** The message as the viewer sees it (its direction and read state). */
    static Message view(Message m, String viewer) {
        Message copy = new Message();
        copy.id = m.id;
        copy.sessionId = m.sessionId;
        copy.type = m.type;
        copy.createdTime = m.createdTime;
        copy.toUserId = m.toUserId;
        copy.isFromUserLoginUser = viewer.equals(m.fromUserId);
        copy.unread = m.read || copy.isFromUserLoginUser ? "0" : "1";
        copy.richContent = m.richContent;
        copy.newRichContent = m.newRichContent;
        copy.payType = m.payType;
        copy.unlocked = m.unlocked;
        copy.version = m.unlocked == 1 || copy.isFromUserLoginUser ? 0 : 1;
        return copy;
    }
}
