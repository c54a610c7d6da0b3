/*
 * Wraps two phone-number requests as loaders: one asks WelcomeDataApi to send a verification code,
 * by voice when useVoice is true, and the other binds the number with the given code. Each keeps
 * its constructor arguments and makes the call in loadInBackground with getContext(), returning
 * the API's map as the loader's data.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.HashMap;

public class WelcomeLoaderSet {

    /**
     * 获取手机验证码
     */
    public static class GetVCLoader extends AsyncTaskLoader {
        /**
         * 手机号码
         */
        private String mobile;
        /**
         * 是否使用语音
         */
        private boolean useVoice;

        @Override
        public Object loadInBackground() {
            return loadVerifyCode();
        }

        public HashMap<String, Object> loadVerifyCode() {
            // Loader keeps the application context of the one passed in, so getContext() holds no
            // Activity.
            return WelcomeDataApi.getVerifyCode(getContext(), mobile, useVoice);
        }

        public GetVCLoader(Context context, String mobile, boolean useVoice) {
            super(context);
            this.mobile = mobile;
            this.useVoice = useVoice;
        }
    }


    /**
     * 绑定手机
     */
    public static class AddMobileLoader extends AsyncTaskLoader {
        /**
         * 手机号码
         */
        private String mobile;
        /**
         * 验证码
         */
        private String code;

        @Override
        public Object loadInBackground() {
            return loadResult();
        }

        public HashMap<String, Object> loadResult() {
            return WelcomeDataApi.bindMobile(getContext(), mobile, code);
        }

        public AddMobileLoader(Context context, String mobile, String code) {
            super(context);
            this.mobile = mobile;
            this.code = code;
        }


    }
}
