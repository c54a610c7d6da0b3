/*
 * Shares the effect-preview flow between mall screens: the presenter previews a prop and the view
 * reports loading, failures and its host fragment.
 */
package com.netease.huatian.module.prop.contract;

import android.support.v4.app.Fragment;

import com.netease.huatian.jsonbean.JSONMallProp;

public interface MallEffectCommonContract {
    interface View{
        void reLoading(boolean loading);
        void showFailToast(String message);
        Fragment getFragment();
    }
    interface Presenter {
        void start();
        void detach();
        void previewEffect(JSONMallProp prop);
    }

}
