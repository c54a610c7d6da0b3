/*
 * Opens payment-related screens through the router and picks which bottom sheet shows an order.
 * The open methods pack their string arguments into a Bundle under fixed keys and navigate to a
 * route path. showPayOrder first checks that the activity is still alive, then tests isFreeOrder
 * before any other choice, so an order with nothing left to pay always goes to the coin sheet.
 */
package com.netease.huatian.module.trade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.module.trade.bean.PayOrderBean;

public class PayOrderHelper {
    private static boolean isHwPayEnabled(Activity activity) {
        return false;
    }

    /**
     * An order counts as free only when it shows coin payment and debt parses to zero or less. "0"
     * or "-1" gives true, "12.5" gives false, and a null or non-numeric debt throws inside the try
     * and gives false.
     */
    private static boolean isFreeOrder(PayOrderBean orderBean) {
        if (!orderBean.showHTCoin) {
            return false;
        }

        try {
            return Float.parseFloat(orderBean.debt) <= 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void openCoinListFromActivity(Activity context, String debt, String productName, String productPrice, String balance, String dealId, String buyfrom) {
        openCoinList(context, debt, productName, productPrice, balance, dealId, buyfrom, true);
    }

    /**
     * showHTCoin is passed through to the coinList route; openCoinListFromActivity always sets it
     * true.
     */
    public static void openCoinList(Context context, String debt, String productName, String productPrice, String balance, String dealId, String buyfrom, boolean showHTCoin) {
        Bundle args = new Bundle();
        args.putString("debt", debt);
        args.putString("productName", productName);
        args.putString("productPrice", productPrice);
        args.putString("balance", balance);
        args.putString("dealId", dealId);
        args.putString("buyfrom", buyfrom);
        args.putBoolean("showHTCoin", showHTCoin);

        Postcard postcard = Router.build("coin/coinList");
        postcard.with(args);
        postcard.navigate(context);
    }

    /**
     * Unlike openCoinList, this sends orderType 3 and a fixed product name, and carries no price
     * or showHTCoin flag.
     */
    public static void openBuyCoin(Context context, String debt, String balance, String dealId, String buyfrom) {
        Bundle args = new Bundle();
        args.putString("productName", "充值花田币");
        args.putInt("orderType", 3);
        args.putString("debt", debt);
        args.putString("balance", balance);
        args.putString("dealId", dealId);
        args.putString("buyfrom", buyfrom);

        Postcard postcard = Router.build("pay/buyCoin");
        postcard.with(args);
        postcard.navigate(context);
    }

    public static void showPayOrder(Activity activity, PayOrderBean orderBean) {
        // A null or finishing activity is skipped so that no sheet is attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (isFreeOrder(orderBean)) {
            CoinPayBottomView.show(activity, orderBean);
        } else if (isHwPayEnabled(activity)) {
            HWPayOrderBottomView.show(activity, orderBean);
        } else {
            PayOrderBottomView.show(activity, orderBean);
        }
    }
}
