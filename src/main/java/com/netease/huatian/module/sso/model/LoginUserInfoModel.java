/*
 * Handles account data around a finished sign-in: saving the response as account info, clearing
 * it, loading the user's page info and setting the step and profile flags. getUserInfo first
 * deletes cached files and resets the saved condition and the daily coin tip, then subscribes to
 * the user info request and passes the result to the callback. The subscription is kept in a
 * composite so release can clear it; release also nulls the context and the composite, so no other
 * method may be called after it.
 */
package com.netease.huatian.module.sso.model;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.sso.bean.SSOBean;
import com.netease.huatian.module.sso.contract.LoginUserInfoContract;
import com.netease.huatian.module.welcome.StepHelper;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class LoginUserInfoModel implements LoginUserInfoContract.Model {
    private Context context;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void release() {
        context = null;
        disposables.clear();
        disposables = null;
    }

    @Override
    public void saveSsoInfo(SSOBean info) {
        PrefHelper.remove2("sns_avatar_url");
        try {
            // Account info receives a map keyed by SSOBean field names; a reflection failure is
            // only logged, leaving account info unsaved.
            Utils.saveAccountInfo(context, toMap(info));
        } catch (IllegalAccessException e) {
            L.logException(e);
        }
    }

    /**
     * Copies each field declared on the object's own class, private ones included, keyed by name;
     * fields inherited from JSONBase are not included, and a null object gives null.
     */
    private HashMap<String, Object> toMap(Object obj) throws IllegalAccessException {
        if (obj == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        Class clazz = obj.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            map.put(field.getName(), field.get(obj));
        }
        return map;
    }

    @Override
    public void clearUserData() {
        Utils.clearAccountInfo(context);
    }

    @Override
    public void getUserInfo(final UserInfoCallback callback) {

        clearCache(context);

        disposables.add(UserInfoManager.requestUserInfo(Utils.getSessionToken()).subscribe(new Consumer<JSONUserPageInfo>() {
            @Override
            public void accept(JSONUserPageInfo userPageInfo) throws Exception {
                if (callback != null) {
                    callback.onResult(userPageInfo);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.error(throwable);
                // a null result is reported to the callback as a failed request
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }));
    }

    @Override
    public void resetStep() {
        // Step -1 with profileComplete false, the opposite of what onLoginSuccess sets.
        StepHelper.setStep(context, -1);
        ProfileTaskHelper.profileComplete = false;
    }

    @Override
    public void onLoginSuccess() {
        StepHelper.setStep(context, 3);
        //登录成功，设置进入欢迎页完善资料初始状态
        ProfileTaskHelper.profileComplete = true;
        ProfileDataApi.uploadLocation(context);
        SFBridgeManager.send(1067, true);
    }

    private void clearCache(Context c) {
        // The directory is resolved inside the app's files area; only its direct children are
        // deleted, and a subdirectory that is not empty stays because delete fails on it.
        File file = c.getFileStreamPath("fragment");
        if (file.exists() && file.isDirectory()) {
            File[] childs = file.listFiles();
            for (File child : childs) {
                child.delete();
            }
        }
        Utils.saveCondition(0);
        // 清除每日增加的聊币数量提示
        PrefHelper.remove2("pref_key_daily_coin_msg");
    }

    public LoginUserInfoModel(Context context) {
        this.context = context;
    }
}
