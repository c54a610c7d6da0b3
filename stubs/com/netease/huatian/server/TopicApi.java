// Part of the stand-in for the app's own HTTP server (see StubServer): topics and their
// comments and votes, the square, the users' trends (posts, love notes, song comments) with
// praises of them and of photos, the love wall, chat-up questions, today's recommendation,
// try-love invites, and the love class's courses (its home page, love lab and chapters).
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TopicApi {

    private final StubServer server;
    private final Store store;

    TopicApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/publish_topic", call -> publish(call, "topic"));
        server.on("/api/publish_trend", call -> publish(call, "trend"));
        server.on("/api/publish_photo_trend", call -> publish(call, "trend"));
        server.on("/api/publish_video_trend", call -> publish(call, "trend"));
        server.on("/api/video_trend", this::videoTrends);
        server.on("/api/topic_list", call -> list(call, "topic"));
        server.on("/api/user_topic_list", call -> {
            Store.User self = call.user();
            if (call.param("userId") == null || self.id.equals(call.param("userId"))) {
                synchronized (store) {
                    self.commentsSeenAt = System.currentTimeMillis();
                }
            }
            return list(call, "topic");
        });
        server.on("/api/trend_list", this::trends);
        server.on("/api/concerned_trend_list", this::followedTrends);
        server.on("/api/tag_trend_list", call -> {
            // the app sends its account name as the token here (no session): the trends whose
            // content carries #tag#, newest first, 20 a page
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            tag.put("name", call.param("tag", ""));
            tag.put("mediaType", 1);
            Store.User viewer = call.optUser() != null ? call.optUser() : new Store.User();
            List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
            Map<String, Object> map = Store.ok();
            // the page's filters (选择): only the other sex, only the viewer's city, only high credit (above 60)
            boolean otherSex = "1".equals(call.param("onlyReqSex"));
            boolean sameCity = "1".equals(call.param("onlyReqCity"));
            boolean highCredit = "3".equals(call.param("creditLevel"));
            synchronized (store) {
                List<Store.Topic> trends = trends(viewer, t -> t.content != null && t.content.contains("#" + call.param("tag", "") + "#")
                        && (!otherSex || store.user(t.userId).sex != viewer.sex)
                        && (!sameCity || store.user(t.userId).city == viewer.city)
                        && (!highCredit || (store.user(t.userId).creditLevel.matches("\\d{1,3}") && Integer.parseInt(store.user(t.userId).creditLevel) > 60)));
                for (int i = (Math.max(1, call.intParam("page", 1)) - 1) * 20; i < trends.size() && infos.size() < 20; i++) {
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("type", 2);
                    item.put("user", store.user(trends.get(i).userId));
                    item.put("trend", trend(trends.get(i), viewer, true));
                    infos.add(item);
                }
                map.put("totalCount", trends.size());
            }
            map.put("tagInfo", tag);
            map.put("infos", infos);
            map.put("count", infos.size());
            map.put("timestamp", call.intParam("timestamp", 0));
            return map;
        });
        server.on("/api/topic_detail", this::detail);
        server.on("/api/trend_detail", this::detail);
        server.on("/api/delete_topic", this::delete);
        server.on("/api/delete_trend", this::delete);
        server.on("/api/publish_comment", this::comment);
        server.on("/api/topic_comment", this::comments);
        server.on("/api/all_reply_list", this::replies);
        server.on("/api/praise", call -> praise(call, true));
        server.on("/api/praise_trend", call -> praise(call, true));
        server.on("/api/unpraise", call -> praise(call, false));
        server.on("/api/praised_list", this::praisedList);
        server.on("/api/newCount", this::newCount);
        server.on("/api/square_count", this::squareCount);
        server.on("/open/api/loveview/topic/parkEntrance", this::parkEntrance);
        server.on("/api/park/recommendHeadList", this::parkHeads);
        server.on("/wap/class_main", this::classMain);
        server.on("/api/love_class_course_list", this::classMain);
        server.on("/api/my_course_list", this::myCourses);
        server.on("/open/api/course/institute/v2/homepage", this::loveHome);
        server.on("/api/love_lab_exam_list", this::examList);
        server.on("/open/api/course/exam/extraInfo", this::examExtraInfo);
        server.on("/api/topic_sections", this::sections);
        server.on("/api/involved_topics", this::involvedTopics);
        server.on("/api/park/topic/userTopicActivities", this::userTopicActivities);
        server.on("/api/topic_section_tags", this::sectionTags);
        server.on("/api/vote_messages", this::voteMessages);
        server.on("/api/vote_message_list", this::voteMessages);
        server.on("/api/voted_users", this::votedUsers);
        server.on("/api/trend/getRecommendTags", this::recommendTags);
        server.on("/api/V3", this::loveTopics);
        server.on("/api/v3", this::talkingTags);
        server.on("/api/love_idea_random_topic", this::loveTopic);
        server.on("/api/viewpoint_list", this::viewpoints);
        server.on("/api/viewpoint_hot_list", this::viewpoints);
        server.on("/api/viewpoint_detail", this::viewpointDetail);
        server.on("/api/love_wall_comment_list", this::viewpointComments);
        server.on("/api/h4", this::viewpointNotices);
        server.on("/api/section_topic_list", this::sectionTopics);
        server.on("/api/delete_comment", this::deleteComment);
        server.on("/api/vote", this::vote);
        server.on("/api/publish_love_note", call -> {
            // a love note is a trend, thrown as a drift bottle as well when asked
            Object published = publish(call, "trend");
            if ("true".equals(call.param("synchronizeToDriftBottle"))) {
                server.throwBottle(call);
            }
            return published;
        });
        server.on("/api/publish_song_comment", this::songComment);
        server.on("/api/C2", this::searchMusic);
        server.on("/api/F3", call -> chatUps(call, call.user()));
        server.on("/api/G3", this::saveChatUpQuestion);
        server.on("/api/H3", this::saveChatUpAnswer);
        server.on("/api/I3", this::deleteChatUp);
        server.on("/api/J3", call -> {
            call.user();
            return chatUps(call, store.requireUser(call.require("userId")));
        });
        server.on("/api/K3", this::answerChatUp);
        server.on("/api/O2", this::zuijian);
        server.on("/api/P2", this::zuijianAttitude);
        server.on("/api/Q2", this::zuijianBuyOnce);
        server.on("/api/a0", call -> praiseList(call, true));
        server.on("/api/b0", call -> praiseList(call, false));
        server.on("/api/praise/praise", this::praisePhoto);
        server.on("/api/s3", this::specialTopics);
        server.on("/api/all_play_list", this::allPlay);
        server.on("/api/u1", this::squareSections);
        server.on("/api/t1", this::squareTopics);
        server.on("/api/love_idea_last_topic", this::loveTopic);
        server.on("/api/love_idea_topic_by_id", this::loveTopic);
        server.on("/api/love_idea_report_views", this::reportLoveTopicViews);
        server.on("/api/love_idea_praise", this::praiseViewpoint);
        server.on("/api/viewpoint_praise", this::praiseViewpoint);
        server.on("/api/love_view_share_finish", call -> {
            call.user();
            requireViewpoint(call.require("viewId"));
            return Store.ok();
        });
        server.on("/api/viewpoint_delete", this::deleteViewpoint);
        server.on("/api/f4", this::commentViewpoint);
        server.on("/open/api/loveview/comment/list", this::viewpointComments);
        server.on("/api/j4", this::praiseViewpointComment);
        server.on("/api/love_wall_comment_praise", this::praiseViewpointComment);
        server.on("/api/love_wall_comment_delete", this::deleteViewpointComment);
        server.on("/api/recommend/activity/report", call -> {
            call.user();
            call.require("id");
            call.require("type");
            return Store.ok();
        });
        server.on("/api/settings/psychtest/updateResultConfig", this::psychTestResultConfig);
        server.on("/api/user/psychTest/list", this::psychTestList);
        server.on("/open/api/recommend/v1/home/psychTestMatch", call -> {
            call.user();
            // no request of the app stores a psych test result, so nobody has a match
            call.status = 404;
            return Store.error(404, "no psych test result");
        });
        server.on("/api/try_love_invite", this::tryLoveInvite);
        server.on("/api/voice_next", call -> chapterVoice(call, 1));
        server.on("/api/voice_previous", call -> chapterVoice(call, -1));
        server.on("/api/course_voice", this::courseVoice);
        server.onPrefix("/wap/special/lovecourse/course/", this::coursePage);
    }

    /**
     * The love wall's topics (questions users answer with viewpoints): id, title, publish time.
     * No request of the app adds a topic or publishes a viewpoint: the viewpoints are added as
     * a test adds users (addViewpoint); the app comments on them and praises them.
     */
    private static final Object[][] LOVE_TOPICS = {
            {1L, "你心目中理想的另一半是什么样子？", 1500000000000L},
            {2L, "第一次约会，你会选择去哪里？", 1500100000000L},
            {3L, "异地恋，你能坚持下去吗？", 1500200000000L},
    };

    /** The views of each love wall topic (by topicId) its readers reported. */
    private final Map<Object, Integer> loveTopicViews = new java.util.concurrent.ConcurrentHashMap<Object, Integer>();

    private Map<String, Object> loveTopic(Object[] t) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("topicId", t[0]);
        map.put("type", 0);
        map.put("viewCount", loveTopicViews.getOrDefault(t[0], 0));
        map.put("status", 1);
        map.put("title", t[1]);
        map.put("pubTime", t[2]);
        map.put("editTime", t[2]);
        return map;
    }

    /** JSONLoveTopicBean: a page (page from 1, size) of the love wall's topics, newest first. */
    private Object loveTopics(StubServer.Call call) {
        call.user();
        int size = Math.max(1, call.intParam("size", 20));
        int page = Math.max(1, call.intParam("page", 1));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = LOVE_TOPICS.length - 1 - (page - 1) * size; i >= 0 && list.size() < size; i--) {
            list.add(loveTopic(LOVE_TOPICS[i]));
        }
        Map<String, Object> map = Store.ok();
        map.put("data", list);
        return map;
    }

    /**
     * JSONLoveTopicIdeaData: the topic asked for (topicId), or the newest (love_idea_last_topic) or
     * one at random, with its viewpoints.
     */
    private Object loveTopic(StubServer.Call call) {
        call.user();
        Object[] topic = call.path.endsWith("_last_topic") ? LOVE_TOPICS[LOVE_TOPICS.length - 1]
                : LOVE_TOPICS[new java.util.Random().nextInt(LOVE_TOPICS.length)];
        String topicId = call.param("topicId");
        if (topicId != null) {
            topic = null;
            for (Object[] t : LOVE_TOPICS) {
                if (String.valueOf(t[0]).equals(topicId)) {
                    topic = t;
                }
            }
            if (topic == null) {
                throw new StubServer.ApiError(404, "no such topic");
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("topic", loveTopic(topic));
        List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
        synchronized (viewpoints) {
            for (int i = viewpoints.size() - 1; i >= 0; i--) {
                Viewpoint v = viewpoints.get(i);
                if (v.topicId == (Long) topic[0] && store.user(v.userId) != null) {
                    views.add(viewContainer(v, call.user()));
                }
            }
        }
        data.put("views", views);
        data.put("total", views.size());
        data.put("newCount", 0);
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** A user's viewpoint on a love wall topic, with its praises and comments. */
    static class Viewpoint {
        long id;
        long topicId;
        String userId;
        String content;
        long createTime;
        final Set<String> praisedBy = new java.util.LinkedHashSet<String>();
        /** When each praiser praised it last. */
        final Map<String, Long> praisedAt = new java.util.HashMap<String, Long>();
        final List<ViewComment> comments = new ArrayList<ViewComment>();
    }

    /** A comment on a viewpoint, replying to another (relatedId) or not. */
    static class ViewComment {
        String id;
        String userId;
        String content;
        String relatedId;
        long createTime;
        final Set<String> praisedBy = new java.util.LinkedHashSet<String>();
        final Map<String, Long> praisedAt = new java.util.HashMap<String, Long>();
    }

    private final List<Viewpoint> viewpoints = new ArrayList<Viewpoint>();

    /** Adds the user's viewpoint on the love wall topic (topicId); its id is answered. */
    long addViewpoint(long topicId, String userId, String content) {
        boolean known = false;
        for (Object[] t : LOVE_TOPICS) {
            known |= (Long) t[0] == topicId;
        }
        if (!known) {
            throw new IllegalArgumentException("no love wall topic " + topicId);
        }
        synchronized (viewpoints) {
            Viewpoint v = new Viewpoint();
            v.id = Long.parseLong(store.newId());
            v.topicId = topicId;
            v.userId = userId;
            v.content = content;
            v.createTime = System.currentTimeMillis();
            viewpoints.add(v);
            return v.id;
        }
    }

    private Viewpoint requireViewpoint(String viewId) {
        synchronized (viewpoints) {
            for (Viewpoint v : viewpoints) {
                if (String.valueOf(v.id).equals(viewId)) {
                    return v;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such viewpoint");
    }

    private static String loveTopicTitle(long topicId) {
        for (Object[] t : LOVE_TOPICS) {
            if ((Long) t[0] == topicId) {
                return (String) t[1];
            }
        }
        return "";
    }

    /** JSONLoveTopicIdeaBean.ViewContainerBean: a viewpoint on the wall with its newest comments. */
    private Map<String, Object> viewContainer(Viewpoint v, Store.User viewer) {
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (int i = v.comments.size() - 1; i >= 0 && comments.size() < 3; i--) {
            comments.add(viewComment(v, v.comments.get(i), viewer));
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("viewId", v.id);
        map.put("topicId", v.topicId);
        map.put("commentCount", v.comments.size());
        map.put("createTime", v.createTime);
        map.put("content", v.content);
        map.put("praiseCount", v.praisedBy.size());
        map.put("userId", Long.parseLong(v.userId));
        map.put("user", store.user(v.userId));
        map.put("commentVOList", comments);
        map.put("isPraise", v.praisedBy.contains(viewer.id));
        return map;
    }

    /** JSONLoveIdeaWallComment.CommentVo: a comment with the one it replies to as its parent. */
    private Map<String, Object> viewComment(Viewpoint v, ViewComment c, Store.User viewer) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("commentId", c.id);
        map.put("viewId", v.id);
        map.put("topicId", String.valueOf(v.topicId));
        map.put("content", c.content);
        map.put("createdTime", c.createTime);
        map.put("userId", c.userId);
        map.put("user", store.user(c.userId));
        map.put("isPraise", c.praisedBy.contains(viewer.id));
        map.put("praiseCount", c.praisedBy.size());
        for (ViewComment parent : v.comments) {
            if (parent.id.equals(c.relatedId) && parent != c) {
                map.put("parent", viewComment(v, parent, viewer));
            }
        }
        return map;
    }

    /**
     * JSONBaseList of JSONViewpoint: the user's (userId) viewpoints, newest or most praised
     * first, created before cursor (0: from the newest), pageSize of them.
     */
    private Object viewpoints(StubServer.Call call) {
        Store.User self = call.user();
        String userId = call.param("userId", self.id);
        long before = parseTime(call.param("cursor"));
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Viewpoint> found = new ArrayList<Viewpoint>();
        synchronized (viewpoints) {
            for (Viewpoint v : viewpoints) {
                if (v.userId.equals(userId) && v.createTime < before) {
                    found.add(v);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        if (call.path.endsWith("_hot_list")) {
            found.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Viewpoint v : found.subList(0, Math.min(size, found.size()))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("viewId", String.valueOf(v.id));
            item.put("topicId", v.topicId);
            item.put("title", loveTopicTitle(v.topicId));
            item.put("content", v.content);
            item.put("praiseCount", v.praisedBy.size());
            item.put("commentCount", v.comments.size());
            item.put("op", store.user(v.userId));
            item.put("createdTime", v.createTime);
            item.put("createdTimeStr", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(v.createTime)));
            item.put("praised", v.praisedBy.contains(self.id));
            list.add(item);
        }
        Map<String, Object> map = Store.ok();
        map.put("data", list);
        return map;
    }

    /** JSONBaseData of JSONViewpointDetail: bcode 11 (deleted) for a viewpoint the wall lacks. */
    private Object viewpointDetail(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        Viewpoint v;
        try {
            v = requireViewpoint(call.require("viewId"));
        } catch (StubServer.ApiError e) {
            map.put("bcode", 11);
            return map;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (viewpoints) {
            data.put("viewId", String.valueOf(v.id));
            data.put("topicId", v.topicId);
            data.put("topicContent", loveTopicTitle(v.topicId));
            data.put("viewContent", v.content);
            data.put("praiseCount", v.praisedBy.size());
            data.put("commentCount", v.comments.size());
            data.put("op", store.user(v.userId));
            data.put("createdTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(v.createTime)));
            data.put("isPraise", v.praisedBy.contains(self.id));
        }
        map.put("bcode", 0);
        map.put("data", data);
        return map;
    }

    /**
     * JSONLoveIdeaWallComment: a viewpoint's (viewId) comments, newest first, made before
     * createdTime (-1: from the newest), pageSize of them; on the first page the hot ones, the up
     * to three most praised with two praises or more.
     */
    private Object viewpointComments(StubServer.Call call) {
        Store.User self = call.user();
        Viewpoint v = requireViewpoint(call.require("viewId"));
        long before = parseTime(call.param("createdTime"));
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Map<String, Object>> fresh = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
        synchronized (viewpoints) {
            for (int i = v.comments.size() - 1; i >= 0 && fresh.size() < size; i--) {
                if (v.comments.get(i).createTime < before) {
                    fresh.add(viewComment(v, v.comments.get(i), self));
                }
            }
            List<ViewComment> praised = new ArrayList<ViewComment>(v.comments);
            praised.removeIf(c -> c.praisedBy.size() < 2);
            praised.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
            for (ViewComment c : praised.subList(0, before == Long.MAX_VALUE ? Math.min(3, praised.size()) : 0)) {
                hot.add(viewComment(v, c, self));
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        // an empty list is left out: the app titles each list it gets and puts a sent comment only
        // under comments already shown (with none it reloads)
        if (!hot.isEmpty()) {
            data.put("hotComment", hot);
        }
        if (!fresh.isEmpty()) {
            data.put("newComment", fresh);
        }
        Map<String, Object> map = Store.ok();
        map.put("bcode", 0);
        map.put("data", data);
        return map;
    }

    /** JSONLoveIdeaWallCommentItem: comments on the viewpoint (viewId), replying to relatedId. */
    private Object commentViewpoint(StubServer.Call call) {
        Store.User self = call.user();
        Viewpoint v = requireViewpoint(call.require("viewId"));
        ViewComment c = new ViewComment();
        c.id = store.newId();
        c.userId = self.id;
        c.content = call.require("content");
        c.relatedId = call.param("relatedId");
        c.createTime = System.currentTimeMillis();
        Map<String, Object> map = Store.ok();
        synchronized (viewpoints) {
            v.comments.add(c);
            map.put("data", viewComment(v, c, self));
        }
        map.put("bcode", 0);
        return map;
    }

    /**
     * JSONBCode: praises (type 1) or takes back the praise (2) of a viewpoint (viewId); bcode 12
     * when already praised, 13 when not praised.
     */
    private Object praiseViewpoint(StubServer.Call call) {
        Store.User self = call.user();
        Viewpoint v = requireViewpoint(call.require("viewId"));
        boolean praise = !"2".equals(call.param("type"));
        Map<String, Object> map = Store.ok();
        synchronized (viewpoints) {
            map.put("bcode", (praise ? v.praisedBy.add(self.id) : v.praisedBy.remove(self.id)) ? 0 : praise ? 12 : 13);
            v.praisedAt.putIfAbsent(self.id, System.currentTimeMillis());
            v.praisedAt.keySet().retainAll(v.praisedBy);
        }
        return map;
    }

    /** Deletes the user's own viewpoint (viewId). */
    private Object deleteViewpoint(StubServer.Call call) {
        Store.User self = call.user();
        Viewpoint v = requireViewpoint(call.require("viewId"));
        synchronized (viewpoints) {
            if (!self.id.equals(v.userId)) {
                throw new StubServer.ApiError(403, "not the author");
            }
            viewpoints.remove(v);
        }
        Map<String, Object> map = Store.ok();
        map.put("bcode", 0);
        return map;
    }

    /** The viewpoint holding the comment (commentId), or null. */
    private Viewpoint viewpointOf(String commentId) {
        for (Viewpoint v : viewpoints) {
            for (ViewComment c : v.comments) {
                if (c.id.equals(commentId)) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * JSONViewpointNoticeList: the praises (noticeType praises) of the user's viewpoints and
     * comments, or the other users' comments on the user's viewpoints and replies to the user's
     * comments, newest first, made before cursor (-1: from the newest), pageSize of them.
     */
    private Object viewpointNotices(StubServer.Call call) {
        Store.User self = call.user();
        boolean praises = "praises".equals(call.param("noticeType"));
        long before = parseTime(call.param("cursor"));
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
        synchronized (viewpoints) {
            for (Viewpoint v : viewpoints) {
                for (String praiser : praises && self.id.equals(v.userId) ? v.praisedBy : new java.util.HashSet<String>()) {
                    notices.add(viewNotice(v, null, v.praisedAt.get(praiser), praiser, 0, String.valueOf(v.id), v.content, self));
                }
                for (ViewComment c : v.comments) {
                    ViewComment parent = null;
                    for (ViewComment p : v.comments) {
                        parent = p.id.equals(c.relatedId) ? p : parent;
                    }
                    for (String praiser : praises && self.id.equals(c.userId) ? c.praisedBy : new java.util.HashSet<String>()) {
                        notices.add(viewNotice(v, null, c.praisedAt.get(praiser), praiser, 0, c.id, c.content, self));
                    }
                    if (!praises && parent != null && self.id.equals(parent.userId)) {
                        notices.add(viewNotice(v, c, c.createTime, c.userId, 2, parent.id, parent.content, self));
                    } else if (!praises && self.id.equals(v.userId)) {
                        notices.add(viewNotice(v, c, c.createTime, c.userId, 1, String.valueOf(v.id), v.content, self));
                    }
                }
            }
        }
        // the user's own comments and praises are no notices to the user
        notices.removeIf(n -> (Long) n.get("createdTime") >= before || n.get("user") == null || n.get("user") == self);
        notices.sort((a, b) -> Long.compare((Long) b.get("createdTime"), (Long) a.get("createdTime")));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("lastVisitTime", self.lastLogin);
        data.put("notices", notices.subList(0, Math.min(size, notices.size())));
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /**
     * JSONViewpointNotice: the user's (userId) comment (c; null for a praise, commentedType 1 on
     * the viewpoint, 2 a reply) or praise at time on the viewpoint, of the object (its id, content).
     */
    private Map<String, Object> viewNotice(Viewpoint v, ViewComment c, long time, String userId, int commentedType,
                                           String objectId, String objectContent, Store.User viewer) {
        Map<String, Object> view = new LinkedHashMap<String, Object>();
        view.put("viewId", String.valueOf(v.id));
        view.put("userId", v.userId);
        Map<String, Object> object = new LinkedHashMap<String, Object>();
        object.put("id", Long.parseLong(objectId));
        object.put("content", objectContent);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("user", store.user(userId));
        if (c != null) {
            Map<String, Object> comment = new LinkedHashMap<String, Object>();
            comment.put("commentId", c.id);
            comment.put("commentedType", commentedType);
            comment.put("content", c.content);
            map.put("comment", comment);
            map.put("isPraise", c.praisedBy.contains(viewer.id));
        }
        map.put("view", view);
        map.put("commentedObject", object);
        map.put("createdTime", time);
        map.put("createdTimeStr", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(time)));
        return map;
    }

    /** JSONTopicTags: the sections a topic can be published into, from offset. */
    private Object sectionTags(StubServer.Call call) {
        call.user();
        int size = Math.max(1, call.intParam("size", 20));
        int offset = Math.max(0, call.intParam("offset", 0));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = offset; i < SECTIONS.length && list.size() < size; i++) {
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            tag.put("sectionId", SECTIONS[i][0]);
            tag.put("sectionName", SECTIONS[i][1]);
            tag.put("summary", SECTIONS[i][2]);
            list.add(tag);
        }
        Map<String, Object> map = Store.ok();
        map.put("offset", offset + list.size());
        map.put("sectionTags", list);
        return map;
    }

    /** JSONVoteMessage: votes on the user's topics; the store keeps no vote notices. */
    private Object voteMessages(StubServer.Call call) {
        call.user();
        Map<String, Object> map = Store.ok();
        map.put("dataList", new ArrayList<Object>());
        map.put("unreadCount", "0");
        return map;
    }

    /** JSONVotedUserList: the vote items of the topic (relatedId) with their voters. */
    private Object votedUsers(StubServer.Call call) {
        call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            Store.Topic t = store.topics.get(call.require("relatedId"));
            if (t == null) {
                throw new StubServer.ApiError(404, "no such topic");
            }
            for (int i = 0; i < t.voteItems.size(); i++) {
                List<Map<String, Object>> voters = new ArrayList<Map<String, Object>>();
                for (Map.Entry<String, Integer> vote : t.votes.entrySet()) {
                    Store.User u = store.user(vote.getKey());
                    if (vote.getValue() == i && u != null) {
                        Map<String, Object> voter = new LinkedHashMap<String, Object>();
                        voter.put("id", u.id);
                        voter.put("avatar", u.avatar);
                        voter.put("sex2", u.sex);
                        voters.add(voter);
                    }
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("name", t.voteItems.get(i));
                item.put("num", voters.size());
                item.put("itemId", String.valueOf(i + 1));
                item.put("votedUsers", voters);
                list.add(item);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", list);
        return map;
    }

    /** The trend tags offered on the publish screen when no trend carries one yet. */
    private static final String[] DEFAULT_TREND_TAGS = {"今日心情", "美食", "旅行", "运动", "读书", "电影", "萌宠", "自拍", "晚安"};

    /**
     * JSONTrendTag: the #tags# of the trends, most used first, topped up with the default tags,
     * at most count.
     */
    private Object recommendTags(StubServer.Call call) {
        call.user();
        int count = Math.max(1, call.intParam("count", 9));
        List<String> names;
        synchronized (store) {
            names = trendTags();
        }
        for (String name : DEFAULT_TREND_TAGS) {
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String name : names.subList(0, Math.min(count, names.size()))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("name", name);
            list.add(item);
        }
        Map<String, Object> map = Store.ok();
        map.put("tagList", list);
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /**
     * JSONTagList, the talking wall (动态墙): the trends' #tags#, most used first, pageSize of them
     * from page pageNo (from 0), each with the users who took part and its trends' pictures;
     * pageNo answers the next page, videoAvatarList the video trends' authors.
     */
    private Object talkingTags(StubServer.Call call) {
        Store.User self = call.user();
        int page = Math.max(0, call.intParam("pageNo", 0));
        int size = Math.max(1, call.intParam("pageSize", 20));
        Map<String, Object> map = Store.ok();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Set<String> videoAvatars = new java.util.LinkedHashSet<String>();
        synchronized (store) {
            List<String> names = trendTags();
            for (String name : names.subList(Math.min(page * size, names.size()), Math.min((page + 1) * size, names.size()))) {
                Set<String> users = new java.util.HashSet<String>();
                List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
                int mediaType = 1;
                for (Store.Topic t : trends(self, t -> t.content != null && t.content.contains("#" + name + "#"))) {
                    users.add(t.userId);
                    mediaType = t.videoUrl != null ? 2 : mediaType;
                    for (String url : t.photos) {
                        Map<String, Object> info = new LinkedHashMap<String, Object>();
                        info.put("id", t.id);
                        info.put("url", url);
                        infos.add(info);
                    }
                }
                Map<String, Object> tag = new LinkedHashMap<String, Object>();
                tag.put("name", name);
                tag.put("engageCount", users.size());
                tag.put("trendInfoList", infos);
                tag.put("mediaType", mediaType);
                list.add(tag);
            }
            for (Store.Topic t : trends(self, t -> t.videoUrl != null)) {
                videoAvatars.add(store.user(t.userId).avatar);
            }
            map.put("hasMore", (page + 1) * size < names.size());
        }
        map.put("dataList", list);
        map.put("count", list.size());
        map.put("pageNo", page + 1);
        map.put("videoAvatarList", new ArrayList<String>(videoAvatars));
        return map;
    }

    /** The #tags# of the trends, most used first. */
    private List<String> trendTags() {
        Map<String, Integer> used = new LinkedHashMap<String, Integer>();
        java.util.regex.Pattern tag = java.util.regex.Pattern.compile("#([^#\\s]+)#");
        for (Store.Topic t : store.topics.values()) {
            if ("trend".equals(t.sectionId) && t.content != null) {
                java.util.regex.Matcher m = tag.matcher(t.content);
                while (m.find()) {
                    used.merge(m.group(1), 1, Integer::sum);
                }
            }
        }
        List<String> names = new ArrayList<String>(used.keySet());
        names.sort((a, b) -> used.get(b) - used.get(a));
        return names;
    }

    /** The topic square's sections: id and name; topics are published into one by sectionId. */
    private static final String[][] SECTIONS = {
            {"1", "情感树洞", "说说你的恋爱故事"},
            {"2", "婚恋观", "聊聊你心中的另一半"},
            {"3", "生活分享", "晒晒日常的点滴"},
    };

    /** JSONTopicSectionList: the sections with their topic and author counts, from offset. */
    private Object sections(StubServer.Call call) {
        call.user();
        int size = Math.max(1, call.intParam("pageSize", 30));
        int offset = Math.max(0, call.intParam("offset", 0));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (int i = offset; i < SECTIONS.length && list.size() < size; i++) {
                list.add(section(SECTIONS[i][0]));
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", list);
        map.put("offset", String.valueOf(offset + list.size()));
        return map;
    }

    private Map<String, Object> section(String sectionId) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("sectionId", sectionId);
        for (String[] s : SECTIONS) {
            if (s[0].equals(sectionId)) {
                map.put("sectionName", s[1]);
                map.put("summary", s[2]);
            }
        }
        map.put("photoUrl", "");
        Set<String> authors = new java.util.LinkedHashSet<String>();
        int count = 0;
        for (Store.Topic t : store.topics.values()) {
            if (sectionId.equals(t.sectionId)) {
                count++;
                authors.add(t.userId);
            }
        }
        map.put("topicCount", count);
        map.put("totalUserCount", authors.size());
        map.put("managers", new ArrayList<Object>());
        return map;
    }

    /** A topic as JSONTopicItem reads it; the last comment's time is its lastDiscussTime. */
    private Map<String, Object> topicItem(Store.Topic t, Store.User viewer) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", t.id);
        map.put("title", t.title);
        map.put("txtContent", t.content);
        map.put("time", t.createTime);
        map.put("pubTime", t.createTime);
        map.put("lastDiscussTime", lastDiscussTime(t));
        map.put("user", store.user(t.userId));
        map.put("praiseCount", t.praisedBy.size());
        map.put("isPraised", t.praisedBy.contains(viewer.id));
        map.put("discussCount", t.comments.size());
        map.put("contextType", t.voteItems.isEmpty() ? "1" : "2");
        map.put("photoList", t.photos);
        map.put("sectionInfo", section(t.sectionId));
        if (!t.voteItems.isEmpty()) {
            map.put("voteResult", voteResult(t, viewer));
        }
        return map;
    }

    private static long lastDiscussTime(Store.Topic t) {
        return t.comments.isEmpty() ? t.createTime : t.comments.get(t.comments.size() - 1).createTime;
    }

    /** JSONInvolvedItem of type "1": the user's comment on a topic. */
    private Map<String, Object> commentItem(Store.Topic t, Store.Comment c, Store.User viewer) {
        Map<String, Object> comment = new LinkedHashMap<String, Object>();
        comment.put("id", c.id);
        comment.put("topicId", t.id);
        comment.put("content", c.content);
        comment.put("createdTime", c.createTime);
        comment.put("user", store.user(c.userId));
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("type", "1");
        map.put("time", c.createTime);
        map.put("prettyTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(c.createTime)));
        map.put("user", store.user(c.userId));
        map.put("topic", topicItem(t, viewer));
        map.put("comment", comment);
        map.put("richContent", c.content);
        map.put("discussCount", t.comments.size());
        return map;
    }

    /** The user's comments on topics, newest first, older than before, at most size. */
    private List<Map<String, Object>> activities(String userId, Store.User viewer, long before, int size) {
        List<Store.Comment> comments = new ArrayList<Store.Comment>();
        for (Store.Topic t : store.topics.values()) {
            if ("trend".equals(t.sectionId)) {
                continue;
            }
            for (Store.Comment c : t.comments) {
                if (userId.equals(c.userId) && c.createTime < before) {
                    comments.add(c);
                }
            }
        }
        comments.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Store.Comment c : comments) {
            if (list.size() >= size) {
                break;
            }
            list.add(commentItem(store.topics.get(c.topicId), c, viewer));
        }
        return list;
    }

    /**
     * JSONInvolvedTopics: the topics the user published and the topics the user took part in,
     * newest first, older than lastDiscussTime, size of each.
     */
    private Object involvedTopics(StubServer.Call call) {
        Store.User self = call.user();
        String userId = call.param("userId", self.id);
        int size = Math.max(1, call.intParam("size", 1));
        long before = parseTime(call.param("lastDiscussTime"));
        List<Map<String, Object>> created = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> activities;
        synchronized (store) {
            List<Store.Topic> all = new ArrayList<Store.Topic>(store.topics.values());
            for (int i = all.size() - 1; i >= 0 && created.size() < size; i--) {
                Store.Topic t = all.get(i);
                if (userId.equals(t.userId) && !"trend".equals(t.sectionId) && t.createTime < before) {
                    created.add(topicItem(t, self));
                }
            }
            activities = activities(userId, self, before, size);
        }
        Map<String, Object> map = Store.ok();
        map.put("createdTopics", created);
        map.put("userTopicActivities", activities);
        return map;
    }

    /** JSONInvovledTopicList: a page of the user's topic activities, older than lastTime. */
    private Object userTopicActivities(StubServer.Call call) {
        Store.User self = call.user();
        String userId = call.param("userId", self.id);
        int size = Math.max(1, call.intParam("size", 10));
        long before = parseTime(call.param("lastTime"));
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("dataList", activities(userId, self, before, size));
        }
        return map;
    }

    /** A paging time cursor; missing, 0 or unreadable means from the newest. */
    private static long parseTime(String value) {
        try {
            long time = Long.parseLong(value.trim());
            return time <= 0 ? Long.MAX_VALUE : time;
        } catch (RuntimeException e) {
            return Long.MAX_VALUE;
        }
    }

    /** A course of the love class: its chapters, and who is learning it. */
    static class Course {
        int id;
        String title;
        String coverImage;
        int totalChapter;
        final Set<String> learners = new java.util.LinkedHashSet<String>();
        final Map<Integer, byte[]> audio = new LinkedHashMap<Integer, byte[]>();
        final Map<Integer, String> audioTypes = new LinkedHashMap<Integer, String>();
    }

    private final List<Course> courses = new ArrayList<Course>();

    /** Adds a course to the love class; its id is answered. */
    int addCourse(String title, String coverImage, int totalChapter) {
        synchronized (courses) {
            Course course = new Course();
            course.id = courses.size() + 1;
            course.title = title;
            course.coverImage = coverImage;
            course.totalChapter = totalChapter;
            courses.add(course);
            return course.id;
        }
    }

    /** Adds the audio of a course's chapter (from 1), of the content type. */
    void addChapterAudio(int courseId, int chapter, String contentType, byte[] audio) {
        synchronized (courses) {
            Course course = courses.get(courseId - 1);
            course.audio.put(chapter, audio);
            course.audioTypes.put(chapter, contentType);
        }
    }

    private Map<String, Object> course(Course c, Store.User viewer) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", c.id);
        map.put("title", c.title);
        map.put("coverImage", c.coverImage);
        map.put("totalChapter", c.totalChapter);
        map.put("updateCount", 0);
        map.put("learningPeopleCount", String.valueOf(c.learners.size()));
        map.put("userStatus", c.learners.contains(viewer.id) ? 1 : 0);
        return map;
    }

    /** JSONResult's data as JSONClassMain reads it: the courses and the love lab's tests, newest first. */
    private Object classMain(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (courses) {
            for (int i = courses.size() - 1; i >= 0; i--) {
                list.add(course(courses.get(i), self));
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("course", list);
        data.put("courseTotalCount", list.size());
        data.put("exam", exams(1, 3));
        data.put("examTotalCount", exams.size());
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /**
     * JSONResult's data as LoveHomeBean reads it: the courses, newest first, with their learners'
     * avatars, and the love lab's newest tests; no relief section.
     */
    private Object loveHome(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (courses) {
            for (int i = courses.size() - 1; i >= 0; i--) {
                Course c = courses.get(i);
                Map<String, Object> map = course(c, self);
                List<String> avatars = new ArrayList<String>();
                for (String learner : c.learners) {
                    Store.User user = store.user(learner);
                    if (user != null) {
                        avatars.add(user.avatar);
                    }
                }
                map.put("mainTitle", c.title);
                map.put("subTitle", "");
                map.put("learningPeopleAvatars", avatars);
                list.add(map);
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("courseUpdate", false);
        data.put("exam", exams(1, 3));
        data.put("course", list);
        data.put("recentExamUser", new ArrayList<Object>());
        data.put("examTotalCount", exams.size());
        data.put("courseTotalCount", list.size());
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** The love lab's tests (ExamBean), newest first. */
    private final List<Map<String, Object>> exams = new ArrayList<Map<String, Object>>();

    int addExam(String title, int questionCount, String detailUrl) {
        synchronized (exams) {
            Map<String, Object> exam = new LinkedHashMap<String, Object>();
            exam.put("id", exams.size() + 1);
            exam.put("title", title);
            exam.put("subtitle", "");
            exam.put("questionCount", questionCount);
            exam.put("backgroundImage", "");
            exam.put("titleImage", "");
            exam.put("detailUrl", detailUrl);
            exam.put("hasBuy", false);
            exams.add(0, exam);
            return exams.size();
        }
    }

    /** The love lab's tests, pageSize of them on page (from 1), each with how many users took it. */
    private List<Map<String, Object>> exams(int page, int size) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (exams) {
            int from = Math.min(exams.size(), (Math.max(1, page) - 1) * size);
            for (Map<String, Object> exam : exams.subList(from, Math.min(exams.size(), from + size))) {
                list.add(new LinkedHashMap<String, Object>(exam));
            }
        }
        synchronized (store) {
            for (Map<String, Object> exam : list) {
                long takers = store.users().stream()
                        .filter(u -> u.psychTests.stream().anyMatch(t -> t.title.equals(exam.get("title")))).count();
                exam.put("participantCountStr", String.valueOf(takers));
            }
        }
        return list;
    }

    /** The love lab's tests by page (JSONBaseList of ExamBean). */
    private Object examList(StubServer.Call call) {
        call.user();
        Map<String, Object> map = Store.ok();
        map.put("data", exams(call.intParam("page", 1), Math.max(1, call.intParam("pageSize", 20))));
        return map;
    }

    /** BoughtCountBean: the tests the user took (the lab's 我的测试 lists them). */
    private Object examExtraInfo(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (store) {
            data.put("ownedExamCount", self.psychTests.size());
        }
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** The courses the user is learning; courseId joins one first. */
    private Object myCourses(StubServer.Call call) {
        Store.User self = call.user();
        int join = call.intParam("courseId", 0);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (courses) {
            if (join > 0) {
                if (join > courses.size()) {
                    throw new StubServer.ApiError(404, "no such course");
                }
                courses.get(join - 1).learners.add(self.id);
            }
            for (Course c : courses) {
                if (c.learners.contains(self.id)) {
                    list.add(course(c, self));
                }
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("data", list);
        return map;
    }

    private static String idOf(StubServer.Call call) {
        return call.param("topicId", call.param("trendId", call.param("id")));
    }

    private Store.Topic require(StubServer.Call call) {
        String id = idOf(call);
        Store.Topic topic;
        synchronized (store) {
            topic = id == null ? null : store.topics.get(id);
        }
        if (topic == null) {
            throw new StubServer.ApiError(404, "no such topic");
        }
        return topic;
    }

    private Map<String, Object> item(Store.Topic t, Store.User viewer) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", t.id);
        map.put("title", t.title);
        map.put("content", t.content);
        map.put("sectionId", t.sectionId);
        map.put("createTime", t.createTime);
        map.put("commentCount", t.comments.size());
        map.put("praiseCount", t.praisedBy.size());
        map.put("praised", t.praisedBy.contains(viewer.id));
        map.put("user", store.user(t.userId));
        // The same topic under the names JSONTopicItem reads.
        map.put("txtContent", t.content);
        map.put("time", t.createTime);
        map.put("pubTime", t.createTime);
        map.put("lastDiscussTime", lastDiscussTime(t));
        map.put("discussCount", t.comments.size());
        map.put("isPraised", t.praisedBy.contains(viewer.id));
        map.put("photoList", t.photos);
        if (!t.voteItems.isEmpty()) {
            map.put("contextType", "2");
            map.put("voteResult", voteResult(t, viewer));
        }
        return map;
    }

    private Object publish(StubServer.Call call, String kind) {
        Store.User self = call.user();
        Store.Topic t = new Store.Topic();
        t.id = store.newId();
        t.title = call.param("title", "");
        t.content = call.param("content", call.param("context", ""));
        String items = call.param("items");
        if (items != null) {
            for (com.google.gson.JsonElement item : new com.google.gson.JsonParser().parse(items).getAsJsonArray()) {
                t.voteItems.add(item.getAsString());
            }
        }
        // a topic's pictures come as photoList, a trend's as photos, a photo trend's as url
        t.photos.addAll(StubServer.split(call.param("photoList", call.param("photos", call.param("url")))));
        t.videoUrl = call.param("videoUrl");
        if (t.title.isEmpty() && t.content.isEmpty() && t.photos.isEmpty() && t.videoUrl == null) {
            throw new StubServer.ApiError(400, "empty " + kind);
        }
        t.userId = self.id;
        t.sectionId = "trend".equals(kind) ? "trend" : call.param("sectionId", "0");
        t.createTime = System.currentTimeMillis();
        synchronized (store) {
            store.topics.put(t.id, t);
        }
        Map<String, Object> map = Store.ok();
        map.put("id", t.id);
        map.put(kind + "Id", t.id);
        return map;
    }

    private Object list(StubServer.Call call, String kind) {
        Store.User self = call.user();
        String userId = call.param("userId");
        String section = "trend".equals(kind) ? "trend" : call.param("sectionId");
        return page(call, self, t -> ("trend".equals(kind) ? "trend".equals(t.sectionId) : !"trend".equals(t.sectionId))
                && (section == null || "trend".equals(kind) || section.equals(t.sectionId))
                && (userId == null || userId.equals(t.userId)));
    }

    /** JSONTagTrendList: the video trends, newest first, a page of 20. */
    private Object videoTrends(StubServer.Call call) {
        Store.User self = call.user();
        int size = 20;
        int page = Math.max(1, call.intParam("page", 1));
        List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
        int total = 0;
        synchronized (store) {
            List<Store.Topic> all = new ArrayList<Store.Topic>(store.topics.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Store.Topic t = all.get(i);
                if (t.videoUrl == null || store.user(t.userId) == null || self.blacklist.contains(t.userId)) {
                    continue;
                }
                if (total++ < (page - 1) * size || infos.size() >= size) {
                    continue;
                }
                Map<String, Object> video = new LinkedHashMap<String, Object>();
                video.put("videoId", t.id);
                video.put("playUrl", t.videoUrl);
                video.put("coverPic", "");
                Map<String, Object> trend = new LinkedHashMap<String, Object>();
                trend.put("id", t.id);
                trend.put("content", t.content);
                trend.put("praiseCount", t.praisedBy.size());
                trend.put("isPraise", t.praisedBy.contains(self.id));
                trend.put("createdTime", t.createTime);
                trend.put("videoInfo", video);
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("type", 2);
                info.put("user", store.user(t.userId));
                info.put("trend", trend);
                info.put("isPraise", String.valueOf(t.praisedBy.contains(self.id)));
                infos.add(info);
            }
        }
        Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
        pageInfo.put("pageNo", page);
        pageInfo.put("pageSize", size);
        pageInfo.put("totalSize", total);
        Map<String, Object> map = Store.ok();
        map.put("infos", infos);
        map.put("count", infos.size());
        map.put("totalCount", total);
        map.put("pageinfo", pageInfo);
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /**
     * JSONConcernedTrendList: the trends of those the user follows, newest first, created before
     * cursor (0: from the newest), size of them, each with its author.
     */
    private Object followedTrends(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Store.Topic> trends = trends(self, t -> self.following.contains(t.userId));
            for (Store.Topic t : page(trends, call)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("type", 2);
                item.put("user", store.user(t.userId));
                item.put("trend", trend(t, self, true));
                list.add(item);
            }
            map.put("totalSize", trends.size());
            map.put("lastVisitFolloweeTrendTime", self.trendsSeenAt);
            self.trendsSeenAt = System.currentTimeMillis();
        }
        map.put("trends", list);
        return map;
    }

    /** JSONTrendList: the trends of the user (userId, else the viewer), paged as followedTrends. */
    private Object trends(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.param("userId", self.id));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Store.Topic> trends = trends(self, t -> user.id.equals(t.userId));
            for (Store.Topic t : page(trends, call)) {
                list.add(trend(t, self, false));
            }
            map.put("totalSize", trends.size());
        }
        map.put("trends", list);
        map.put("user", user);
        return map;
    }

    /** The trends that pass the filter, newest first, leaving out those of users the viewer blocks. */
    private List<Store.Topic> trends(Store.User viewer, java.util.function.Predicate<Store.Topic> filter) {
        List<Store.Topic> list = new ArrayList<Store.Topic>();
        for (Store.Topic t : store.topics.values()) {
            if ("trend".equals(t.sectionId) && store.user(t.userId) != null && !viewer.blacklist.contains(t.userId) && filter.test(t)) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return list;
    }

    /** The size (default 20) of the trends created before the request's cursor. */
    private static List<Store.Topic> page(List<Store.Topic> trends, StubServer.Call call) {
        long before = parseTime(call.param("cursor"));
        int size = Math.max(1, call.intParam("size", 20));
        List<Store.Topic> page = new ArrayList<Store.Topic>();
        for (Store.Topic t : trends) {
            if (t.createTime < before && page.size() < size) {
                page.add(t);
            }
        }
        return page;
    }

    /**
     * A trend as JSONBaseTrend reads it, with its pictures as PhotoInfo (id, url) lists; the
     * followees' list (JSONTrendInfo) takes photoList as addresses and photoInfoList as PhotoInfo.
     */
    private Map<String, Object> trend(Store.Topic t, Store.User viewer, boolean followees) {
        List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < t.photos.size(); i++) {
            Map<String, Object> photo = new LinkedHashMap<String, Object>();
            photo.put("id", t.id + "_" + i);
            photo.put("url", t.photos.get(i));
            photos.add(photo);
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", t.id);
        map.put("content", t.content);
        map.put("praiseCount", t.praisedBy.size());
        map.put("isPraise", t.praisedBy.contains(viewer.id));
        map.put("createdTime", t.createTime);
        map.put("prettyTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(t.createTime)));
        // 24: a video trend, drawn as its video alone; 1: text and pictures
        map.put("contentType", t.videoUrl != null ? 24 : 1);
        map.put("photoCount", t.photos.size());
        map.put("photoList", followees ? t.photos : photos);
        if (followees) {
            map.put("photoInfoList", photos);
        }
        if (t.videoUrl != null) {
            Map<String, Object> video = new LinkedHashMap<String, Object>();
            video.put("videoId", t.id);
            video.put("playUrl", t.videoUrl);
            video.put("coverPic", "");
            map.put("videoInfo", video);
        }
        return map;
    }

    private Object page(StubServer.Call call, Store.User self, java.util.function.Predicate<Store.Topic> filter) {
        int size = Math.max(1, call.intParam("pageSize", 20));
        int page = Math.max(1, call.intParam("page", call.intParam("pageNo", 1)));
        // a later page of a user's topics comes as the last one's time: those created before it
        long before = parseTime(call.param("time"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            List<Store.Topic> all = new ArrayList<Store.Topic>(store.topics.values());
            int skip = (page - 1) * size;
            for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
                Store.Topic t = all.get(i);
                if (store.user(t.userId) == null || self.blacklist.contains(t.userId) || !filter.test(t) || t.createTime >= before) {
                    continue;
                }
                if (skip > 0) {
                    skip--;
                    continue;
                }
                list.add(item(t, self));
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", list);
        map.put("hasMore", list.size() == size);
        return map;
    }

    private Object detail(StubServer.Call call) {
        Store.User self = call.user();
        Store.Topic t = require(call);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("topic", item(t, self));
            map.putAll(item(t, self));
            if (!"trend".equals(t.sectionId)) {
                map.put("section", section(t.sectionId));
            }
        }
        return map;
    }

    /**
     * What is new for the red points: followers, praises of the user's posts, visitors, unread
     * messages and bottle replies, and the followees' trends, each since the user last saw them.
     */
    private Object newCount(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            int followers = 0;
            for (long t : self.followedAt.values()) {
                if (t > self.followersSeenAt) {
                    followers++;
                }
            }
            int praises = 0;
            int trends = 0;
            for (Store.Topic t : store.topics.values()) {
                if (self.id.equals(t.userId)) {
                    for (long time : t.praisedAt.values()) {
                        if (time > self.praisesSeenAt) {
                            praises++;
                        }
                    }
                } else if ("trend".equals(t.sectionId) && self.following.contains(t.userId)
                        && t.createTime > self.trendsSeenAt) {
                    trends++;
                }
            }
            int visitors = 0;
            for (long t : self.visitors.values()) {
                if (t > self.visitorsSeenAt) {
                    visitors++;
                }
            }
            map.put("newFollowerCount", followers);
            map.put("newPraiseCount", praises);
            map.put("newVisitorsCount", visitors);
            map.put("newFolloweeTrendCount", trends);
            map.put("totalUnreadDirectMessageCount", String.valueOf(store.unread(self.id, null)));
            int sessions = 0;
            for (String other : store.partners(self.id)) {
                if (store.unread(self.id, other) > 0) {
                    sessions++;
                }
            }
            map.put("unreadDirectMessageSessionCount", String.valueOf(sessions));
        }
        map.put("unreadDriftBottleCount", String.valueOf(server.bottleUnread(self)));
        map.put("serviceTime", System.currentTimeMillis());
        return map;
    }

    /** Comments by others on the user's topics since the user last listed their topics. */
    private Object squareCount(StubServer.Call call) {
        Store.User self = call.user();
        int count = 0;
        synchronized (store) {
            for (Store.Topic t : store.topics.values()) {
                if (self.id.equals(t.userId)) {
                    for (Store.Comment c : t.comments) {
                        if (!self.id.equals(c.userId) && c.createTime > self.commentsSeenAt) {
                            count++;
                        }
                    }
                }
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("newTopicNoticeCount", count);
        map.put("totalNewNoticeCount", count);
        return map;
    }

    /**
     * JSONLoveWallHeader for the square's entrance: comments on the user's topics since last seen,
     * love wall topics newer than createdTime, the newest one with up to three avatars of those
     * who gave their viewpoints on it, and the up to three most praised viewpoints (god views).
     */
    private Object parkEntrance(StubServer.Call call) {
        Store.User self = call.user();
        long since = 0;
        try {
            since = Long.parseLong(call.param("createdTime", "0"));
        } catch (NumberFormatException ignored) {
            // no time given: every topic is new
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (store) {
            int comments = 0;
            for (Store.Topic t : store.topics.values()) {
                if (self.id.equals(t.userId)) {
                    for (Store.Comment c : t.comments) {
                        if (!self.id.equals(c.userId) && c.createTime > self.commentsSeenAt) {
                            comments++;
                        }
                    }
                }
            }
            int fresh = 0;
            for (Object[] t : LOVE_TOPICS) {
                fresh += (Long) t[2] > since ? 1 : 0;
            }
            data.put("praiseCount", 0);
            data.put("commentCount", comments);
            data.put("totalUnread", comments);
            data.put("newCount", fresh);
            Object[] newest = LOVE_TOPICS[LOVE_TOPICS.length - 1];
            List<String> avatars = new ArrayList<String>();
            List<Viewpoint> god = new ArrayList<Viewpoint>();
            synchronized (viewpoints) {
                for (Viewpoint v : viewpoints) {
                    Store.User u = store.user(v.userId);
                    if (u != null && v.topicId == (Long) newest[0] && !u.avatar.isEmpty() && !avatars.contains(u.avatar) && avatars.size() < 3) {
                        avatars.add(u.avatar);
                    }
                    if (u != null && !v.praisedBy.isEmpty()) {
                        god.add(v);
                    }
                }
                god.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
                List<Map<String, Object>> godViews = new ArrayList<Map<String, Object>>();
                for (Viewpoint v : god.subList(0, Math.min(3, god.size()))) {
                    Map<String, Object> topic = new LinkedHashMap<String, Object>();
                    topic.put("topicId", v.topicId);
                    topic.put("title", loveTopicTitle(v.topicId));
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("viewId", v.id);
                    item.put("user", store.user(v.userId));
                    item.put("content", v.content);
                    item.put("praiseCount", v.praisedBy.size());
                    item.put("commendCount", v.comments.size());
                    item.put("topic", topic);
                    item.put("userId", Long.parseLong(v.userId));
                    item.put("topicId", v.topicId);
                    godViews.add(item);
                }
                data.put("godViews", godViews);
            }
            Map<String, Object> topic = new LinkedHashMap<String, Object>();
            topic.put("type", 0);
            topic.put("viewCount", loveTopicViews.getOrDefault(newest[0], 0));
            topic.put("topicId", newest[0]);
            topic.put("title", newest[1]);
            topic.put("randomAvatars", avatars);
            data.put("newOrRandomTopic", topic);
        }
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /**
     * JSONSquareHead for the square's head rows: the viewpoint notice with the new-topic count
     * since viewTime. The store keeps no recommended tags, weddings or h5 activities.
     */
    private Object parkHeads(StubServer.Call call) {
        long since = 0;
        try {
            since = Long.parseLong(call.param("viewTime", "0"));
        } catch (NumberFormatException ignored) {
            // no time given: every topic is new
        }
        int fresh = 0;
        synchronized (store) {
            for (Store.Topic t : store.topics.values()) {
                if (t.createTime > since) {
                    fresh++;
                }
            }
        }
        Map<String, Object> notice = new LinkedHashMap<String, Object>();
        notice.put("type", 0);
        notice.put("viewTime", String.valueOf(System.currentTimeMillis()));
        notice.put("viewWallUnreadCount", 0);
        notice.put("viewWallNewTopicCount", fresh);
        notice.put("showEntrance", true);
        Map<String, Object> map = Store.ok();
        map.put("recommendTags", new ArrayList<Object>());
        map.put("loveViewNotice", notice);
        map.put("weddingListData", new ArrayList<Object>());
        map.put("h5ActivityPhotoList", new ArrayList<Object>());
        return map;
    }

    private Object delete(StubServer.Call call) {
        Store.User self = call.user();
        Store.Topic t = require(call);
        synchronized (store) {
            if (!self.id.equals(t.userId)) {
                throw new StubServer.ApiError(403, "not the author");
            }
            store.topics.remove(t.id);
        }
        return Store.ok();
    }

    private Object comment(StubServer.Call call) {
        Store.User self = call.user();
        Store.Topic t = require(call);
        Store.Comment c = new Store.Comment();
        c.id = store.newId();
        c.topicId = t.id;
        c.userId = self.id;
        c.content = call.require("content");
        c.replyToId = call.param("parentId", call.param("replyId", call.param("commentId")));
        c.photos.addAll(StubServer.split(call.param("photos")));
        c.createTime = System.currentTimeMillis();
        synchronized (store) {
            t.comments.add(c);
            t.commentCount = t.comments.size();
        }
        Map<String, Object> map = Store.ok();
        map.put("id", c.id);
        map.put("commentId", c.id);
        return map;
    }

    /**
     * JSONCommentList: the topic's comments, newest first, made before time (none: from the
     * newest), pageSize of them; on the first page the hot ones, the up to three most praised
     * with two praises or more.
     */
    private Object comments(StubServer.Call call) {
        Store.User self = call.user();
        Store.Topic t = require(call);
        long before = parseTime(call.param("time"));
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (int i = t.comments.size() - 1; i >= 0 && list.size() < size; i--) {
                if (t.comments.get(i).createTime < before) {
                    list.add(comment(t, t.comments.get(i), self));
                }
            }
            List<Store.Comment> praised = new ArrayList<Store.Comment>(t.comments);
            praised.removeIf(c -> c.praisedBy.size() < 2);
            praised.sort((a, b) -> b.praisedBy.size() - a.praisedBy.size());
            for (Store.Comment c : praised.subList(0, before == Long.MAX_VALUE ? Math.min(3, praised.size()) : 0)) {
                hot.add(comment(t, c, self));
            }
            map.put("totalCommentCount", t.comments.size());
        }
        map.put("comments", list);
        map.put("hotComments", hot);
        return map;
    }

    /**
     * JSONReplyList: others' comments on the user's topics and replies to the user's comments,
     * newest first, made before time, pageSize of them, each with its topic.
     */
    private Object replies(StubServer.Call call) {
        Store.User self = call.user();
        long before = parseTime(call.param("time"));
        int size = Math.max(1, call.intParam("pageSize", 20));
        List<Store.Comment> found = new ArrayList<Store.Comment>();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            Set<String> mine = new java.util.HashSet<String>();
            for (Store.Topic t : store.topics.values()) {
                for (Store.Comment c : t.comments) {
                    if (self.id.equals(c.userId)) {
                        mine.add(c.id);
                    }
                }
            }
            for (Store.Topic t : store.topics.values()) {
                for (Store.Comment c : t.comments) {
                    if (!self.id.equals(c.userId) && c.createTime < before
                            && (c.replyToId != null ? mine.contains(c.replyToId) : self.id.equals(t.userId))) {
                        found.add(c);
                    }
                }
            }
            found.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            for (Store.Comment c : found.subList(0, Math.min(size, found.size()))) {
                Store.Topic t = store.topics.get(c.topicId);
                Map<String, Object> item = comment(t, c, self);
                item.put("topic", topicItem(t, self));
                list.add(item);
            }
            self.commentsSeenAt = System.currentTimeMillis();
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", list);
        map.put("dataSize", list.size());
        return map;
    }

    /** A comment as JSONTopicComment reads it, with the comment it replies to as its parent. */
    private Map<String, Object> comment(Store.Topic t, Store.Comment c, Store.User viewer) {
        List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < c.photos.size(); i++) {
            Map<String, Object> photo = new LinkedHashMap<String, Object>();
            photo.put("id", c.id + "_" + i);
            photo.put("url", c.photos.get(i));
            photos.add(photo);
        }
        Map<String, Object> media = new LinkedHashMap<String, Object>();
        media.put("photoList", photos);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", c.id);
        item.put("topicId", t.id);
        item.put("content", c.content);
        item.put("createdTime", c.createTime);
        item.put("user", store.user(c.userId));
        item.put("praiseCount", c.praisedBy.size());
        item.put("isPraised", c.praisedBy.contains(viewer.id));
        item.put("mediaInfo", media);
        for (Store.Comment parent : t.comments) {
            if (parent.id.equals(c.replyToId) && parent != c) {
                item.put("parent", comment(t, parent, viewer));
            }
        }
        return item;
    }

    /** The comment (pid) that a praise of type 4 is for. */
    private Store.Comment requireComment(String id) {
        for (Store.Topic t : store.topics.values()) {
            for (Store.Comment c : t.comments) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such comment");
    }

    private Object praise(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        if ("4".equals(call.param("type"))) {
            synchronized (store) {
                Store.Comment c = requireComment(call.require("pid"));
                if (on) {
                    c.praisedBy.add(self.id);
                } else {
                    c.praisedBy.remove(self.id);
                }
                map.put("praiseCount", c.praisedBy.size());
            }
            map.put("praised", on);
            return map;
        }
        Store.Topic t = require(call);
        synchronized (store) {
            if (on) {
                if (t.praisedBy.add(self.id)) {
                    t.praisedAt.put(self.id, System.currentTimeMillis());
                }
            } else {
                t.praisedBy.remove(self.id);
                t.praisedAt.remove(self.id);
            }
            t.praiseCount = t.praisedBy.size();
            map.put("praiseCount", t.praiseCount);
            map.put("praised", on);
        }
        return map;
    }

    /**
     * JSONPraisePage for a user who is no VIP: who praised the user's topics and dynamics, the
     * latest first, pageSize of them on pageNo, and how many they are.
     */
    private Object praisedList(StubServer.Call call) {
        Store.User self = call.user();
        int size = Math.max(1, call.intParam("pageSize", 20));
        int from = (Math.max(1, call.intParam("pageNo", 1)) - 1) * size;
        Map<String, Long> last = new LinkedHashMap<String, Long>();
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Store.Topic t : store.topics.values()) {
                for (Map.Entry<String, Long> e : t.praisedAt.entrySet()) {
                    if (self.id.equals(t.userId) && !self.id.equals(e.getKey())) {
                        last.merge(e.getKey(), e.getValue(), Math::max);
                    }
                }
            }
            List<String> ids = new ArrayList<String>(last.keySet());
            ids.sort((a, b) -> Long.compare(last.get(b), last.get(a)));
            for (String id : ids.subList(Math.min(from, ids.size()), Math.min(from + size, ids.size()))) {
                Store.User u = store.user(id);
                Map<String, Object> user = new LinkedHashMap<String, Object>();
                user.put("id", u.id);
                user.put("name", u.nickName);
                user.put("avatar", u.avatar);
                user.put("vipType", String.valueOf(u.vipType));
                user.put("province", String.valueOf(u.province));
                user.put("city", String.valueOf(u.city));
                user.put("age", String.valueOf(u.age));
                users.add(user);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("praiseUsers", users);
        map.put("totalPeople", String.valueOf(last.size()));
        map.put("detailText", "共有#" + last.size() + "#人赞过你");
        return map;
    }

    // ---- topics in a section, comments and votes ----

    /**
     * JSONSectionTopicList: the section and its topics, the latest discussed first, discussed
     * before lastDiscussTime, pageSize of them; no topic is pinned here.
     */
    private Object sectionTopics(StubServer.Call call) {
        Store.User self = call.user();
        String sectionId = call.require("sectionId");
        int size = Math.max(1, call.intParam("pageSize", 30));
        long before = parseTime(call.param("lastDiscussTime"));
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            boolean known = false;
            for (String[] s : SECTIONS) {
                known |= s[0].equals(sectionId);
            }
            if (!known) {
                throw new StubServer.ApiError(404, "no such section");
            }
            List<Store.Topic> topics = new ArrayList<Store.Topic>();
            for (Store.Topic t : store.topics.values()) {
                if (sectionId.equals(t.sectionId) && store.user(t.userId) != null
                        && !self.blacklist.contains(t.userId) && lastDiscussTime(t) < before) {
                    topics.add(t);
                }
            }
            topics.sort((a, b) -> Long.compare(lastDiscussTime(b), lastDiscussTime(a)));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Store.Topic t : topics.subList(0, Math.min(size, topics.size()))) {
                list.add(topicItem(t, self));
            }
            map.put("section", section(sectionId));
            map.put("topTopics", new ArrayList<Object>());
            map.put("notTopTopics", list);
            map.put("essenceTopicSize", 0);
        }
        return map;
    }

    /** Deletes the comment (commentId); its author or the topic's author may. */
    private Object deleteComment(StubServer.Call call) {
        Store.User self = call.user();
        String commentId = call.require("commentId");
        synchronized (store) {
            for (Store.Topic t : store.topics.values()) {
                for (Store.Comment c : t.comments) {
                    if (c.id.equals(commentId)) {
                        if (!self.id.equals(c.userId) && !self.id.equals(t.userId)) {
                            throw new StubServer.ApiError(403, "not the author");
                        }
                        t.comments.remove(c);
                        t.commentCount = t.comments.size();
                        return Store.ok();
                    }
                }
            }
        }
        throw new StubServer.ApiError(404, "no such comment");
    }

    /** JSONTopicItem.VoteResult: the items with their votes, and the viewer's vote (itemId from 1). */
    private Map<String, Object> voteResult(Store.Topic t, Store.User viewer) {
        int[] counts = new int[t.voteItems.size()];
        for (int index : t.votes.values()) {
            counts[index]++;
        }
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < counts.length; i++) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("name", t.voteItems.get(i));
            item.put("num", counts[i]);
            item.put("percent", t.votes.isEmpty() ? 0 : counts[i] * 100 / t.votes.size());
            item.put("itemId", String.valueOf(i + 1));
            items.add(item);
        }
        List<Map<String, Object>> voters = new ArrayList<Map<String, Object>>();
        for (String id : t.votes.keySet()) {
            Store.User u = store.user(id);
            if (u != null) {
                Map<String, Object> voter = new LinkedHashMap<String, Object>();
                voter.put("id", u.id);
                voter.put("avatar", u.avatar);
                voter.put("sex2", u.sex);
                voters.add(voter);
            }
        }
        Integer mine = t.votes.get(viewer.id);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("loginUserVoted", mine != null);
        map.put("totalVoteNum", t.votes.size());
        map.put("loginUserVotedItem", mine != null ? mine + 1 : 0);
        map.put("items", items);
        map.put("votedUsers2", voters);
        return map;
    }

    /** JSONVoteResult: votes for the item (itemId) of the vote topic (relatedId), once a user. */
    private Object vote(StubServer.Call call) {
        Store.User self = call.user();
        String topicId = call.require("relatedId");
        int item = call.intParam("itemId", 0);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Store.Topic t = store.topics.get(topicId);
            if (t == null || t.voteItems.isEmpty()) {
                throw new StubServer.ApiError(404, "no such vote");
            }
            if (item < 1 || item > t.voteItems.size()) {
                throw new StubServer.ApiError(400, "no such vote item");
            }
            if (t.votes.containsKey(self.id)) {
                throw new StubServer.ApiError(400, "already voted");
            }
            t.votes.put(self.id, item - 1);
            map.put("voteResult", voteResult(t, self));
        }
        return map;
    }

    // ---- music ----

    /** The songs the music search finds: id, name, artist, album. */
    private static final Object[][] SONGS = {
            {1001L, "小幸运", "田馥甄", "我的少女时代"},
            {1002L, "告白气球", "周杰伦", "周杰伦的床边故事"},
            {1003L, "甜甜的", "周杰伦", "我很忙"},
            {1004L, "喜欢你", "邓紫棋", "喜欢你"},
            {1005L, "遇见", "孙燕姿", "The Moment"},
    };

    /** JSONNewMusic: the songs whose name or artist holds name, a page (from 1) of 20. */
    private Object searchMusic(StubServer.Call call) {
        call.user();
        String name = call.param("name", "").trim();
        int page = Math.max(1, call.intParam("page", 1));
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Object[] song : SONGS) {
            if (!name.isEmpty() && (((String) song[1]).contains(name) || ((String) song[2]).contains(name))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", song[0]);
                item.put("name", song[1]);
                item.put("artist", song[2]);
                item.put("albumName", song[3]);
                item.put("albumPic", "");
                item.put("playUrl", "");
                found.add(item);
            }
        }
        int from = Math.min(found.size(), (page - 1) * 20);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(found.subList(from, Math.min(found.size(), from + 20)));
        Map<String, Object> map = Store.ok();
        map.put("count", list.size());
        map.put("totalCount", found.size());
        map.put("list", list);
        return map;
    }

    /** A comment on a song (songId) of the music search, published as a trend. */
    private Object songComment(StubServer.Call call) {
        String songId = call.require("songId");
        boolean known = false;
        for (Object[] song : SONGS) {
            known |= String.valueOf(song[0]).equals(songId);
        }
        if (!known) {
            throw new StubServer.ApiError(404, "no such song");
        }
        return publish(call, "trend");
    }

    // ---- chat-up questions ----

    /** A question the user asks those who chat them up, with the user's own answer. */
    static class ChatUp {
        String id;
        String question;
        String answer;
    }

    /** The users' chat-up questions by user id, at most CHAT_UP_LIMIT each. */
    private final Map<String, List<ChatUp>> chatUps = new LinkedHashMap<String, List<ChatUp>>();
    private static final int CHAT_UP_LIMIT = 3;

    private List<ChatUp> chatUpsOf(Store.User user) {
        return chatUps.computeIfAbsent(user.id, id -> new ArrayList<ChatUp>());
    }

    /** How many chat-up questions the user has set (the me tab's 我的搭讪 row). */
    int chatUpCount(Store.User user) {
        synchronized (chatUps) {
            return chatUpsOf(user).size();
        }
    }

    private ChatUp requireChatUp(Store.User user, String questionId) {
        for (ChatUp c : chatUpsOf(user)) {
            if (c.id.equals(questionId)) {
                return c;
            }
        }
        throw new StubServer.ApiError(404, "no such question");
    }

    /** JSONChatUpMine: the user's questions; only their owner sees the answers. */
    private Object chatUps(StubServer.Call call, Store.User user) {
        Store.User self = call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (chatUps) {
            for (ChatUp c : chatUpsOf(user)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("questionId", c.id);
                item.put("question", c.question);
                item.put("answer", user == self ? c.answer : null);
                list.add(item);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", list);
        map.put("limit", CHAT_UP_LIMIT);
        return map;
    }

    /** JSONAddChatUpResult: adds (questionId -1) or rewords a question. */
    private Object saveChatUpQuestion(StubServer.Call call) {
        Store.User self = call.user();
        String questionId = call.require("questionId");
        String content = call.require("content");
        ChatUp chatUp;
        synchronized (chatUps) {
            if ("-1".equals(questionId)) {
                if (chatUpsOf(self).size() >= CHAT_UP_LIMIT) {
                    throw new StubServer.ApiError(400, "at most " + CHAT_UP_LIMIT + " questions");
                }
                chatUp = new ChatUp();
                chatUp.id = store.newId();
                chatUpsOf(self).add(chatUp);
            } else {
                chatUp = requireChatUp(self, questionId);
            }
            chatUp.question = content;
        }
        Map<String, Object> map = Store.ok();
        map.put("questionId", chatUp.id);
        map.put("prompts", new ArrayList<Object>());
        return map;
    }

    /** JSONAddChatUpResult: the user's own answer to one of their questions. */
    private Object saveChatUpAnswer(StubServer.Call call) {
        Store.User self = call.user();
        String questionId = call.require("questionId");
        synchronized (chatUps) {
            requireChatUp(self, questionId).answer = call.require("content");
        }
        Map<String, Object> map = Store.ok();
        map.put("questionId", questionId);
        return map;
    }

    private Object deleteChatUp(StubServer.Call call) {
        Store.User self = call.user();
        String questionId = call.require("questionId");
        synchronized (chatUps) {
            chatUpsOf(self).remove(requireChatUp(self, questionId));
        }
        Map<String, Object> map = Store.ok();
        map.put("questionId", questionId);
        return map;
    }

    /**
     * JSONChatUpResponse: answers the other user's (withUserId) question; the question and the
     * answer go to them as a message.
     */
    private Object answerChatUp(StubServer.Call call) {
        Store.User self = call.user();
        Store.User to = store.requireUser(call.require("withUserId"));
        String answer = call.require("content");
        String question;
        synchronized (chatUps) {
            question = requireChatUp(to, call.require("questionId")).question;
        }
        Store.Message message;
        try {
            message = store.send(self, to.id, "0", question + "\n" + answer);
        } catch (StubServer.ApiError e) {
            // the app knows a sender the other blocked by 573
            throw e.code == 565 ? new StubServer.ApiError(573, e.getMessage()) : e;
        }
        Map<String, Object> map = Store.ok();
        map.put("fromUser", self);
        map.put("toUser", to);
        map.put("message", Store.view(message, self.id));
        return map;
    }

    // ---- today's recommendation ----

    /** The coins one look at today's recommendation costs. */
    private static final int ZUIJIAN_PRICE = 20;

    /**
     * Today's recommended user for the user: one of the other sex who neither blocks nor is
     * blocked, taking turns by the day; null when there is none.
     */
    private Store.User zuijianOf(Store.User self) {
        List<Store.User> candidates = new ArrayList<Store.User>();
        for (Store.User u : store.users()) {
            if (u != self && u.sex != self.sex && !self.blacklist.contains(u.id) && !u.blacklist.contains(self.id)) {
                candidates.add(u);
            }
        }
        if (candidates.isEmpty()) {
            return null;
        }
        return candidates.get((int) (java.time.LocalDate.now().toEpochDay() % candidates.size()));
    }

    private static String zuijianId(Store.User other) {
        return java.time.LocalDate.now() + "_" + other.id;
    }

    /**
     * JsonZuiJian: today's recommendation with the tags both have; a user who is no VIP sees
     * who it is (othersId) only after liking it or paying for a look.
     */
    private Object zuijian(StubServer.Call call) {
        return zuijian(call.user());
    }

    private Object zuijian(Store.User self) {
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Store.User other = zuijianOf(self);
            if (other == null) {
                return map;
            }
            String attitude = self.likes.contains(other.id) ? "1" : self.skipped.contains(other.id) ? "2" : "0";
            boolean shown = self.vipType > 0 || "1".equals(attitude) || zuijianId(other).equals(self.settings.get("zuijian.bought"));
            List<String> common = new ArrayList<String>(self.tags);
            common.retainAll(other.tags);
            List<String> mine = new ArrayList<String>(self.tags);
            mine.removeAll(common);
            List<String> others = new ArrayList<String>(other.tags);
            others.removeAll(common);
            map.put("id", zuijianId(other));
            map.put("othersId", shown ? other.id : "");
            map.put("nickName", other.nickName);
            map.put("age", String.valueOf(other.age));
            map.put("province", String.valueOf(other.province));
            map.put("city", String.valueOf(other.city));
            map.put("height", String.valueOf(other.height));
            // the store keeps no weight, hometown, house or car: "0" is none
            map.put("weight", "0");
            map.put("birthProvince", "0");
            map.put("birthCity", "0");
            map.put("house", "0");
            map.put("car", "0");
            map.put("education", String.valueOf(other.education));
            map.put("salary", String.valueOf(other.salary));
            map.put("avatar", other.avatar);
            map.put("sex", other.sex);
            map.put("vipType", other.vipType);
            map.put("commtagList", common);
            map.put("tagList1", mine);
            map.put("tagList2", others);
            map.put("score", String.valueOf(common.size() * 100 / Math.max(1, common.size() + mine.size() + others.size())));
            long midnight = java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            map.put("secondsLeft", String.valueOf(midnight - System.currentTimeMillis() / 1000));
            map.put("attitude", attitude);
            map.put("serviceId", "zuijian_once");
            map.put("needShowDialog", !shown);
        }
        return map;
    }

    /**
     * The home's daily card (JSONHomePage.DailyRecommend) for today's recommendation, or null when
     * there is none or the user already liked or passed on it.
     */
    Map<String, Object> dailyRecommend(Store.User self) {
        Map<String, Object> zuijian = (Map<String, Object>) zuijian(self);
        Store.User other = zuijianOf(self);
        if (other == null || !"0".equals(zuijian.get("attitude"))) {
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("name", other.nickName);
        info.put("age", other.age);
        info.put("avatar", other.avatar);
        info.put("province", String.valueOf(other.province));
        info.put("city", String.valueOf(other.city));
        info.put("height", other.height);
        info.put("education", other.education);
        info.put("salary", other.salary);
        info.put("vipType", other.vipType);
        info.put("selectedTag", zuijian.get("commtagList"));
        info.put("score", Integer.parseInt((String) zuijian.get("score")));
        Map<String, Object> card = new LinkedHashMap<String, Object>();
        card.put("attitude", zuijian.get("attitude"));
        card.put("avatar", other.avatar);
        card.put("nickName", other.nickName);
        card.put("score", info.get("score"));
        card.put("secondsLeft", zuijian.get("secondsLeft"));
        card.put("firstCardKey", "dailyRecommendDetailInfo");
        card.put("dailyRecommendDetailInfo", info);
        return card;
    }

    /** JSONZuijianAttitude: likes (flag 1) or passes on (2) today's recommendation (id). */
    private Object zuijianAttitude(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("id");
        String flag = call.require("flag");
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Store.User other = zuijianOf(self);
            if (other == null || !zuijianId(other).equals(id)) {
                throw new StubServer.ApiError(404, "no such recommendation");
            }
            if ("1".equals(flag)) {
                self.likes.add(other.id);
                self.skipped.remove(other.id);
            } else if ("2".equals(flag)) {
                self.skipped.add(other.id);
                self.likes.remove(other.id);
            } else {
                throw new StubServer.ApiError(400, "bad flag");
            }
            map.put("othersId", other.id);
        }
        return map;
    }

    /**
     * JsonZuijianDeal: a look at today's recommendation paid from the coins (status 1, who it is),
     * or, short of coins, status 2 with the debt and an order for the look.
     */
    private Object zuijianBuyOnce(StubServer.Call call) {
        Store.User self = call.user();
        if (!"zuijian_once".equals(call.require("serviceId"))) {
            throw new StubServer.ApiError(404, "no such service");
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Store.User other = zuijianOf(self);
            if (other == null) {
                throw new StubServer.ApiError(404, "no such recommendation");
            }
            map.put("price", String.valueOf(ZUIJIAN_PRICE));
            if (self.coins >= ZUIJIAN_PRICE) {
                self.coins -= ZUIJIAN_PRICE;
                self.settings.put("zuijian.bought", zuijianId(other));
                map.put("status", "1");
                map.put("othersId", other.id);
                map.put("debt", "0");
            } else {
                map.put("status", "2");
                map.put("debt", String.valueOf(ZUIJIAN_PRICE - self.coins));
                map.put("dealId", store.newDeal(self, "zuijian_once", String.valueOf(ZUIJIAN_PRICE / 10.0)).id);
            }
            map.put("totalBalance", String.valueOf(self.coins));
        }
        return map;
    }

    // ---- praise lists ----

    private static final String PRAISE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * JSONPraisePage: the praises of the user's trends and photos by others (received) or the
     * user's praises of others' (given), newest first, older than cursor, pageSize of them;
     * received praises are shown to VIPs only.
     */
    private Object praiseList(StubServer.Call call, boolean received) {
        Store.User self = call.user();
        int size = Math.max(1, call.intParam("pageSize", 20));
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        long before = Long.MAX_VALUE;
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(PRAISE_TIME);
        if (call.param("cursor") != null) {
            try {
                before = format.parse(call.param("cursor")).getTime();
                pageNo = 1;
            } catch (java.text.ParseException e) {
                throw new StubServer.ApiError(400, "bad cursor");
            }
        }
        List<Object[]> praises = new ArrayList<Object[]>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (Store.Topic t : store.topics.values()) {
                for (Map.Entry<String, Long> e : t.praisedAt.entrySet()) {
                    boolean mine = received ? self.id.equals(t.userId) && !self.id.equals(e.getKey())
                            : self.id.equals(e.getKey()) && !self.id.equals(t.userId);
                    if (mine && e.getValue() < before) {
                        praises.add(new Object[]{e.getValue(), received ? e.getKey() : t.userId, t, null});
                    }
                }
            }
            for (Store.User u : store.users()) {
                for (Store.Photo p : u.photos) {
                    for (Map.Entry<String, Long> e : p.praisedAt.entrySet()) {
                        boolean mine = received ? u == self && !self.id.equals(e.getKey())
                                : self.id.equals(e.getKey()) && u != self;
                        if (mine && e.getValue() < before) {
                            praises.add(new Object[]{e.getValue(), received ? e.getKey() : u.id, null, p});
                        }
                    }
                }
            }
            praises.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
            boolean vip = !received || self.vipType > 0;
            Set<String> people = new java.util.LinkedHashSet<String>();
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < praises.size(); i++) {
                Object[] p = praises.get(i);
                people.add((String) p[1]);
                if (!vip || i < (pageNo - 1) * size || list.size() >= size) {
                    continue;
                }
                Store.User u = store.user((String) p[1]);
                Map<String, Object> user = new LinkedHashMap<String, Object>();
                user.put("id", u.id);
                user.put("name", u.nickName);
                user.put("avatar", u.avatar);
                user.put("sex", u.sex);
                user.put("age", String.valueOf(u.age));
                user.put("vipType", String.valueOf(u.vipType));
                user.put("height", String.valueOf(u.height));
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("user", user);
                item.put("praiseTime", format.format(new java.util.Date((Long) p[0])));
                item.put("prettyTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date((Long) p[0])));
                item.put("visited", String.valueOf(!received || (Long) p[0] <= self.praisesSeenAt));
                if (p[2] != null) {
                    Store.Topic t = (Store.Topic) p[2];
                    Map<String, Object> trend = new LinkedHashMap<String, Object>();
                    trend.put("id", t.id);
                    trend.put("praiseCount", String.valueOf(t.praisedBy.size()));
                    trend.put("content", t.content);
                    item.put("praiseId", t.id + "_" + u.id);
                    item.put("type", "0");
                    item.put("trend", trend);
                } else {
                    Store.Photo photo = (Store.Photo) p[3];
                    item.put("praiseId", photo.id + "_" + u.id);
                    item.put("type", "1");
                    List<String> photos = new ArrayList<String>();
                    photos.add(photo.url);
                    item.put("photoList", photos);
                }
                list.add(item);
            }
            Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
            pageInfo.put("pageNo", String.valueOf(pageNo));
            pageInfo.put("pageSize", String.valueOf(size));
            pageInfo.put("totalSize", String.valueOf(vip ? praises.size() : 0));
            if (received && vip && call.param("cursor") == null && pageNo == 1) {
                self.praisesSeenAt = System.currentTimeMillis();
            }
            map.put("vip", vip ? "1" : "0");
            map.put("praises", list);
            map.put("pageinfo", pageInfo);
            map.put("totalPeople", String.valueOf(people.size()));
        }
        return map;
    }

    /** JSONPraise: praises the photo (pid), public (type 1) or private (3), once a user. */
    private Object praisePhoto(StubServer.Call call) {
        Store.User self = call.user();
        String pid = call.require("pid");
        synchronized (store) {
            for (Store.User u : store.users()) {
                for (Store.Photo p : u.photos) {
                    if (p.id.equals(pid)) {
                        if (u.blacklist.contains(self.id)) {
                            throw new StubServer.ApiError(565, "blocked by the user");
                        }
                        p.praisedAt.putIfAbsent(self.id, System.currentTimeMillis());
                        p.praiseCount = p.praisedAt.size();
                        Map<String, Object> map = Store.ok();
                        map.put("prompts", new ArrayList<Object>());
                        return map;
                    }
                }
            }
        }
        throw new StubServer.ApiError(404, "no such photo");
    }

    // ---- the square ----

    /** JSONSquareSectionList: all topics, then each section, with the orders they offer. */
    private Object squareSections(StubServer.Call call) {
        call.user();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("sectionId", "0");
        all.put("name", "全部");
        all.put("typeList", java.util.Arrays.asList("recommend", "newest", "hottest"));
        list.add(all);
        for (String[] s : SECTIONS) {
            Map<String, Object> section = new LinkedHashMap<String, Object>();
            section.put("sectionId", s[0]);
            section.put("name", s[1]);
            section.put("typeList", java.util.Arrays.asList("newest", "hottest"));
            list.add(section);
        }
        Map<String, Object> map = Store.ok();
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("sectionList", list);
        return map;
    }

    /**
     * JSONNewSquareTopic: a page (from 0) of the section's topics (sectionId 0: all), newest,
     * hottest (praises and comments) or recommended (latest discussed) first; a refresh counts
     * the topics published since timestamp.
     */
    private Object squareTopics(StubServer.Call call) {
        Store.User self = call.user();
        String sectionId = call.param("sectionId", "0");
        String type = call.param("type", "recommend");
        int size = Math.max(1, call.intParam("pageSize", 20));
        int page = Math.max(0, call.intParam("page", 0));
        long since;
        try {
            since = Long.parseLong(call.param("timestamp", "-1"));
        } catch (NumberFormatException e) {
            since = -1;
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Store.Topic> topics = new ArrayList<Store.Topic>();
            int fresh = 0;
            for (Store.Topic t : store.topics.values()) {
                if (!"trend".equals(t.sectionId) && ("0".equals(sectionId) || sectionId.equals(t.sectionId))
                        && store.user(t.userId) != null && !self.blacklist.contains(t.userId)) {
                    topics.add(t);
                    if (since > 0 && t.createTime > since) {
                        fresh++;
                    }
                }
            }
            if ("newest".equals(type)) {
                topics.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            } else if ("hottest".equals(type)) {
                topics.sort((a, b) -> (b.praisedBy.size() + b.comments.size()) != (a.praisedBy.size() + a.comments.size())
                        ? (b.praisedBy.size() + b.comments.size()) - (a.praisedBy.size() + a.comments.size())
                        : Long.compare(b.createTime, a.createTime));
            } else {
                topics.sort((a, b) -> Long.compare(lastDiscussTime(b), lastDiscussTime(a)));
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = page * size; i < topics.size() && list.size() < size; i++) {
                list.add(topicItem(topics.get(i), self));
            }
            map.put("topicList", list);
            map.put("timestamp", String.valueOf(System.currentTimeMillis()));
            map.put("pullRefreshCount", String.valueOf(page == 0 ? fresh : 0));
            // the trends' #tags#, most used first: the square's talking row (说说广场)
            List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
            for (String name : page == 0 ? trendTags() : new ArrayList<String>()) {
                Map<String, Object> tag = new LinkedHashMap<String, Object>();
                tag.put("name", name);
                tags.add(tag);
            }
            map.put("recommendTags", tags);
        }
        return map;
    }

    /** The square's specials (SpecialTopicList.SpecialTopic); no request of the app adds one. */
    private final List<Map<String, Object>> specials = new ArrayList<Map<String, Object>>();

    /** Adds a special, newest first in the list, opening activityUrl; its id is answered. */
    int addSpecial(String title, String bannerUrl, String activityUrl) {
        synchronized (specials) {
            Map<String, Object> special = new LinkedHashMap<String, Object>();
            special.put("id", specials.size() + 1);
            special.put("title", title);
            special.put("bannerUrl", bannerUrl);
            special.put("activityUrl", activityUrl);
            special.put("iconUrl", bannerUrl);
            special.put("updateTime", System.currentTimeMillis());
            specials.add(0, special);
            return specials.size();
        }
    }

    /** SpecialTopicList: the square's specials, newest first, pagesize of them from offset. */
    private Object specialTopics(StubServer.Call call) {
        call.user();
        int offset = Math.max(0, call.intParam("offset", 0));
        int size = Math.max(1, call.intParam("pagesize", 20));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (specials) {
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>(
                    specials.subList(Math.min(offset, specials.size()), Math.min(offset + size, specials.size())));
            data.put("offset", offset + page.size());
            data.put("activityList", page);
        }
        data.put("bannerUrl", "");
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** JSONAllPlayList, the activities under way: the square's specials, pagesize from offset. */
    private Object allPlay(StubServer.Call call) {
        Map<String, Object> map = Store.ok();
        map.putAll((Map<String, Object>) ((Map<String, Object>) specialTopics(call)).get("data"));
        return map;
    }

    // ---- the love wall's viewpoints ----

    /** A reader of the love wall topic (topicId) reports having seen it. */
    private Object reportLoveTopicViews(StubServer.Call call) {
        call.user();
        String topicId = call.require("topicId");
        for (Object[] t : LOVE_TOPICS) {
            if (String.valueOf(t[0]).equals(topicId)) {
                loveTopicViews.merge(t[0], 1, Integer::sum);
                return Store.ok();
            }
        }
        throw new StubServer.ApiError(404, "no such topic");
    }

    /**
     * JSONBCode: praises (type 1) or takes back the praise (2) of a viewpoint's comment
     * (commentId); bcode 14 when the comment is gone.
     */
    private Object praiseViewpointComment(StubServer.Call call) {
        Store.User self = call.user();
        String commentId = call.require("commentId");
        Map<String, Object> map = Store.ok();
        synchronized (viewpoints) {
            Viewpoint v = viewpointOf(commentId);
            map.put("bcode", v == null ? 14 : 0);
            for (ViewComment c : v == null ? new ArrayList<ViewComment>() : v.comments) {
                if (c.id.equals(commentId) && "2".equals(call.param("type"))) {
                    c.praisedBy.remove(self.id);
                } else if (c.id.equals(commentId)) {
                    c.praisedBy.add(self.id);
                    c.praisedAt.putIfAbsent(self.id, System.currentTimeMillis());
                }
                c.praisedAt.keySet().retainAll(c.praisedBy);
            }
        }
        return map;
    }

    /**
     * Deletes a viewpoint's comment (commentId), the commenter's or on the user's viewpoint;
     * bcode 14 when it is already gone, which the app takes as deleted.
     */
    private Object deleteViewpointComment(StubServer.Call call) {
        Store.User self = call.user();
        String commentId = call.require("commentId");
        Map<String, Object> map = Store.ok();
        synchronized (viewpoints) {
            Viewpoint v = viewpointOf(commentId);
            map.put("bcode", v == null ? 14 : 0);
            if (v != null && !v.comments.removeIf(c -> c.id.equals(commentId) && (self.id.equals(c.userId) || self.id.equals(v.userId)))) {
                throw new StubServer.ApiError(403, "not the author");
            }
        }
        return map;
    }

    // ---- psych tests, try-love invites ----

    /** Keeps whether the user likes to show the result (status) of the type of the test (userId). */
    private Object psychTestResultConfig(StubServer.Call call) {
        Store.User self = call.user();
        String testId = call.require("userId");
        String type = call.require("type");
        String status = call.require("status");
        synchronized (store) {
            self.settings.put("psychtest." + testId + "." + type, status);
        }
        return Store.ok();
    }

    void addPsychTest(String userId, int type, String title, String result, String resultDesc) {
        Store.PsychTest test = new Store.PsychTest();
        test.type = type;
        test.title = title;
        test.result = result;
        test.resultDesc = resultDesc;
        synchronized (store) {
            store.requireUser(userId).psychTests.add(test);
        }
    }

    /** Whether the owner shows the result of the test type (psychTestResultConfig; shown unless set to 0). */
    static boolean psychTestVisible(Store.User owner, int type) {
        return !"0".equals(owner.settings.get("psychtest." + owner.id + "." + type));
    }

    /**
     * LoveTestResultListBean: the tests the user (userId) took, others seeing the shown results
     * only; isCompleted tells whether the viewer took that test too.
     */
    private Object psychTestList(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.param("userId", self.id));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (Store.PsychTest t : user.psychTests) {
                boolean visible = psychTestVisible(user, t.type);
                if (!visible && user != self) {
                    continue;
                }
                boolean taken = false;
                for (Store.PsychTest mine : self.psychTests) {
                    taken |= mine.type == t.type;
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("type", t.type);
                item.put("title", t.title);
                item.put("result", t.result);
                item.put("resultDesc", t.resultDesc);
                item.put("testUrl", t.testUrl);
                item.put("backgroundImage", t.backgroundImage);
                item.put("isCompleted", taken);
                item.put("visible", visible);
                list.add(item);
            }
        }
        map.put("data", list);
        map.put("isCompletedAll", false);
        return map;
    }

    /**
     * JSONSealTestBean for the user's page: the latest test taken and how many; null when none
     * was taken.
     */
    static Map<String, Object> psychTestData(Store.User user) {
        if (user.psychTests.isEmpty()) {
            return null;
        }
        Store.PsychTest last = user.psychTests.get(user.psychTests.size() - 1);
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("name", last.title);
        map.put("type", last.result);
        map.put("typeDesc", last.resultDesc);
        map.put("level", "");
        map.put("count", user.psychTests.size());
        map.put("completed", true);
        map.put("resultStatus", psychTestVisible(user, last.type) ? 1 : 0);
        map.put("testUrl", last.testUrl);
        return map;
    }

    /** Try-love invites waiting for an answer: "from/to/merchantId". */
    private final Set<String> tryLoveInvites = java.util.Collections.synchronizedSet(new java.util.LinkedHashSet<String>());

    /**
     * Invites the friend (withUserId) to a try-love place (merchantId) by a message, answered
     * with the place (JSONInviteShilian); or answers (response) an invite from fromUserId.
     */
    private Object tryLoveInvite(StubServer.Call call) {
        Store.User self = call.user();
        String merchantId = call.require("merchantId");
        String[] merchant = null;
        for (String[] m : UserApi.TRY_LOVE_MERCHANTS) {
            if (m[0].equals(merchantId)) {
                merchant = m;
            }
        }
        if (merchant == null) {
            throw new StubServer.ApiError(404, "no such place");
        }
        String from = call.param("fromUserId");
        if (from != null) {
            call.require("response");
            if (!tryLoveInvites.remove(from + "/" + self.id + "/" + merchantId)) {
                throw new StubServer.ApiError(404, "no such invite");
            }
            return Store.ok();
        }
        Store.User friend = store.requireUser(call.require("withUserId"));
        store.send(self, friend.id, "0", "邀请你去" + merchant[3] + "试恋");
        tryLoveInvites.add(self.id + "/" + friend.id + "/" + merchantId);
        Map<String, Object> map = Store.ok();
        map.put("id", merchant[0]);
        map.put("title", merchant[3]);
        map.put("imgUrl", "");
        map.put("recommendReason", merchant[5]);
        return map;
    }

    // ---- the love class's chapters ----

    private Course requireCourse(StubServer.Call call) {
        int id = call.intParam("courseId", 0);
        synchronized (courses) {
            if (id < 1 || id > courses.size()) {
                throw new StubServer.ApiError(404, "no such course");
            }
            return courses.get(id - 1);
        }
    }

    /** JSONResult of VoiceParam: the chapter after (step 1) or before (-1) chapterId. */
    private Object chapterVoice(StubServer.Call call, int step) {
        Store.User self = call.user();
        Course course = requireCourse(call);
        int chapter = call.intParam("chapterId", 0) + step;
        if (chapter < 1 || chapter > course.totalChapter) {
            throw new StubServer.ApiError(404, step > 0 ? "no next chapter" : "no previous chapter");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("index", chapter);
        data.put("state", course.learners.contains(self.id) ? 1 : 0);
        data.put("courseId", String.valueOf(course.id));
        data.put("chapterId", String.valueOf(chapter));
        data.put("chapterName", course.title + " 第" + chapter + "节");
        data.put("courseImage", course.coverImage);
        data.put("voiceDuration", 0);
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** What a course costs, in yuan (coins count tenths of a yuan). */
    static final int COURSE_PRICE = 9;

    /**
     * The course's page (/wap/special/lovecourse/course/{id}), for the user of the access_token
     * (query or the web view's cookie): its chapters with their audio, and for a user who has not
     * joined it the user's order for it, with the link that confirms it (jiaoyou://pay/order/confirm,
     * buy=lovecourse, the price and the user's coins); paying the order joins the course.
     */
    private Object coursePage(StubServer.Call call) {
        String id = call.path.substring(call.path.lastIndexOf('/') + 1);
        Store.User self = call.optUser();
        String cookie = call.header("Cookie");
        if (self == null && cookie != null) {
            for (String part : cookie.split(";\\s*")) {
                self = part.startsWith("access_token=") ? store.bySession(part.substring(13)) : self;
            }
        }
        Course course;
        synchronized (courses) {
            int n = id.matches("\\d+") ? Integer.parseInt(id) : 0;
            if (n < 1 || n > courses.size()) {
                throw new StubServer.ApiError(404, "no such course");
            }
            course = courses.get(n - 1);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(course.title).append("</title></head><body><h1>").append(course.title).append("</h1><p>共")
                .append(course.totalChapter).append("节 · ").append(course.learners.size()).append("人在学</p><ol>");
        for (int i = 1; i <= course.totalChapter; i++) {
            html.append("<li><a href=\"").append(server.getBaseUrl()).append("/api/course_voice?courseId=").append(course.id)
                    .append("&chapterId=").append(i).append("\">").append(course.title).append(" 第").append(i).append("节</a></li>");
        }
        html.append("</ol>");
        if (self != null && !course.learners.contains(self.id)) {
            Store.Deal deal = null;
            synchronized (store) {
                for (Store.Deal d : self.deals) {
                    deal = ("course:" + course.id).equals(d.product) && !d.paid ? d : deal;
                }
                if (deal == null) {
                    deal = store.newDeal(self, "course:" + course.id, String.valueOf(COURSE_PRICE));
                    final Store.User buyer = self;
                    deal.onPaid = () -> {
                        synchronized (courses) {
                            course.learners.add(buyer.id);
                        }
                    };
                }
                html.append("<p><a href=\"jiaoyou://pay/order/confirm?dealId=").append(deal.id).append("&productName=")
                        .append(course.title).append("&buy=lovecourse&rmb=").append(COURSE_PRICE).append("&totalBalance=")
                        .append(self.coins).append("\">购买课程 ").append(COURSE_PRICE).append("元</a></p>");
            }
        } else if (self != null) {
            html.append("<p>已购买</p>");
        }
        call.contentType = "text/html; charset=utf-8";
        return html.append("</body></html>").toString();
    }

    /** A chapter's audio, as added (addChapterAudio), to a logged-in user. */
    private Object courseVoice(StubServer.Call call) {
        call.user();
        Course course = requireCourse(call);
        int chapter = call.intParam("chapterId", 0);
        if (chapter < 1 || chapter > course.totalChapter) {
            throw new StubServer.ApiError(404, "no such chapter");
        }
        synchronized (courses) {
            byte[] audio = course.audio.get(chapter);
            if (audio == null) {
                call.status = 404;
                return Store.error(404, "no audio for the chapter");
            }
            call.contentType = course.audioTypes.get(chapter);
            return audio;
        }
    }
}
