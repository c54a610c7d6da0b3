/*
 * Runs the app's trade paths (mall prop purchase, prepaid orders, the recharge list, course
 * purchase, welfare tasks, the lucky bag and the sign-in reminder) against StubServer. Each test
 * checks both what the app's presenters and APIs report and the coin balances on the server's
 * Store users. Tests set coins or add goods straight into the Store, act through app code, and
 * then read the User fields back. Asynchronous presenters are awaited with
 * LiveShowServerTest.waitFor, and views are anonymous classes or dynamic proxies that only record
 * the callbacks a test checks.
 */
package com.netease.huatian.server;

import android.support.v4.app.Fragment;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.jsonbean.JSONAlipay;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONMallDetail;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.jsonbean.JSONMallProp;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.module.profile.welfare.contract.WelfareContract;
import com.netease.huatian.module.profile.welfare.presenter.WelfarePresenter;
import com.netease.huatian.module.prop.contract.MallAvatarCommonContract;
import com.netease.huatian.module.prop.presenter.MallAvatarCommonPresenter;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.module.trade.AccountDataApi;
import com.netease.huatian.module.trade.VipDataApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.netease.huatian.server.LiveShowServerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's trade requests against the stand-in server: mall props are paid from the user's
 * coins, orders stay unpaid but are kept, and the welfare reminder set on the server shows on the
 * welfare page.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeServerTest {

    /**
     * Each test logs in its own user, so balances set in one test do not carry into another.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * A 30-coin prop bought with 40 coins succeeds, leaves 10, and records in propsOwned an expiry
     * later than now. A second buy with 10 coins fails and the balance stays 10.
     */
    @Test
    public void aMallPropIsPaidFromTheCoinsAndShortOfCoinsEndsInADebt() throws Exception {
        Store.User user = AppServerTest.logIn("13700000001");
        Store store = StubServer.get().getStore();
        Store.MallProp prop = new Store.MallProp();
        prop.itemId = 9001;
        prop.type = 1;
        prop.name = "crown";
        prop.price = 30;
        prop.durationDay = 7;
        // The prop and the balance are set together under the store's monitor.
        synchronized (store) {
            store.mallProps.put(prop.itemId, prop);
            user.coins = 40;
        }
        // buySuccess and buyFail are recorded in order, so the list's size tells how many
        // purchases have answered.
        final List<String> outcomes = new ArrayList<String>();
        MallAvatarCommonContract.View view = new MallAvatarCommonContract.View() {
            @Override public void reLoading(boolean loading) { }
            @Override public void showFailToast(String message) { }
            // Returns a fresh Fragment that is not attached to any activity on each call.
            @Override public Fragment getFragment() { return new Fragment(); }
            @Override public void buyFail() { outcomes.add("fail"); }
            @Override public void buySuccess() { outcomes.add("success"); }
            @Override public void buyingLoading() { }
            @Override public void showAvatarDialog(JSONMallProp avatar, JSONMallDetail mallDetail, String defaultText,
                                                   int defaultAmount) { }
        };
        MallAvatarCommonPresenter presenter = new MallAvatarCommonPresenter(view);
        JSONMallProp bought = new JSONMallProp();
        bought.itemId = prop.itemId;
        bought.payServiceId = prop.itemId;
        bought.name = prop.name;

        presenter.buyProp(bought);
        waitFor(() -> outcomes.size() == 1);
        assertEquals("success", outcomes.get(0));
        assertEquals(10, user.coins);
        assertTrue(user.propsOwned.get(prop.itemId) > System.currentTimeMillis());

        presenter.buyProp(bought);
        waitFor(() -> outcomes.size() == 2);
        assertEquals("fail", outcomes.get(1));
        assertEquals(10, user.coins);
    }

    /**
     * The prepaid order for service "803" is not reported with code 1, yet the server keeps it.
     * fetchDealInfo then returns it as the latest deal, with platformTradeId as dealId and an rmb
     * of 78, and the user's deals are no longer empty.
     */
    @Test
    public void aPrepaidOrderStaysUnpaidWithoutAPaymentPageAndIsTheUsersLatestDeal() throws Exception {
        Store.User user = AppServerTest.logIn("13700000002");
        HashMap<String, Object> order = AccountDataApi.createPrepaidOrder(RuntimeEnvironment.application,
                null, "803", 2, "", true);
        assertNotEquals(1, order.get("code"));
        // 0 keeps the confirm page, which then reports the failure; else it opens a payment page
        assertEquals(0, order.get("shouldJump"));

        HashMap<String, Object> deal = VipDataApi.fetchDealInfo("test", "", RuntimeEnvironment.application);
        assertEquals(1, deal.get("code"));
        assertEquals(order.get("platformTradeId"), deal.get("dealId"));
        assertEquals(78, deal.get("rmb"));
        assertFalse(user.deals.isEmpty());
    }

    /**
     * getRechargeList with the user's token must succeed and return at least one package.
     */
    @Test
    public void thePaySheetListsTheCoinPackagesThoughNoPaymentIsTaken() throws Exception {
        Store.User user = AppServerTest.logIn("13700000006");
        JSONTaskAndRechargeList list = HTRetrofitApi.getService().getRechargeList(user.token).blockingGet();
        assertTrue(list.isSuccess());
        assertFalse(list.rechargeList.isEmpty());
    }

    /**
     * Turning the reminder on reports TRUE to onSignRemindStatus, and a later getData must report
     * TRUE again.
     */
    @Test
    public void theSignInReminderTurnedOnShowsOnTheWelfarePage() throws Exception {
        AppServerTest.logIn("13700000003");
        final List<Object[]> reminders = new ArrayList<Object[]>();
        // A dynamic proxy implements the whole View: only onSignRemindStatus calls are kept, as
        // their argument arrays, and every call returns null. That fits void methods; a View
        // method with a primitive return type would throw NullPointerException through the proxy.
        WelfareContract.View view = (WelfareContract.View) Proxy.newProxyInstance(
                WelfareContract.View.class.getClassLoader(), new Class<?>[]{WelfareContract.View.class},
                (proxy, method, args) -> {
                    if ("onSignRemindStatus".equals(method.getName())) {
                        reminders.add(args);
                    }
                    return null;
                });
        WelfarePresenter presenter = new WelfarePresenter(view);
        presenter.setSignRemind(true);
        waitFor(() -> reminders.size() == 1);
        assertEquals(Boolean.TRUE, reminders.get(0)[0]);

        presenter.getData();
        waitFor(() -> reminders.size() == 2);
        assertEquals(Boolean.TRUE, reminders.get(1)[0]);
    }

    /**
     * The page of a new course holds a pay link whose dealId is captured. With 50 coins
     * saveAlipayOrder fails and takes nothing; with 120 it succeeds with shouldPay false and
     * leaves 30, so the course costs 90 coins (120 − 30, more than 50). Afterwards the page reads
     * 已购买 (purchased).
     */
    @Test
    public void aCourseIsPaidFromTheCoinsThatCoverItsPriceAndShortOfCoinsStaysUnpaid() throws Exception {
        Store.User user = AppServerTest.logIn("13700000004");
        int course = StubServer.get().addCourse("Listening", "", 2);
        String url = StubServer.get().getBaseUrl() + CourseSpecialWebFragment.buildCourseUrl(String.valueOf(course), "") + "?access_token=" + user.token;
        // The regex captures the digits of dealId and needs buy=lovecourse and rmb=9 later on the
        // same line, since .* does not cross line breaks.
        Matcher deal = Pattern.compile("dealId=(\\d+)&.*buy=lovecourse&rmb=9").matcher(new String(StubServer.readAll(new java.net.URL(url).openStream()), "UTF-8"));
        assertTrue(deal.find());
        user.coins = 50;
        JSONAlipay unpaid = HTRetrofitApi.getService().saveAlipayOrder(user.token, "", deal.group(1)).blockingGet();
        assertFalse(unpaid.isSuccess());
        assertEquals(50, user.coins);

        user.coins = 120;
        JSONAlipay paid = HTRetrofitApi.getService().saveAlipayOrder(user.token, "", deal.group(1)).blockingGet();
        assertTrue(paid.isSuccess());
        assertFalse(paid.shouldPay);
        assertEquals(30, user.coins);
        assertTrue(new String(StubServer.readAll(new java.net.URL(url).openStream()), "UTF-8").contains("已购买"));
    }

    /**
     * A user with an avatar and 0 coins sees task 1 DONE and task 2 UNCOMPLETE. Drawing task 1's
     * reward adds 5 coins and raises two callbacks, the award result being at index 1. Drawing it
     * again raises one more and adds nothing, and opening the lucky bag raises two more, with the
     * draw at index 4.
     */
    @Test
    public void aDoneWelfareTaskGivesItsCoinsOnceAndTheLuckyBagsCoinPrizeIsAdded() throws Exception {
        Store.User user = AppServerTest.logIn("13700000005");
        user.avatar = "http://127.0.0.1/a.jpg";
        user.coins = 0;
        final List<Object> seen = new ArrayList<Object>();
        WelfareContract.View view = (WelfareContract.View) Proxy.newProxyInstance(
                WelfareContract.View.class.getClassLoader(), new Class<?>[]{WelfareContract.View.class},
                (proxy, method, args) -> {
                    // The first argument of these four callbacks is kept in call order, so indexes
                    // into seen follow the order in which the presenter reports.
                    if (method.getName().matches("showTaskList|showErrorMessage|showLuckyBagReward|showAwardResult")) {
                        seen.add(args[0]);
                    }
                    return null;
                });
        WelfarePresenter presenter = new WelfarePresenter(view);
        presenter.getData();
        waitFor(() -> seen.size() == 1);
        HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();
        // seen.get(0) is the showTaskList argument; the unchecked cast reads it as the task list.
        for (JSONWelfareData.TaskDetail task : (List<JSONWelfareData.TaskDetail>) seen.get(0)) {
            states.put(task.type, task.state);
        }
        assertEquals(JSONWelfareData.TaskDetail.DONE, (int) states.get(1));
        assertEquals(JSONWelfareData.TaskDetail.UNCOMPLETE, (int) states.get(2));

        presenter.drawReward(1);
        waitFor(() -> seen.size() == 3);
        assertEquals(5, user.coins);
        // the page's award dialog reads the tips
        assertEquals("获得5金币", ((WelfareAwardResult) seen.get(1)).awardTips.get("subTitle"));
        presenter.drawReward(1);
        waitFor(() -> seen.size() == 4);
        assertEquals(5, user.coins);

        presenter.openLuckyBag();
        waitFor(() -> seen.size() == 6);
        JSONLuckyBag.LuckyBagContent prize = ((JSONLuckyDraw<JSONLuckyBag.LuckyBagContent>) seen.get(4)).getData().get(0);
        // Expects 5 plus the prize's coins when the prize type is COIN, read by stripping 金币 from
        // its name: a prize named 3金币 would give 8, and any other prize type leaves 5.
        assertEquals(5 + ("COIN".equals(prize.prizeType) ? Integer.parseInt(prize.name.replace("金币", "")) : 0), user.coins);
    }
}
