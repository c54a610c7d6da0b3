/*
 * Router interceptor for payment links with the jiaoyou scheme. dispatchUri sends the viporder
 * host to createVipOrder, coin with path /coinList to the coin bottom sheet, and pay to
 * handlePayOrder. Anything else returns false, so routing goes on. Order data comes from the
 * link's query parameters or the postcard bundle, and each handled case shows its UI on
 * FloatLifecycle's top activity. createVipOrder is asynchronous: it returns true once the order
 * task starts, and handleVipOrderResult later shows the pay sheet or reports the failure.
 */
package com.netease.huatian.router;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.interceptor.IInterceptor;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.huatian.R;
import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.trade.ConfirmOrderFragment;
import com.netease.huatian.module.trade.GetCoinBottomView;
import com.netease.huatian.module.trade.PayOrderHelper;
import com.netease.huatian.module.trade.VipMemberLoaders;
import com.netease.huatian.module.trade.bean.HTCoinBean;
import com.netease.huatian.module.trade.bean.PayOrderBean;
import com.netease.huatian.utils.Utils;
import com.netease.music.ifloat.FloatLifecycle;

import java.util.HashMap;

public class HTCoinPayInterceptor implements IInterceptor {

    @Override
    public boolean intercept(Postcard postcard, ResultAction resultAction) {
        // A link without a uri is left to other interceptors.
        if (StringUtils.isEmpty(postcard.getUri()))
            return false;
        Uri uri = Uri.parse(postcard.getUri());
        if (StringUtils.isEqual(uri.getScheme(), "jiaoyou")) {
            return dispatchUri(uri, postcard);
        }
        return false;
    }

    boolean handleHTCoinOrder(Uri uri, Bundle bundle) {
        L.info("HTCoinPayInterceptor", "ActionInterceptor->handleHTCoinOrder with: uri = [" + uri + "], bundle = [" + bundle + "]");
        String productName = bundle.getString("productName");
        String dealId = bundle.getString("dealId");
        String productPrice = bundle.getString("productPrice");
        String balance = bundle.getString("balance");
        String debt = bundle.getString("debt");
        String buyFrom = bundle.getString("buyfrom");
        // showHTCoin defaults to true when the bundle lacks it; the String values are null when
        // absent.
        boolean showOther = bundle.getBoolean("showHTCoin", true);

        HTCoinBean coinBean = new HTCoinBean();
        coinBean.buyFrom = buyFrom;
        coinBean.showHTCoin = showOther;

        HTCoinBean.DealBean dealBean = new HTCoinBean.DealBean();
        coinBean.deal = dealBean;
        dealBean.debt = debt;
        dealBean.balance = balance;
        dealBean.dealId = dealId;
        dealBean.productName = productName;
        dealBean.productPrice = productPrice;

        L.info("HTCoinPayInterceptor", "method-> handleHTCoinOrder coinBean: " + coinBean.toString());
        // Shown on the activity on top at this moment; the method returns true whether or not the
        // bundle held any order data.
        GetCoinBottomView.show(FloatLifecycle.getTopActivity(), coinBean);
        return true;
    }

    boolean handlePayOrder(Uri uri, Bundle bundle) {
        String path = uri.getPath();
        PayOrderBean payOrderBean = null;
        // Only this path check ignores case explicitly. A path matching neither branch leaves
        // payOrderBean null, and the method returns false.
        if ("/order/confirm".equalsIgnoreCase(path)) {
            payOrderBean = new PayOrderBean();
            String dealId = uri.getQueryParameter("dealId");
            String productName = uri.getQueryParameter("productName");
            String buyType = uri.getQueryParameter("buy");
            String entranceFrom = bundle.getString("entrance_from");
            String rmbStr = uri.getQueryParameter("rmb");
            String totalBalanceStr = uri.getQueryParameter("totalBalance");
            // 0 is passed as the fallback value for both amounts.
            int rmb = ConfirmOrderFragment.parseParameter(rmbStr, 0);
            int totalBalance = ConfirmOrderFragment.parseParameter(totalBalanceStr, 0);
            // the balance counts in tenths of the price unit
            float cost = (float) (rmb - totalBalance / 10.0);
            // Example: rmb=30 and totalBalance=120 give 30 - 12.0 = 18.0. With totalBalance=400
            // the result is -10.0, which is clamped to 0, so the pay amount is never negative.
            if (cost <= 0) {
                cost = 0f;
            }
            payOrderBean.dealId = dealId;
            payOrderBean.productName = productName;
            payOrderBean.orderType = 2;
            payOrderBean.from = entranceFrom;
            payOrderBean.vipMonth = "";
            payOrderBean.buyService = true;
            payOrderBean.balance = totalBalance + "";
            // Float concatenation writes the amount as text such as "18.0".
            payOrderBean.payAmount = cost + "";
            payOrderBean.totalPrice = rmb + "";
        } else if (StringUtils.isEqual(path, "/buyCoin") || isHuaweiPath(path)) {
            payOrderBean = new PayOrderBean();
            String productName = bundle.getString("productName");
            // Bundle.getInt returns 0 when orderType is absent.
            int orderType = bundle.getInt("orderType");
            String debt = bundle.getString("debt");
            String buyFrom = bundle.getString("buyfrom");
            String balance = bundle.getString("balance");
            String dealId = bundle.getString("dealId");
            boolean buyService = bundle.getBoolean("buyService", false);
            payOrderBean.dealId = dealId;
            payOrderBean.productName = productName;
            payOrderBean.orderType = orderType;
            payOrderBean.from = buyFrom;
            payOrderBean.vipMonth = "";
            payOrderBean.buyService = buyService;
            payOrderBean.balance = balance;
            // Here the pay amount is the debt string as given, and totalPrice is left unset.
            payOrderBean.payAmount = debt;
        }
        if (payOrderBean != null) {
            // Shown on the current top activity for either branch.
            PayOrderHelper.showPayOrder(FloatLifecycle.getTopActivity(), payOrderBean);
            return true;
        }
        return false;
    }

    boolean dispatchUri(Uri uri, Postcard postcard) {
        String host = uri.getHost();
        String path = uri.getPath();
        if (StringUtils.isEqual(host, "viporder")) {
            return createVipOrder(uri);
        } else if (StringUtils.isEqual(host, "coin") && StringUtils.isEqual(path, "/coinList")) {
            return handleHTCoinOrder(uri, postcard.getBundle());
        } else if (StringUtils.isEqual(host, "pay")) {
            return handlePayOrder(uri, postcard.getBundle());
        }
        return false;
    }

    boolean createVipOrder(Uri uri) {
        final String serviceName = uri.getQueryParameter("serviceName");
        final String serviceId = uri.getQueryParameter("serviceId");
        final String mCreateVipLevel = uri.getQueryParameter("vipType");
        final String vipMonth = uri.getQueryParameter("vipMonth");
        final String from = uri.getQueryParameter("from");
        L.debug("HTCoinPayInterceptor", String.format("start createVip Order : name->%s, id->%s, level->%s, form->%s", serviceName, serviceId, mCreateVipLevel, from));

        String sessionToken = Utils.getSessionToken();
        // Both preferences are read per session token and default to 0 when nothing is stored.
        int vipType = PrefHelper.getInt2("vipType_" + sessionToken, 0);
        int vipDays = PrefHelper.getInt2("vipRemainDays_" + sessionToken, 0);
        // With a stored vipType of 8, a stored remaining-days value of -1 or a requested vipType
        // of 7 shows a toast and returns false before any order is created.
        if (vipType == 8) {
            if (vipDays == -1) {
                CustomToast.showShortToast(R.string.permanet_svip_tip);
                return false;
            } else if (String.valueOf(7).equals(mCreateVipLevel)) {
                CustomToast.showShortToast(R.string.svip_buy_vip_tip);
                return false;
            }
        }
        // Without serviceId no order is created, and false lets routing continue.
        if (StringUtils.isNotEmpty(serviceId)) {
            // Captured now, so the result is shown on the activity that was on top when the link
            // opened, not on whatever is on top when the task finishes.
            final Activity activity = FloatLifecycle.getTopActivity();
            VipMemberLoaders.CreateVipOrderTask createVipOrderTask = new VipMemberLoaders.CreateVipOrderTask();
            VipMemberLoaders.VipResultListener vipListener = new VipMemberLoaders.VipResultListener() {
                @Override
                public void onResult(HashMap<String, Object> resultMap) {
                    handleVipOrderResult(activity, resultMap, from, vipMonth, serviceName);
                }
            };
            createVipOrderTask.setListener(vipListener);
            createVipOrderTask.execute(serviceId);
            // True as soon as the task starts; the outcome arrives later through the listener.
            return true;
        }
        return false;
    }

    private void handleVipOrderResult(final Activity activity, HashMap<String, Object> resultMap, String from, String vipMonth, String serviceName){
        String errorName;
        String apiErrorCode;
        String errorMessage;
        // Only code 1 opens the pay sheet; an absent code reads as 0 and takes the failure path.
        final int code = HashMapUtils.getInt(resultMap,"code", 0);
        if (code == 1) {
            L.info(this, "VipMemberProductViewPageAdapter3 " + from);
            PayOrderBean payOrderBean = new PayOrderBean();
            Bundle bundle = new Bundle();
            int rmb = HashMapUtils.getInt(resultMap, "rmb", 0);
            int totalBalance = HashMapUtils.getInt(resultMap, "totalBalance", 0);
            // Same cost rule as the confirm path: rmb=50 with totalBalance=200 gives 50 - 20.0 =
            // 30.0, and a negative result becomes 0.
            float cost = (float) (rmb - totalBalance / 10.0);
            if (cost <= 0) {
                cost = 0f;
            }

            bundle.putInt("order_type", 3);
            payOrderBean.dealId = HashMapUtils.getString(resultMap, "dealId");
            payOrderBean.productName = serviceName;
            payOrderBean.orderType = 2;
            payOrderBean.from = from;
            payOrderBean.vipMonth = vipMonth;
            payOrderBean.buyService = true;
            payOrderBean.balance = totalBalance + "";
            payOrderBean.payAmount = cost + "";
            payOrderBean.totalPrice = rmb + "";
            // dealId comes from the server result, while productName, from and vipMonth come from
            // the link.
            PayOrderHelper.showPayOrder(activity, payOrderBean);

        } else if (!ForbidenUtil.isForbidenCode(code)){
            // Codes accepted by ForbidenUtil.isForbidenCode get neither the report nor a toast
            // here.
            errorName = "pay_vip_order_create_failed";
            // Read again with -1 as the fallback instead of the 0 used above.
            apiErrorCode = String.valueOf(HashMapUtils.getInt(resultMap, "code", -1));
            errorMessage = HashMapUtils.getString(resultMap, "apiErrorMessage");
            SendStatistic.reportEvent(errorName, "pay", new ResponseElkBean().setResponseCode(apiErrorCode).setErrmsg(errorMessage));
            if (Utils.isNotBlank(errorMessage)) {
                // The toast is throttled and appears only when the server message is not blank.
                CustomToast.showThrottledShortText(activity, errorMessage);
            }
        }
    }

    boolean isHuaweiPath(String path) {
        if (!"/huawei".equalsIgnoreCase(path)) {
            return false;
        }
        // Defaults to 3 when nothing is stored, so /huawei is accepted only after a different last
        // order type has been saved.
        int lastOderType = PrefHelper.getInt2("pref_key_last_oderer_type", 3);
        return lastOderType != 3;
    }
}
