// Part of the stand-in for the app's own HTTP server (see StubServer): the account page, orders
// (kept, never paid: every payment answers unpaid), exchange codes, mall props, gifts received and
// the red flower, the welfare reminder and the phone call's paid services (matching, speed-up,
// gifts and coins for the call), which spend the user's coins or answer how many are missing.
package com.netease.huatian.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TradeApi {

    /** The phone call's paid services: name and price in coins. */
    static final String[] SPECIAL_LINE = {"定制专线", "20"};
    static final String[] SPEED_UP = {"匹配加速", "10"};
    static final String[] GLOBAL_CALL = {"全网呼叫", "30"};
    private static final String[] INSERT_COIN = {"通话投币", "10"};

    /** The red flower is the shop's rose. */
    private static final String RED_FLOWER_GIFT = "1";

    /** The code the phone screens read as "not enough coins". */
    private static final int NOT_ENOUGH_COINS = 588;

    private final StubServer server;
    private final Store store;

    TradeApi(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.on("/api/account_info", this::accountInfo);
        server.on("/api/alipay_order", call -> order(call, "productId"));
        server.on("/api/weixin_pay_order", call -> order(call, "productId"));
        server.on("/api/huawei_pay_order", call -> order(call, "productId"));
        server.on("/api/activity_prepaid", call -> prepaid(call, "activityId"));
        server.on("/api/deal_prepaid", call -> prepaid(call, "dealId"));
        server.on("/api/huawei_pay_only", call -> {
            call.user();
            return Store.ok();
        });
        server.on("/api/deal_info", this::dealInfo);
        server.on("/api/pay/saveNewOrderForAlipay", this::saveOrder);
        server.on("/api/pay/notifyAlipayOrder", call -> {
            Store.User self = call.user();
            Store.Deal deal = deal(self, call.require("platformTradeId"));
            return deal.paid ? Store.ok() : Store.error(450, "payment unavailable: unpaid");
        });
        server.on("/pay/alipay/gateway/appCallback", call -> {
            call.user();
            // no payment is taken here, so no result of one is recorded
            return Store.error(450, "payment unavailable: unpaid");
        });
        server.on("/api/exchange", this::exchange);
        server.on("/api/buy_mall_prop", this::buyMallProp);
        server.on("/api/g1", this::giftsReceived);
        server.on("/api/gift/getRedFlowerInfo", this::redFlower);
        server.on("/api/welfare/turnon/reminder", call -> reminder(call, true));
        server.on("/api/welfare/turnoff/reminder", call -> reminder(call, false));
        server.on("/zm/zmLevel/callback", call -> {
            call.user();
            return Store.error(480, "Zhima credit can't be verified here: not verified");
        });
        server.on("/api/coupon_exchange", call -> page(call, "兑换码", "本服务器没有发放兑换码，无法兑换。"));
        server.on("/api/verify_mobile", call -> page(call, "手机认证", "无法在此完成运营商认证：未认证。"));
        server.on("/api/url_auth_default", call -> page(call, "身份认证", "无法在此完成身份认证：未认证。"));
        server.on("/api/url_auth_zm_credit", call -> page(call, "芝麻信用认证", "无法在此完成芝麻信用认证：未认证。"));
        // the phone call screens send each of these under two names
        server.on("/api/special_line_match", call -> callService(call, SPECIAL_LINE));
        server.on("/api/o3", call -> callService(call, SPECIAL_LINE));
        server.on("/api/continue_custom_call", call -> callService(call, SPECIAL_LINE));
        server.on("/api/speed_up", call -> callService(call, SPEED_UP));
        server.on("/api/i3", call -> callService(call, SPEED_UP));
        server.on("/api/global_call", call -> callService(call, GLOBAL_CALL));
        server.on("/api/n3", call -> callService(call, GLOBAL_CALL));
        server.on("/api/phone_insert_coin", call -> callService(call, INSERT_COIN));
        server.on("/api/j3", this::callGift);
    }

    /** AccountDataSource.AccountInfo: the balance and the VIP level (no membership is ever bought). */
    private Object accountInfo(StubServer.Call call) {
        Store.User self = call.user();
        Map<String, Object> map = Store.ok();
        synchronized (store) {
            map.put("balance", self.coins);
            map.put("remainDays", 0);
            map.put("vipLevel", self.vipType);
            map.put("levelText", self.vipType == 8 ? "高级会员用户" : self.vipType > 0 ? "会员用户身份" : "普通用户身份");
            map.put("vipTitle", self.vipType > 0 ? "续费会员" : "开通会员");
            map.put("vipDetail", self.vipType > 0 ? "会员服务中" : "尚未开通会员");
            map.put("buyTitle", "购买金币");
            map.put("vipItems", new ArrayList<Object>());
        }
        return map;
    }

    /** The price in yuan of a coin pack or member service, or null for an unknown product. */
    private static String priceOf(String productId) {
        for (String[] r : UserApi.RECHARGES) {
            if (r[0].equals(productId)) {
                return r[1];
            }
        }
        for (String[] p : UserApi.VIP_SERVICES) {
            if (p[0].equals(productId)) {
                return p[2];
            }
        }
        return null;
    }

    /** An Alipay/Weixin/Huawei order: kept as the user's deal, answered unpaid with its charge id. */
    private Object order(StubServer.Call call, String productParam) {
        Store.User self = call.user();
        String productId = call.require(productParam);
        Store.Deal deal = store.newDeal(self, productId, priceOf(productId));
        Map<String, Object> map = Store.error(450, "payment unavailable: unpaid");
        map.put("chargeId", deal.id);
        return map;
    }

    /** A prepaid order (coins and coupons first): kept, answered unpaid without a payment page. */
    private Object prepaid(StubServer.Call call, String productParam) {
        Store.User self = call.user();
        String productId = call.require(productParam);
        Store.Deal deal = store.newDeal(self, productId, priceOf(productId));
        Map<String, Object> map = Store.error(450, "payment unavailable: unpaid");
        map.put("status", "0");
        map.put("shouldJump", 0);
        map.put("url", "");
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("platformTradeId", deal.id);
        map.put("params", params);
        return map;
    }

    private Store.Deal deal(Store.User self, String dealId) {
        synchronized (store) {
            for (Store.Deal d : self.deals) {
                if (d.id.equals(dealId)) {
                    return d;
                }
            }
        }
        throw new StubServer.ApiError(404, "no such order");
    }

    /**
     * JSONAlipay for an order (productId is the deal): one whose price (yuan) the user's coins
     * (tenths of a yuan) cover, and that gives something here (a course), is paid from the coins
     * (shouldPay false); any other answers unpaid.
     */
    private Object saveOrder(StubServer.Call call) {
        Store.User self = call.user();
        Store.Deal deal = deal(self, call.require("productId"));
        int coins;
        synchronized (store) {
            coins = deal.price == null ? -1 : (int) Math.round(Double.parseDouble(deal.price) * 10);
            if (deal.paid || deal.onPaid == null || coins < 0 || self.coins < coins) {
                Map<String, Object> map = Store.error(450, deal.paid ? "already paid" : "payment unavailable: unpaid");
                map.put("chargeId", deal.id);
                return map;
            }
            self.coins -= coins;
            deal.paid = true;
        }
        deal.onPaid.run();
        Map<String, Object> map = Store.ok();
        map.put("chargeId", deal.id);
        map.put("shouldPay", false);
        map.put("apiErrorMessage", "已用" + coins + "花田币支付");
        return map;
    }

    /** The user's latest order: its id, its price and the user's coins. */
    private Object dealInfo(StubServer.Call call) {
        Store.User self = call.user();
        synchronized (store) {
            if (self.deals.isEmpty()) {
                return Store.error(404, "no order");
            }
            Store.Deal deal = self.deals.get(self.deals.size() - 1);
            Map<String, Object> map = Store.ok();
            map.put("dealId", deal.id);
            map.put("totalBalance", self.coins);
            map.put("rmb", deal.price == null ? 0 : Double.parseDouble(deal.price));
            return map;
        }
    }

    /** ExchangeResult: the server issues no exchange codes, so every code is unknown. */
    private Object exchange(StubServer.Call call) {
        call.user();
        call.require("code");
        return Store.error(404, "no such exchange code");
    }

    /**
     * MallPropBuyResult: the prop (by its pay service id, which is its item id) is bought with
     * the user's coins (status 1) or, short of coins, the debt is answered (status 0) with an
     * order for it.
     */
    private Object buyMallProp(StubServer.Call call) {
        Store.User self = call.user();
        long itemId;
        try {
            itemId = Long.parseLong(call.require("serviceId").trim());
        } catch (NumberFormatException e) {
            throw new StubServer.ApiError(400, "bad serviceId");
        }
        synchronized (store) {
            Store.MallProp prop = store.mallProps.get(itemId);
            if (prop == null) {
                throw new StubServer.ApiError(404, "no such prop");
            }
            Map<String, Object> map = Store.ok();
            map.put("price", String.valueOf(prop.price));
            if (store.spend(self, (int) prop.price)) {
                long now = System.currentTimeMillis();
                Long until = self.propsOwned.get(itemId);
                long from = until == null || until < now ? now : until;
                self.propsOwned.put(itemId, prop.durationDay <= 0 ? Long.MAX_VALUE
                        : from + prop.durationDay * 86400000L);
                map.put("status", 1);
            } else {
                Store.Deal deal = store.newDeal(self, prop.name, String.valueOf(prop.price - self.coins));
                map.put("status", 0);
                map.put("debt", String.valueOf(prop.price - self.coins));
                map.put("dealId", deal.id);
            }
            map.put("totalBalance", String.valueOf(self.coins));
            map.put("totalBalanceNum", String.valueOf(self.coins));
            return map;
        }
    }

    /** JSONProfileGift: the gifts the user received, newest first, by page (from 1). */
    private Object giftsReceived(StubServer.Call call) {
        Store.User self = call.user();
        Store.User user = store.requireUser(call.param("receiveUserId", self.id));
        int pageNo = Math.max(1, call.intParam("pageNo", 1));
        int pageSize = Math.max(1, call.intParam("pageSize", 20));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        int total;
        synchronized (store) {
            total = user.giftLog.size();
            for (int i = total - 1 - (pageNo - 1) * pageSize; i >= 0 && list.size() < pageSize; i--) {
                Store.GiftRecord record = user.giftLog.get(i);
                Store.User from = store.user(record.fromUserId);
                Map<String, Object> sender = new LinkedHashMap<String, Object>();
                sender.put("id", record.fromUserId);
                sender.put("nickName", from == null ? "" : from.nickName);
                sender.put("avatar", from == null ? "" : from.avatar);
                sender.put("sex", from == null ? 1 : from.sex);
                Map<String, Object> gift = UserApi.gift(record.giftId);
                gift.put("icon", "");
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("id", record.id);
                item.put("user", sender);
                item.put("gift", gift);
                item.put("sendTime", format.format(new Date(record.time)));
                list.add(item);
            }
        }
        Map<String, Object> page = new LinkedHashMap<String, Object>();
        page.put("pageNo", String.valueOf(pageNo));
        page.put("pageSize", String.valueOf(pageSize));
        page.put("totalSize", String.valueOf(total));
        Map<String, Object> map = Store.ok();
        map.put("page", page);
        map.put("list", list);
        return map;
    }

    /** JSONBaseData of the red flower's shop item. */
    private Object redFlower(StubServer.Call call) {
        call.user();
        Map<String, Object> map = Store.ok();
        map.put("data", UserApi.gift(RED_FLOWER_GIFT));
        return map;
    }

    /** Turns the welfare sign-in reminder on or off; the welfare list answers it. */
    private Object reminder(StubServer.Call call, boolean on) {
        Store.User self = call.user();
        synchronized (store) {
            self.welfareReminder = on;
        }
        return Store.ok();
    }

    /**
     * A paid service of the phone call (JSONSelectConditionResult, JSONSpeedUpResult,
     * GlobalPhoneCallResult, PhoneHttpInsertCoinResult): its price is taken from the user's coins,
     * or, short of coins, 588 with the debt and an order for it. A match answers its queue token.
     */
    private Object callService(StubServer.Call call, String[] service) {
        Store.User self = call.user();
        int price = Integer.parseInt(service[1]);
        synchronized (store) {
            Map<String, Object> map;
            if (store.spend(self, price)) {
                map = Store.ok();
                if (service == SPECIAL_LINE) {
                    map.put("token", store.newId());
                }
            } else {
                int debt = price - self.coins;
                Store.Deal deal = store.newDeal(self, service[0], String.valueOf(debt));
                map = Store.error(NOT_ENOUGH_COINS, "not enough coins");
                map.put("reason", "not enough coins");
                map.put("debt", String.valueOf(debt));
                map.put("dealId", deal.id);
            }
            map.put("productName", service[0]);
            map.put("productPrice", String.valueOf(price));
            map.put("balance", String.valueOf(self.coins));
            map.put("totalBalance", self.coins);
            return map;
        }
    }

    /**
     * PhoneGiftSendResult: a gift in the call, paid from the sender's coins (status 1) and
     * received by the other, or, short of coins, the debt (status 2) with an order for it.
     */
    private Object callGift(StubServer.Call call) {
        Store.User self = call.user();
        Store.User to = store.requireUser(call.require("receiveUserId"));
        String giftId = call.require("giftId");
        Map<String, Object> gift = UserApi.gift(giftId);
        if (gift.isEmpty()) {
            throw new StubServer.ApiError(404, "no such gift");
        }
        int price = Integer.parseInt((String) gift.get("price"));
        synchronized (store) {
            Map<String, Object> map = Store.ok();
            map.put("price", String.valueOf(price));
            if (store.spend(self, price)) {
                store.receiveGift(to, self.id, giftId);
                map.put("status", 1);
            } else {
                int debt = price - self.coins;
                map.put("status", 2);
                map.put("debt", String.valueOf(debt));
                map.put("dealId", store.newDeal(self, (String) gift.get("name"), String.valueOf(debt)).id);
            }
            map.put("totalBalance", String.valueOf(self.coins));
            map.put("totalBalanceNum", String.valueOf(self.coins));
            return map;
        }
    }

    /** A page of the web views these links open: the step can't be done on this server. */
    private static Object page(StubServer.Call call, String title, String text) {
        call.contentType = "text/html; charset=utf-8";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }
}
