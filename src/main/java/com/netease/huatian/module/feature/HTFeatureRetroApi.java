/*
 * Gives one shared Retrofit service for the encounter feature, built on first use from
 * HTHttpManager's Retrofit instance. The service declares three form-encoded POST calls, each
 * returning an RxJava Single: fetch an encounter, send an automatic message, and page through the
 * encounter list.
 */
package com.netease.huatian.module.feature;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONEncounterResult;
import com.netease.huatian.jsonbean.JSONFeatureSearchResult;
import com.netease.huatian.service.http.HTHttpManager;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class HTFeatureRetroApi {
    /**
     * Volatile so a thread that skips the lock still sees a fully built service.
     */
    private static volatile HTFeatureRetroService service;

    public static HTFeatureRetroService getService() {
        // Double-checked: the lock is taken only while the field is still null, and the null check
        // is repeated inside it so only one service is ever created.
        if (null == service) {
            synchronized (HTFeatureRetroService.class) {
                if (null == service) {
                    service = HTHttpManager.getRetrofit().create(HTFeatureRetroService.class);
                }
            }
        }
        return service;
    }

    interface HTFeatureRetroService {
        @FormUrlEncoded
        @POST("/open/api/recommend/v1/encounter/encounter")
        Single<JSONEncounterResult> encounter(@Field("type") String type,
                                              @Field("userId") String userId,
                                              @Field("index") int index);

        @FormUrlEncoded
        @POST("/api/messages/autoMessage")
        Single<JSONBase> sendAutoMessage(@Field("type") String type,
                                             @Field("toUserId") String userId
        );

        /**
         * Pages by offset, with the page size sent as a string form field.
         */
        @FormUrlEncoded
        @POST("/open/api/recommend/v1/encounter/list")
        Single<JSONFeatureSearchResult> getEncounterList(@Field("offset") int offset,
                                                 @Field("size") String size);
    }
}
