package com.netease.huatian.module.voice.introduction.constract;

import android.support.annotation.Nullable;

import com.netease.huatian.module.voice.introduction.bean.OtherVoiceShowData;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface VoiceIntroductionRecordContract {

    /**
     * Declares nothing of its own beyond IPresenter.
     */
    interface Presenter extends IPresenter<View> {

    }

    interface View extends IView {
        /**
         * The list may be null. showEmptyView is the separate call for the no-data case.
         */
        void showVoiceShows(@Nullable List<OtherVoiceShowData> list);

        void showRecordState(boolean startRecord);

        void showEmptyView();

        void setRecordEnabled(boolean enabled);

        void hideRecordDialog();
    }
}
