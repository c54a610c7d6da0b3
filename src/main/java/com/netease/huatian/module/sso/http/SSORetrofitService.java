/*
 * Declares form-encoded POST calls for mobile sign-in, each returning a Single that emits the
 * parsed response or an error.
 */
package com.netease.huatian.module.sso.http;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONVerifyPhoneBean;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SSORetrofitService {
    /**
     * Form keys come from the annotations, not the parameter names: the first argument is sent as
     * clientId, the second as mobileNo, the third as mobileNation and the fourth as isRegister.
     */
    @FormUrlEncoded
    @POST("/api/user/sendMobileCode")
    Single<JSONBase> sendMobileCode( @Field("clientId") String mobileNo, @Field("mobileNo") String countryNo,@Field("mobileNation") String countryNo2,@Field("isRegister") String action  );
    @FormUrlEncoded
    @POST("/api/user/checkMobileCode")
    Single<JSONVerifyPhoneBean> checkMobileCode( @Field("mobileNo") String mobileNo, @Field("mobileCode") String mobileCode,@Field("deviceInfo") String deviceInfo );
    /**
     * How the number signs in: 1 or 4 by password, 2 or 5 by a mobile code, 3 by mail, in "data".
     */
    @FormUrlEncoded
    @POST("/api/user/mobileLoginStatus")
    Single<JSONBaseData<Integer>> checkMobileLoginStatus(@Field("mobileNo") String mobileNo, @Field("mobileNation") String mobileNation);
}
