package com.netease.huatian.module.profile.realphoto.contract;

import android.support.annotation.Nullable;

import com.netease.huatian.module.profile.realphoto.bean.RealPhotoExampleBean;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

public interface RealPhotoContract {

    interface View extends IView{
        /**
         * The bean may be null; the view must cope with having no example to show.
         */
        void showExample(@Nullable RealPhotoExampleBean bean);
    }

    interface Presenter extends IPresenter<View>{

    }

}
