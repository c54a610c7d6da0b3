/*
 * Declares the combined mall screen, whose view takes both avatar and effect lists with separate
 * empty, full and sparse layout states and indicators, while its presenter only starts, detaches
 * and opens either full list.
 */
package com.netease.huatian.module.prop.contract;

import android.support.v4.app.Fragment;

import com.netease.huatian.jsonbean.JSONMallProp;

import java.util.List;

public interface MallContract {
    /**
     * Both parents declare reLoading, showFailToast and getFragment with the same signatures, so
     * the view implements each once.
     */
    interface View extends MallAvatarCommonContract.View ,MallEffectCommonContract.View{
        void updateAvatarData(List<JSONMallProp> data);
        void updateEffectData(List<JSONMallProp> data);
        void loading(boolean loading);

        void avatarNoData();

        void avatarLayoutFull();

        void avatarLayoutLess();

        void effectNoData();

        void effectLayoutFull();

        void effectLayoutLess();

        void hideAvatarIndicator(boolean hide);

        void hideEffectIndicator(boolean hide);

        @Override
        Fragment getFragment();

        @Override
        void showFailToast(String message);

        void setUserInfo(String nickName, int level);
    }

    /**
     * Not tied to either common presenter; goToAvatarList and goToEffectList open one section
     * each.
     */
    interface Presenter {
        void start();
        void detach();
        void goToEffectList();
        void goToAvatarList();
    }
}
