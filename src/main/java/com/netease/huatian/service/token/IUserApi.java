/*
 * Declares token accessors and a Default helper that prefers a Router-registered implementation,
 * falls back to UserImpl otherwise, and encrypts text with the token secret.
 */
package com.netease.huatian.service.token;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.service.ILazyCreator;
import com.netease.huatian.common.crypto.EnctryUtil;
import com.netease.huatian.common.log.L;

public interface IUserApi {
    class Default{
        /**
         * Supplies UserImpl as the fallback that getApi returns when Router has no IUserApi.
         */
        static ILazyCreator<IUserApi> apiCreator = new ILazyCreator<IUserApi>(){
            @Override
            protected IUserApi create() {
                return new UserImpl();
            }
        };

        public static IUserApi getApi(){
            IUserApi service = Router.getService(IUserApi.class);
            return service == null ? apiCreator.get() : service;
        }

        public static String encrypt(String text){
            try {
                // Any exception during encryption is logged and the input is returned unchanged,
                // so callers may receive the original text.
                return EnctryUtil.encrypt(text,getApi().getTokenSecret());
            } catch (Exception e) {
                L.error(e);
                return text;
            }
        }
    }

    String getAccessToken2();

    String getAccessToken();

    String getTokenSecret();

}
