/*
 * Keeps the signed-in user's page info in one LiveData shared across the app. On creation it reads
 * the last saved copy from the disk cache on the IO scheduler and publishes it on the main thread.
 * Network results from requestUserInfo that belong to the session user replace that value and
 * cancel any cache read still pending. They are also written back to disk on a worker thread and
 * may trigger an industry update. Observing starts a network load when no value is held and a
 * session token exists, and exceptions thrown by observers are reported rather than propagated.
 */
package com.netease.huatian.module.profile.info;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.netease.huatian.common.cache.NeteaseDiskLruCacheFactory;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.IndustryUpdateElkBean;
import com.netease.huatian.jsonbean.JSONProfileDetailEdit;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.ProfileIndustryModel;
import com.netease.huatian.module.profile.ProfileUtils;
import com.netease.huatian.module.profile.presenter.ProfileDetailPresenter;
import com.netease.huatian.service.staistic.IStatisticService;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

public class UserInfoManager {

    private static final String TAG = "UserInfoManager";

    /**
     * Created in the static block, so getManager returns a non-null instance once the class is
     * loaded.
     */
    private static UserInfoManager manager;

    public static synchronized UserInfoManager getManager(){
        return manager;
    }

    static {
        manager = new UserInfoManager();
    }

    private MutableLiveData<JSONUserPageInfo> mUserInfoLiveData = new MutableLiveData<>();
    /**
     * Handle to the startup cache read, non-null only while that read is pending.
     * onUserPageInfoChanged cancels it so that a slow cache read cannot overwrite fresher network
     * data.
     */
    private Disposable cacheDisposable;

    private UserInfoManager(){
        //读取缓存
        Single.create(new SingleOnSubscribe<JSONUserPageInfo>() {
            @Override
            public void subscribe(SingleEmitter<JSONUserPageInfo> emitter) {
                // The key uses the user id current when the read runs. A miss or a null entry goes
                // to onError and leaves the LiveData unchanged.
                JSONUserPageInfo userPageInfo = NeteaseDiskLruCacheFactory.get(generateInfoKey(), JSONUserPageInfo.class);
                if (userPageInfo != null) {
                    emitter.onSuccess(userPageInfo);
                } else {
                    emitter.onError(new RuntimeException("缓存读取到的userInfo为null"));
                }
            }
        }).subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONUserPageInfo>() {
                    @Override
                    public void onSuccess(JSONUserPageInfo userPageInfo) {
                        cacheDisposable = null;
                        mUserInfoLiveData.setValue(userPageInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cacheDisposable = null;
                        Log.e(TAG, throwable.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        cacheDisposable = d;
                    }
                });
    }

    private String generateInfoKey() {
        // One entry per user id under the API base URL, so different accounts do not share a
        // cached copy.
        return ApiUrls.BASE_URL + "/api/user/userPageInfo/" + CurUserInfo.getInstance().getUserId();
    }

    public void loadUserPageInfo(){
        // The session token is passed as the user id. The success handler is empty because the map
        // step in requestUserInfo already publishes the result.
        requestUserInfo(Utils.getSessionToken()).subscribe(new Consumer<JSONUserPageInfo>() {
            @Override
            public void accept(JSONUserPageInfo userPageInfo) {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.e(TAG, "loadUserPageInfo error", throwable);
            }
        });
    }

    /**
     * 获取用户详情
     * @param userId userId
     * @return JSONUserPageInfo
     */
    public static Single<JSONUserPageInfo> requestUserInfo(String userId){
        return requestUserInfo(userId, false);
    }

    /**
     * 获取用户详情
     * @param userId userId
     * @param haslog 是否添加数据统计字段
     * @return JSONUserPageInfo
     */
    public static Single<JSONUserPageInfo> requestUserInfo(String userId, boolean haslog) {
        L.info(TAG, "UserInfoManager->requestUserInfo with: userId = [" + userId + "], addVisit = [" + haslog + "]");
        // Calls the page-info endpoint with the literal "2.1" and with "1" or "0" depending on
        // haslog. Because map comes after observeOn, handleUserPageInfo runs on the main thread,
        // which the setValue call in onUserPageInfoChanged needs. Nothing runs until the caller
        // subscribes.
        return HTRetrofitApi.getService().getUserPageInfo(userId, "2.1", haslog ? "1" : "0")
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        JSONUserPageInfo userPageInfo = (JSONUserPageInfo) o;
                        handleUserPageInfo(userPageInfo);
                        return userPageInfo;
                    }
                });
    }

    private static JSONUserPageInfo handleUserPageInfo(JSONUserPageInfo userPageInfo) {
        L.info(TAG, "UserInfoManager->apply with: userPageInfo.userId = [" + userPageInfo.userId +"] Utils.getUserId(): "+ Utils.getSessionToken());
        // Only info whose userId equals the session token updates the shared state; any other
        // user's page is returned without being stored.
        if(userPageInfo != null && Utils.getSessionToken().equals(userPageInfo.userId)){
            L.debug(TAG, userPageInfo.toString());
            getManager().onUserPageInfoChanged(userPageInfo);
        }
        return userPageInfo;
    }

    @Nullable
    public JSONUserPageInfo getUserPageInfo(){
        // The last published value, or null before any load, after clearUserPageInfo, or when the
        // cache read failed.
        return mUserInfoLiveData.getValue();
    }

    @MainThread
    public void onUserPageInfoChanged(JSONUserPageInfo userPageInfo){
        // Disposing here stops the pending cache read from delivering an older copy after this
        // newer one.
        if (cacheDisposable != null) {
            cacheDisposable.dispose();
            cacheDisposable = null;
        }
        mUserInfoLiveData.setValue(userPageInfo);
        SFBridgeManager.send(1074);
        // Saving runs off the main thread. The runnable reads the LiveData when it runs, so if a
        // later update lands first, that later value is what gets written.
        ThreadHelp.execute(saveInfoRunnable);
        updateIndustryIfNeeded(userPageInfo);
    }
    private Runnable saveInfoRunnable = new Runnable() {
        @Override
        public void run() {
            JSONUserPageInfo userPageInfo = mUserInfoLiveData.getValue();
            // Skips writing when the value was cleared before the runnable ran.
            if (userPageInfo == null) {
                return;
            }
            NeteaseDiskLruCacheFactory.put(generateInfoKey(), userPageInfo);
        }
    };

    public void clearUserPageInfo() {
        // Must be called on the main thread, as LiveData.setValue requires; the disk copy is left
        // as it is.
        mUserInfoLiveData.setValue(null);
    }

    public void observeUserPageInfo(@NonNull LifecycleOwner owner, @NonNull Observer<JSONUserPageInfo> observer){
        // Runs before observing so that a missing value triggers a network load. The observer
        // still receives any current value on attach, as LiveData does.
        checkNeedToLoadUserPageInfo();
        mUserInfoLiveData.observe(owner, new ObserverWrapper(observer));
    }

    /**
     * Wraps each observer so that a throwable from it goes to the statistics service under
     * "ThreadUnhandle" instead of escaping into LiveData dispatch.
     */
    private static class ObserverWrapper implements Observer<JSONUserPageInfo> {
        Observer<JSONUserPageInfo> delegate;

        public ObserverWrapper(Observer<JSONUserPageInfo> o) {
            this.delegate = o;
        }

        @Override
        public void onChanged(@Nullable JSONUserPageInfo jsonUserPageInfo) {
            try {
                delegate.onChanged(jsonUserPageInfo);
            } catch (Throwable e) {
                IStatisticService.Default.sendStatistic("ThreadUnhandle", "exception", e.getMessage());
            }
        }
    }

    /**
     * A null observer is ignored. Forever observers are not tied to a lifecycle and keep receiving
     * updates until removed.
     */
    public void observeUserPageInfoForever(Observer<JSONUserPageInfo> observer){
        if (observer == null) {
            return;
        }
        checkNeedToLoadUserPageInfo();
        mUserInfoLiveData.observeForever(new ObserverWrapper(observer));
    }

    /**
     * 假若缓存不存在且已登录，异步加载
     */
    private synchronized void checkNeedToLoadUserPageInfo(){
        // Loads only when no value is held and a session token exists, so a logged-out user
        // triggers no request.
        if(mUserInfoLiveData.getValue() == null){
            if(!TextUtils.isEmpty(Utils.getSessionToken())){
                loadUserPageInfo();
            }
        }
    }


    public void register() {
        SFBridgeManager.register(this);
    }

    public void unregister() {
        SFBridgeManager.unregister(this);
    }

    private void updateIndustryIfNeeded(final JSONUserPageInfo info) {
        // Acts only when ProfileIndustryModel reports the industry value as an old key to
        // transform.
        if (ProfileIndustryModel.getInstance().isTransformKey(info.industry)) {
            final Map<String, String> valueMap = ProfileUtils.buildValueMap(info, ProfileDetailPresenter.profileFieldItems);
            // Edits go into a copy, so the map returned by buildValueMap is left unmodified.
            final Map<String, String> values = new HashMap<>(valueMap);
            if (values.containsKey("industry")) {
                if (ProfileIndustryModel.getInstance().isTransformKey(values.get("industry"))) {
                    values.put("industry", ProfileIndustryModel.getInstance().transformOldIndexKey(values.get("industry")));
                }
            }
            // Sent together with the converted industry and the other profile fields built above.
            values.put("api_version", "1.5");
            Single<JSONProfileDetailEdit> single = HTRetrofitApi.getService().updateProfileDetail(values);
            single.compose(SchedulerProvider.ioToMainTransformer()).subscribe(new SingleObserver<JSONProfileDetailEdit>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(JSONProfileDetailEdit jsonProfileDetailEdit) {
                    boolean success = jsonProfileDetailEdit != null && jsonProfileDetailEdit.isSuccess();
                    // Records the original industry value and whether the server reported success;
                    // the empty onError records nothing.
                    SendStatistic.recordStatistic("update_industry", "update", new IndustryUpdateElkBean(info.industry, success));
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }
}
