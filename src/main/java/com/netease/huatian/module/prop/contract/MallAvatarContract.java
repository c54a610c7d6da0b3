package com.netease.huatian.module.prop.contract;

import android.os.Bundle;

import com.netease.huatian.jsonbean.JSONMallProp;

import java.util.List;

// 商城头像Tab契约
public interface MallAvatarContract {
    interface View extends MallAvatarCommonContract.View {
        Bundle getBundle();
        void updateAvatarData(List<JSONMallProp> data);
        void setUserInfo(String nickName, int level);
    }

    /**
     * Does not extend MallAvatarCommonContract.Presenter, so buying and showing details are not
     * part of this contract.
     */
    interface Presenter {
        void start();
        void detach();
    }
}
