package com.netease.huatian.module.profile.contract;

import android.support.annotation.Nullable;

import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean;

/**
 * Attach and detach are declared here because this Presenter does not extend IPresenter.
 */
public interface IdAuthContract {

    interface View {

        /**
         * The bean may be null, so the view must cope with having no example.
         */
        void onGetExample(@Nullable IDExampleBean bean);

    }

    interface Presenter {

        void attachView(View view);

        void loadExample();

        void detachView();

    }


}
