/*
 * Declares the photo-list view callbacks: one for a loaded page of photos and one for a praise
 * result.
 */
package com.netease.huatian.module.profile.contract;

import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPhotoBean;
import com.netease.huatian.jsonbean.JSONPhotoList;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

/**
 * 个人照片列表
 */

public interface ProfilePhotosContract {
    interface View extends IView {
        void onPhotosLoaded(JSONPhotoList data, boolean isRefresh);
        /**
         * Pairs the server response with the photo it concerns.
         */
        void onPhotoPraised(JSONBase data, JSONPhotoBean photo);
    }

    interface Presenter extends IPresenter<View>{

    }
}
