package com.netease.huatian.module.prop.contract;

import android.os.Bundle;

import com.netease.huatian.jsonbean.JSONMallProp;

import java.util.List;

public interface MallEffectContract {
    interface View extends MallEffectCommonContract.View{
        Bundle getBundle();
        void updateEffectData(List<JSONMallProp> data);
    }

    /**
     * Stands alone: previewEffect from MallEffectCommonContract.Presenter is not part of it.
     */
    interface Presenter {
        void start();
        void detach();
    }
}
