/*
 * Declares the app's REST endpoints as a Retrofit interface. HTRetrofitApi turns it into one
 * shared implementation through the Retrofit instance from HTHttpManager, so each method becomes
 * an HTTP call built from its annotations. Fixed paths resolve against that instance's base URL,
 * while the @Url methods take their address per call. Most methods return an RxJava Single, which
 * sends the request only when subscribed and emits one parsed body or an error. The Completable
 * methods drop the body, and the Call methods must be executed or enqueued by the caller. The
 * message cursor endpoint is declared twice, once as a Call and once as a Single, so both calling
 * styles reach the same server path.
 */
package com.netease.huatian.common.http;

import com.netease.huatian.jsonbean.JSONAction;
import com.netease.huatian.jsonbean.JSONActivityObject;
import com.netease.huatian.jsonbean.JSONAlipay;
import com.netease.huatian.jsonbean.JSONHWPay;
import com.netease.huatian.jsonbean.JSONAllTag;
import com.netease.huatian.jsonbean.JSONBCode;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONBaseData;
import com.netease.huatian.jsonbean.JSONBaseList;
import com.netease.huatian.jsonbean.JSONClassMain;
import com.netease.huatian.jsonbean.JSONCompanySuggest;
import com.netease.huatian.jsonbean.JSONConversationList;
import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.jsonbean.JSONGreetBean;
import com.netease.huatian.jsonbean.JSONHomePage;
import com.netease.huatian.jsonbean.JSONInvovledTopicList;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallComment;
import com.netease.huatian.jsonbean.JSONLoveTabList;
import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONLuckyAvatar;
import com.netease.huatian.jsonbean.JSONLuckyBag;
import com.netease.huatian.jsonbean.JSONLuckyBagDialog;
import com.netease.huatian.jsonbean.JSONLuckyDraw;
import com.netease.huatian.jsonbean.JSONLuckyTouchExample;
import com.netease.huatian.jsonbean.JSONMsgList;
import com.netease.huatian.jsonbean.JSONNewCount;
import com.netease.huatian.jsonbean.JSONOtherPay;
import com.netease.huatian.jsonbean.JSONPhotoList;
import com.netease.huatian.jsonbean.JSONPraise;
import com.netease.huatian.jsonbean.JSONProfileDetailEdit;
import com.netease.huatian.jsonbean.JSONProfileExtra;
import com.netease.huatian.jsonbean.JSONProfileMain;
import com.netease.huatian.jsonbean.JSONResult;
import com.netease.huatian.jsonbean.JSONSearchNewInfo;
import com.netease.huatian.jsonbean.JSONSectionTopicList;
import com.netease.huatian.jsonbean.JSONSquareHead;
import com.netease.huatian.jsonbean.JSONTaskAndRechargeList;
import com.netease.huatian.jsonbean.JSONTopicList;
import com.netease.huatian.jsonbean.JSONTrendTag;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.jsonbean.JSONVisitor;
import com.netease.huatian.jsonbean.JSONVoiceInteraction;
import com.netease.huatian.jsonbean.JSONWeiPay;
import com.netease.huatian.jsonbean.JSONWelfareData;
import com.netease.huatian.jsonbean.WelfareAwardResult;
import com.netease.huatian.module.loveclass.bean.BoughtCountBean;
import com.netease.huatian.module.loveclass.bean.LoveHomeBean;
import com.netease.huatian.module.profile.credit.JSONVerifyBean;
import com.netease.huatian.module.profile.credit.JSONZmBean;
import com.netease.huatian.module.profile.idauth.bean.IdAuthEntrance;
import com.netease.huatian.module.profile.idauth.bean.IdAuthResult;
import com.netease.huatian.module.profile.idauth.bean.IdAuthStatus;
import com.netease.huatian.module.profile.lovetest.result.LoveTestResultListBean;
import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoResult;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyResult;
import com.netease.huatian.module.profile.realphoto.bean.RealVerifyStatus;
import com.netease.huatian.module.profile.riches.bean.JSONCoin;
import com.netease.huatian.module.profile.riches.bean.JSONKey;
import com.netease.huatian.module.publish.peach.JsonPeach;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.trade.bean.RenewPayBean;
import com.netease.huatian.module.trade.bean.RenewStatusBean;
import com.netease.huatian.module.voice.introduction.bean.OtherVoiceShowData;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionBaseBean;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionGetData;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionUploadData;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HTRetrofitService {

    /**
     * Retrofit uses the url argument as the whole address when it is absolute, or resolves it
     * against the base URL when it is relative. A null url fails when the request is built. The
     * fixed Cookie header is added to every request made through this method.
     */
    @GET
    @Headers("Cookie: dummy=dummy")
    Single<JSONAction> getActionByUrl(@Url String url);

    /**
     * Takes no arguments. The welfare payload arrives wrapped in JSONResult, so the data sits
     * inside that wrapper and not at the top level.
     */
    @GET("/api/welfare/2.0/list")
    Single<JSONResult<JSONWelfareData>> getWelfareList();

    /**
     * The draw result is typed over JSONLuckyBag.LuckyBagContent, so a drawn bag and the bag info
     * below share one content shape.
     */
    @GET("/api/welfare/luckyBag/get")
    Single<JSONLuckyDraw<JSONLuckyBag.LuckyBagContent>> drawLuckyBag();

    @GET("/api/welfare/luckyBag/info")
    Single<JSONResult<JSONLuckyBag>> getLuckyBagInfo();

    /**
     * The index variant parses into JSONLuckyBagDialog instead of JSONLuckyBag, so the two lucky
     * bag info paths produce different beans.
     */
    @GET("/api/welfare/index/luckyBag/info")
    Single<JSONResult<JSONLuckyBagDialog>> getLuckyBagDialogInfo();

    @GET("/api/recommend/activity/get")
    Single<JSONActivityObject> getRecommendActivity();

    /**
     * As a Completable it ignores the response body and reports only success or failure. Retrofit
     * fails the request if the params map holds a null key or value.
     */
    @FormUrlEncoded
    @POST("/api/recommend/activity/report")
    Completable reportRecommendActivity(@FieldMap Map<String, String> params);

    @POST("/api/welfare/turnon/reminder")
    Single<JSONResult> turnOnWelfareReminder();

    /**
     * Same empty-body POST as the turn-on call, differing only in path.
     */
    @POST("/api/welfare/turnoff/reminder")
    Single<JSONResult> turnOffWelfareReminder();

    /**
     * Both arguments go into the query string as text. For example, withGuideInfo true and another
     * 1 produce withGuideInfo=true&another=1.
     */
    @GET("/api/interacting/greet/exampleOrLastSendContent")
    Single<JSONLuckyTouchExample> getGreetExampleOrLastContent(@Query("withGuideInfo") boolean withGuideInfo,
                                                               @Query("another") int another);

    @GET("/api/interacting/greet/exampleTarget")
    Single<JSONLuckyAvatar> getGreetExampleTarget();

    /**
     * Success means the user has greeted today.
     */
    @GET("/api/interacting/greet/state")
    Single<JSONBase> requestGreetState();

    /**
     * Asks the server to get the greet texts ready ahead of the greet screen.
     */
    @GET("/api/interacting/greet/preload")
    Single<JSONBase> preloadGreetText(@Query("preload") boolean preload);

    /**
     * A GET carries this cancel action, so the request has no body and no parameters.
     */
    @GET("/api/interacting/greet/egg/cancel")
    Single<JSONBase> cancelGreetEgg();

    /**
     * Boolean fields are posted in their string form, so isClose true puts isClose=true in the
     * form body.
     */
    @FormUrlEncoded
    @POST("/api/interacting/greet/guideSwitch")
    Single<JSONBase> setGreetGuideSwitch(@Field("isClose") boolean isClose);

    /**
     * Two form keys differ from the parameter names: greetContent is posted as content and
     * auditStatus as contentType. A null greetContent leaves the content field out of the body.
     */
    @FormUrlEncoded
    @POST("/api/interacting/greet")
    Single<JSONGreetBean> sendGreet(@Field("greetOrigin") int greetOrigin,
                                    @Field("content") String greetContent,
                                    @Field("contentType") int auditStatus,
                                    @Field("canAward") boolean canAward,
                                    @Field("isEggGreet") boolean isEggGreet);

    /**
     * Retrofit leaves a null value for any of these four fields out of the form body instead of
     * sending an empty string.
     */
    @FormUrlEncoded
    @POST("/api/weixinLogin")
    Single<SSOBean> loginWithWeixin(@Field("deviceId") String deviceId,
                                    @Field("openId") String openId,
                                    @Field("token") String token,
                                    @Field("unionId") String unionId);

    /**
     * The access token travels as a form field, not as a header. The reply is parsed into
     * JSONAlipay.
     */
    @FormUrlEncoded
    @POST("/api/pay/saveNewOrderForAlipay")
    Single<JSONAlipay> saveAlipayOrder(@Field("access_token") String access_token,
                                       @Field("type") String type,
                                       @Field("productId") String productId);
    /**
     * Takes the same three fields as the Alipay order call and parses the reply into JSONWeiPay.
     * The path is sent exactly as written, including its letter case.
     */
    @FormUrlEncoded
    @POST("/api/pay/SaveNewOrderForWeixin")
    Single<JSONWeiPay> saveWeixinOrder(@Field("access_token") String access_token,
                                       @Field("type") String type,
                                       @Field("productId") String productId);

    /**
     * Creates a Huawei pay order for the deal; the reply carries the Huawei payment parameters.
     */
    @FormUrlEncoded
    @POST("/api/huawei_pay_order")
    Single<JSONHWPay> createHWPayOrder(@Field("productId") String productId,
                                       @Field("dealId") String dealId);

    /**
     * useHtb is posted as true or false. A null dealId leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("/api/pay/saveNewOrderForDeal")
    Single<JSONOtherPay> saveDealOrder(@Field("access_token") String access_token,
                                       @Field("useHtb") boolean useHtb,
                                    @Field("dealId") String dealId);

    /**
     * Same shape as saveDealOrder, but keyed by activityId instead of dealId.
     */
    @FormUrlEncoded
    @POST("/api/pay/submitNewOrder")
    Single<JSONOtherPay> submitOrder(@Field("access_token") String access_token,
                                     @Field("useHtb") boolean useHtb,
                                    @Field("activityId") String activityId);

    /**
     * Each map entry becomes one query parameter, with keys and values URL-encoded by Retrofit.
     * The reply is declared as a plain String rather than a bean.
     */
    @GET("/api/pay/notifyAlipayOrder")
    Single<String> notifyAlipayOrder(@QueryMap Map<String, String> params);

    /**
     * Both ints are sent as decimal text. For example, type 1 and platform 2 post
     * type=1&platform=2.
     */
    @FormUrlEncoded
    @POST("/api/pay/vipRenewUnsign")
    Single<JSONBCode> unsignVipRenew(@Field("type") int type,
                                    @Field("platform") int platform);

    @GET("/api/user/idCard/template")
    Single<IDExampleBean> getIdCardTemplate();

    @GET("/api/user/cert/template")
    Single<RealPhotoExampleBean> getCertTemplate();

    /**
     * The stoken parameter is sent under the query name token. isPass and privacyConfirm go out as
     * decimal text beside it.
     */
    @GET("/open/api/verify/realMan/matchVerify")
    Single<JSONBaseData<RealVerifyResult>> matchRealVerify(@Query("token") String stoken,
                                                           @Query("isPass") int isPass,
                                                           @Query("privacyConfirm") int privacyConfirm);

    /**
     * idCardType is posted as certType, and the two photo values are longs sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/user/verify/cert")
    Single<RealPhotoResult> verifyCert(@Field("certType") int idCardType,
                                       @Field("certPhoto1") long certPhoto1,
                                       @Field("certPhoto2") long certPhoto2);

    /**
     * Every map entry becomes a form field, so the set of profile fields posted is decided
     * entirely by the caller's map.
     */
    @FormUrlEncoded
    @POST("/api/user/updateNew")
    Single<JSONProfileDetailEdit> updateProfileDetail(@FieldMap Map<String, String> params);

    @GET(" /api/user/psychTest/list")
    Single<LoveTestResultListBean> getPsychTestList(@Query("userId") long userId);

    /**
     * The form keys status and type come from the parameters resultConfigStatus and
     * resultConfigType. userId travels as a long.
     */
    @FormUrlEncoded
    @POST("/api/settings/psychtest/updateResultConfig")
    Single<JSONBase> updatePsychTestResultConfig(@Field("status") int resultConfigStatus,
                                                 @Field("type")int resultConfigType,
                                                 @Field("userId")long userId);

    /**
     * The companyname parameter is sent under the query name input.
     */
    @GET("/api/user/suggest/corp")
    Single<JSONCompanySuggest> suggestCompany(@Query("input") String companyname);

    @GET("/wap/zm/getZMCreditLevelAuthUrl")
    Single<JSONVerifyBean> getZmCreditAuthUrl();

    /**
     * The callback parameters pass straight through as URL-encoded query pairs.
     */
    @GET("/zm/zmLevel/callback")
    Single<JSONZmBean> zmLevelCallback(@QueryMap Map<String, String> params);

    /**
     * A GET carries this delete, so it has no body and no parameters.
     */
    @GET("/open/api/user/voiceIntro/delete")
    Single<JSONBase> deleteVoiceIntro();

    /**
     * The unnamed part carries its own name and headers inside MultipartBody.Part. time, amplitude
     * and dunToken become named parts whose content type comes from each RequestBody.
     */
    @Multipart
    @POST("/open/api/user/voiceIntro/upload")
    Single<VoiceIntroductionBaseBean<VoiceIntroductionUploadData>> uploadVoiceIntro(@Part MultipartBody.Part part, @Part(
        "time") RequestBody time, @Part("amplitude") RequestBody amplitude,@Part("dunToken") RequestBody dunToken);

    /**
     * userId is sent as decimal text in the query. The reply uses the same
     * VoiceIntroductionBaseBean wrapper as the upload call.
     */
    @GET("/open/api/user/voiceIntro/getByUserId")
    Single<VoiceIntroductionBaseBean<VoiceIntroductionGetData>> getVoiceIntroByUserId(@Query("userId") long userId);

    @GET("/open/api/course/exam/extraInfo")
    Single<JSONResult<BoughtCountBean>> getExamExtraInfo();

    /**
     * platform is the only input, sent as a query parameter. The reply is parsed into
     * RenewPayBean.
     */
    @GET("/api/pay/getVipRenewSignUrl")
    Single<RenewPayBean> getVipRenewSignUrl(@Query("platform") int platform);

    /**
     * Returns the renew status wrapped in JSONBaseData. Callers read the RenewStatusBean from that
     * wrapper.
     */
    @GET("/api/pay/vipRenew")
    Single<JSONBaseData<RenewStatusBean>> getVipRenewStatus();

    /**
     * The videoId parameter is sent under the query name trendIds, as a single string value.
     */
    @GET("/open/api/trend/video/skimmed")
    Single<JSONBCode> markTrendVideoSkimmed(@Query("trendIds") String videoId);

    /**
     * A POST with no parameters, so Retrofit sends an empty body. The reply is parsed into
     * JSONCoin.
     */
    @POST("/api/assets/huatian")
    Single<JSONCoin> getHuataianAssets();

    /**
     * Same empty-body POST form as the call above, parsed into JSONKey instead.
     */
    @POST("/api/assets/key")
    Single<JSONKey> getAssetsKey();

    /**
     * Takes no arguments. The reply is an IdAuthStatus inside the JSONBaseData wrapper.
     */
    @GET("/open/api/verify/identity/pretreatment")
    Single<JSONBaseData<IdAuthStatus>> getIdentityPretreatment();

    /**
     * Same wrapper as the pretreatment call, parsed into IdAuthEntrance.
     */
    @GET("/open/api/verify/identity/entrance")
    Single<JSONBaseData<IdAuthEntrance>> getIdentityEntrance();

    /**
     * All identity fields come from the caller's map. Retrofit fails the request on a null key or
     * value.
     */
    @FormUrlEncoded
    @POST("/open/api/verify/identity/verify")
    Single<JSONBaseData<IdAuthResult>> verifyIdentity(@FieldMap Map<String, String> params);

    /**
     * Returns RealVerifyStatus inside JSONBaseData, the same wrapper as the match verify result.
     */
    @GET("/open/api/verify/realMan/getVerifyStatus")
    Single<JSONBaseData<RealVerifyStatus>> getRealVerifyStatus();

    /**
     * Posts five form fields. Unlike matchRealVerify, which sends token, isPass and privacyConfirm
     * in the query string, this call sends them in the form body.
     */
    @FormUrlEncoded
    @POST("/open/api/verify/identity/match/verify")
    Single<JSONBaseData<RealVerifyResult>> matchIdentityVerify(@Field("idCard") String idCard,
                                                               @Field("realName") String realName,
                                                               @Field("token") String token,
                                                               @Field("isPass") int isPass,
                                                               @Field("privacyConfirm") int privacyConfirm);

    /**
     * All three fields are strings. Any null one is left out of the form instead of being sent
     * empty.
     */
    @FormUrlEncoded
    @POST("/api/search/newInfo")
    Single<JSONSearchNewInfo> getSearchNewInfo(@Field("condition") String condition,
                                               @Field("origin") String origin,
                                               @Field("viewTime") String viewTime);

    /**
     * The coordinates are boxed Doubles, so a null coordinate is left out of the form. A non-null
     * one is sent in its string form, such as 120.5.
     */
    @FormUrlEncoded
    @POST("/open/api/nearby/voicechat/interaction")
    Single<JSONVoiceInteraction> sendVoiceInteraction(@Field("longitude")Double longitude,@Field("latitude")Double latitude);

    /**
     * Takes no arguments and returns every tag in a single JSONAllTag reply.
     */
    @GET("/api/tag/all")
    Single<JSONAllTag> getAllTags();

    /**
     * tags is one string field, so several tags have to be packed into that single string by the
     * caller.
     */
    @FormUrlEncoded
    @POST("/api/tag/save")
    Single<JSONBase> saveTags(@Field("tags") String tags, @Field("postTrend") String postTrend);

    //课程学院接口V2.0
    @GET("/open/api/course/institute/v2/homepage")
    Single<JSONResult<LoveHomeBean>> getLoveHomePage();

    /**
     * Posts one form field named value and parses the reply into JSONBCode.
     */
    @FormUrlEncoded
    @POST("/pay/alipay/gateway/appCallback")
    Single<JSONBCode> alipayAppCallback(@Field("value") String value);

    /**
     * type is posted as decimal text. The reply is parsed into WelfareAwardResult.
     */
    @FormUrlEncoded
    @POST("/api/welfare/getAward")
    Single<WelfareAwardResult> getWelfareAward(@Field("type") int type);

    /**
     * toUserId is a String here, while the user ids in several other calls are longs.
     */
    @FormUrlEncoded
    @POST("/api/superLike/check")
    Single<JSONBase> checkSuperLike(@Field("toUserId") String toUserId,@Field("source") String source);


    /**
     * Retrofit URL-encodes chargeId into the path, so a slash in it is escaped instead of adding a
     * path segment. dealId goes in the form body.
     */
    @FormUrlEncoded
    @POST("/api/pay/notifyWeixinOrderTest/{chargeId}")
    Single<String> notifyWeixinOrderTest(@Path("chargeId") String chargeId, @Field("dealId") String dealId);

    // 发现列表
    @GET("/api/park/recommendHeadList")
    Single<JSONSquareHead> getParkRecommendHeads(@Query("viewTime") String viewTime);

    // 话题详情
    @GET
    Single<JSONSectionTopicList> getSectionTopicListByUrl(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Takes a full or relative address plus a query map whose entries are URL-encoded. The result
     * is parsed into JSONTopicList.
     */
    @GET
    Single<JSONTopicList> getTopicListFromUrl(@Url String url, @QueryMap Map<String, String> params);

    /**
     * Same annotations, parameters and return type as getTopicListFromUrl, differing only in name.
     */
    @GET
    Single<JSONTopicList> getTopicListByUrl(@Url String url, @QueryMap Map<String, String> params);

    /**
     * The nickname parameter is posted as nickName. The reply uses JSONProfileDetailEdit, the same
     * bean returned by updateProfileDetail.
     */
    @FormUrlEncoded
    @POST("/api/user/checkName")
    Single<JSONProfileDetailEdit> checkNickName(@Field("nickName") String nickname);

    // 参与的话题列表
    @FormUrlEncoded
    @POST("/api/park/topic/userTopicActivities")
    Single<JSONInvovledTopicList> getUserTopicActivities(@FieldMap Map<String, String> params);

    // 小课程主页
    @GET
    Single<JSONBaseList<JSONClassMain.ExamBean>> getExamListByUrl(@Url String url, @QueryMap Map<String, String> params);

    /**
     * 推荐主页的数据接口
     */
    @FormUrlEncoded
    @POST("/open/api/recommend/v1/home")
    Call<JSONHomePage> getRecommendHome(@FieldMap Map<String, String> params);

    /**
     * 推荐页性格测试入口相关信息
     */
    @GET("/open/api/recommend/v1/home/psychTestMatch")
    Single<JSONHomePage.PsychTestMatchUser> getPsychTestMatchUser();

    /**
     * 上报推荐页埋点数据
     */
    @FormUrlEncoded
    @POST("/open/api/rec-log/log")
    Completable logRecommend(@FieldMap Map<String, String> params);

    /**
     * 上报用户信息
     */
    @FormUrlEncoded
    @POST("/api/user/addUser")
    Call<JSONBase> addUser(@FieldMap Map<String, String> params);

    /**
     * 首页的获取新消息通道
     */
    @FormUrlEncoded
    @POST("/api/messages/noticeByCursor")
    Call<JSONConversationList> getConversationListCall(@Field("pageSize") String pageSize,
                                                       @Field("lastTime") String lastTime,
                                                       @Field("stickUserIds") String stickUserIds,
                                                       @Field("filterType") String filterType);

    /**
     * 获取新消息会话列表
     */
    @FormUrlEncoded
    @POST("/api/messages/noticeByCursor")
    Single<JSONConversationList> getConversationList(@Field("pageSize") String pageSize,
                                                     @Field("lastTime") String lastTime,
                                                     @Field("stickUserIds") String stickUserIds,
                                                     @Field("filterType") String filterType);

    /**
     * 获取私信消息列表
     */
    @FormUrlEncoded
    @POST("/api/messages/dmCursorTimeline")
    Single<JSONMsgList> getMessageTimeline(@Field("withUserId") String withUserId,
                                           @Field("cursor") String cursor,
                                           @Field("pageSize") int pageSize);

    /**
     * 获取推荐标签
     */
    @GET("/api/trend/getRecommendTags")
    Single<JSONTrendTag> getRecommendTrendTags(@Query("count") int count, @Query("timestamp") long timestamp);

    /**
     * 获取主页头部信息
     */
    @GET("/open/api/loveview/topic/parkEntrance")
    Single<JSONLoveWallHeader> getLoveWallParkEntrance(@Query("createdTime") String timeStamp);

    /**
     * 获取恋爱灵感墙评论列表
     */
    @FormUrlEncoded
    @POST("/open/api/loveview/comment/list")
    Single<JSONLoveIdeaWallComment> getLoveIdeaWallComments(@FieldMap Map<String, String> params);

    /**
     * 获取恋爱灵感墙话题列表
     */
    @GET("/open/api/loveview/topic/index")
    Single<JSONBaseData<JSONLoveTabList>> getLoveTopicIndex(@QueryMap Map<String, String> params);

    //个人资料相关接口

    /**
     * 个人信息的详细资料二次接口
     */
    @FormUrlEncoded
    @POST("/api/user/userDetailInfo")
    Single<JSONUserPageInfo> getUserDetailInfo(@Field("userId") String userId,
                                               @Field("source") String source,
                                               @Field("api_version") String apiVersion);

    /**
     * 个人信息的基础信息二次接口
     */
    @FormUrlEncoded
    @POST("/api/user/userPageInfo")
    Single<JSONUserPageInfo> getUserPageInfo(@Field("userId") String userId,
                                             @Field("api_version") String apiVersion,
                                             @Field("addVisit") String addVisit);

    /**
     * 个人信息的额外资料二次接口
     */
    @FormUrlEncoded
    @POST("/api/user/userPageInfoExtra")
    Single<JSONProfileExtra> getUserPageInfoExtra(@Field("userId") String userId,
                                                  @Field("addVisit") String addVisit,
                                                  @Field("source") String source);

    /**
     * 个人信息的第一个二次接口
     */
    @FormUrlEncoded
    @POST("/api/user/userPageInfoMain")
    Single<JSONProfileMain> getUserPageInfoMain(@Field("userId") String userId,
                                                @Field("addVisit") String addVisit,
                                                @Field("source") String source);

    /**
     * 获取新消息的数量
     */
    @POST("/api/newCount")
    Single<JSONNewCount> getNewCount();

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("/api/praise/praise")
    Single<JSONPraise> praiseUser(@FieldMap Map<String, String> params);

    /**
     * 获取充值列表
     */
    @FormUrlEncoded
    @POST("/api/pay/rechargeList")
    Single<JSONTaskAndRechargeList> getRechargeList(@Field("access_token") String access_token);

    /**
     * 获取谁看过我列表
     */
    @FormUrlEncoded
    @POST("/api/visitor/latestvisitor")
    Single<JSONVisitor> getLatestVisitors(@Field("pageSize") String pageSize,
                                          @Field("markRead") String markRead,
                                          @Field("cursor") String cursor,
                                          @Field("filterType") String filterType);

    /**
     * 获取漂流瓶消息会话列表
     */
    @FormUrlEncoded
    @POST("/api/driftbottle/sessionList")
    Single<JsonPeach> getDriftBottleSessions(@Field("timeCursor") long timestampe,@Field("size") int size);

    /**
     * Posts form fields to an address chosen at call time and parses any reply into JSONBCode. A
     * null url or a null map entry fails the request.
     */
    @FormUrlEncoded
    @POST
    Single<JSONBCode> postDynamicUrl(@Url String url, @FieldMap Map<String, String> params);

    /**
     * Takes no arguments. A single gift shop item comes back inside JSONBaseData.
     */
    @GET("/api/gift/getRedFlowerInfo")
    Single<JSONBaseData<JSONGiftShopList.JSONGiftShopItem>> getRedFlowerInfo();

    // 获取分段照片列表
    @FormUrlEncoded
    @POST("/api/photo/newSegmentPhotoList")
    Single<JSONPhotoList> getSegmentPhotoList(@FieldMap Map<String, String> params);

    /**
     * The reply wraps a List of OtherVoiceShowData in VoiceIntroductionBaseBean, the same wrapper
     * used by the voice intro upload and lookup calls.
     */
    @GET("/open/api/user/voiceIntroShow/getAllData")
    Single<VoiceIntroductionBaseBean<List<OtherVoiceShowData>>> getAllOtherVoiceShows();
}
