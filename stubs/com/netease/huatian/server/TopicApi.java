// Part of the stand-in for the app's own HTTP server (see StubServer): topics and their
// comments, the users' trends (posts) with praises, and the love class's courses (its home page
// and love lab).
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
        server.on("/api/trend_list", call -> list(call, "trend"));
        server.on("/api/concerned_trend_list", this::followedTrends);
        server.on("/api/tag_trend_list", call -> {
            // the app sends its account name as the token here; trends carry no tags on this
            // server, so a tag's page holds the tag alone
            Map<String, Object> tag = new LinkedHashMap<String, Object>();
            tag.put("name", call.param("tag", ""));
            tag.put("mediaType", 1);
            Map<String, Object> map = Store.ok();
            map.put("tagInfo", tag);
            map.put("infos", new ArrayList<Object>());
            map.put("count", 0);
            map.put("totalCount", 0);
            map.put("timestamp", call.intParam("timestamp", 0));
            return map;
        });
        server.on("/api/topic_detail", this::detail);
        server.on("/api/trend_detail", this::detail);
        server.on("/api/delete_topic", this::delete);
        server.on("/api/delete_trend", this::delete);
        server.on("/api/publish_comment", this::comment);
        server.on("/api/topic_comment", this::comments);
        server.on("/api/all_reply_list", this::comments);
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
        server.on("/api/love_idea_random_topic", this::loveTopic);
        server.on("/api/viewpoint_list", this::viewpoints);
        server.on("/api/viewpoint_hot_list", this::viewpoints);
        server.on("/api/viewpoint_detail", this::viewpointDetail);
        server.on("/api/love_wall_comment_list", this::viewpointComments);
        server.on("/api/h4", this::viewpointNotices);
    }

    /**
     * The love wall's topics (questions users answer with viewpoints): id, title, publish time.
     * No request of the app adds one; no request handled here publishes a viewpoint, so the
     * wall holds none and the viewpoint answers are empty.
     */
    private static final Object[][] LOVE_TOPICS = {
            {1L, "你心目中理想的另一半是什么样子？", 1500000000000L},
            {2L, "第一次约会，你会选择去哪里？", 1500100000000L},
            {3L, "异地恋，你能坚持下去吗？", 1500200000000L},
    };

    private static Map<String, Object> loveTopic(Object[] t) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("topicId", t[0]);
        map.put("type", 0);
        map.put("viewCount", 0);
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

    /** JSONLoveTopicIdeaData: the topic asked for (topicId), or one at random, with its viewpoints. */
    private Object loveTopic(StubServer.Call call) {
        call.user();
        Object[] topic = LOVE_TOPICS[new java.util.Random().nextInt(LOVE_TOPICS.length)];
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
        data.put("views", new ArrayList<Object>());
        data.put("total", 0);
        data.put("newCount", 0);
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** JSONBaseList of JSONViewpoint: the user's (userId) viewpoints, hot or newest. */
    private Object viewpoints(StubServer.Call call) {
        call.user();
        Map<String, Object> map = Store.ok();
        map.put("data", new ArrayList<Object>());
        return map;
    }

    /** JSONBaseData of JSONViewpointDetail: bcode 11 (deleted) for a viewpoint the wall lacks. */
    private Object viewpointDetail(StubServer.Call call) {
        call.user();
        Map<String, Object> map = Store.ok();
        map.put("bcode", 11);
        return map;
    }

    /** JSONLoveIdeaWallComment: the hot and new comments of a viewpoint (viewId). */
    private Object viewpointComments(StubServer.Call call) {
        call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("hotComment", new ArrayList<Object>());
        data.put("newComment", new ArrayList<Object>());
        Map<String, Object> map = Store.ok();
        map.put("bcode", 0);
        map.put("data", data);
        return map;
    }

    /** JSONViewpointNoticeList: praises or comments (noticeType) on the user's viewpoints. */
    private Object viewpointNotices(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("lastVisitTime", self.lastLogin);
        data.put("notices", new ArrayList<Object>());
        Map<String, Object> map = Store.ok();
        map.put("data", data);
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

    /** JSONVoteMessage: votes on the user's topics; published topics carry no vote items here. */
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
        synchronized (store) {
            if (store.topics.get(call.require("relatedId")) == null) {
                throw new StubServer.ApiError(404, "no such topic");
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", new ArrayList<Object>());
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
        Map<String, Integer> used = new LinkedHashMap<String, Integer>();
        java.util.regex.Pattern tag = java.util.regex.Pattern.compile("#([^#\\s]+)#");
        synchronized (store) {
            for (Store.Topic t : store.topics.values()) {
                if ("trend".equals(t.sectionId) && t.content != null) {
                    java.util.regex.Matcher m = tag.matcher(t.content);
                    while (m.find()) {
                        used.merge(m.group(1), 1, Integer::sum);
                    }
                }
            }
        }
        List<String> names = new ArrayList<String>(used.keySet());
        names.sort((a, b) -> used.get(b) - used.get(a));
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
        map.put("contextType", "1");
        map.put("photoList", new String[0]);
        map.put("sectionInfo", section(t.sectionId));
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

    /** JSONResult's data as JSONClassMain reads it: the courses, newest first. */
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
        data.put("exam", new ArrayList<Object>());
        data.put("examTotalCount", 0);
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /**
     * JSONResult's data as LoveHomeBean reads it: the courses, newest first, with their learners'
     * avatars; the love class holds no exams and no relief section.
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
        data.put("exam", new ArrayList<Object>());
        data.put("course", list);
        data.put("recentExamUser", new ArrayList<Object>());
        data.put("examTotalCount", 0);
        data.put("courseTotalCount", list.size());
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** The love lab's exams by page (JSONBaseList of ExamBean): the love class holds none. */
    private Object examList(StubServer.Call call) {
        call.user();
        Map<String, Object> map = Store.ok();
        map.put("data", new ArrayList<Object>());
        return map;
    }

    /** BoughtCountBean: the exams the user owns; with none on sale, none. */
    private Object examExtraInfo(StubServer.Call call) {
        call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("ownedExamCount", 0);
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
        map.put("photoList", new String[0]);
        return map;
    }

    private Object publish(StubServer.Call call, String kind) {
        Store.User self = call.user();
        Store.Topic t = new Store.Topic();
        t.id = store.newId();
        t.title = call.param("title", "");
        t.content = call.param("content", "");
        if (t.title.isEmpty() && t.content.isEmpty()) {
            throw new StubServer.ApiError(400, "empty " + kind);
        }
        t.userId = self.id;
        t.sectionId = "trend".equals(kind) ? "trend" : call.param("sectionId", "0");
        t.videoUrl = call.param("videoUrl");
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

    private Object followedTrends(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (store) {
            self.trendsSeenAt = System.currentTimeMillis();
        }
        return page(call, self, t -> "trend".equals(t.sectionId) && self.following.contains(t.userId));
    }

    private Object page(StubServer.Call call, Store.User self, java.util.function.Predicate<Store.Topic> filter) {
        int size = Math.max(1, call.intParam("pageSize", 20));
        int page = Math.max(1, call.intParam("page", call.intParam("pageNo", 1)));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            List<Store.Topic> all = new ArrayList<Store.Topic>(store.topics.values());
            int skip = (page - 1) * size;
            for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
                Store.Topic t = all.get(i);
                if (store.user(t.userId) == null || self.blacklist.contains(t.userId) || !filter.test(t)) {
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
        map.put("list", list);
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
     * topics newer than createdTime, and the newest topic with up to three of its commenters'
     * avatars. The store keeps no viewpoints, so there are none to show.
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
            int fresh = 0;
            Store.Topic newest = null;
            for (Store.Topic t : store.topics.values()) {
                if (self.id.equals(t.userId)) {
                    for (Store.Comment c : t.comments) {
                        if (!self.id.equals(c.userId) && c.createTime > self.commentsSeenAt) {
                            comments++;
                        }
                    }
                }
                if (t.createTime > since) {
                    fresh++;
                }
                if (newest == null || t.createTime > newest.createTime) {
                    newest = t;
                }
            }
            data.put("praiseCount", 0);
            data.put("commentCount", comments);
            data.put("totalUnread", comments);
            data.put("newCount", fresh);
            if (newest != null) {
                Map<String, Object> topic = new LinkedHashMap<String, Object>();
                topic.put("type", 0);
                topic.put("viewCount", newest.commentCount);
                topic.put("topicId", Integer.parseInt(newest.id));
                topic.put("title", newest.title);
                List<String> avatars = new ArrayList<String>();
                for (Store.Comment c : newest.comments) {
                    Store.User u = store.user(c.userId);
                    if (u != null && !u.avatar.isEmpty() && !avatars.contains(u.avatar) && avatars.size() < 3) {
                        avatars.add(u.avatar);
                    }
                }
                topic.put("randomAvatars", avatars);
                data.put("newOrRandomTopic", topic);
            }
            data.put("godViews", new ArrayList<Object>());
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
        c.replyToId = call.param("replyId", call.param("commentId"));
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

    private Object comments(StubServer.Call call) {
        call.user();
        Store.Topic t = require(call);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Store.Comment c : t.comments) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", c.id);
                item.put("content", c.content);
                item.put("replyToId", c.replyToId);
                item.put("createTime", c.createTime);
                item.put("user", store.user(c.userId));
                list.add(item);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("list", list);
        map.put("total", list.size());
        return map;
    }

    private Object praise(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        Store.Topic t = require(call);
        Map<String, Object> map = Store.ok();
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

    private Object praisedList(StubServer.Call call) {
        Store.User self = call.user();
        Store.Topic t = require(call);
        List<Store.User> users = new ArrayList<Store.User>();
        synchronized (store) {
            if (self.id.equals(t.userId)) {
                self.praisesSeenAt = System.currentTimeMillis();
            }
            for (String id : t.praisedBy) {
                users.add(store.user(id));
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("list", users);
        return map;
    }
}
