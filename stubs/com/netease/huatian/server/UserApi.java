// Part of the stand-in for the app's own HTTP server (see StubServer): profiles and photos,
// recommendation and search lists, likes, follows, visitors, blacklist, gifts and coins,
// settings, upload tokens, and payment and VIP purchases (which answer unpaid).
package com.netease.huatian.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class UserApi {

    /** The gifts the server sells, by id: name and price in coins. */
    private static final String[][] GIFTS = {
            {"1", "rose", "10"}, {"2", "chocolate", "50"}, {"3", "ring", "520"}};

    /** The member privileges the server lists, by group: the group title, then title|desc rows. */
    private static final String[][] PRIVILEGE_GROUPS = {
            {"身份特权", "尊贵标识|资料页展示会员标识", "隐身访问|访问他人不留痕迹"},
            {"沟通特权", "畅聊无限|每天发信不限次数", "已读回执|查看对方是否已读来信"}};

    /** The member services the server sells: id, months, price in yuan. */
    static final String[][] VIP_SERVICES = {{"801", "1", "30"}, {"803", "3", "78"}, {"812", "12", "238"}};

    /** The coin packs the server sells: product id, price in yuan, coins. */
    static final String[][] RECHARGES = {{"c60", "6", "60"}, {"c300", "30", "300"}, {"c980", "98", "980"}};

    private final StubServer server;
    private final Store store;

    UserApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/user/userPageInfo", this::pageInfo);
        server.on("/api/user/userDetailInfo", this::pageInfo);
        server.on("/api/person_detail", this::noticeDetail);
        server.onPrefix("/park/xunren/", this::noticePage);
        server.on("/api/user/userPageInfoExtra", this::pageInfoExtra);
        server.on("/api/user/updateNew", this::update);
        server.on("/api/publish_profile", this::update);
        server.on("/api/user/addUser", call -> {
            Store.User self = call.user();
            // the picture code the device (deviceNo) was last shown, when it was shown one
            String imageCode = store.imageCode(call.header("deviceNo"));
            if (imageCode != null && !imageCode.equals(call.param("verifyCode"))) {
                throw new StubServer.ApiError(400, "验证码错误");
            }
            synchronized (store) {
                // the new user's inviter (an id, or empty), kept with the profile the form fills in
                self.settings.put("inviterId", call.param("inviterId", ""));
            }
            return update(call);
        });
        server.on("/api/trace_people", this::tracePeople);
        server.on("/api/answer_timeline", this::answerTimeline);
        server.on("/api/submit_question_answers", this::submitAnswers);
        server.on("/api/skip_question", this::skipQuestion);
        server.on("/api/user/checkName", this::checkName);
        server.on("/api/update_monolog", call -> {
            Store.User user = call.user();
            synchronized (store) {
                user.monolog = call.param("monolog", call.param("content", ""));
            }
            return Store.ok();
        });
        server.on("/api/update_avatar", this::updateAvatar);
        server.on("/api/add_photos", this::addPhotos);
        server.on("/api/delete_photo", this::deletePhoto);
        server.on("/api/delete_private_photo", this::deletePhoto);
        server.on("/api/photo_list", this::photoList);
        server.on("/api/avatar_photos", this::photoList);
        server.on("/api/photo/newSegmentPhotoList", this::segmentPhotoList);
        server.on("/api/set_photo_index", this::setPhotoIndex);
        server.on("/open/api/recommend/v1/home", this::recommendHome);
        server.on("/wap/recommend_page", this::recommendHome);
        server.on("/api/recommend_people", this::recommendPeople);
        // JSONActivityObject: the home page's activity banners; the store runs no activities
        server.on("/api/recommend/activity/get", call -> {
            Map<String, Object> map = Store.ok();
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("dataList", new ArrayList<Object>());
            map.put("data", data);
            return map;
        });
        server.on("/api/feature_search", this::search);
        server.on("/api/upload_location", this::uploadLocation);
        server.on("/api/nearby_people", this::nearby);
        server.on("/open/api/nearby/voicechat/interaction", this::voiceInteraction);
        server.on("/api/follow", call -> follow(call, true));
        server.on("/api/unfollow", call -> follow(call, false));
        server.on("/api/followee_count", this::followCount);
        server.on("/api/encounter_like_other", call -> like(call, true));
        server.on("/api/cancel_like", call -> like(call, false));
        server.on("/api/unlike_user", this::unlikeUser);
        server.on("/api/rate_avatar", this::rateAvatar);
        server.on("/api/v2", this::askAvatar);
        server.on("/api/unlock_photo", this::unlockPhoto);
        server.on("/api/report_view_photo", call -> {
            Store.User self = call.user();
            Store.User user = store.requireUser(call.require("userId"));
            // looking at a user's photos is a visit to them
            synchronized (store) {
                visit(self, user);
            }
            return Store.ok();
        });
        server.on("/api/user_by_url", this::userByUrl);
        server.on("/api/visitor_list", this::visitors);
        server.on("/api/visitor/latestvisitor", this::visitors);
        server.on("/api/clear_visitor", call -> {
            Store.User user = call.user();
            synchronized (store) {
                user.visitors.clear();
            }
            return Store.ok();
        });
        server.on("/api/black_friend", call -> black(call, true));
        server.on("/api/report_black", call -> black(call, true));
        server.on("/api/cancel_black", call -> black(call, false));
        server.on("/api/cancel_blacking", call -> black(call, false));
        server.on("/api/report_blacking", call -> black(call, true));
        server.on("/api/blacklist", this::blacklist);
        server.on("/api/gift_shop_list", this::giftShop);
        server.on("/api/gift_config", this::giftShop);
        server.on("/api/send_gift", this::sendGift);
        server.on("/api/send_red_flower_gift", this::sendGift);
        server.on("/api/received_gifts", this::receivedGifts);
        server.on("/api/received_gift_list", this::receivedGifts);
        server.on("/api/gift_sum", this::receivedGifts);
        server.on("/api/friend_gift_sum", this::friendGiftSum);
        server.on("/api/credit_record", this::creditRecord);
        server.on("/api/interest_list", this::interests);
        server.on("/api/D2", call -> addInterest(call, "music"));
        server.on("/api/E2", call -> addInterest(call, "movie"));
        server.on("/api/F2", call -> addInterest(call, "book"));
        server.on("/api/interest_delete", this::deleteInterest);
        server.on("/api/phone_impression_tag", call -> {
            // the app sends its account name as the token here: the user is the one asked about
            Store.User user = store.requireUser(call.require("userId"));
            Map<String, Object> map = Store.ok();
            synchronized (store) {
                map.put("tags", new ArrayList<String>(user.phoneTags));
            }
            return map;
        });
        server.on("/api/delete_phone_impression_tag", call -> {
            Store.User self = call.user();
            List<String> tags = call.paramValues("tags");
            synchronized (store) {
                self.phoneTags.removeAll(tags);
            }
            Map<String, Object> map = Store.ok();
            map.put("success", true);
            return map;
        });
        server.on("/api/set_impression", call -> {
            Store.User self = call.user();
            // the ids of the impression tags the user shows, comma-joined
            synchronized (store) {
                self.settings.put("impression.selected", call.param("tags", ""));
            }
            return Store.ok();
        });
        server.on("/api/get_impression", call -> {
            Store.User self = call.user();
            Store.User user = target(call, self);
            // the tags friends gave on the shared page, each with how many gave it (its id is its
            // place, from 1); all are shown until the user picks the ones to show (set_impression)
            List<Object> tags = new ArrayList<Object>();
            synchronized (store) {
                String selected = user.settings.get("impression.selected");
                int id = 0;
                for (Map.Entry<String, Integer> given : user.impressions.entrySet()) {
                    Map<String, Object> tag = new LinkedHashMap<String, Object>();
                    tag.put("id", String.valueOf(++id));
                    tag.put("tag", given.getKey());
                    tag.put("count", given.getValue());
                    tag.put("isSelected", selected == null || StubServer.split(selected).contains(String.valueOf(id)));
                    tags.add(tag);
                }
            }
            Map<String, Object> map = Store.ok();
            map.put("tags", tags);
            return map;
        });
        server.onPrefix(FRIENDS_TAG, this::friendsTagPage);
        server.on("/open/api/verify/identity/entrance", call -> {
            Store.User self = call.user();
            // the server keeps no identity checks: every user goes to the new verification
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            synchronized (store) {
                data.put("uploadAvatar", self.avatar.isEmpty());
            }
            data.put("newVerify", true);
            data.put("needVerify", true);
            Map<String, Object> map = Store.ok();
            map.put("data", data);
            return map;
        });
        server.on("/api/user/cert/template", call -> {
            // the real-photo examples are the same for everyone; no sample picture is kept
            Map<String, Object> map = Store.ok();
            map.put("rightExample", "");
            map.put("vagueExample", "");
            map.put("wrongExample", "");
            map.put("rightExampleBig", "");
            return map;
        });
        server.on("/api/id_auth", this::idAuth);
        // checks that need an outside service (face comparison, Zhima credit) can't be made on
        // this machine: they answer that the check is unavailable
        for (String path : new String[]{"/api/user/verify/cert",
                "/open/api/verify/identity/match/verify", "/wap/zm/getZMCreditLevelAuthUrl"}) {
            server.on(path, call -> {
                call.user();
                return Store.error(490, "认证服务暂不可用，请稍后再试");
            });
        }
        server.on("/open/api/verify/realMan/getVerifyStatus", this::realManStatus);
        server.on("/open/api/verify/realMan/matchVerify", this::realManMatch);
        // the site path the router opens in the in-app browser as the phone verify page
        server.on("/wap/user/verified/new/mobile", this::mobileVerifyPage);
        server.on("/api/V2", this::certList);
        server.on("/api/W2", this::certModify);
        server.on("/api/X2", this::certSubmit);
        server.on("/api/user/suggest/corp", this::suggestCorp);
        server.on("/open/api/user/voiceIntro/upload", this::uploadVoiceIntro);
        server.on("/open/api/user/voiceIntro/getByUserId", this::voiceIntro);
        server.on("/open/api/user/voiceIntro/delete", call -> {
            Store.User self = call.user();
            synchronized (store) {
                if (self.voiceIntro == null) {
                    return Store.error(404, "还没有语音介绍");
                }
                self.voiceIntro = null;
            }
            return Store.ok();
        });
        server.on("/open/api/user/voiceIntroShow/getAllData", this::voiceIntroShows);
        server.onPrefix(VOICE_FILES, this::voiceIntroFile);
        server.on("/api/verify_code_image", this::verifyCodeImage);
        server.on("/api/invite_status", this::inviteStatus);
        server.on("/api/c3", this::invitePage);
        server.on("/api/c3/logo.png", call -> {
            call.contentType = "image/png";
            return java.nio.file.Files.readAllBytes(new java.io.File(MessageApi.resDir(), "drawable/app_logo_share.png").toPath());
        });
        server.on("/wap/anti_fraud", call -> {
            call.contentType = "text/html; charset=utf-8";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>防骗指南</title></head><body><h3>防骗指南</h3>"
                    + "<p>对方借钱、要你转账或到站外交易的，多半是骗局：请拉黑并举报。</p></body></html>";
        });
        server.on("/api/receive_welfare_award", this::receiveWelfareAward);
        server.on("/api/user/idCard/template", call -> {
            // the same for everyone; no sample picture is kept
            Map<String, Object> map = Store.ok();
            map.put("mainExample", "");
            return map;
        });
        server.on("/api/service_balance", this::serviceOrder);
        server.on("/api/get_coin_by_task", this::balance);
        server.on("/api/task_and_recharge_list", this::taskAndRechargeList);
        // the coin packages of the pay sheet (the same list; only paying is unavailable here)
        server.on("/api/pay/rechargeList", this::taskAndRechargeList);
        server.on("/api/recommend_apps", call -> {
            call.user();
            Map<String, Object> map = Store.ok();
            // This server recommends no other apps.
            map.put("infos", new ArrayList<Object>());
            return map;
        });
        server.on("/api/push_switch_setting", this::setting);
        server.on("/api/push_notification_setting", this::setting);
        server.on("/api/high_credit_setting", this::setting);
        server.on("/api/update_high_credit_setting", this::setting);
        server.on("/api/update_invalid_avatar_filter", this::setting);
        server.on("/api/update_not_meet_require_filter", this::setting);
        server.on("/api/stealth_visit", this::setting);
        server.on("/api/online_status", this::setting);
        server.on("/api/user_status", this::userStatus);
        server.on("/api/nos/token", this::nosToken);
        server.on("/api/purchase_service", this::unpaid);
        server.onPrefix("/api/pay/", this::unpaid);
        server.on("/api/vip_price", this::vipPrice);
        server.on("/wap/vip_privileges", this::vipPrivileges);
        server.on("/api/unlock_photo_price", call -> {
            call.user();
            // the coins a private photo costs to unlock, by the owner's sex
            Map<String, Object> map = Store.ok();
            map.put("female", 50);
            map.put("male", 50);
            return map;
        });
        server.on("/api/assets/huatian", this::assets);
        server.on("/api/welfare/getAward", this::welfareAward);
        server.on("/api/welfare/2.0/list", this::welfareList);
        server.on("/open/api/recommend/v1/encounter/list", this::encounterList);
        server.on("/open/api/recommend/v1/encounter/encounter", this::encounter);
        server.on("/api/superLike/check", call -> {
            Store.User self = call.user();
            Store.User to = store.requireUser(call.require("toUserId"));
            synchronized (store) {
                if (to.blacklist.contains(self.id)) {
                    return Store.error(565, "blocked by the user");
                }
            }
            return Store.ok();
        });
        server.on("/api/tag/all", this::tags);
        server.on("/api/tag/save", call -> {
            Store.User self = call.user();
            synchronized (store) {
                self.tags.clear();
                self.tags.addAll(StubServer.split(call.param("tags")));
            }
            return Store.ok();
        });
        server.on("/api/search/newInfo", this::newInfo);
        server.on("/api/divination_daily", this::divinationDaily);
        server.on("/api/divination_fortune", this::divinationFortune);
        server.on("/api/welfare/luckyBag/info", this::luckyBagInfo);
        server.on("/api/welfare/luckyBag/get", this::luckyBagDraw);
        server.on("/api/welfare/index/luckyBag/info", this::luckyBagDialogInfo);
        server.on("/wap/verify_center", this::verifyCenter);
        server.on("/api/try_love_business_areas", this::tryLoveAreas);
        server.on("/api/try_love_merchant_list", this::tryLoveMerchants);
        server.on("/api/try_love_merchant_detail", this::tryLoveMerchantDetail);
    }

    /** The verifications the verify center lists, by certId. */
    private static final String[] CERT_IDS = {
            "id_card", "real_man", "mobile", "zm_credit", "education", "occupation", "vehicle", "house"};

    /**
     * JSONVerifyCenterInfo: the user's verifications; no one reviews here, so only the mobile one
     * (a checked mobile) is passed (2), an ID card or certificates sent for review are under
     * review (1) and the rest are not started (0).
     */
    private Object verifyCenter(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> certs = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (String certId : CERT_IDS) {
                Map<String, Object> cert = new LinkedHashMap<String, Object>();
                cert.put("certId", certId);
                int type = java.util.Arrays.asList(CERT_TYPES).indexOf(certId);
                Store.Cert sent = type > 0 ? self.certs.get(type) : null;
                boolean idCard = "id_card".equals(certId) && self.idCardNumber != null;
                cert.put("verifyStatus", "mobile".equals(certId) && self.isCheckMobile ? 2
                        : idCard ? 1 : sent != null ? sent.auditStatus : 0);
                cert.put("newVerify", false);
                cert.put("estimateTime", idCard ? self.idCardTime + ID_REVIEW_MS : 0);
                cert.put("welfareAvailable", false);
                cert.put("welfareString", "");
                certs.add(cert);
            }
            map.put("userId", self.id);
            map.put("nickname", self.nickName);
            map.put("avatar", self.avatar);
            map.put("avatarFlag", Integer.parseInt(self.avatarFlag));
        }
        // identity checks run in the app (its face check), as the app's own verify pages do
        map.put("useClientVerify", true);
        map.put("bannerUrl", "");
        map.put("certs", certs);
        map.put("zmCredit", 0);
        map.put("zmCreditLevel", "");
        map.put("rotationInfo", new ArrayList<Object>());
        return map;
    }

    /** When a kept ID card's review is estimated to end, after it was sent. */
    private static final long ID_REVIEW_MS = 24L * 3600 * 1000;

    /**
     * ApiUrls.ID_AUTH_URL (IdAuthResult): no register of ID cards can be had here, so a name and a
     * well-formed number (18 characters with a real birth date and the ISO 7064 check digit) are
     * kept for review; an empty name or a malformed number is refused.
     */
    private Object idAuth(StubServer.Call call) {
        Store.User self = call.user();
        String name = call.param("realName", "").trim();
        String number = call.param("idCard", "").trim().toUpperCase(java.util.Locale.ROOT);
        if (name.isEmpty()) {
            return Store.error(400, "请填写真实姓名");
        }
        if (!validIdCard(number)) {
            return Store.error(400, "身份证号有误，请填写18位身份证号");
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            self.idCardName = name;
            self.idCardNumber = number;
            self.idCardTime = System.currentTimeMillis();
            map.put("estimateTime", self.idCardTime + ID_REVIEW_MS);
        }
        return map;
    }

    /** An 18-character ID number: 17 digits with a real birth date (7th to 14th) and its check character. */
    private static boolean validIdCard(String number) {
        if (!number.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            if (java.time.LocalDate.parse(number.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE)
                    .isAfter(java.time.LocalDate.now())) {
                return false;
            }
        } catch (java.time.format.DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (number.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == number.charAt(17);
    }

    /** The certificates by certType (1 house, 2 vehicle, 3 education, 4 occupation). */
    private static final String[] CERT_TYPES = {null, "house", "vehicle", "education", "occupation"};

    /** The info keys of each certType: switch key and its name. */
    private static final String[][] CERT_KEYS = {{}, {"1|房产所在地", "2|房产面积"}, {"3|车辆品牌", "4|购车时间"},
            {"6|毕业院校", "7|最高学历"}, {"5|公司名称"}};

    private static int certType(StubServer.Call call) {
        int type = call.intParam("certType", 0);
        if (type < 1 || type >= CERT_KEYS.length) {
            throw new StubServer.ApiError(400, "bad certType");
        }
        return type;
    }

    /** A user by id, or by session token (pages of one's own send the token as the id). */
    private Store.User userOrSession(String id, Store.User self) {
        Store.User user = id == null ? self : store.user(id);
        if (user == null) {
            user = store.bySession(id);
        }
        if (user == null) {
            throw new StubServer.ApiError(404, "no such user: " + id);
        }
        return user;
    }

    /**
     * ApiUrls.SUBMIT_CERTIFICATION: sends a house, vehicle, education or occupation certificate (certType) for
     * review: its photos (certPhoto1, certPhoto2), visit permission (privacy), and each info
     * key's switch and text (switchN, contentN). It stays under review: no one reviews here.
     */
    private Object certSubmit(StubServer.Call call) {
        Store.User self = call.user();
        int type = certType(call);
        Store.Cert cert = new Store.Cert();
        cert.photos.add(call.require("certPhoto1"));
        if (call.param("certPhoto2") != null) {
            cert.photos.add(call.param("certPhoto2"));
        }
        cert.time = System.currentTimeMillis();
        cert.privacy = call.intParam("privacy", 0);
        for (String row : CERT_KEYS[type]) {
            int key = Integer.parseInt(row.split("\\|")[0]);
            cert.switches.put(key, call.intParam("switch" + key, 0));
            cert.contents.put(key, call.param("content" + key, ""));
        }
        synchronized (store) {
            self.certs.put(type, cert);
        }
        Map<String, Object> map = Store.ok();
        map.put("apiErrorMessage", "已提交，请等待审核");
        return map;
    }

    /** ApiUrls.CERT_LIST, JSONCertList: a user's (uid) certificate of certType with its keys and switches. */
    private Object certList(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = userOrSession(call.param("uid"), self);
        int type = certType(call);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Store.Cert cert = user.certs.get(type);
            List<Map<String, Object>> switches = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> keys = new ArrayList<Map<String, Object>>();
            for (String row : CERT_KEYS[type]) {
                int key = Integer.parseInt(row.split("\\|")[0]);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("keyId", key);
                item.put("keyCn", row.split("\\|")[1]);
                item.put("value", cert != null ? cert.switches.get(key) : 0);
                item.put("fixed", 0);
                switches.add(item);
                Map<String, Object> value = new LinkedHashMap<String, Object>();
                value.put("keyId", key);
                value.put("keyCn", row.split("\\|")[1]);
                value.put("value", cert != null ? cert.contents.get(key) : "");
                keys.add(value);
            }
            List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
            if (cert != null) {
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("auditStatus", cert.auditStatus);
                info.put("keyList", keys);
                infos.add(info);
            }
            map.put("auditStatus", cert != null ? cert.auditStatus : 0);
            map.put("certInfoList", infos);
            map.put("certLimit", 1);
            map.put("certTime", cert == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd",
                    java.util.Locale.CHINA).format(new java.util.Date(cert.time)));
            map.put("privacy", cert != null ? cert.privacy : 0);
            map.put("switchList", switches);
        }
        return map;
    }

    /** ApiUrls.MODIFY_CERT_INFO: changes the visit permission (privacy) and key switches (switchN) of one's certificate. */
    private Object certModify(StubServer.Call call) {
        Store.User self = call.user();
        int type = certType(call);
        synchronized (store) {
            Store.Cert cert = self.certs.get(type);
            if (cert == null) {
                throw new StubServer.ApiError(404, "no such certificate");
            }
            cert.privacy = call.intParam("privacy", cert.privacy);
            for (Integer key : cert.switches.keySet()) {
                cert.switches.put(key, call.intParam("switch" + key, cert.switches.get(key)));
            }
        }
        return Store.ok();
    }

    /** RealVerifyStatus: the last face check (none, or failed: no comparison can be made here). */
    private Object realManStatus(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (store) {
            data.put("verifyResult", self.realManResult);
            data.put("failReason", self.realManResult == 3 ? 1 : 0);
        }
        data.put("hasFaceCheck", false);
        data.put("exceedCheckCount", false);
        data.put("estimateTime", 0);
        data.put("creditUpgrade", false);
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** RealVerifyResult: a face check can't be compared on this machine, so it fails (3). */
    private Object realManMatch(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (store) {
            self.realManResult = 3;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("matchResult", 3);
        data.put("failReason", 1);
        data.put("creditRating", 0);
        data.put("creditUpgrade", false);
        data.put("estimateTime", 0);
        data.put("passRealManVerify", false);
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** The page the own impression page shares, for the user's id: friends give the user impression tags there. */
    static final String FRIENDS_TAG = "/wap/friendsTag/";

    /**
     * The shared impression page (/wap/friendsTag/{id}): a form with the user's tags and the tags
     * friends gave before to pick; its post adds one friend to each tag picked.
     */
    private Object friendsTagPage(StubServer.Call call) {
        Store.User user = store.requireUser(call.path.substring(FRIENDS_TAG.length()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>好友印象</title></head><body>");
        synchronized (store) {
            if ("POST".equals(call.method)) {
                for (String tag : new java.util.LinkedHashSet<String>(call.paramValues("tags"))) {
                    if (!tag.trim().isEmpty()) {
                        user.impressions.merge(tag.trim(), 1, Integer::sum);
                    }
                }
                html.append("<p>谢谢你的评价</p>");
            }
            html.append("<h3>你对").append(HappyEventApi.html(user.nickName)).append("的印象</h3><form method=\"post\" action=\"")
                    .append(FRIENDS_TAG).append(user.id).append("\">");
            java.util.Set<String> tags = new java.util.LinkedHashSet<String>(user.tags);
            tags.addAll(user.impressions.keySet());
            for (String tag : tags) {
                html.append("<label><input type=\"checkbox\" name=\"tags\" value=\"").append(HappyEventApi.html(tag)).append("\">")
                        .append(HappyEventApi.html(tag)).append("</label> ");
            }
            html.append("<button type=\"submit\">提交</button></form></body></html>");
        }
        call.contentType = "text/html; charset=utf-8";
        return html.toString();
    }

    /**
     * The page the in-app browser opens for an unverified mobile: its form posts to the page itself.
     * 获取验证码 issues a code for the number as the sign-in's code is issued (Store.newMobileCode,
     * written to the server's log), 认证 with that code marks the mobile checked; a checked mobile's
     * page hands the result back to the app (jiaoyou://finishSelf: the browser closes with RESULT_OK).
     */
    private Object mobileVerifyPage(StubServer.Call call) {
        Store.User self = call.optUser();
        String mobile = call.param("mobileNo", "").trim();
        String state;
        synchronized (store) {
            if (self == null || self.isCheckMobile || !"POST".equals(call.method)) {
                state = self == null ? "请先登录" : self.isCheckMobile ? "手机已认证" : "手机尚未认证";
            } else if (mobile.isEmpty()) {
                state = "请输入手机号";
            } else if (call.param("send") != null) {
                // no text messages leave this machine: the code is written to the server's log
                System.out.println("[stub-server] mobile code for " + mobile + ": " + store.newMobileCode(mobile));
                state = "验证码已发送";
            } else if (store.checkMobileCode(mobile, call.param("mobileCode"))) {
                self.isCheckMobile = true;
                state = "手机已认证";
            } else {
                state = "验证码错误";
            }
        }
        call.contentType = "text/html; charset=utf-8";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>手机认证</title></head><body><p>" + state + "</p>"
                + (self == null ? "" : self.isCheckMobile ? "<script>location.href='jiaoyou://finishSelf';</script>"
                : "<form method=\"post\"><input name=\"mobileNo\" type=\"tel\" placeholder=\"手机号\" value=\""
                + HappyEventApi.html(mobile) + "\"> <button name=\"send\" value=\"1\">获取验证码</button><br>"
                + "<input name=\"mobileCode\" placeholder=\"验证码\"> <button>认证</button></form>") + "</body></html>";
    }

    /** JSONCompanySuggest: the companies users gave that contain the input, up to ten. */
    private Object suggestCorp(StubServer.Call call) {
        call.user();
        String input = call.param("input", "");
        List<String> corps = new ArrayList<String>();
        synchronized (store) {
            for (Store.User u : store.users()) {
                if (!input.isEmpty() && u.company.contains(input) && !corps.contains(u.company) && corps.size() < 10) {
                    corps.add(u.company);
                }
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("corps", corps);
        return map;
    }

    /** The business areas of the date-place list: id, province, city, district, name, description. */
    private static final String[][] TRY_LOVE_AREAS = {
            {"1", "北京", "北京", "朝阳区", "三里屯", "酒吧与餐厅林立的约会街区"},
            {"2", "上海", "上海", "黄浦区", "新天地", "石库门里的咖啡与小馆"}};

    /** The date places, by area: id, area id, type, name, tag, recommend reason, address, phone, cost. */
    static final String[][] TRY_LOVE_MERCHANTS = {
            {"101", "1", "1", "小院咖啡", "安静", "适合第一次见面聊天", "三里屯路19号", "010-64000001", "60"},
            {"102", "1", "2", "湖畔西餐厅", "浪漫", "窗边座位能看到夜景", "工体北路8号", "010-64000002", "180"},
            {"201", "2", "1", "弄堂书咖", "文艺", "边看书边喝咖啡", "马当路245号", "021-63000001", "70"}};

    /** JSONTryLoveBusinessAreas: the areas with the count of their places. */
    private Object tryLoveAreas(StubServer.Call call) {
        call.user();
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        for (String[] area : TRY_LOVE_AREAS) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", Integer.parseInt(area[0]));
            item.put("province", area[1]);
            item.put("city", area[2]);
            item.put("disctrict", area[3]);
            item.put("name", area[4]);
            item.put("description", area[5]);
            item.put("imgUrl", "");
            item.put("distance", 0);
            item.put("nearestFlag", areas.isEmpty() ? 1 : 0);
            int count = 0;
            for (String[] merchant : TRY_LOVE_MERCHANTS) {
                if (merchant[1].equals(area[0])) {
                    count++;
                }
            }
            item.put("merchantCount", count);
            areas.add(item);
        }
        Map<String, Object> map = Store.ok();
        map.put("areas", areas);
        return map;
    }

    /** JSONTryLoveMerchantList: the places of areaId (all without it), pageSize from cursor on. */
    private Object tryLoveMerchants(StubServer.Call call) {
        call.user();
        String areaId = call.param("areaId", "");
        int cursor = call.intParam("cursor", 0);
        int pageSize = call.intParam("pageSize", 20);
        List<Map<String, Object>> merchants = new ArrayList<Map<String, Object>>();
        int index = 0;
        for (String[] merchant : TRY_LOVE_MERCHANTS) {
            if (!areaId.isEmpty() && !"0".equals(areaId) && !merchant[1].equals(areaId)) {
                continue;
            }
            if (index++ < cursor || merchants.size() >= pageSize) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", Integer.parseInt(merchant[0]));
            item.put("type", Integer.parseInt(merchant[2]));
            item.put("name", merchant[3]);
            item.put("tag", merchant[4]);
            item.put("recommendReason", merchant[5]);
            item.put("imgUrl", "");
            item.put("distance", 0);
            merchants.add(item);
        }
        Map<String, Object> map = Store.ok();
        map.put("merchants", merchants);
        return map;
    }

    /** JSONTryLoveDetail: the place of merchantId. */
    private Object tryLoveMerchantDetail(StubServer.Call call) {
        call.user();
        String merchantId = call.require("merchantId");
        for (String[] merchant : TRY_LOVE_MERCHANTS) {
            if (!merchant[0].equals(merchantId)) {
                continue;
            }
            Map<String, Object> map = Store.ok();
            map.put("id", Integer.parseInt(merchant[0]));
            map.put("type", Integer.parseInt(merchant[2]));
            map.put("name", merchant[3]);
            map.put("tag", merchant[4]);
            map.put("recommendReason", merchant[5]);
            map.put("address", merchant[6]);
            map.put("telephone", merchant[7]);
            map.put("averageCostume", Integer.parseInt(merchant[8]));
            map.put("description", merchant[5]);
            map.put("briefIntro", merchant[4]);
            map.put("photoList", new ArrayList<String>());
            map.put("latitude", 0);
            map.put("longtitude", 0);
            map.put("distance", 0);
            map.put("attributes", new ArrayList<Object>());
            return map;
        }
        throw new StubServer.ApiError(404, "no such merchant " + merchantId);
    }

    /** Where the voice introductions are fetched from: the path and the user id. */
    private static final String VOICE_FILES = "/open/api/user/voiceIntro/file/";

    private String voiceUrl(Store.User user) {
        return server.getBaseUrl() + VOICE_FILES + user.id + "?v=" + user.voiceIntroUpdated;
    }

    /**
     * Keeps the recorded voice introduction (multipart voiceData, its length in ms as time and
     * its amplitudes as a JSON array) in place of the last one; answers where it plays from.
     */
    private Object uploadVoiceIntro(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, byte[]> parts = call.parts(null);
        byte[] voice = parts.get("voiceData");
        if (voice == null || voice.length == 0) {
            throw new StubServer.ApiError(400, "no voiceData");
        }
        java.nio.charset.Charset utf8 = java.nio.charset.StandardCharsets.UTF_8;
        int time = toInt(new String(parts.getOrDefault("time", new byte[0]), utf8), 0);
        String amplitude = new String(parts.getOrDefault("amplitude", "[]".getBytes(utf8)), utf8);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (store) {
            long now = System.currentTimeMillis();
            if (self.voiceIntro == null) {
                self.voiceIntroCreated = now;
            }
            self.voiceIntro = voice;
            self.voiceIntroTime = time;
            self.voiceIntroAmplitude = amplitude;
            self.voiceIntroUpdated = now;
            data.put("voiceUrl", voiceUrl(self));
        }
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** VoiceIntroductionGetData of userId's voice introduction; data is null when there is none. */
    private Object voiceIntro(StubServer.Call call) {
        call.user();
        Store.User user = store.requireUser(call.require("userId"));
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Map<String, Object> data = null;
            if (user.voiceIntro != null) {
                data = new LinkedHashMap<String, Object>();
                data.put("amplitude", StubServer.GSON.fromJson(user.voiceIntroAmplitude,
                        new com.google.gson.reflect.TypeToken<List<Integer>>() { }.getType()));
                data.put("voiceUrl", voiceUrl(user));
                data.put("userId", Long.parseLong(user.id));
                data.put("time", user.voiceIntroTime);
            }
            map.put("data", data);
        }
        return map;
    }

    /** OtherVoiceShowData: the other users' voice introductions, the latest first. */
    private Object voiceIntroShows(StubServer.Call call) {
        Store.User self = call.user();
        List<Store.User> users = new ArrayList<Store.User>();
        List<Map<String, Object>> shows = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            for (Store.User u : store.users()) {
                if (u != self && u.voiceIntro != null) {
                    users.add(u);
                }
            }
            users.sort((a, b) -> Long.compare(b.voiceIntroUpdated, a.voiceIntroUpdated));
            for (Store.User u : users) {
                Map<String, Object> show = new LinkedHashMap<String, Object>();
                show.put("id", Integer.parseInt(u.id));
                show.put("nickName", u.nickName);
                show.put("avatarUrl", u.avatar);
                show.put("voiceUrl", voiceUrl(u));
                show.put("createTime", u.voiceIntroCreated);
                show.put("updateTime", u.voiceIntroUpdated);
                shows.add(show);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("data", shows);
        return map;
    }

    /** The recording of a user's voice introduction. */
    private Object voiceIntroFile(StubServer.Call call) {
        Store.User user = store.user(call.path.substring(VOICE_FILES.length()));
        synchronized (store) {
            if (user == null || user.voiceIntro == null) {
                call.status = 404;
                return Store.error(404, "no voice introduction");
            }
            call.contentType = "application/octet-stream";
            return user.voiceIntro.clone();
        }
    }

    /**
     * A picture of a new four-digit code for the device (deviceNo), which registration may ask
     * for: the digits drawn as seven-segment figures on a PNG.
     */
    private Object verifyCodeImage(StubServer.Call call) throws java.io.IOException {
        String code = store.newImageCode(call.header("deviceNo") != null ? call.header("deviceNo") : "");
        // the lit segments of 0..9: a top, b upper right, c lower right, d bottom, e lower left,
        // f upper left, g middle
        String[] segments = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg"};
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 48,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(new java.awt.Color(0x33, 0x33, 0x99));
        for (int i = 0; i < code.length(); i++) {
            String lit = segments[code.charAt(i) - '0'];
            int x = 12 + i * 27;
            int[][] bars = {{x, 6, 16, 4}, {x + 14, 6, 4, 18}, {x + 14, 22, 4, 20}, {x, 38, 16, 4},
                    {x - 2, 22, 4, 20}, {x - 2, 6, 4, 18}, {x, 22, 16, 4}};
            for (int s = 0; s < 7; s++) {
                if (lit.indexOf('a' + s) >= 0) {
                    g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        call.contentType = "image/png";
        return out.toByteArray();
    }

    /** The coins the first invite share of a day gives. */
    private static final int INVITE_SHARE_AWARD = 10;
    /** The day's award set holds invite shares under this task type. */
    private static final int INVITE_SHARE_TASK = 100;

    /**
     * JSONInviteStatus after sharing the invite: the day's first share gives coins (shareCode 1
     * and two lines), a later one is told it was given already (2).
     */
    private Object inviteStatus(StubServer.Call call) {
        Store.User self = call.user();
        List<String> message = new ArrayList<String>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            if (self.awardsToday().add(INVITE_SHARE_TASK)) {
                self.coins += INVITE_SHARE_AWARD;
                message.add("邀请分享成功");
                message.add("获得" + INVITE_SHARE_AWARD + "金币");
                map.put("shareCode", 1);
            } else {
                message.add("今天的分享奖励已经领过了");
                map.put("shareCode", 2);
            }
        }
        map.put("message", message);
        return map;
    }

    /**
     * The invite page the in-app browser opens: how many users the user invited (those who gave
     * the user as inviterId), the share data its script hands the app (og: metas, the image the
     * app's share logo at /api/c3/logo.png) and the link that asks the app to share the invite.
     */
    private Object invitePage(StubServer.Call call) {
        Store.User self = call.optUser();
        int invited = 0;
        synchronized (store) {
            for (Store.User u : store.users()) {
                invited += self != null && self.id.equals(u.settings.get("inviterId")) ? 1 : 0;
            }
        }
        call.contentType = "text/html; charset=utf-8";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>邀请好友</title>"
                + "<meta property=\"og:title\" content=\"邀请好友\">"
                + "<meta property=\"og:description\" content=\"和我一起来交友吧\">"
                + "<meta property=\"og:url\" content=\"" + server.getBaseUrl() + "/api/R2/" + (self == null ? "" : self.id) + "\">"
                + "<meta property=\"og:image\" content=\"" + server.getBaseUrl() + "/api/c3/logo.png\">"
                + "</head><body><p>已邀请" + invited + "人</p>"
                + "<a href=\"jiaoyou://inviteNewFriend\">邀请好友</a></body></html>";
    }

    /** The coins receive_welfare_award gives, by award type (7: the day's first share). */
    private static final Map<Integer, Integer> WELFARE_AWARDS = java.util.Collections.singletonMap(7, 10);

    /** WelfareAwardResult: gives the award of the type once a day. */
    private Object receiveWelfareAward(StubServer.Call call) {
        Store.User self = call.user();
        int type = call.intParam("type", -1);
        Integer coins = WELFARE_AWARDS.get(type);
        if (coins == null) {
            throw new StubServer.ApiError(404, "no such award");
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            if (!self.awardsToday().add(type)) {
                return Store.error(470, "already received today");
            }
            self.coins += coins;
            map.put("balance", self.coins);
        }
        map.put("type", type);
        List<String> prompts = new ArrayList<String>();
        prompts.add("+" + coins);
        map.put("prompts", prompts);
        Map<String, String> tips = new LinkedHashMap<String, String>();
        tips.put("title", "分享成功");
        tips.put("subTitle", "获得" + coins + "金币");
        map.put("awardTips", tips);
        return map;
    }

    /**
     * The welfare tasks as TaskDetail reads them: type, name, the coins, the link a tap opens (type
     * 7 the app shares itself, receive_welfare_award giving its coins), each given once a day.
     */
    private static final Object[][] TASKS = {
            {1, "上传头像", 5, "/settings/face"},
            {2, "发布一条动态", 10, "trend/add"},
            {3, "添加兴趣爱好", 10, "mine/myintrest"},
            {7, "分享给好友", 10, ""}};

    /** Whether the user did the task of the type: the avatar, a trend today, an interest, a share today. */
    private boolean taskDone(Store.User self, int type) {
        switch (type) {
            case 1:
                return !self.avatar.isEmpty();
            case 2:
                long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
                for (Store.Topic t : store.topics.values()) {
                    if ("trend".equals(t.sectionId) && self.id.equals(t.userId) && t.createTime >= today) {
                        return true;
                    }
                }
                return false;
            case 3:
                for (List<Store.Interest> list : self.interests.values()) {
                    if (!list.isEmpty()) {
                        return true;
                    }
                }
                return false;
            default:
                return self.awardsToday().contains(type);
        }
    }

    /** TaskDetail's state: 0 to do, 1 done and its coins not taken, 2 taken today. */
    private int taskState(Store.User self, int type) {
        return self.awardsToday().contains(type) ? 2 : taskDone(self, type) ? 1 : 0;
    }

    int notReceived(Store.User self) {
        int count = 0;
        for (Object[] task : TASKS) {
            count += taskState(self, (Integer) task[0]) == 1 ? 1 : 0;
        }
        return count;
    }

    private Object assets(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("balance", self.coins);
            map.put("donatedBalance", 0);
            map.put("notReceivedCount", notReceived(self));
            map.put("assetItems", new ArrayList<Object>());
        }
        return map;
    }

    /** WelfareAwardResult: the coins of a done task, once a day. */
    private Object welfareAward(StubServer.Call call) {
        Store.User self = call.user();
        int type = call.intParam("type", -1);
        Object[] task = null;
        for (Object[] t : TASKS) {
            task = (Integer) t[0] == type ? t : task;
        }
        if (task == null) {
            throw new StubServer.ApiError(404, "no such task");
        }
        int coins = (Integer) task[2];
        Map<String, Object> map;
        synchronized (store) {
            int state = taskState(self, type);
            if (state != 1) {
                return Store.error(470, state == 2 ? "already received today" : "task not done");
            }
            self.awardsToday().add(type);
            self.coins += coins;
            map = Store.ok();
            map.put("balance", self.coins);
            map.put("keyAvaliable", self.keys);
            map.put("type", type);
            List<String> prompts = new ArrayList<String>();
            prompts.add("+" + coins);
            map.put("prompts", prompts);
            Map<String, String> tips = new LinkedHashMap<String, String>();
            tips.put("title", "领取成功");
            tips.put("subTitle", "获得" + coins + "金币");
            map.put("awardTips", tips);
        }
        return map;
    }

    /**
     * JSONWelfareData: the tasks (TaskDetail) with their state, the coins, the lucky bag's sign-in
     * (taken today, the run of days) and the reminder.
     */
    private Object welfareList(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (store) {
            for (Object[] t : TASKS) {
                Map<String, Object> task = new LinkedHashMap<String, Object>();
                task.put("type", t[0]);
                task.put("name", t[1]);
                task.put("state", taskState(self, (Integer) t[0]));
                task.put("link", t[3]);
                task.put("icon", "");
                task.put("rewardCopyFormatter", "奖励%s金币");
                task.put("rewardCopyFormatString", String.valueOf(t[2]));
                task.put("dailyTask", (Integer) t[0] != 1 && (Integer) t[0] != 3);
                tasks.add(task);
            }
            data.put("list", tasks);
            data.put("balance", self.coins);
            data.put("keyAvaliable", self.keys);
            data.put("notReceivedCount", notReceived(self));
            data.put("reminderStatus", self.welfareReminder ? 1 : 0);
        }
        data.putAll(signIn(self));
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** Users to meet that the viewer has neither liked nor skipped, from offset. */
    private Object encounterList(StubServer.Call call) {
        Store.User self = call.user();
        int size = Math.max(1, call.intParam("size", 10));
        List<Store.User> list = new ArrayList<Store.User>();
        synchronized (store) {
            for (Store.User u : candidates(self, null)) {
                if (!self.likes.contains(u.id) && !self.skipped.contains(u.id)) {
                    list.add(u);
                }
            }
        }
        int offset = call.intParam("offset", 0);
        List<Store.User> page = page(list, offset, size);
        List<JsonObject> recList = new ArrayList<JsonObject>();
        for (int i = 0; i < page.size(); i++) {
            // itemInfo: the card's place in the list, which the app sends back with its answer
            JsonObject user = StubServer.GSON.toJsonTree(page.get(i)).getAsJsonObject();
            JsonObject itemInfo = new JsonObject();
            itemInfo.addProperty("position", offset + i);
            user.add("itemInfo", itemInfo);
            recList.add(user);
        }
        Map<String, Object> infos = new LinkedHashMap<String, Object>();
        infos.put("recList", recList);
        infos.put("list_token", String.valueOf(offset + page.size()));
        Map<String, Object> map = Store.ok();
        map.put("infos", infos);
        map.put("hasMore", offset + page.size() < list.size());
        return map;
    }

    /** type "2" likes the user, anything else ("1") skips them; a like both ways is a match. */
    private Object encounter(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("userId"));
        boolean like = "2".equals(call.param("type"));
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            if (like) {
                self.likes.add(user.id);
            } else {
                self.skipped.add(user.id);
            }
            map.put("user", user);
            map.put("followEachOther", like && user.likes.contains(self.id));
        }
        return map;
    }

    private Object tags(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("selectedTag", new ArrayList<String>(self.tags));
            List<String> others = new ArrayList<String>();
            for (Store.User u : store.users()) {
                for (String tag : u.tags) {
                    if (!others.contains(tag) && !self.tags.contains(tag)) {
                        others.add(tag);
                    }
                }
            }
            map.put("optionalOldTag", others);
        }
        return map;
    }

    /** What came since viewTime: new followers (who followed since), and the server's time. */
    private Object newInfo(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            long since = 0;
            try {
                since = Long.parseLong(call.param("viewTime", "0"));
            } catch (NumberFormatException ignored) {
                // no time: every follower is new
            }
            int count = 0;
            for (Long time : self.followedAt.values()) {
                if (time > since) {
                    count++;
                }
            }
            map.put("newFollowerCount", count);
            map.put("serviceTime", System.currentTimeMillis());
        }
        return map;
    }

    private Store.User target(StubServer.Call call, Store.User self) {
        String id = call.param("userId", call.param("friendId", call.param("withUserId")));
        return id == null ? self : store.requireUser(id);
    }

    /** A user's page as JSONUserPageInfo reads it; addVisit records the viewer as a visitor. */
    private Object pageInfo(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        synchronized (store) {
            if (!"0".equals(call.param("addVisit"))) {
                visit(self, user);
            }
        }
        return page(self, user);
    }

    /** The user's page as the viewer (self) sees it. */
    private Map<String, Object> page(Store.User self, Store.User user) {
        synchronized (store) {
            Map<String, Object> map = Store.ok();
            map.put("userId", user.id);
            map.put("nickName", user.nickName);
            map.put("noteName", self.noteNames.getOrDefault(user.id, ""));
            map.put("avatar", user.avatar);
            map.put("avatarFlag", user.avatarFlag);
            // the avatar as the verifications read it: 0 under review, 1 passed, 2 failed, 3 none
            map.put("avatarType", user.avatar.isEmpty() ? "3" : user.avatarFlag);
            map.put("idCardVerifyStatus", user.idCardNumber != null ? 1 : 0);
            map.put("sex", String.valueOf(user.sex));
            map.put("birthday", user.birthday);
            map.put("age", user.age);
            map.put("height", String.valueOf(user.height));
            map.put("province", String.valueOf(user.province));
            map.put("city", String.valueOf(user.city));
            map.put("school", user.school);
            map.put("company", user.company);
            map.put("monolog", user.monolog);
            map.put("education", String.valueOf(user.education));
            map.put("salary", String.valueOf(user.salary));
            // the fields the profile detail saves that have no place of their own, "0" where none is set
            // (the app reads a weight "0" as none)
            for (String name : KEPT_FIELDS) {
                map.put(name, user.settings.getOrDefault("profile." + name, "0"));
            }
            map.put("vipType", String.valueOf(user.vipType));
            map.put("userIsOnline", String.valueOf(user.userIsOnline));
            map.put("prettyLastLoginTime", user.prettyLastLoginTime);
            map.put("lastLoginTime", String.valueOf(user.lastLogin));
            map.put("isCheckMobile", String.valueOf(user.isCheckMobile));
            // the credit the server keeps, 0 where none is kept (as credit_record)
            map.put("credit", user.creditLevel.matches("\\d+") ? Integer.parseInt(user.creditLevel) : 0);
            // whether the phone still has to be checked (the app then leads to the phone check)
            map.put("authMobile", !user.isCheckMobile);
            // the number shown as the account id; coins and keys only to the user
            map.put("url", user.id);
            map.put("qaCount", String.valueOf(QUESTIONS.length - unanswered(user) - skipped(user)));
            map.put("chatUpCount", server.topics.chatUpCount(user));
            map.put("useClientVerify", true);
            // the requirements, "0" where none is set
            for (String name : new String[]{"reqAgeStart", "reqAgeEnd", "reqProvince", "reqCity", "reqHeightStart",
                    "reqHeightEnd", "reqEducation", "reqSalaryStart", "reqSalaryEnd"}) {
                map.put(name, user.settings.getOrDefault("req." + name, "0"));
            }
            if (user == self) {
                map.put("balance", user.coins);
                map.put("key", String.valueOf(user.keys));
                // the switches the settings screens set, which the app takes over from the page
                // (push switches "0" on, "1" off; mute hours -1 for none; update_status's "0" turns
                // peach letters off)
                for (String name : new String[]{"messagePushSwitch", "praisedPushSwitch", "followedPushSwitch",
                        "followeeTrendPushSwitch", "driftBottleRemindSwitch"}) {
                    map.put(name, user.settings.getOrDefault(name, "0"));
                }
                map.put("visitedPushSwitch", user.settings.getOrDefault("visitedPushSwitch", "1"));
                map.put("muteStartTime", user.settings.getOrDefault("muteStartTime", "-1"));
                map.put("muteEndTime", user.settings.getOrDefault("muteEndTime", "-1"));
                map.put("invalidAvatarFilter", user.settings.getOrDefault("invalidAvatarFilter", "1"));
                map.put("driftBottlePushStatus", "0".equals(user.settings.get("peachStatus")) ? "1" : "0");
                map.put("receiveHighAndMiddleCreditMsg", toInt(user.settings.get("receiveHighAndMiddleCreditMsg"), 0));
                map.put("onlyReceiveHighCreditMsg", toInt(user.settings.get("onlyReceiveHighCreditMsg"), 0));
            }
            // 3: the profile is complete (nickname and birthday given); 0 sends a new user to
            // the complete-info screens
            map.put("guideStep", user.nickName.isEmpty() || user.birthday.isEmpty() ? "0" : "3");
            map.put("stealthVisit", user.settings.containsKey("stealthVisit") ? user.settings.get("stealthVisit") : "0");
            map.put("notMeetRequireFilter", user.settings.containsKey("notMeetRequireFilter") ? user.settings.get("notMeetRequireFilter") : "0");
            map.put("isFollowing", self.following.contains(user.id));
            map.put("following", String.valueOf(self.following.contains(user.id)));
            map.put("isLiked", self.likes.contains(user.id));
            map.put("userBlacking", self.blacklist.contains(user.id));
            map.put("followerCount", followers(user.id));
            map.put("photoList", photoUrls(user));
            map.put("imageCount", user.photos.size());
            map.put("voiceIntroUrl", user.voiceIntro != null ? voiceUrl(user) : "");
            map.put("voiceIntroTime", user.voiceIntro != null ? user.voiceIntroTime : 0);
            map.put("psychTestData", TopicApi.psychTestData(user));
            // JSONUser.AvatarBox: the pendant (type 1 prop) the user wears and still owns
            for (Long worn : user.propsWorn) {
                Store.MallProp prop = store.mallProps.get(worn);
                if (prop != null && prop.type == 1 && user.propsOwned.getOrDefault(worn, 0L) >= System.currentTimeMillis()) {
                    Map<String, Object> box = new LinkedHashMap<String, Object>();
                    box.put("effectId", prop.itemId);
                    box.put("equipType", String.valueOf(prop.type));
                    box.put("name", prop.name);
                    box.put("coverImage", prop.coverImage);
                    box.put("image", MessageSocket.patterns(prop.staticCoverImage));
                    box.put("effectUrl", MessageSocket.patterns(prop.coverImage));
                    map.put("avatarBox", box);
                }
            }
            map.put("profilePercent", profilePercent(map));
            return map;
        }
    }

    /** Records the viewer as the user's latest visitor, unless it is oneself or a stealth visit. */
    private static void visit(Store.User self, Store.User user) {
        if (user != self && !"1".equals(self.settings.get("stealthVisit"))) {
            user.visitors.remove(self.id);
            user.visitors.put(self.id, System.currentTimeMillis());
        }
    }

    /** JSONProfileExtra: the user's counts and the gifts they received. */
    private Object pageInfoExtra(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            int trends = 0;
            int topics = 0;
            for (Store.Topic t : store.topics.values()) {
                if (user.id.equals(t.userId)) {
                    if ("trend".equals(t.sectionId)) {
                        trends++;
                    } else {
                        topics++;
                    }
                }
            }
            int likedBy = 0;
            for (Store.User u : store.users()) {
                if (u.likes.contains(user.id)) {
                    likedBy++;
                }
            }
            Map<String, Object> numbers = new LinkedHashMap<String, Object>();
            numbers.put("trendCount", String.valueOf(trends));
            numbers.put("topicCount", String.valueOf(topics));
            numbers.put("publishedViewCount", user.likes.size());
            numbers.put("praisedViewCount", likedBy);
            numbers.put("followerCount", String.valueOf(user.followedAt.size()));
            numbers.put("canSuperLike", user != self && !user.blacklist.contains(self.id));
            map.put("profileUserInfo", numbers);
            List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
            int total = 0;
            for (Map.Entry<String, Integer> e : user.giftsReceived.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("count", String.valueOf(e.getValue()));
                item.put("gift", gift(e.getKey()));
                gifts.add(item);
                total += e.getValue();
            }
            Map<String, Object> giftData = new LinkedHashMap<String, Object>();
            giftData.put("totalCount", String.valueOf(total));
            giftData.put("giftDatas", gifts);
            map.put("giftData", giftData);
        }
        return map;
    }

    static Map<String, Object> gift(String id) {
        Map<String, Object> gift = new LinkedHashMap<String, Object>();
        for (String[] g : GIFTS) {
            if (g[0].equals(id)) {
                gift.put("id", g[0]);
                gift.put("name", g[1]);
                gift.put("price", g[2]);
                gift.put("originalPrice", g[2]);
            }
        }
        return gift;
    }

    private int followers(String id) {
        return store.requireUser(id).followedAt.size();
    }

    private static List<String> photoUrls(Store.User user) {
        List<String> urls = new ArrayList<String>();
        for (Store.Photo photo : user.photos) {
            if (!photo.isPrivate) {
                urls.add(photo.url);
            }
        }
        return urls;
    }

    private Object update(StubServer.Call call) {
        Store.User user = call.user();
        synchronized (store) {
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                String v = e.getValue();
                switch (e.getKey()) {
                    case "nickName":
                        // the profile detail sends its whole map: the user's own name is no new one
                        if (!v.equals(user.nickName)) {
                            checkFree(v, user);
                        }
                        user.nickName = v;
                        user.name = v;
                        break;
                    case "sex": user.sex = toInt(v, user.sex); break;
                    case "birthday": user.birthday = v; user.age = age(v, user.age); break;
                    case "height": user.height = toInt(v, user.height); break;
                    case "province": user.province = toInt(v, user.province); break;
                    case "city": user.city = toInt(v, user.city); break;
                    case "education": user.education = toInt(v, user.education); break;
                    case "salary": user.salary = toInt(v, user.salary); break;
                    case "school": user.school = v; break;
                    case "company": user.company = v; break;
                    case "monolog": user.monolog = v; break;
                    case "hobby": user.hobby = v; break;
                    case "avatar": user.avatar = v; user.avatarFlag = "1"; break;
                    case "basicInfo": case "hobbyInfo": case "requirement": case "photos":
                        user.settings.put("trace." + e.getKey(), v); break;
                    default:
                        // the requirements (reqAgeStart, reqSalaryEnd, ...), kept as the home filter keeps its own
                        if (e.getKey().startsWith("req")) {
                            user.settings.put("req." + e.getKey(), v);
                        } else if (java.util.Arrays.asList(KEPT_FIELDS).contains(e.getKey())) {
                            user.settings.put("profile." + e.getKey(), v);
                        }
                        break;
                }
            }
        }
        Map<String, Object> map = Store.ok();
        // the share of the profile filled, as the user's page counts it now
        map.put("profilePercent", page(user, user).get("profilePercent"));
        return map;
    }

    /** The fields of 我的资料 (the profile detail's items but the account number), each by the names it is sent under. */
    private static final String[] PROFILE_FIELDS = {"monolog", "avatar", "nickName", "birthday", "province city", "height",
            "salary", "education", "school", "industry", "company", "position", "marriageStatus", "lookingFor", "house", "car",
            "weight", "nationality", "birthProvince birthCity", "householdProvince householdCity", "birthOrder", "childStatus",
            "constellation", "zodiac", "blood", "reqAgeStart reqAgeEnd", "reqProvince reqCity", "reqHeightStart reqHeightEnd",
            "reqEducation", "reqSalaryStart reqSalaryEnd"};

    /** Those fields the user has no place for but the values sent. */
    private static final String[] KEPT_FIELDS = {"industry", "position", "marriageStatus", "lookingFor", "house", "car",
            "weight", "nationality", "birthProvince", "birthCity", "householdProvince", "householdCity", "birthOrder",
            "childStatus", "constellation", "zodiac", "blood"};

    /** The share (percent) of the fields of 我的资料 that a user's page has filled: a value neither empty nor 0. */
    private static int profilePercent(Map<String, Object> page) {
        int filled = 0;
        for (String field : PROFILE_FIELDS) {
            for (String name : field.split(" ")) {
                Object value = page.get(name);
                if (value != null && !"".equals(value) && !"0".equals(String.valueOf(value))) {
                    filled++;
                    break;
                }
            }
        }
        return filled * 100 / PROFILE_FIELDS.length;
    }

    /** The one-question-one-answer bank: id, category, title, options (answered as 1..n). */
    static final String[][] QUESTIONS = {
            {"1", "恋爱观", "你能接受异地恋吗？", "能，距离不是问题", "看情况", "不能接受"},
            {"2", "生活", "周末你更喜欢怎么过？", "宅在家里", "约朋友出去玩", "一个人去旅行"},
            {"3", "婚姻观", "你觉得婚后应该和父母同住吗？", "应该", "不应该", "看双方意愿"},
            {"4", "性格", "吵架之后你通常会先低头吗？", "会", "不会", "看谁的错"},
            {"5", "消费观", "约会时你倾向于谁买单？", "男生买单", "AA制", "轮流买单"},
    };

    static Map<String, Object> question(String[] q) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("questionId", q[0]);
        map.put("type", "1");
        map.put("category", q[1]);
        map.put("title", q[2]);
        map.put("options", java.util.Arrays.asList(q).subList(3, q.length));
        return map;
    }

    /** The first question the user has neither answered nor skipped, or null. */
    static String[] nextQuestion(Store.User user) {
        for (String[] q : QUESTIONS) {
            if (!user.settings.containsKey("qa." + q[0])) {
                return q;
            }
        }
        return null;
    }

    private static int unanswered(Store.User user) {
        int count = 0;
        for (String[] q : QUESTIONS) {
            if (!user.settings.containsKey("qa." + q[0])) {
                count++;
            }
        }
        return count;
    }

    private static int skipped(Store.User user) {
        int count = 0;
        for (String[] q : QUESTIONS) {
            if ("skip".equals(user.settings.get("qa." + q[0]))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The question asked for (questionId) or the user's next one, with how many are left of the
     * bank and whether the user has used the skip (skipUsed "true" once a question is skipped).
     */
    private Object answerTimeline(StubServer.Call call) {
        Store.User user = call.user();
        Map<String, Object> map = Store.ok();
        List<Map<String, Object>> timeline = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            String[] q = nextQuestion(user);
            String asked = call.param("questionId");
            for (String[] each : QUESTIONS) {
                if (each[0].equals(asked)) {
                    q = each;
                }
            }
            if (q != null) {
                timeline.add(question(q));
            }
            map.put("nextRecommendCount", String.valueOf(unanswered(user)));
            map.put("skipUsed", String.valueOf(skipped(user) > 0));
        }
        map.put("recommendCount", QUESTIONS.length);
        map.put("answerTimeline", timeline);
        return map;
    }

    /** Keeps each answer (questionIds and answers, comma-separated) and offers the next question. */
    private Object submitAnswers(StubServer.Call call) {
        Store.User user = call.user();
        List<String> ids = StubServer.split(call.require("questionIds"));
        List<String> answers = StubServer.split(call.require("answers"));
        if (ids.size() != answers.size()) {
            throw new StubServer.ApiError(400, "questionIds and answers differ in number");
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (int i = 0; i < ids.size(); i++) {
                user.settings.put("qa." + ids.get(i), answers.get(i));
            }
            String[] next = nextQuestion(user);
            if (next != null && !"0".equals(call.param("newQuestion"))) {
                map.put("newQuestion", question(next));
            }
            map.put("nextRecommendCount", unanswered(user));
        }
        map.put("recommendCount", QUESTIONS.length);
        return map;
    }

    /** Marks the question (questionId) skipped and offers the next one. */
    private Object skipQuestion(StubServer.Call call) {
        Store.User user = call.user();
        String id = call.require("questionId");
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            user.settings.put("qa." + id, "skip");
            String[] next = nextQuestion(user);
            if (next != null && !"0".equals(call.param("newQuestion"))) {
                map.put("newQuestion", question(next));
            }
            map.put("skipUsed", String.valueOf(skipped(user) > 0));
        }
        return map;
    }

    /** JSONTracePeople: the texts and photos the user last published with publish_profile. */
    private Object tracePeople(StubServer.Call call) {
        Store.User user = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("basicInfo", user.settings.get("trace.basicInfo"));
            map.put("hobbyInfo", user.settings.get("trace.hobbyInfo"));
            map.put("requirement", user.settings.get("trace.requirement"));
            map.put("photos", StubServer.split(user.settings.get("trace.photos")));
            map.put("status", user.settings.containsKey("trace.basicInfo") ? 1 : 0);
        }
        return map;
    }

    private void checkFree(String nickName, Store.User self) {
        if (nickName == null || nickName.trim().isEmpty()) {
            throw new StubServer.ApiError(430, "nickname is empty");
        }
        for (Store.User u : store.users()) {
            if (u != self && nickName.equals(u.nickName)) {
                throw new StubServer.ApiError(431, "nickname is taken");
            }
        }
    }

    private Object checkName(StubServer.Call call) {
        Store.User user = call.user();
        synchronized (store) {
            checkFree(call.param("nickName"), user);
        }
        return Store.ok();
    }

    private static int toInt(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Age in whole years from a yyyy-MM-dd birthday. */
    private static int age(String birthday, int fallback) {
        try {
            java.time.LocalDate born = java.time.LocalDate.parse(birthday.length() > 10 ? birthday.substring(0, 10) : birthday);
            return java.time.Period.between(born, java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private Store.Photo newPhoto(Store.User user, String url, boolean isPrivate) {
        Store.Photo photo = new Store.Photo();
        photo.id = store.newId();
        photo.url = url;
        photo.photoUrl = url;
        photo.thumbUrl = url;
        photo.createTime = System.currentTimeMillis();
        photo.isPrivate = isPrivate;
        user.photos.add(photo);
        user.imageCount = user.photos.size();
        return photo;
    }

    private Object updateAvatar(StubServer.Call call) {
        Store.User user = call.user();
        String url = call.param("avatar", call.param("url", call.param("photoUrl")));
        if (url == null) {
            throw new StubServer.ApiError(400, "missing parameter avatar");
        }
        synchronized (store) {
            user.avatar = url;
            user.avatarFlag = "1";
        }
        Map<String, Object> map = Store.ok();
        map.put("avatar", url);
        map.put("avatarFlag", user.avatarFlag);
        return map;
    }

    /** photoUrls (comma separated) or url: the uploaded files' addresses. */
    private Object addPhotos(StubServer.Call call) {
        Store.User user = call.user();
        List<String> urls = StubServer.split(call.param("photoUrls", call.param("urls", call.param("url"))));
        if (urls.isEmpty()) {
            throw new StubServer.ApiError(400, "no photos");
        }
        List<Store.Photo> added = new ArrayList<Store.Photo>();
        synchronized (store) {
            for (String url : urls) {
                added.add(newPhoto(user, url, "1".equals(call.param("isPrivate"))));
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("photos", added);
        return map;
    }

    private Object deletePhoto(StubServer.Call call) {
        Store.User user = call.user();
        List<String> ids = StubServer.split(call.param("photoId", call.param("photoIds", call.param("id"))));
        synchronized (store) {
            if (!user.photos.removeIf(p -> ids.contains(p.id))) {
                throw new StubServer.ApiError(404, "no such photo");
            }
            user.imageCount = user.photos.size();
        }
        return Store.ok();
    }

    private Object photoList(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            // others' private photos are listed locked until the viewer unlocks them
            List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
            for (Store.Photo p : user.photos) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", p.id);
                item.put("url", p.url);
                item.put("photoUrl", p.photoUrl);
                item.put("thumbUrl", p.thumbUrl);
                item.put("description", p.description);
                item.put("createTime", p.createTime);
                item.put("praiseCount", p.praiseCount);
                item.put("photoType", p.isPrivate ? 1 : 0);
                item.put("unlocked", unlocked(self, user, p) ? "1" : "0");
                item.put("unlock", unlocked(self, user, p));
                item.put("praised", String.valueOf(p.praisedAt.containsKey(self.id)));
                photos.add(item);
            }
            map.put("photoList", photos);
            map.put("data", photos);
            map.put("total", photos.size());
        }
        return map;
    }

    /**
     * One page of a user's photos as JSONPhotoList reads it: up to length photos after photoId
     * ("0" starts at the first), with the count of all; others' private photos stay locked until
     * the viewer unlocks them.
     */
    private Object segmentPhotoList(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        String after = call.param("photoId", "0");
        int length = call.intParam("length", 15);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Store.Photo> visible = new ArrayList<Store.Photo>(user.photos);
            int start = 0;
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).id.equals(after)) {
                    start = i + 1;
                }
            }
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            for (Store.Photo p : visible.subList(start, Math.min(visible.size(), start + length))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", p.id);
                item.put("url", p.url);
                item.put("photoType", p.isPrivate ? "1" : "0");
                item.put("praiseCount", p.praiseCount);
                item.put("praised", String.valueOf(p.praisedAt.containsKey(self.id)));
                item.put("unlock", unlocked(self, user, p));
                page.add(item);
            }
            map.put("photoList", page);
            map.put("total", visible.size());
            map.put("totalCount", visible.size());
        }
        return map;
    }

    /** Whether the viewer sees the photo: public, their own, or a private one they unlocked. */
    private static boolean unlocked(Store.User self, Store.User owner, Store.Photo photo) {
        return !photo.isPrivate || owner == self || self.unlockedPhotos.contains(photo.id);
    }

    /** The 1-based place of the photo among the user's photos, where the gallery opens. */
    private Object setPhotoIndex(StubServer.Call call) {
        Store.User user = target(call, call.user());
        String id = call.require("photoId");
        synchronized (store) {
            for (int i = 0; i < user.photos.size(); i++) {
                if (user.photos.get(i).id.equals(id)) {
                    Map<String, Object> map = Store.ok();
                    map.put("index", i + 1);
                    return map;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such photo");
    }

    /**
     * The users the viewer may meet: others, of the other sex when asked (sex), not blocked
     * either way, those not yet liked first, newest accounts first.
     */
    private List<Store.User> candidates(Store.User self, String sex) {
        List<Store.User> list = new ArrayList<Store.User>();
        List<Store.User> all = store.users();
        for (int i = all.size() - 1; i >= 0; i--) {
            Store.User u = all.get(i);
            if (u == self || u.closed || self.blacklist.contains(u.id) || u.blacklist.contains(self.id)) {
                continue;
            }
            if (sex != null && !sex.isEmpty() && !sex.equals(String.valueOf(u.sex))) {
                continue;
            }
            list.add(u);
        }
        list.sort((a, b) -> Boolean.compare(self.likes.contains(a.id), self.likes.contains(b.id)));
        return list;
    }

    /** The home list's requirements: age and height ranges (0: no limit), province and city (0: any). */
    private static final String[] HOME_REQUIREMENTS = {"reqAgeStart", "reqAgeEnd", "reqHeightStart", "reqHeightEnd", "province", "city"};

    private static int requirement(Store.User self, String name) {
        return toInt(self.settings.getOrDefault("req." + name, "0"), 0);
    }

    private static boolean within(int value, int from, int to) {
        return (from <= 0 || value >= from) && (to <= 0 || value <= to);
    }

    private static <T> List<T> page(List<T> list, int offset, int size) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = Math.max(from, Math.min(list.size(), from + size));
        return new ArrayList<T>(list.subList(from, to));
    }

    /**
     * The home list: JSONHomePage.infos.recList, one entry per user; offset pages it. Its load-more
     * (/wap/recommend_page) sends back as timeCursor the lastItemTimestamp the page before
     * answered: the offset of the next entry.
     */
    private Object recommendHome(StubServer.Call call) {
        Store.User self = call.user();
        int size = call.intParam("pageSize", call.intParam("count", 20));
        int offset = call.intParam("offset", call.intParam("timeCursor", 0));
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Map<String, Object>> recList = new ArrayList<Map<String, Object>>();
            List<Store.User> all = candidates(self, call.param("sex"));
            all.removeIf(u -> self.unliked.contains(u.id));
            // condition 1 brings the filter panel's requirements, which are kept for later pages
            for (String name : HOME_REQUIREMENTS) {
                if ("1".equals(call.param("condition"))) {
                    self.settings.put("req." + name, call.param(name, "0"));
                }
            }
            all.removeIf(u -> !within(u.age, requirement(self, "reqAgeStart"), requirement(self, "reqAgeEnd"))
                    || !within(u.height, requirement(self, "reqHeightStart"), requirement(self, "reqHeightEnd"))
                    || requirement(self, "province") > 0 && u.province != requirement(self, "province")
                    || requirement(self, "city") > 0 && u.city != requirement(self, "city"));
            for (Store.User u : page(all, offset, size)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("type", 2);
                item.put("user", u);
                item.put("trend", latestTrend(u, self));
                item.put("timestamp", String.valueOf(u.lastLogin));
                recList.add(item);
            }
            Map<String, Object> infos = new LinkedHashMap<String, Object>();
            infos.put("recList", recList);
            infos.put("list_token", String.valueOf(offset + recList.size()));
            map.put("infos", infos);
            List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
            if (offset == 0 && !server.messages.greetedToday(self)) {
                // the greeting card (type 2, status 1) while the user has not greeted today
                Map<String, Object> card = new LinkedHashMap<String, Object>();
                card.put("type", 2);
                card.put("status", 1);
                card.put("title", "打个招呼");
                card.put("content", "向最近上线的" + server.messages.greetTargets(self).size() + "位异性打个招呼吧");
                cards.add(card);
            }
            map.put("cards", cards);
            map.put("isCompleteGreet", server.messages.greetedToday(self));
            if (offset == 0) {
                map.put("dailyRecommend", server.topics.dailyRecommend(self));
            }
            map.put("totalNewCount", recList.size());
            map.put("lastItemTimestamp", String.valueOf(offset + recList.size()));
        }
        return map;
    }

    /**
     * The trend a recommended user is shown with (JSONIndexBean.JSONTrendInfo): the newest one they
     * published, else their monologue as a text trend.
     */
    private Map<String, Object> latestTrend(Store.User u, Store.User viewer) {
        Store.Topic newest = null;
        for (Store.Topic t : store.topics.values()) {
            if (u.id.equals(t.userId) && "trend".equals(t.sectionId)
                    && (newest == null || t.createTime > newest.createTime)) {
                newest = t;
            }
        }
        Map<String, Object> trend = new LinkedHashMap<String, Object>();
        trend.put("id", newest != null ? newest.id : "monolog-" + u.id);
        trend.put("contentType", 0);
        trend.put("content", newest != null ? newest.content : u.monolog);
        trend.put("praiseCount", newest != null ? newest.praisedBy.size() : 0);
        trend.put("isPraise", newest != null && newest.praisedBy.contains(viewer.id));
        long time = newest != null ? newest.createTime : u.lastLogin;
        trend.put("createdTime", time);
        trend.put("prettyTime", String.valueOf(time));
        trend.put("photoList", new ArrayList<String>());
        return trend;
    }

    /** A chat-up notice: the server's own page on one of its users (no request of the app writes one). */
    private static class Notice {
        int id;
        String userId;
        String title;
        String summary;
        String content;
        int visitCount;
        final java.util.Set<String> readers = new java.util.LinkedHashSet<String>();
    }

    /** The chat-up notices, newest first. */
    private final List<Notice> notices = new ArrayList<Notice>();

    /** Adds a notice on the user with its title, summary and text; its id is answered. */
    int addNotice(String userId, String title, String summary, String content) {
        synchronized (store) {
            Notice notice = new Notice();
            notice.id = notices.size() + 1;
            notice.userId = store.requireUser(userId).id;
            notice.title = title;
            notice.summary = summary;
            notice.content = content;
            notices.add(0, notice);
            return notice.id;
        }
    }

    private Notice notice(String id) {
        for (Notice notice : notices) {
            if (String.valueOf(notice.id).equals(id)) {
                return notice;
            }
        }
        throw new StubServer.ApiError(404, "no such notice: " + id);
    }

    /**
     * The chat-up notices on users of the sex, newest first, each with its user's avatar and journal
     * ("%s的日记" names it: the nickname), its visits and whether the reader has yet to open it.
     */
    private Object recommendPeople(StubServer.Call call) {
        Store.User self = call.user();
        int size = call.intParam("pageSize", call.intParam("count", 20));
        int page = call.intParam("page", call.intParam("pageNo", 1));
        // this list's sex parameter names women 2 (JSONUser's 0) and men 1
        String sex = "2".equals(call.param("sex")) ? "0" : call.param("sex");
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Store.User> users = candidates(self, sex);
            List<Notice> all = new ArrayList<Notice>();
            for (Notice notice : notices) {
                if (users.contains(store.user(notice.userId))) {
                    all.add(notice);
                }
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Notice notice : page(all, Math.max(0, page - 1) * size, size)) {
                Store.User u = store.user(notice.userId);
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", notice.id);
                item.put("userId", u.id);
                item.put("avatar", u.avatar);
                item.put("journal", u.nickName);
                item.put("title", notice.title);
                item.put("contentSummary", notice.summary);
                item.put("visitCount", notice.visitCount);
                item.put("unread", !notice.readers.contains(self.id));
                list.add(item);
            }
            map.put("list", list);
            Map<String, Object> pageInfo = new LinkedHashMap<String, Object>();
            pageInfo.put("totalSize", all.size());
            map.put("page", pageInfo);
        }
        return map;
    }

    /**
     * A notice opened (id) in its column: its user, title and page (xunWapPage, also the shared
     * xunWebPage); the opening counts as a visit.
     */
    private Object noticeDetail(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (store) {
            Notice notice = notice(call.require("id"));
            Store.User user = store.requireUser(notice.userId);
            notice.visitCount++;
            notice.readers.add(self.id);
            Map<String, Object> map = Store.ok();
            map.put("id", notice.id);
            map.put("title", notice.title);
            map.put("userId", user.id);
            // the column's sex: 2 a woman (JSONUser's 0), 1 a man
            map.put("userSex", user.sex == 0 ? 2 : 1);
            map.put("userAvatar", user.avatar);
            map.put("xunWapPage", server.getBaseUrl() + "/park/xunren/" + notice.id);
            map.put("xunWebPage", server.getBaseUrl() + "/park/xunren/" + notice.id);
            return map;
        }
    }

    /** A notice's page (/park/xunren/{id}): its title and text, and the link to its user's profile. */
    private Object noticePage(StubServer.Call call) {
        synchronized (store) {
            Notice notice = notice(call.path.substring(call.path.lastIndexOf('/') + 1));
            Store.User user = store.requireUser(notice.userId);
            call.contentType = "text/html; charset=utf-8";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + HappyEventApi.html(notice.title) + "</title></head><body><h1>"
                    + HappyEventApi.html(notice.title) + "</h1><p>" + HappyEventApi.html(notice.content) + "</p><p><a href=\"jiaoyou://profile?userId=" + user.id
                    + "\">" + HappyEventApi.html(user.nickName) + "的资料</a></p></body></html>";
        }
    }

    /** Search: a nickname part (keyword), sex, an age range (minAge, maxAge), a city. */
    private Object search(StubServer.Call call) {
        Store.User self = call.user();
        String keyword = call.param("keyword", call.param("nickName", ""));
        int minAge = call.intParam("minAge", 0);
        int maxAge = call.intParam("maxAge", 200);
        int city = call.intParam("city", 0);
        List<Store.User> found = new ArrayList<Store.User>();
        synchronized (store) {
            for (Store.User u : candidates(self, call.param("sex"))) {
                if ((keyword.isEmpty() || (u.nickName != null && u.nickName.contains(keyword)) || u.id.equals(keyword))
                        && u.age >= minAge && u.age <= maxAge && (city == 0 || u.city == city)) {
                    found.add(u);
                }
            }
        }
        int size = call.intParam("pageSize", 20);
        Map<String, Object> map = Store.ok();
        map.put("list", page(found, Math.max(0, call.intParam("page", 1) - 1) * size, size));
        map.put("total", found.size());
        return map;
    }

    private Object uploadLocation(StubServer.Call call) {
        Store.User self = call.user();
        try {
            double longitude = Double.parseDouble(call.require("longitude"));
            double latitude = Double.parseDouble(call.require("latitude"));
            synchronized (store) {
                self.longitude = longitude;
                self.latitude = latitude;
            }
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(400, "bad location");
        }
        return Store.ok();
    }

    /**
     * JSONVoiceInteraction for the voice call entrance: how many signed-in users with a known place
     * are within 50 km of the given place (all of them when no place is given), with the day and
     * night texts the count goes into. The store records no greetings, so there is no history.
     */
    private Object voiceInteraction(StubServer.Call call) {
        Store.User self = call.user();
        double longitude = 0;
        double latitude = 0;
        try {
            longitude = Double.parseDouble(call.param("longitude", "0"));
            latitude = Double.parseDouble(call.param("latitude", "0"));
        } catch (NumberFormatException ignored) {
            // no usable place: every placed user counts
        }
        boolean placed = longitude != 0 || latitude != 0;
        int count = 0;
        synchronized (store) {
            for (Store.User u : store.users()) {
                if (u != self && u.token != null && u.longitude != null && u.latitude != null
                        && (!placed || distance(longitude, latitude, u.longitude, u.latitude) <= 50)) {
                    count++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("datetimeTemplate", "附近有%s正在等待语音来电");
        data.put("nighttimeTemplate", "夜深了，附近还有%s在线等你来电");
        data.put("history", new ArrayList<String>());
        data.put("count", count);
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** Kilometres between two points on the earth (haversine). */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The users with a known place, the nearest first, as JSONNearByPeoplePage reads them. The
     * distances are from the place the request carries (the app sends its fix with the page, and
     * its upload of that fix may come after), else from the user's last uploaded place.
     */
    private Object nearby(StubServer.Call call) {
        Store.User self = call.user();
        int size = Math.max(1, call.intParam("pageSize", 20));
        int page = Math.max(1, call.intParam("page", call.intParam("pageNo", 1)));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (store) {
            boolean sent = call.param("longitude", null) != null && call.param("latitude", null) != null;
            Double longitude = self.longitude;
            Double latitude = self.latitude;
            try {
                longitude = sent ? Double.valueOf(call.param("longitude")) : longitude;
                latitude = sent ? Double.valueOf(call.param("latitude")) : latitude;
            } catch (NumberFormatException e) {
                throw new StubServer.ApiError(400, "bad location");
            }
            if (longitude == null || latitude == null) {
                return Store.error(480, "location unknown");
            }
            final double lon = longitude;
            final double lat = latitude;
            List<Store.User> near = new ArrayList<Store.User>();
            for (Store.User u : candidates(self, "2".equals(call.param("sex")) ? "0" : call.param("sex"))) {
                if (u.longitude != null && !"0".equals(u.settings.get("locationStatus"))) {
                    near.add(u);
                }
            }
            near.sort((a, b) -> Double.compare(distance(lon, lat, a.longitude, a.latitude),
                    distance(lon, lat, b.longitude, b.latitude)));
            for (Store.User u : page(near, (page - 1) * size, size)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("distance", String.format(java.util.Locale.US, "%.0f",
                        1000 * distance(lon, lat, u.longitude, u.latitude)));
                item.put("user", u);
                list.add(item);
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", list);
        return map;
    }

    private Object follow(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("userId"));
        store.follow(self, user, on);
        return Store.ok();
    }

    private Object followCount(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            if (user == self) {
                self.followersSeenAt = System.currentTimeMillis();
            }
            map.put("followeeCount", user.following.size());
            map.put("followerCount", followers(user.id));
        }
        return map;
    }

    /** A like; two users who like each other are matched. */
    private Object like(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.param("userId", call.param("otherUserId")));
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            if (on) {
                self.likes.add(user.id);
            } else {
                self.likes.remove(user.id);
            }
            map.put("bothMatched", on && user.likes.contains(self.id) ? "1" : "0");
        }
        return map;
    }

    /** Not interested in the user (for a reason): no longer liked nor on the viewer's home list. */
    private Object unlikeUser(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("userId"));
        synchronized (store) {
            self.likes.remove(user.id);
            self.unliked.add(user.id);
        }
        return Store.ok();
    }

    /**
     * JSONRateAvatarResult: the viewer scores another's avatar (score 2..10, a second rating
     * replaces the first); the answer is the avatar's average score.
     */
    private Object rateAvatar(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("avatarUserId"));
        int score = call.intParam("score", 0);
        if (score < 1 || score > 10) {
            throw new StubServer.ApiError(400, "bad score");
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            if (user == self || user.avatar.isEmpty()) {
                return Store.error(400, user == self ? "不能给自己的头像打分" : "对方还没有头像");
            }
            user.avatarScores.put(self.id, score);
            int sum = 0;
            for (int s : user.avatarScores.values()) {
                sum += s;
            }
            map.put("score", sum / (float) user.avatarScores.size());
            map.put("scoreMessage", user.avatarScores.size() + "人打分");
        }
        return map;
    }

    /** ApiUrls.ASK_FOR_AVATAR with type 2: asks a user without an avatar for one, as a message. */
    private Object askAvatar(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("toUserId"));
        synchronized (store) {
            if (!user.avatar.isEmpty()) {
                return Store.error(400, "对方已经有头像了");
            }
            store.send(self, user.id, "0", "希望你能上传一张头像");
        }
        return Store.ok();
    }

    /** The coins a private photo costs to unlock (as /api/unlock_photo_price answers). */
    private static final int UNLOCK_PHOTO_PRICE = 50;

    /**
     * JSONUnlockPhoto: pays a private photo's price from the viewer's coins (status 1, unlocked);
     * short of coins it stays locked (status 0) with the debt to top up.
     */
    private Object unlockPhoto(StubServer.Call call) {
        Store.User self = call.user();
        Store.User owner = store.requireUser(call.require("receiveUserId"));
        String photoId = call.require("photoId");
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            Store.Photo photo = null;
            for (Store.Photo p : owner.photos) {
                if (p.id.equals(photoId)) {
                    photo = p;
                }
            }
            if (photo == null) {
                throw new StubServer.ApiError(404, "no such photo");
            }
            boolean open = unlocked(self, owner, photo);
            if (!open && self.coins >= UNLOCK_PHOTO_PRICE) {
                self.coins -= UNLOCK_PHOTO_PRICE;
                self.unlockedPhotos.add(photo.id);
                open = true;
            }
            map.put("status", open ? 1 : 0);
            map.put("dealId", open ? "" : store.newId());
            map.put("debt", open ? "0" : String.valueOf(UNLOCK_PHOTO_PRICE - self.coins));
            map.put("totalBalance", String.valueOf(self.coins));
            map.put("price", String.valueOf(UNLOCK_PHOTO_PRICE));
        }
        return map;
    }

    /** The user an invite link or id names (its last number): uid and sex. */
    private Object userByUrl(StubServer.Call call) {
        call.user();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(call.require("url"));
        Store.User user = m.find() ? store.user(m.group(1)) : null;
        if (user == null) {
            return Store.error(404, "邀请人不存在");
        }
        Map<String, Object> map = Store.ok();
        map.put("uid", user.id);
        map.put("sex", user.sex);
        return map;
    }

    /**
     * The visitors as JSONVisitor reads them, the latest first: pageSize visits older than the
     * visit time in cursor ("0": the newest); markRead=1 counts them all as seen.
     */
    private Object visitors(StubServer.Call call) {
        Store.User self = call.user();
        long cursor = 0;
        try {
            cursor = Long.parseLong(call.param("cursor", "0"));
        } catch (NumberFormatException ignored) {
            // no cursor: from the newest
        }
        int size = Math.max(1, call.intParam("pageSize", 10));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(self.visitors.entrySet());
            int unread = 0;
            for (Map.Entry<String, Long> e : entries) {
                if (e.getValue() > self.visitorsSeenAt) {
                    unread++;
                }
            }
            for (int i = entries.size() - 1; i >= 0 && list.size() < size; i--) {
                Map.Entry<String, Long> e = entries.get(i);
                Store.User u = store.user(e.getKey());
                if (u == null || (cursor > 0 && e.getValue() >= cursor)) {
                    continue;
                }
                Map<String, Object> visitor = new LinkedHashMap<String, Object>();
                visitor.put("id", u.id);
                visitor.put("name", u.nickName);
                visitor.put("avatar", u.avatar);
                visitor.put("sex", String.valueOf(u.sex));
                visitor.put("age", String.valueOf(u.age));
                visitor.put("height", String.valueOf(u.height));
                visitor.put("education", u.education);
                visitor.put("salary", u.salary);
                visitor.put("vipType", String.valueOf(u.vipType));
                visitor.put("userIsOnline", u.token != null ? "1" : "0");
                visitor.put("visitTime", String.valueOf(e.getValue()));
                visitor.put("prettyTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(e.getValue())));
                visitor.put("visited", e.getValue() <= self.visitorsSeenAt);
                Map<String, Object> container = new LinkedHashMap<String, Object>();
                container.put("visitor", visitor);
                list.add(container);
            }
            map.put("unreadCount", unread);
            map.put("totalSize", entries.size());
            if ("1".equals(call.param("markRead"))) {
                self.visitorsSeenAt = System.currentTimeMillis();
            }
        }
        map.put("visitors", list);
        map.put("vip", self.vipType > 0 ? 1 : 0);
        map.put("serviceTime", System.currentTimeMillis());
        return map;
    }

    private Object black(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.require("userId"));
        synchronized (store) {
            if (on) {
                self.blacklist.add(user.id);
                self.blackedAt.put(user.id, System.currentTimeMillis());
                self.following.remove(user.id);
                user.followedAt.remove(self.id);
            } else {
                self.blacklist.remove(user.id);
                self.blackedAt.remove(user.id);
            }
        }
        return Store.ok();
    }

    /** JSONBlacklist: the blocked users, newest first, a page (size) older than timestamp (0: the first page). */
    private Object blacklist(StubServer.Call call) {
        Store.User self = call.user();
        long cursor = Long.parseLong(call.param("timestamp", "0"));
        int size = Math.max(1, call.intParam("size", 20));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            List<String> ids = new ArrayList<String>(self.blacklist);
            for (int i = ids.size() - 1; i >= 0 && list.size() < size; i--) {
                Store.User u = store.user(ids.get(i));
                long time = self.blackedAt.getOrDefault(u.id, 0L);
                if (cursor > 0 && time >= cursor) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", u.id);
                item.put("url", u.id);
                item.put("nickName", u.nickName);
                item.put("avatar", u.avatar);
                item.put("vipType", u.vipType);
                item.put("creditLevel", u.creditLevel);
                item.put("blackTime", time);
                item.put("prettyBlackTime", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(time)));
                list.add(item);
                map.put("timestamp", time);
            }
            map.put("totalSize", ids.size());
        }
        map.put("userList", list);
        return map;
    }

    private Object giftShop(StubServer.Call call) {
        call.user();
        List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
        for (String[] g : GIFTS) {
            gifts.add(gift(g[0]));
        }
        Map<String, Object> map = Store.ok();
        map.put("giftDatas", gifts);
        map.put("vipType", String.valueOf(call.user().vipType));
        return map;
    }

    /**
     * JSONSendGift: the gift's price is paid from the sender's coins (status 1) or, short of
     * coins, the debt is answered (status 0) with an order for it.
     */
    private Object sendGift(StubServer.Call call) {
        Store.User self = call.user();
        Store.User to = store.requireUser(call.param("receiveUserId", call.param("userId")));
        String giftId = call.require("giftId");
        String[] gift = null;
        for (String[] g : GIFTS) {
            if (g[0].equals(giftId)) {
                gift = g;
            }
        }
        if (gift == null) {
            throw new StubServer.ApiError(404, "no such gift");
        }
        int price = Integer.parseInt(gift[2]);
        synchronized (store) {
            Map<String, Object> map = Store.ok();
            map.put("price", gift[2]);
            if (self.coins < price) {
                Store.Deal deal = store.newDeal(self, gift[1], String.valueOf(price - self.coins));
                map.put("status", 0);
                map.put("debt", String.valueOf(price - self.coins));
                map.put("dealId", deal.id);
            } else {
                // the gift goes as a message first: a user who blocked the sender refuses it unpaid
                Store.Message m = store.send(self, to.id, "7", gift[1]);
                self.coins -= price;
                store.receiveGift(to, self.id, giftId);
                map.put("status", 1);
                map.put("toUser", to);
                map.put("message", Store.view(m, self.id));
            }
            map.put("totalBalance", String.valueOf(self.coins));
            return map;
        }
    }

    private Object receivedGifts(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int total = 0;
        synchronized (store) {
            for (Map.Entry<String, Integer> e : user.giftsReceived.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("giftId", e.getKey());
                item.put("count", e.getValue());
                list.add(item);
                total += e.getValue();
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("list", list);
        map.put("giftSum", total);
        return map;
    }

    /** The gifts a user has received, per gift, as JSONFriendSumGift reads them. */
    private Object friendGiftSum(StubServer.Call call) {
        call.user();
        Store.User user = store.requireUser(call.require("receiveUserId"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int total = 0;
        synchronized (store) {
            for (Map.Entry<String, Integer> e : user.giftsReceived.entrySet()) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("count", String.valueOf(e.getValue()));
                item.put("gift", gift(e.getKey()));
                list.add(item);
                total += e.getValue();
            }
        }
        Map<String, Object> map = Store.ok();
        map.put("giftDatas", list);
        map.put("totalCount", String.valueOf(total));
        return map;
    }

    /** The user's credit as JSONCreditRecord reads it; the server keeps no credit events. */
    private Object creditRecord(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("currentCredit", self.creditLevel.matches("\\d+") ? Integer.parseInt(self.creditLevel) : 0);
        }
        map.put("dataList", new ArrayList<Object>());
        return map;
    }

    /**
     * A user's music, movie and book interests as JsonInterestInfo reads them; the user's own
     * page sends its token as userId.
     */
    private Object interests(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = userOrSession(call.param("userId"), self);
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (String kind : new String[]{"music", "movie", "book"}) {
                List<Store.Interest> list = user.interests.get(kind);
                map.put(kind, list == null ? new ArrayList<Store.Interest>() : new ArrayList<Store.Interest>(list));
            }
        }
        return map;
    }

    /** ApiUrls.INTEREST_ADD_MUSIC, INTEREST_ADD_MOVIE, INTEREST_ADD_BOOK: adds the music, movie or book (id, title, image) to the interests once. */
    private Object addInterest(StubServer.Call call, String kind) {
        Store.User self = call.user();
        Store.Interest interest = new Store.Interest();
        interest.id = call.require("id");
        interest.title = call.param("title", "");
        interest.image = call.param("image", "");
        synchronized (store) {
            List<Store.Interest> list = self.interests.computeIfAbsent(kind, k -> new ArrayList<Store.Interest>());
            for (Store.Interest i : list) {
                if (i.id.equals(interest.id)) {
                    return Store.error(409, "已经添加过了");
                }
            }
            list.add(interest);
        }
        return Store.ok();
    }

    /** The interest kinds by JsonInterestInfo's type: 1 music, 2 book, 3 movie. */
    private static final String[] INTEREST_KINDS = {null, "music", "book", "movie"};

    private Object deleteInterest(StubServer.Call call) {
        Store.User self = call.user();
        String id = call.require("id");
        int type = call.intParam("type", 0);
        if (type < 1 || type >= INTEREST_KINDS.length) {
            throw new StubServer.ApiError(400, "bad type");
        }
        synchronized (store) {
            List<Store.Interest> list = self.interests.get(INTEREST_KINDS[type]);
            if (list == null || !list.removeIf(i -> i.id.equals(id))) {
                throw new StubServer.ApiError(404, "no such interest");
            }
        }
        return Store.ok();
    }

    private Object balance(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("balance", self.coins);
            map.put("coin", self.coins);
        }
        return map;
    }

    /**
     * An order for a member service (serviceId): kept as the user's deal, unpaid, answered with
     * its price in yuan (rmb) and the coins the user holds (totalBalance).
     */
    private Object serviceOrder(StubServer.Call call) {
        Store.User self = call.user();
        String serviceId = call.require("serviceId");
        for (String[] p : VIP_SERVICES) {
            if (p[0].equals(serviceId)) {
                Store.Deal deal = store.newDeal(self, serviceId, p[2]);
                Map<String, Object> map = Store.ok();
                map.put("dealId", deal.id);
                map.put("rmb", Integer.parseInt(p[2]));
                synchronized (store) {
                    map.put("totalBalance", self.coins);
                }
                map.put("serviceId", serviceId);
                return map;
            }
        }
        return Store.error(404, "no such service: " + serviceId);
    }

    /** The user's coin balance and the coin packs on sale (no tasks are offered). */
    private Object taskAndRechargeList(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> recharges = new ArrayList<Map<String, Object>>();
        for (String[] r : RECHARGES) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("productId", r[0]);
            item.put("price", r[1]);
            item.put("huatianCoinCnt", r[2]);
            item.put("desc", "");
            recharges.add(item);
        }
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("balance", String.valueOf(self.coins));
        }
        map.put("donatedBalance", 0);
        map.put("rechargeList", recharges);
        map.put("repeatableTasks", new ArrayList<Object>());
        map.put("newComerTasks", new ArrayList<Object>());
        return map;
    }

    /** Stores each parameter other than the token as one of the user's settings; answers them all. */
    private Object setting(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            for (Map.Entry<String, String> e : call.params.entrySet()) {
                if (!"access_token".equals(e.getKey()) && !"deviceInfo".equals(e.getKey())) {
                    self.settings.put(e.getKey(), e.getValue());
                }
            }
            map.putAll(self.settings);
        }
        return map;
    }

    private Object userStatus(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = target(call, self);
        Map<String, Object> map = Store.ok();
        map.put("userIsOnline", user.token != null ? 1 : 0);
        map.put("vipType", user.vipType);
        return map;
    }

    /** Tokens for uploads to the NOS stand-in: one per file (count, or size as ImageUploader sends it, or fileNames). */
    private Object nosToken(StubServer.Call call) {
        Store.User self = call.user();
        List<String> names = StubServer.split(call.param("fileNames", call.param("fileName", "file")));
        int count = Math.max(1, call.intParam("count", call.intParam("size", names.size())));
        List<Map<String, Object>> tokens = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < count; i++) {
            String name = i < names.size() ? names.get(i) : "file" + i;
            String object = self.id + "/" + UUID.randomUUID().toString().replace("-", "");
            Map<String, Object> token = new LinkedHashMap<String, Object>();
            token.put("token", SdkApi.nosToken(object));
            token.put("fileName", name);
            token.put("objectName", object);
            token.put("bucketName", "huatian");
            tokens.add(token);
        }
        Map<String, Object> map = Store.ok();
        map.put("tokens", tokens);
        return map;
    }

    private static final String[] DAILY_SAYINGS = {
            "愿你被这个世界温柔以待。", "喜欢一个人，是藏不住的。", "最好的爱情，是彼此成就。",
            "遇见你之后，生活变得有趣。", "慢慢来，好的都在路上。", "两个人在一起，最重要的是舒服。",
            "心若向阳，无畏悲伤。"};
    private static final String[] DAILY_AUTHORS = {"佚名", "张爱玲", "三毛", "汪曾祺", "佚名", "杨绛", "佚名"};
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] LUNAR_MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] LUNAR_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** JSONDailyResult: the day signs of the last seven days, today first. */
    private Object divinationDaily(StubServer.Call call) {
        call.user();
        List<Map<String, Object>> days = new ArrayList<Map<String, Object>>();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            int index = (calendar.get(java.util.Calendar.DAY_OF_YEAR)) % DAILY_SAYINGS.length;
            Map<String, Object> day = new LinkedHashMap<String, Object>();
            day.put("month", String.valueOf(calendar.get(java.util.Calendar.MONTH) + 1));
            day.put("day", calendar.get(java.util.Calendar.DAY_OF_MONTH));
            day.put("week", WEEK[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1]);
            int year = calendar.get(java.util.Calendar.YEAR);
            day.put("cyclicalDate", STEMS[(year - 4) % 10] + BRANCHES[(year - 4) % 12] + "年");
            day.put("lunarDate", lunarDate(calendar.getTimeInMillis()));
            day.put("author", DAILY_AUTHORS[index]);
            day.put("source", "");
            day.put("content", DAILY_SAYINGS[index]);
            day.put("backgroundUrl", "");
            day.put("contentBackUrl", "");
            day.put("fontColor1", "e8403e");
            day.put("fontColor2", "0c2b99");
            days.add(day);
            calendar.add(java.util.Calendar.DAY_OF_MONTH, -1);
        }
        Map<String, Object> map = Store.ok();
        map.put("result", days);
        return map;
    }

    private static String lunarDate(long millis) {
        android.icu.util.ChineseCalendar lunar = new android.icu.util.ChineseCalendar(new java.util.Date(millis));
        int month = lunar.get(android.icu.util.Calendar.MONTH);
        int day = lunar.get(android.icu.util.Calendar.DAY_OF_MONTH);
        String leap = lunar.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        String dayText = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
                : LUNAR_TENS[day / 10] + DIGITS[day % 10];
        return leap + LUNAR_MONTHS[month] + "月" + dayText;
    }

    private static final String[] FOODS = {"红豆汤", "清蒸鱼", "水果沙拉", "番茄炒蛋", "绿豆糕", "银耳羹"};
    private static final String[] POSITIONS = {"正东", "东南", "正南", "西南", "正西", "西北", "正北", "东北"};
    private static final String[] CPS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    private static final String[] COLORS = {"e8403e", "f5a623", "7ed321", "4a90e2", "9013fe", "ff6fa0"};
    private static final String[] FIT_WORDS = {"约会", "表白", "看电影", "逛街", "聊天", "旅行", "读书", "运动"};

    /** JSONFortune: today's fortune of the signed-in user, the same all day. */
    private Object divinationFortune(StubServer.Call call) {
        Store.User self = call.user();
        String date = new java.text.SimpleDateFormat("yyyy.MM.dd", java.util.Locale.CHINA).format(new java.util.Date());
        java.util.Random random = new java.util.Random((self.id + date).hashCode());
        Map<String, Object> pentagon = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"GZ", "LTH", "ZTH", "FC", "PC"}) {
            pentagon.put(key, 1 + random.nextInt(5));
        }
        List<String> words = new ArrayList<String>();
        for (String word : FIT_WORDS) {
            if (words.size() < 4 && random.nextBoolean()) {
                words.add(word);
            }
        }
        Map<String, Object> fit = new LinkedHashMap<String, Object>();
        fit.put("isWords", !words.isEmpty());
        fit.put("words", words);
        fit.put("sentence", "宜静不宜动，顺其自然。");
        Map<String, Object> map = Store.ok();
        map.put("fortune", pentagon);
        map.put("food", FOODS[random.nextInt(FOODS.length)]);
        map.put("name", self.nickName);
        map.put("CP", CPS[random.nextInt(CPS.length)]);
        map.put("color", COLORS[random.nextInt(COLORS.length)]);
        map.put("position", POSITIONS[random.nextInt(POSITIONS.length)]);
        map.put("backgroundUrl", "");
        map.put("contentBackUrl", "");
        map.put("fontColor1", "0c2b99");
        map.put("fontColor2", "e8403e");
        map.put("fit", fit);
        map.put("date", date);
        return map;
    }

    /** The lucky bag's six prizes: type, name, how long it lasts, and what it is. */
    private static final String[][] LUCKY_PRIZES = {
            {"COIN", "10金币", "永久", "可用于购买礼物和道具"},
            {"AVATAR_EFFECT", "头像皇冠", "3天", "戴在头像上的皇冠挂件"},
            {"BUBBLE", "聊天气泡", "3天", "聊天时使用的专属气泡"},
            {"COIN", "50金币", "永久", "可用于购买礼物和道具"},
            {"SUPER_LIKE", "超级喜欢", "1次", "让对方第一眼看到你"},
            {"COIN", "100金币", "永久", "可用于购买礼物和道具"}};

    /** One user's lucky bag: the day of the last draw, the run of days drawn, and its contents. */
    private static class LuckyBag {
        String lastDay;
        int lastDays;
        List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
    }

    private final Map<String, LuckyBag> luckyBags = new LinkedHashMap<String, LuckyBag>();
    /** The latest draws of all users, newest last: nick and prize. */
    private final List<String[]> luckyDraws = new ArrayList<String[]>();

    private static String day(int offset) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DAY_OF_MONTH, offset);
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).format(calendar.getTime());
    }

    /**
     * The lucky bag's sign-in as JSONWelfareData and JSONLuckyBagDialog read it: taken today, the
     * run of days, and the tip that asks for the sign-in reminder.
     */
    private Map<String, Object> signIn(Store.User self) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (luckyBags) {
            LuckyBag bag = luckyBags.get(self.id);
            boolean today = bag != null && day(0).equals(bag.lastDay);
            int days = bag != null && (today || day(-1).equals(bag.lastDay)) ? bag.lastDays : 0;
            data.put("isGetLuckyBag", today);
            data.put("lastDays", days);
        }
        // the reminder's tip, while the reminder is off
        data.put("signInTips", self.welfareReminder ? "" : "开启签到提醒，每天不错过福袋");
        return data;
    }

    /** JSONLuckyBagDialog, the home's lucky-bag pop-up: the sign-in and the reminder. */
    private Object luckyBagDialogInfo(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> data = signIn(self);
        data.put("reminderStatus", self.welfareReminder ? 1 : 0);
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** JSONResult of JSONLuckyBag: today's state of the user's lucky bag and the prizes. */
    private Object luckyBagInfo(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        synchronized (luckyBags) {
            LuckyBag bag = luckyBags.get(self.id);
            boolean today = bag != null && day(0).equals(bag.lastDay);
            boolean running = bag != null && (today || day(-1).equals(bag.lastDay));
            data.put("hasSignInToday", today);
            data.put("lastDays", running ? bag.lastDays : 0);
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            for (int i = luckyDraws.size() - 1; i >= 0 && users.size() < 10; i--) {
                Map<String, Object> user = new LinkedHashMap<String, Object>();
                user.put("nick", luckyDraws.get(i)[0]);
                user.put("prize", luckyDraws.get(i)[1]);
                user.put("province", "");
                users.add(user);
            }
            data.put("recentLuckyUsers", users);
            List<Map<String, Object>> prizes = new ArrayList<Map<String, Object>>();
            for (String[] prize : LUCKY_PRIZES) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("name", prize[1]);
                item.put("icon", "");
                prizes.add(item);
            }
            data.put("prizeList", prizes);
            data.put("luckyBagContentList", today ? bag.contents : null);
        }
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** JSONLuckyDraw: opens today's lucky bag once a day, one prize out of six. */
    private Object luckyBagDraw(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        synchronized (luckyBags) {
            LuckyBag bag = luckyBags.get(self.id);
            if (bag == null) {
                bag = new LuckyBag();
                luckyBags.put(self.id, bag);
            }
            if (day(0).equals(bag.lastDay)) {
                return Store.error(460, "今天已经抽过福袋了，明天再来吧");
            }
            bag.lastDays = day(-1).equals(bag.lastDay) ? bag.lastDays + 1 : 1;
            bag.lastDay = day(0);
            String[] prize = LUCKY_PRIZES[new java.util.Random().nextInt(LUCKY_PRIZES.length)];
            content.put("prizeType", prize[0]);
            content.put("duration", prize[2]);
            content.put("name", prize[1]);
            content.put("icon", "");
            content.put("desc", prize[3]);
            content.put("link", "");
            bag.contents = new ArrayList<Map<String, Object>>();
            bag.contents.add(content);
            luckyDraws.add(new String[]{self.nickName, prize[1]});
            if ("COIN".equals(prize[0])) {
                synchronized (store) {
                    self.coins += Integer.parseInt(prize[1].replace("金币", ""));
                }
            }
            // the run's big bag the page promises (再签到N天可得M金币): 20 coins on its 7th day, 50 on its 14th
            if (bag.lastDays % 7 == 0) {
                int bonus = bag.lastDays % 14 == 0 ? 50 : 20;
                Map<String, Object> big = new LinkedHashMap<String, Object>();
                big.put("prizeType", "COIN");
                big.put("duration", "永久");
                big.put("name", bonus + "金币");
                big.put("icon", "");
                big.put("desc", "连续签到" + bag.lastDays + "天的金币大礼包");
                big.put("link", "");
                bag.contents.add(big);
                synchronized (store) {
                    self.coins += bonus;
                }
            }
            dataList.addAll(bag.contents);
        }
        Map<String, Object> map = Store.ok();
        map.put("dataList", dataList);
        return map;
    }

    /** No payment is taken on this machine: every order answers unpaid. */
    private Object unpaid(StubServer.Call call) {
        call.user();
        return Store.error(450, "payment unavailable: unpaid");
    }

    private Object vipPrice(StubServer.Call call) {
        Store.User self = call.user();
        List<Map<String, Object>> services = new ArrayList<Map<String, Object>>();
        for (String[] p : VIP_SERVICES) {
            int rmb = Integer.parseInt(p[2]);
            int months = Integer.parseInt(p[1]);
            Map<String, Object> service = new LinkedHashMap<String, Object>();
            service.put("id", Long.parseLong(p[0]));
            service.put("month", String.valueOf(months));
            service.put("introduction", months + "个月");
            service.put("rmb", rmb);
            service.put("rmbPerDay", String.format("%.1f", rmb / (months * 30f)));
            service.put("originAmount", String.valueOf(rmb * 5 / 4));
            service.put("selected", services.isEmpty() ? 1 : 0);
            services.add(service);
        }
        Map<String, Object> vip = new LinkedHashMap<String, Object>();
        vip.put("vipType", 8);
        vip.put("bannerTitle", "开通会员");
        vip.put("opText", "立即开通");
        vip.put("successCount", store.users().size());
        vip.put("serviceList", services);
        vip.put("privilegeSize", PRIVILEGE_GROUPS.length);
        vip.put("privilegeGroups", privilegeGroups());
        List<Map<String, Object>> vips = new ArrayList<Map<String, Object>>();
        vips.add(vip);
        Map<String, Object> map = Store.ok();
        map.put("vipType", self.vipType);
        map.put("vips", vips);
        return map;
    }

    private Object vipPrivileges(StubServer.Call call) {
        call.user();
        List<Map<String, Object>> groups = privilegeGroups();
        int size = 0;
        for (String[] g : PRIVILEGE_GROUPS) {
            size += g.length - 1;
        }
        Map<String, Object> map = Store.ok();
        map.put("privilegeSize", size);
        map.put("privilegeGroups", groups);
        return map;
    }

    private static List<Map<String, Object>> privilegeGroups() {
        List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
        for (String[] g : PRIVILEGE_GROUPS) {
            List<Map<String, Object>> privileges = new ArrayList<Map<String, Object>>();
            for (int i = 1; i < g.length; i++) {
                String[] row = g[i].split("\\|");
                Map<String, Object> privilege = new LinkedHashMap<String, Object>();
                privilege.put("icon", "");
                privilege.put("title", row[0]);
                privilege.put("desc", row[1]);
                privilege.put("new", false);
                privileges.add(privilege);
            }
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("groupTitle", g[0]);
            group.put("privileges", privileges);
            groups.add(group);
        }
        return groups;
    }
}
