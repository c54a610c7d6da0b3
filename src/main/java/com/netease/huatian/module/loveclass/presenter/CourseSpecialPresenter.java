/*
 * Connects a course web page's voice controls to the MusicController singleton. attachView keeps
 * the view and, when a controller exists, registers it as the play-state listener; detachView
 * clears both. getVoiceParams exposes the controller's pending VoiceParam as a map, and
 * controlVoice parses a JSON request and then plays or pauses.
 */
package com.netease.huatian.module.loveclass.presenter;

import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.jsonbean.VoiceParam;
import com.netease.huatian.module.loveclass.contract.CourseSpecialWebContract;
import com.netease.huatian.module.loveclass.music.MusicController;

import java.util.HashMap;
import java.util.Map;

public class CourseSpecialPresenter implements CourseSpecialWebContract.Presenter {

    /**
     * Set by attachView and nulled by detachView; controlVoice registers it as the listener, so
     * after detaching it registers null.
     */
    private CourseSpecialWebContract.View view;

    @Override
    public void attachView(CourseSpecialWebContract.View linkView) {
        view = linkView;
        // hasInstance is checked so that attaching does not call getInstance when no controller is
        // active.
        if (MusicController.hasInstance()) {
            MusicController.getInstance().setPlayStateListener(view);
        }
    }

    @Override
    public void detachView() {
        view = null;
        if (MusicController.hasInstance()) {
            MusicController.getInstance().setPlayStateListener(null);
        }
    }

    @Override
    public Map getVoiceParams() {
        // An empty map is returned both when no controller exists and when it has no pending
        // parameter, so callers never receive null from this method.
        if (MusicController.hasInstance()) {
            VoiceParam param = MusicController.getInstance().getPendingParam();
            if (param == null)
                return new HashMap();
            return param.parseJson();
        }
        return new HashMap();
    }


    /**
     * 控制语音播放
     *
     * @return 播放时返回播放结果，暂停时返回 true，其他状态返回 false
     */
    @Override
    public boolean controlVoice(String json) {
        MusicController.getInstance().setPlayStateListener(view);
        VoiceParam param = GsonUtil.fromJson(json, VoiceParam.class);
        switch (param.getState()) {
            case 0: // 播放
                return MusicController.getInstance().play(param);
            case 1: // 暂停
                MusicController.getInstance().pause();
                return true;
            default:
                return false;
        }
    }


}
