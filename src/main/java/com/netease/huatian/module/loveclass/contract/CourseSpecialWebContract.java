package com.netease.huatian.module.loveclass.contract;

import com.netease.huatian.module.ask.contract.QPresenter;

import java.util.Map;

public interface CourseSpecialWebContract {
    interface Presenter extends QPresenter<View> {
        Map getPlayParams();

        boolean canPlay(String albumId);
    }

    /**
     * The view is itself the play-state listener, so it receives every onPlayStatusChanged call.
     */
    interface View extends OnPlayStateChangeListener {}

    interface OnPlayStateChangeListener {
        void onPlayStatusChanged(int type, String albumId, String songId);
    }

}
