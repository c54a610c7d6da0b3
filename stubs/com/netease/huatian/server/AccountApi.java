// Part of the stand-in for the app's own HTTP server (see StubServer): accounts, login and
// sessions, start-up information and the app's switches.
package com.netease.huatian.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Login by the token that the sign-in SDK hands the app (the same mobile number gives the same
 * token, so the same account), the mobile code requests, logout, start-up info and images, and
 * the newer version of the app once one is published, with its package.
 */
class AccountApi {

    private final StubServer server;
    private final Store store;
    /** The server's switches, as check_start_up_info reports them; set_switch changes them. */
    private final Map<String, Object> switches = new LinkedHashMap<String, Object>();
    /** Start-up images that the server shows; none until one is added. */
    private final List<Map<String, Object>> startUpImages = new ArrayList<Map<String, Object>>();
    /** The newest version published (UpgradeBean.VersionData: version, forceFlag, url) and its package; none until one is. */
    private Map<String, Object> version;
    private byte[] apk;
    /** QR-code logins the user's phone scanned, by their token: the user id, until confirmed. */
    private final Map<String, String> qrLogins = new LinkedHashMap<String, String>();

    AccountApi(StubServer server) {
        this.server = server;
        this.store = server.store;
        switches.put("version_4_0_0", true);
        switches.put("payUnlock", false);
        switches.put("payUnlockPopupTheme", 1);
        switches.put("relationListFilter", false);
        switches.put("hwPay", false);
        switches.put("hwPayFlag", 0);
    }

    void register() {
        server.on("/api/user/sendMobileCode", this::sendMobileCode);
        server.on("/api/user/checkMobileCode", this::checkMobileCode);
        server.on("/api/user/mobileLoginStatus", this::mobileLoginStatus);
        server.on("/api/token_login", this::tokenLogin);
        server.on("/api/mail_login", this::mailLogin);
        server.on("/api/weixinLogin", this::thirdPartyLogin);
        server.on("/api/third_party_login", this::thirdPartyLogin);
        server.on("/api/refresh_token", this::refreshToken);
        server.on("/api/logout", call -> {
            store.logout(call.user());
            return Store.ok();
        });
        server.on("/api/check_start_up_info", this::startUpInfo);
        server.onPrefix("/download/", this::download);
        server.on("/api/log_off", this::logOff);
        server.on("/api/password_status", this::passwordStatus);
        server.on("/api/clear_password_red_dot", call -> {
            Store.User self = call.user();
            synchronized (store) {
                self.settings.put("passwordRedDotSeen", "1");
            }
            return Store.ok();
        });
        server.on("/api/unwanted_filter",
                call -> setting(call, "notMeetRequireFilter", "notMeetRequireFilter"));
        server.on("/api/update_status", call -> setting(call, "status", "peachStatus"));
        server.on("/api/location_status", call -> setting(call, "status", "locationStatus"));
        server.on("/api/unforbid", this::unforbid);
        server.on("/wap/login3rd/huan/bind", this::qrScan);
        server.on("/api/qr_login_confirm", this::qrConfirm);
        server.on("/api/save_sns_info", this::saveSnsInfo);
        server.on("/api/weibo_login_info", call -> Store.error(420, "no Weibo sign-in on this server"));
        server.on("/api/assets/key", this::keys);
        server.on("/api/start_up_image_list", call -> {
            Map<String, Object> map = Store.ok();
            synchronized (startUpImages) {
                map.put("list", new ArrayList<Map<String, Object>>(startUpImages));
            }
            return map;
        });
        server.on("/api/start_up_image", call -> {
            Map<String, Object> map = Store.ok();
            synchronized (startUpImages) {
                long now = System.currentTimeMillis();
                for (Map<String, Object> image : startUpImages) {
                    if (((Number) image.get("startTime")).longValue() <= now && now <= ((Number) image.get("endTime")).longValue()) {
                        map.put("url", image.get("url"));
                        map.put("action", image.get("action"));
                        map.put("adType", "0");
                        break;
                    }
                }
            }
            return map;
        });
    }

    private Object sendMobileCode(StubServer.Call call) {
        String mobile = call.require("mobileNo");
        String code = store.newMobileCode(mobile);
        // no text messages leave this machine: the code is written to the server's log
        System.out.println("[stub-server] mobile code for " + mobile + ": " + code);
        return Store.ok();
    }

    private Object checkMobileCode(StubServer.Call call) {
        String mobile = call.require("mobileNo");
        if (!store.checkMobileCode(mobile, call.param("mobileCode"))) {
            return Store.error(410, "wrong mobile code");
        }
        Map<String, Object> map = Store.ok();
        map.put("needVerifyCode", 0);
        return map;
    }

    /**
     * How a number signs in ("data": 1/4 password, 2/5 mobile code, 3 mail): the sign-in SDK's
     * accounts here have no password, so every number signs in by a mobile code.
     */
    private Object mobileLoginStatus(StubServer.Call call) {
        call.require("mobileNo");
        Map<String, Object> map = Store.ok();
        map.put("data", 2);
        return map;
    }

    /** The login answer the app's SSOBean reads. */
    static Map<String, Object> session(Store.User user) {
        Map<String, Object> map = Store.ok();
        map.put("status", 1);
        map.put("userId", user.id);
        map.put("uid", user.id);
        map.put("username", user.name);
        map.put("avatar", user.avatar);
        map.put("access_token", user.token);
        map.put("access_token2", user.token);
        map.put("token_secret2", "");
        map.put("refresh_token", user.token);
        map.put("result", "1");
        return map;
    }

    /**
     * appId and token from the sign-in SDK: the token names the account (the SDK makes it from
     * the mobile number), so the same number logs into the same account.
     */
    private Object tokenLogin(StubServer.Call call) {
        String appId = call.param("appId", "");
        String token = call.require("token");
        Store.User user = store.login(appId + ":" + token);
        synchronized (store) {
            // the sign-in SDK's token comes from a mobile number it verified
            user.isCheckMobile = true;
            // logging in again opens an account the user closed (log_off)
            user.closed = false;
        }
        return session(user);
    }

    /**
     * The name and password come encrypted with the app server's public key, which only that
     * server can read: this server has no account to match them with.
     */
    private Object mailLogin(StubServer.Call call) {
        call.require("userName");
        call.require("password");
        return Store.error(420, "unknown account or wrong password");
    }

    /** Third-party sign-in needs the third party's token, which no stand-in SDK hands out. */
    private Object thirdPartyLogin(StubServer.Call call) {
        String token = call.param("token", call.param("extra"));
        if (token == null || token.isEmpty()) {
            return Store.error(420, "no third-party token");
        }
        String type = call.param("type", call.path);
        Store.User user = store.login(type + ":" + call.param("openId", call.param("id", "")) + ":" + token);
        return session(user);
    }

    private Object refreshToken(StubServer.Call call) {
        Store.User user = store.bySession(call.param("refresh_token"));
        if (user == null) {
            return Store.error(521, "refresh token expired");
        }
        return session(store.login(user.account));
    }

    /** Keeps the parameter (param) as the user's setting name. */
    private Object setting(StubServer.Call call, String param, String name) {
        Store.User self = call.user();
        String value = call.require(param);
        synchronized (store) {
            self.settings.put(name, value);
        }
        return Store.ok();
    }

    /**
     * Closes the account (type: the reason, 1 found a partner): it leaves the lists of others
     * until the user opens the profile again (/api/S1). The app logs out by itself afterwards
     * (or, having found a partner, goes on to the happy event), so the session stays.
     */
    private Object logOff(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (store) {
            self.closed = true;
            self.settings.put("logOffType", call.param("type", "0"));
        }
        return Store.ok();
    }

    /**
     * JSONPasswordData: the sign-in SDK's accounts have no password here (they sign in by a
     * mobile code), so none is set; the red dot shows until clear_password_red_dot.
     */
    private Object passwordStatus(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("passSet", false);
        synchronized (store) {
            data.put("redPot", !"1".equals(self.settings.get("passwordRedDotSeen")));
        }
        Map<String, Object> map = Store.ok();
        map.put("data", data);
        return map;
    }

    /** A forbidden user's plea (userId) to be let in again: kept for review. */
    private Object unforbid(StubServer.Call call) {
        Store.User user = store.requireUser(call.require("userId"));
        synchronized (store) {
            user.settings.put("unforbidPlea", String.valueOf(System.currentTimeMillis()));
        }
        return Store.ok();
    }

    /**
     * The phone scanned a partner's QR code (its token, or a new one): the login waits for the
     * user's confirmation (JSONQR: token, userId).
     */
    private Object qrScan(StubServer.Call call) {
        Store.User self = call.user();
        String token = call.param("token", java.util.UUID.randomUUID().toString().replace("-", ""));
        synchronized (qrLogins) {
            qrLogins.put(token, self.id);
        }
        Map<String, Object> map = Store.ok();
        map.put("token", token);
        map.put("userId", self.id);
        return map;
    }

    /** Confirms the scanned QR-code login (token) as the user. */
    private Object qrConfirm(StubServer.Call call) {
        Store.User self = call.user();
        String token = call.require("token");
        synchronized (qrLogins) {
            if (!self.id.equals(qrLogins.get(token))) {
                return Store.error(404, "no such QR-code login");
            }
            // the partner's side is logged in as the user now: nothing waits any more
            qrLogins.remove(token);
        }
        return Store.ok();
    }

    /** The third-party account (type 2: QQ openId, else Weibo token) bound to the user. */
    private Object saveSnsInfo(StubServer.Call call) {
        Store.User self = call.user();
        String type = call.require("type");
        String account = "2".equals(type) ? call.require("openId") : call.require("token");
        synchronized (store) {
            self.settings.put("sns." + type, account);
        }
        return Store.ok();
    }

    /**
     * JSONKey: the user's keys, what they opened (userKeysItems) and what earned them
     * (obtainKeysItems), newest first.
     */
    private Object keys(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("keyAvaliable", self.keys);
            map.put("keyAvaliableDetails", "可用钥匙" + self.keys + "把");
            map.put("userKeysItems", new ArrayList<Object>(self.keysSpent));
            map.put("obtainKeysItems", new ArrayList<Object>(self.keysEarned));
        }
        return map;
    }

    private Object startUpInfo(StubServer.Call call) {
        Store.User user = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (switches) {
            map.put("switch", new LinkedHashMap<String, Object>(switches));
        }
        Map<String, Object> tricky = new LinkedHashMap<String, Object>();
        tricky.put("fullSiteCall", !"0".equals(user.settings.get("fullSiteCall")));
        map.put("trickySwitch", tricky);
        Map<String, Object> log = new LinkedHashMap<String, Object>();
        log.put("userSwitch", false);
        log.put("platformPercent", 500);
        map.put("logConf", log);
        map.put("welfares", new ArrayList<Object>());
        map.put("notBeginTaskList", new ArrayList<Object>());
        synchronized (store) {
            map.put("doneTaskCount", server.users.notReceived(user));
        }
        synchronized (this) {
            if (version != null) {
                // the app reads the version as JSON text
                map.put("version", StubServer.GSON.toJson(version));
            }
        }
        return map;
    }

    synchronized void publishVersion(int versionCode, int forceFlag, byte[] apk) {
        version = new LinkedHashMap<String, Object>();
        version.put("version", String.valueOf(versionCode));
        version.put("forceFlag", forceFlag);
        version.put("url", server.getBaseUrl() + "/download/app-" + versionCode + ".apk");
        this.apk = apk;
    }

    /** The published version's package, at the url check_start_up_info announced. */
    private synchronized Object download(StubServer.Call call) {
        if (version == null || !String.valueOf(version.get("url")).endsWith(call.path)) {
            call.status = 404;
            return Store.error(404, "no such package: " + call.path);
        }
        call.contentType = "application/vnd.android.package-archive";
        return apk;
    }
}
