/*
 * Runs the network calls of the VIP purchase screens off the main thread. The loaders keep their
 * constructor arguments in fields and, in loadInBackground, hand them to a VipDataApi method whose
 * HashMap result becomes the loader's data. CreateVipOrderTask takes a product as its first
 * execute argument and fetches the service balance in doInBackground. In onPostExecute it passes
 * the map to its VipResultListener; the listener built by the argument constructors opens the pay
 * page or shows the server's error.
 */
package com.netease.huatian.module.trade;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.huatian.common.http.interceptorhandle.ForbidenUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.trade.bean.PayOrderBean;
import com.netease.huatian.utils.BaseAsyncTaskLoader;
import com.netease.huatian.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Description: vip lodader
 *
 */
public class VipMemberLoaders {

    /**
     * vip数据异步加载器
     */
    public static class VipProductLoad extends  BaseAsyncTaskLoader {
        Bundle bundle;
        Context context;

        protected VipProductLoad(){
            super(null);
        }

        @Override
        public Object loadInBackground() {
            return loadProducts();
        }
        public HashMap<String, Object> loadProducts() {
            return VipDataApi.fetchVipPrices(context, bundle.getInt("type"), null);
        }
    }

    public static class VipPaperLoad extends AsyncTaskLoader {
        protected VipPaperLoad(){
            super(null);
        }

        public VipPaperLoad(Context context, Bundle bundle) {
            super(context);
        }
        @Override
        public Object loadInBackground() {
            return loadPaper();
        }

        public HashMap<String, Object> loadPaper() {
            return null;
        }
    }

    /**
     * vip会员特权异步加载器
     */
    public static class VipPrivilegeLoad extends AsyncTaskLoader{
        Context context;
        Bundle bundle;

        public VipPrivilegeLoad(Context context, Bundle param) {
            super(context);
            this.context = context;
            this.bundle = param;
        }

        @Override
        public Object loadInBackground() {
            return loadPrivileges();
        }

        public HashMap<String, Object> loadPrivileges() {
            // Bundle.getInt returns 0 when "type" is absent; a null bundle throws
            // NullPointerException on the loader's background thread.
            return VipDataApi.fetchPrivileges(context, bundle.getInt("type"));
        }
    }

    /**
     * vip购买页面状态统计异步加载器
     */
    public static class VipStatisticLoad extends AsyncTaskLoader{
        Context context;
        String action;
        String category;

        public VipStatisticLoad(Context context,String category,String action) {
            super(context);
            this.context = context;
            this.category = category;
            this.action = action;
        }

        @Override
        public Object loadInBackground() {
            return loadStatistics();
        }

        public HashMap<String, Object> loadStatistics() {
            return VipDataApi.postStatistic(category,action,context);
        }
    }

    /**
     * vip购买异步操作类
     */
    public static class CreateVipOrderTask extends AsyncTask {

        /**
         * Receives the result on the main thread; while it is null the result is dropped.
         */
        private VipResultListener listener;

        /**
         * Leaves the listener null, so setListener must be called before execute for the result to
         * be used.
         */
        public CreateVipOrderTask() {
        }

        /**
         * Opens the pay page for the created order by itself; a failure shows the server's
         * message.
         */
        public CreateVipOrderTask(Context context, String productName, String from, String buyFrom) {
            // An empty exchange code and zero deduction make the pay amount rmb minus the balance
            // alone.
            this(context, productName, from, buyFrom, "", 0f);
        }

        /**
         * As above, for an order paid partly with an exchange code worth deduction yuan.
         */
        public CreateVipOrderTask(final Context context, final String productName, final String from,
                                  final String buyFrom, final String exchangeCode, final float deduction) {
            // The listener captures every constructor argument, so the pay page gets the same
            // product and source strings the caller passed in.
            this.listener = new VipResultListener() {
                @Override
                public void onResult(HashMap<String, Object> map) {
                    openPayOrder(context, map, productName, from, buyFrom, exchangeCode, deduction);
                }
            };
        }

        /**
         * Does nothing unless context is an Activity that is not finishing, since both the pay
         * page and the toast need a live screen. Example for code 1: rmb 30, totalBalance 55 and
         * deduction 5 give 30 - 5.5 - 5 = 19.5, so payAmount is "19.5" and totalPrice "30". With
         * rmb 10 and totalBalance 120 the cost is -2 and is clamped to 0.
         */
        static void openPayOrder(Context context, HashMap<String, Object> map, String productName,
                                 String from, String buyFrom, String exchangeCode, float deduction) {
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return;
            }
            // A map without "code" yields 0, which falls to the error branch.
            int code = HashMapUtils.getInt(map, "code", 0);
            if (code == 1) {
                int rmb = HashMapUtils.getInt(map, "rmb", 0);
                int totalBalance = HashMapUtils.getInt(map, "totalBalance", 0);
                // The balance counts 10 coins to the yuan; the cost never drops below 0.
                float cost = (float) (rmb - totalBalance / 10.0 - deduction);
                if (cost <= 0) {
                    cost = 0f;
                }
                PayOrderBean payOrderBean = new PayOrderBean();
                payOrderBean.dealId = HashMapUtils.getString(map, "dealId");
                payOrderBean.productName = productName;
                payOrderBean.orderType = 2;
                payOrderBean.from = from;
                payOrderBean.buyFrom = buyFrom;
                payOrderBean.code = exchangeCode;
                payOrderBean.buyService = true;
                // balance keeps the raw coin count while payAmount and totalPrice are in yuan; for
                // totalBalance 55 it is "55".
                payOrderBean.balance = totalBalance + "";
                // Float concatenation prints a decimal, e.g. "19.5" or "0.0".
                payOrderBean.payAmount = cost + "";
                payOrderBean.totalPrice = rmb + "";
                PayOrderHelper.showPayOrder((Activity) context, payOrderBean);
            } else if (!ForbidenUtil.isForbidenCode(code)) {
                String errorMessage = HashMapUtils.getString(map, "apiErrorMessage");
                if (Utils.isNotBlank(errorMessage)) {
                    CustomToast.showThrottledShortText(context, errorMessage);
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Every execute argument must be a String or the copy throws ArrayStoreException; only
            // the first is used, so at least one is required.
            return requestVipData(Arrays.copyOf(objects, objects.length, String[].class));
        }
        @Override
        protected void onPostExecute(Object o) {
            // Casts back the map that requestVipData produced in doInBackground.
            notifyResult((HashMap<String, Object>)o);
        }

        /**
         * Replaces any listener set by a constructor; it must run before onPostExecute to take
         * effect.
         */
        public void setListener(VipResultListener listener){
            this.listener = listener;
        }

        protected HashMap<String, Object> requestVipData(String... params){
            // The request uses the application context, not the one passed to the constructor.
            return VipDataApi.fetchServiceBalance(params[0], AppUtil.getApplication());
        }

        /**
         * notify the result after the async task done
         * @param map the params produced by the async task
         */
        protected void notifyResult(HashMap<String, Object> map){
            if(listener != null){
                listener.onResult(map);
            }
        }
    }

    /**
     * After an AsyncTask acquired data, handle the data through a listener
     */
    public interface VipResultListener{
        void onResult(HashMap<String, Object> map);
    }


}
