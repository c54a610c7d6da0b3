package com.netease.huatian.module.voice.introduction.constract;

import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.IView;

import java.util.List;

public interface VoiceIntroductionListenContract {

    /**
     * Plays the user's own voice introduction and deletes it. Loading reports back through
     * onLoadResult, the end of playback through resetPlayState and deletion through onDeleted.
     */
    interface Presenter extends IPresenter<View>{
        /**
         * Downloads the clip at url when needed and starts it; amplitudes and duration (ms) are
         * handed back to the view once it is ready.
         */
        void play(String url, List<Integer> amplitudes, int duration);
        void pause();
        void resume();
        void stop();
        /**
         * Current playback position in milliseconds.
         */
        int getPlayPosition();
        void deleteVoice();
    }

    interface View extends IView{
        /**
         * success false means the clip could not be loaded; duration and amplitudes are then
         * 0 and null.
         */
        void onLoadResult(boolean success, int duration, List<Integer> amplitudes);
        /**
         * Playback finished: the controls go back to their idle state.
         */
        void resetPlayState();
        void onDeleted(boolean result);
    }
}
