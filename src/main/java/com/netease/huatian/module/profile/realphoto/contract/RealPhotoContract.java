package com.netease.huatian.module.profile.realphoto.contract;

import android.support.annotation.Nullable;

import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.RealPhotoResult;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface RealPhotoContract {

    interface View extends IView{
        /**
         * The bean may be null; the view must cope with having no example to show.
         */
        void onExamplesLoaded(@Nullable RealPhotoExampleBean bean);

        /**
         * The result is null when the upload or the request failed before the server answered.
         */
        void onRealPhotoSubmitted(boolean success, @Nullable RealPhotoResult result);
    }

    interface Presenter extends IPresenter<View>{

    }

}
