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
         * The list may be null when nothing could be fetched.
         */
        void showOtherVoices(@Nullable List<OtherVoiceShowData> data);

        void onPublishResult(boolean success);

        void onPlayPaused();

        /**
         * overTime is true when the recording reached the maximum length.
         */
        void onRecordFinished(boolean overTime);

        void onRecordError();
    }
}
