// Part of the stand-in for the app's own HTTP server (see StubServer): the happy events users
// write about finding their partner. Each user has at most one event: the first create opens a
// draft, save keeps it as a draft, submit hands it in (and later submits replace it), and the
// recommend list shows the events handed in, the user's own as myWedding.
package com.netease.huatian.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HappyEventApi {

    /** A user's happy event; auditStatus -1 new, 0 draft, 1 handed in. */
    static class Event {
        int id;
        String userId;
        String spouseNickName = "";
        long startTime;
        int processStatus;
        String title = "";
        String content = "";
        String contactInfo = "";
        long createTime;
        long submitTime;
        int auditStatus = -1;
        final List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
    }

    private final StubServer server;
    private final Store store;
    /** Events by user id, in the order they were opened. */
    private final Map<String, Event> events = new LinkedHashMap<String, Event>();

    HappyEventApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/happy_event_create", this::create);
        server.on("/api/happy_event_save", call -> write(call, 0));
        server.on("/api/happy_event_submit", call -> write(call, 1));
        server.on("/api/happy_event_recommend_list", this::recommendList);
        server.onPrefix("/api/happy_event_detail", this::detailPage);
    }

    private Event eventOf(Store.User user) {
        Event event = events.get(user.id);
        if (event == null) {
            event = new Event();
            event.id = events.size() + 1;
            event.userId = user.id;
            event.createTime = System.currentTimeMillis();
            events.put(user.id, event);
        }
        return event;
    }

    /** HappyEventCreateBean: the user's event, a new draft on the first call. */
    private Object create(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (events) {
            Event event = eventOf(self);
            Map<String, Object> map = Store.ok();
            map.put("id", event.id);
            map.put("nickName", self.nickName);
            map.put("spouseNickName", event.spouseNickName);
            map.put("startTime", event.startTime);
            map.put("processStatus", event.processStatus);
            map.put("title", event.title);
            map.put("content", event.content);
            map.put("createTime", event.createTime);
            map.put("pictureList", new ArrayList<Object>(event.pictures));
            map.put("auditStatus", event.auditStatus);
            map.put("operationStatus", 0);
            map.put("needReplace", event.submitTime > 0 ? 1 : 0);
            return map;
        }
    }

    /** Save (auditStatus 0) or submit (1) the form fields; HappyEventSaveBean: the event id. */
    private Object write(StubServer.Call call, int auditStatus) {
        Store.User self = call.user();
        synchronized (events) {
            Event event = eventOf(self);
            event.spouseNickName = call.param("spouseNickName", event.spouseNickName);
            event.processStatus = call.intParam("processStatus", event.processStatus);
            try {
                event.startTime = Long.parseLong(call.param("startTime", String.valueOf(event.startTime)).trim());
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(400, "bad startTime");
            }
            event.title = call.param("title", event.title);
            event.content = call.param("content", event.content);
            event.contactInfo = call.param("contactInfo", event.contactInfo);
            String pictureList = call.param("pictureList");
            if (pictureList != null) {
                event.pictures.clear();
                JsonElement json = new JsonParser().parse(pictureList);
                JsonArray array = json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
                for (JsonElement item : array) {
                    Map<String, Object> picture = new LinkedHashMap<String, Object>();
                    for (String key : new String[]{"originalURL", "thumbnailURL1", "thumbnailURL2"}) {
                        JsonElement value = item.getAsJsonObject().get(key);
                        picture.put(key, value == null || value.isJsonNull() ? null : value.getAsString());
                    }
                    event.pictures.add(picture);
                }
            }
            if (auditStatus == 1) {
                event.submitTime = System.currentTimeMillis();
                event.auditStatus = 1;
            } else if (event.auditStatus < 0) {
                event.auditStatus = 0;
            }
            Map<String, Object> map = Store.ok();
            map.put("id", event.id);
            return map;
        }
    }

    private Map<String, Object> showItem(Event event) {
        Store.User user = store.user(event.userId);
        String nickName = user == null ? "" : user.nickName;
        boolean male = user == null || user.sex == 1;
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", event.id);
        item.put("coverList", new ArrayList<Object>(event.pictures));
        item.put("coverIntroduce", event.title);
        item.put("createTime", String.valueOf(event.submitTime));
        item.put("startTime", event.startTime);
        item.put("maleNickName", male ? nickName : event.spouseNickName);
        item.put("femaleNickname", male ? event.spouseNickName : nickName);
        item.put("recommendFlag", 0);
        item.put("processStatus", event.processStatus);
        return item;
    }

    /** HappyEventRecommendBean: the handed-in events of others, newest first, by offset. */
    private Object recommendList(StubServer.Call call) {
        Store.User self = call.user();
        int offset = Math.max(0, call.intParam("offset", 0));
        int pageSize = Math.max(1, call.intParam("pageSize", 20));
        synchronized (events) {
            List<Event> shown = new ArrayList<Event>();
            for (Event event : events.values()) {
                if (event.submitTime > 0) {
                    shown.add(0, event);
                }
            }
            Event mine = events.get(self.id);
            int success = shown.size();
            if (mine != null) {
                shown.remove(mine);
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = offset; i < shown.size() && list.size() < pageSize; i++) {
                list.add(showItem(shown.get(i)));
            }
            Map<String, Object> map = Store.ok();
            map.put("userRegisterTime", self.registerTime);
            map.put("userRegisterDays", (System.currentTimeMillis() - self.registerTime) / 86400000L);
            map.put("successCount", success);
            map.put("totalCount", shown.size());
            map.put("myWedding", mine != null && mine.submitTime > 0 && offset == 0 ? showItem(mine) : null);
            map.put("nextOffset", offset + list.size());
            map.put("timestamp", System.currentTimeMillis());
            map.put("hasMore", offset + list.size() < shown.size());
            map.put("list", list);
            return map;
        }
    }

    static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The event's page (/api/happy_event_detail&lt;id&gt;): the couple as its title, their story and
     * pictures; others see only events handed in.
     */
    private Object detailPage(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.path.substring("/api/happy_event_detail".length());
        synchronized (events) {
            for (Event event : events.values()) {
                if (String.valueOf(event.id).equals(id) && (event.submitTime > 0 || self.id.equals(event.userId))) {
                    Map<String, Object> item = showItem(event);
                    String couple = html((String) item.get("maleNickName")) + " &amp; " + html((String) item.get("femaleNickname"));
                    StringBuilder page = new StringBuilder();
                    page.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(couple).append("</title></head><body>");
                    page.append("<h1>").append(html(event.title)).append("</h1>");
                    page.append("<p>").append(couple).append("</p>");
                    page.append("<p>").append(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(event.startTime))).append("</p>");
                    page.append("<p>").append(html(event.content)).append("</p>");
                    for (Map<String, Object> picture : event.pictures) {
                        page.append("<img src=\"").append(html((String) picture.get("originalURL"))).append("\">");
                    }
                    page.append("</body></html>");
                    call.contentType = "text/html; charset=utf-8";
                    return page.toString();
                }
            }
        }
        call.status = 404;
        call.contentType = "text/html; charset=utf-8";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>no such happy event</body></html>";
    }
}
