// Part of the stand-in for the app's own HTTP server (see StubServer): the fate tab's follow
// lists (who the user follows, who follows the user) and follow changes, opening the profile
// again, and the one-question-one-answer lists (the user's own answers, and a friend's compared
// with the user's).
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FateApi {

    private final StubServer server;
    private final Store store;

    FateApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/Q", call -> followList(call, false));
        server.on("/api/R", call -> followList(call, true));
        server.on("/api/c0", call -> {
            Store.User self = call.user();
            synchronized (store) {
                // the followers so far count as seen: the red point goes
                self.followersSeenAt = System.currentTimeMillis();
            }
            return Store.ok();
        });
        server.on("/api/S", call -> follow(call, true));
        server.on("/api/T", call -> follow(call, false));
        // opening the profile again after a log-off (FateDataApi and CloseUtil)
        for (String path : new String[]{"/api/S1", "/api/open_profile"}) {
            server.on(path, call -> {
                Store.User self = call.user();
                synchronized (store) {
                    self.closed = false;
                }
                return Store.ok();
            });
        }
        server.on("/api/my_qa_list", this::myQaList);
        server.on("/api/my_qa_list_more", this::myQaList);
        server.on("/api/friend_qa_first_page", this::friendQaList);
        server.on("/api/friend_qa_next_page", this::friendQaList);
        server.on("/api/submit_answer", this::submitAnswer);
    }

    private Object follow(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        store.follow(self, store.requireUser(call.require("userId")), on);
        return Store.ok();
    }

    /**
     * JSONFollowing (followings) or JSONFollowers (followers): the newest first, size of them
     * followed before the followTime in cursor ("0": from the newest). Users the viewer blocked
     * are left out (hasBlockedUser).
     */
    private Object followList(StubServer.Call call, boolean followers) {
        Store.User self = call.user();
        long cursor = 0;
        try {
            cursor = Long.parseLong(call.param("cursor", "0"));
        } catch (NumberFormatException ignored) {
            // no cursor: from the newest
        }
        int size = Math.max(1, call.intParam("size", 20));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Object[]> all = new ArrayList<Object[]>();
            if (followers) {
                for (Map.Entry<String, Long> e : self.followedAt.entrySet()) {
                    all.add(new Object[] {store.user(e.getKey()), e.getValue()});
                }
                // a like (the meeting cards' 喜欢) is liking the user as well; the store keeps no
                // time for it, so it comes last
                for (Store.User u : store.users()) {
                    if (u.likes.contains(self.id) && !self.followedAt.containsKey(u.id)) {
                        all.add(new Object[] {u, 1L});
                    }
                }
            } else {
                for (String id : self.following) {
                    Store.User u = store.user(id);
                    Long time = u == null ? null : u.followedAt.get(self.id);
                    all.add(new Object[] {u, time == null ? 0L : time});
                }
                for (String id : self.likes) {
                    if (!self.following.contains(id)) {
                        all.add(new Object[] {store.user(id), 1L});
                    }
                }
            }
            all.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
            boolean blocked = false;
            for (Object[] entry : all) {
                Store.User u = (Store.User) entry[0];
                long time = (Long) entry[1];
                if (u == null || (cursor > 0 && time >= cursor)) {
                    continue;
                }
                if (self.blacklist.contains(u.id)) {
                    blocked = true;
                    continue;
                }
                if (list.size() < size) {
                    list.add(item(self, u, time, !followers || time <= self.followersSeenAt));
                }
            }
            map.put("hasBlockedUser", blocked);
            if (followers) {
                map.put("followers", list);
                map.put("totalSize", all.size());
                map.put("vip", self.vipType > 0 ? "1" : "0");
                map.put("detailText", "共有#" + all.size() + "#人喜欢你");
                map.put("vipPrivilegeImageUrl", "");
            } else {
                map.put("followings", list);
            }
        }
        return map;
    }

    /** A JSONFollowing.Followings entry. */
    private static Map<String, Object> item(Store.User self, Store.User u, long followTime, boolean visited) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", u.id);
        item.put("name", u.nickName);
        item.put("avatar", u.avatar);
        item.put("sex", u.sex);
        item.put("age", String.valueOf(u.age));
        item.put("height", String.valueOf(u.height));
        item.put("province", String.valueOf(u.province));
        item.put("city", String.valueOf(u.city));
        item.put("education", u.education);
        item.put("salary", u.salary);
        item.put("creditRating", u.creditLevel.matches("\\d+") ? Integer.parseInt(u.creditLevel) : 0);
        item.put("photoCount", String.valueOf(u.photos.size()));
        item.put("vipType", String.valueOf(u.vipType));
        item.put("userIsOnline", u.token != null ? "1" : "0");
        item.put("followTime", String.valueOf(followTime));
        item.put("prettyTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(followTime)));
        item.put("following", self.following.contains(u.id));
        item.put("visited", visited);
        return item;
    }

    /** The answer (1..n) the user gave the question, or 0 when not answered (or skipped). */
    private static int answerOf(Store.User user, String questionId) {
        String answer = user.settings.get("qa." + questionId);
        try {
            return answer == null ? 0 : Integer.parseInt(answer.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A question of the bank as a list item, with the user's answer. */
    private static Map<String, Object> qaItem(String[] q, int answer) {
        Map<String, Object> item = UserApi.question(q);
        item.put("type", 1);
        item.put("hasAnswered", answer > 0);
        item.put("reAnswerable", true);
        item.put("reAnswerTips", "");
        item.put("userAnswer", answer);
        item.put("answerId", answer);
        return item;
    }

    private static Map<String, Object> newQuestion(String[] q) {
        if (q == null) {
            return null;
        }
        Map<String, Object> question = UserApi.question(q);
        question.put("classId", q[1]);
        question.put("createTime", "0");
        return question;
    }

    private static <T> List<T> page(List<T> list, StubServer.Call call) {
        int size = Math.max(1, call.intParam("pageSize", 20));
        int from = Math.min(list.size(), (Math.max(1, call.intParam("pageNo", 1)) - 1) * size);
        return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** JSONPersonalQA: the questions the user answered (pageNo, pageSize) and the next one to answer. */
    private Object myQaList(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> answered = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (String[] q : UserApi.QUESTIONS) {
                int answer = answerOf(self, q[0]);
                if (answer > 0) {
                    answered.add(qaItem(q, answer));
                }
            }
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("qaTotalCount", UserApi.QUESTIONS.length);
            info.put("myAnsweredCount", answered.size());
            map.put("qaInfo", info);
            map.put("newQuestion", newQuestion(UserApi.nextQuestion(self)));
        }
        map.put("answerTimeline", page(answered, call));
        return map;
    }

    /**
     * JSONFriendQA: the questions the friend (userId) answered, each compared with the viewer's
     * answer, how far the two match, and a question the friend answered that the viewer has not.
     */
    private Object friendQaList(StubServer.Call call) {
        Store.User self = call.user();
        Store.User friend = store.requireUser(call.require("userId"));
        List<Map<String, Object>> timeline = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            int both = 0;
            int matched = 0;
            String[] toAnswer = null;
            for (String[] q : UserApi.QUESTIONS) {
                int theirs = answerOf(friend, q[0]);
                if (theirs == 0) {
                    continue;
                }
                int mine = answerOf(self, q[0]);
                Map<String, Object> item = qaItem(q, theirs);
                item.put("hasAnswered", mine > 0);
                if (mine > 0) {
                    Map<String, Object> compare = new LinkedHashMap<String, Object>();
                    compare.put("match", mine == theirs);
                    compare.put("myAnswerId", mine);
                    compare.put("otherAnswerId", theirs);
                    item.put("compare", compare);
                    both++;
                    matched += mine == theirs ? 1 : 0;
                } else if (toAnswer == null) {
                    toAnswer = q;
                }
                timeline.add(item);
            }
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("qaTotalCount", timeline.size());
            info.put("comparedAnsweredCount", both);
            info.put("comparedMatchCount", matched);
            info.put("comparedMatchDegree", both == 0 ? 0 : matched * 100 / both);
            info.put("myAnsweredCount", both);
            map.put("qaInfo", info);
            Map<String, Object> next = newQuestion(toAnswer);
            if (next == null) {
                // the reader takes the title of newQuestion: no question left is an empty title
                next = new LinkedHashMap<String, Object>();
                next.put("title", "");
            }
            map.put("newQuestion", next);
        }
        map.put("compareTimeline", page(timeline, call));
        return map;
    }

    /** Answers (again) the question (questionId) with the option answer (1..n). */
    private Object submitAnswer(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("questionId");
        int answer = call.intParam("answer", 0);
        String[] question = null;
        for (String[] q : UserApi.QUESTIONS) {
            if (q[0].equals(id)) {
                question = q;
            }
        }
        if (question == null) {
            throw new StubServer.ApiError(404, "no such question: " + id);
        }
        if (answer < 1 || answer > question.length - 3) {
            throw new StubServer.ApiError(400, "no such option: " + answer);
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            self.settings.put("qa." + id, String.valueOf(answer));
            map.put("answer", qaItem(question, answer));
        }
        return map;
    }
}
