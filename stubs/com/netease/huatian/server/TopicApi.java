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
