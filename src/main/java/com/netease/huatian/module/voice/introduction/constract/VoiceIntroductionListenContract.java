package com.netease.huatian.module.voice.introduction.constract;

import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface VoiceIntroductionListenContract {

    /**
     * Drives playback and uploads. The view reflects them through showPlayState and falls back to
     * showEmpty when there is no data.
     */
    interface Presenter extends IPresenter<View>{
        void startPlay();
        void stopPlay();
        void pausePlay();
        void resumePlay();
        void uploadRecord(String filePath, List<Integer> userIDs, int listenTime);
        int getCurrentPosition();
    }

    interface View extends IView{
        void showVoiceList(boolean isRefresh, int voiceTime, List<Integer> userIds);
        void showPlayState(boolean play);
        void showEmpty();
    }
}
