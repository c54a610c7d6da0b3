package com.netease.huatian.module.trade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.utils.BaseAsyncTaskLoader;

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
        /**
         * Reads the "type" int from bundle; Bundle.getInt returns 0 when the key is absent. The
         * bundle and context fields are not set by the constructor, so they must be assigned
         * before the loader runs.
         */
        public HashMap<String, Object> loadProducts() {
            return VipDataApi.fetchVipPrices(context, bundle.getInt("type"), null);
        }
    }

    public static class VipPaperLoad extends AsyncTaskLoader {
        protected VipPaperLoad(){
            super(null);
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

        /**
         * Same "type" lookup as the product loader; a missing key sends 0 to getPrivileges.
         */
        public HashMap<String, Object> loadPrivileges() {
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

        /**
         * Sends one statistic for this category and action; the returned map becomes the loader
         * result.
         */
        public HashMap<String, Object> loadStatistics() {
            return VipDataApi.postStatistic(category,action,context);
        }
    }

    /**
     * vip购买异步操作类
     */
    public static class CreateVipOrderTask extends AsyncTask {

        private VipResultListener listener;

        @Override
        protected Object doInBackground(Object[] objects) {
            return requestVipData((String[])objects);
        }
        @Override
        protected void onPostExecute(Object o) {
            // AsyncTask runs onPostExecute on the main thread, so the listener is called there.
            notifyResult((HashMap<String, Object>)o);
        }

        /**
         * Set this before the task finishes; with no listener the result is dropped in
         * notifyResult.
         */
        public void setListener(VipResultListener listener){
            this.listener = listener;
        }

        /**
         * Only params[0] is used; calling with no arguments throws ArrayIndexOutOfBoundsException.
         */
        protected HashMap<String, Object> requestVipData(String... params){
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
