/*
 * Reads tokens from preferences through PrefHelper.getString2; it caches the second access token
 * once it is non-empty, and re-reads the first token and the secret on every call.
 */
package com.netease.huatian.service.token;

import android.text.TextUtils;

import com.netease.huatian.common.utils.sp.PrefHelper;

@Deprecated
public class UserImpl implements IUserApi {
    private String cachedAccessToken = "";
    private String cachedAccessToken2 = "";

    @Override
    public String getAccessToken2() {
        // Only an empty cache triggers a read, so once a value is cached a later preference change
        // is not seen.
        if(TextUtils.isEmpty(cachedAccessToken2)){
            cachedAccessToken2 = getPref("access_token2","");
        }
        return cachedAccessToken2;
    }

    @Override
    public String getAccessToken() {
        String storedAccessToken = getPref("access_token","");
        if(!TextUtils.equals(cachedAccessToken, storedAccessToken)){
            cachedAccessToken = storedAccessToken;
        }
        return cachedAccessToken;
    }

    String getPref(String key,String defValue){
        return PrefHelper.getString2(key,defValue);
    }

    @Override
    public String getTokenSecret() {
        return getPref("token_secret2",null);
    }
}
