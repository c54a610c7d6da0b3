/*
 * Wraps welfare requests in background loaders: one fetches the user's welfare data, and the other
 * two claim an award by id, returning the response either directly or inside a map. Each
 * loadInBackground only delegates to a public method, which callers can also invoke without going
 * through the loader.
 */
package com.netease.huatian.module.profile.welfare;

import android.content.Context;

import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.utils.BaseAsyncTaskLoader;

import java.util.HashMap;

@Deprecated
public class MyWelfareLoaders {
    public static class MyWelfareLoader extends BaseAsyncTaskLoader {

        /**
         * Passes the application's context to the base loader; only this package or subclasses can
         * construct it.
         */
        protected MyWelfareLoader() {
            super(AppUtil.getApplication());
        }

        public MyWelfareLoader(Context context) {
            super(context);
        }

        @Override
        public Object loadInBackground() {
            return loadWelfare();
        }

        public JSONBase loadWelfare(){
            return ProfileDataApi.getMyWelfare(getContext());
        }
    }

    public static class GetWelfareAwardLoader extends BaseAsyncTaskLoader {

        /**
         * Public and mutable, so it can be changed after construction and before loading.
         */
        public int awardId;

        public GetWelfareAwardLoader(Context context,int awardId) {
            super(context);
            this.awardId = awardId;
        }

        @Override
        public Object loadInBackground() {
            return loadAward();
        }

        public JSONBase loadAward(){
            return ProfileDataApi.receiveWelfareAward(getContext(),awardId);
        }
    }

    public static class GetWelfareAwardMapLoader extends BaseAsyncTaskLoader {

        /**
         * Not set by any constructor, so it stays 0 unless assigned before loading.
         */
        public int awardId;

        protected GetWelfareAwardMapLoader() {
            super(AppUtil.getApplication());
        }

        @Override
        public Object loadInBackground() {
            return loadAwardMap();
        }

        public HashMap<String, Object> loadAwardMap() {
            WelfareAwardResult ret = ProfileDataApi.receiveWelfareAward(getContext(), awardId);

            HashMap<String,Object> result = new HashMap<String,Object>();
            // Callers read the award under the key welfareAward; the value is whatever
            // receiveWelfareAward returned.
            result.put("welfareAward", ret);
            return result;
        }
    }
}
