/*
 * Pairs an identity-check view with its presenter: the presenter loads a sample and submits a
 * name, card number and two card images, and each outcome comes back through the view's callbacks
 * rather than as return values.
 */
package com.netease.huatian.module.profile.contract;

import android.support.annotation.Nullable;

import com.netease.huatian.module.profile.realphoto.bean.IDExampleBean;
import com.netease.huatian.module.profile.realphoto.bean.IdAuthResult;

/**
 * The presenter does not extend IPresenter; setView and destroy stand for attach and detach.
 */
public interface IdAuthContract {

    interface View {

        /**
         * The bean is marked nullable, so the view has to cope with no example at all.
         */
        void onGetExample(@Nullable IDExampleBean bean);

        boolean needAuthCreditInfo();

        void showUploadSuccess(boolean fromProfile, IdAuthResult result);

        void showLoadingView(boolean isShow);

        void showMessage(int resId);

        void showMessage(String message);

    }

    interface Presenter {

        void setView(View view);

        void loadIdExample();

        void verifyIdAuth(String name, String idCardNumber, String frontIdCard, String backIdCard);

        void destroy();

    }


}
