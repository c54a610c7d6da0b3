/*
 * The presenter gives out voice parameters as a raw Map and takes playback commands as a JSON
 * string, returning a boolean. The view only listens for play-state changes.
 */
package com.netease.huatian.module.loveclass.contract;

import com.netease.huatian.widget.mvp.IPresenter;

import java.util.Map;

public interface CourseSpecialWebContract {
    interface Presenter extends IPresenter<View> {
        Map getVoiceParams();

        boolean controlVoice(String json);
    }

    interface View extends OnPlayStateChangeListener {}

    interface OnPlayStateChangeListener {
        void onPlayStatusChanged(int type, String albumId, String songId);
    }

}
