/*
 * Single process-wide controller for course audio: it owns a MusicPresenter and a MusicControlView
 * subclass that share one FragmentFilter deciding on which pages the floating player may show.
 * Callers hand it a VoiceParam through play, which checks float-window permission before giving an
 * album to the presenter; previous and next go through the presenter's loaders and come back
 * through playAction. The view subclass ties playback to audio focus, stops other audio sources
 * when playing starts and reports play state to a weakly held page listener. release tears this
 * down and clears the singleton, so the next getInstance builds a fresh controller.
 */
package com.netease.huatian.module.loveclass.music;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;

import com.netease.huatian.R;
import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.VoiceParam;
import com.netease.huatian.module.loveclass.CourseSpecialWebFragment;
import com.netease.huatian.module.loveclass.contract.CourseSpecialWebContract;
import com.netease.huatian.module.loveclass.music.filter.FragmentFilter;
import com.netease.huatian.module.voice.introduction.VoiceIntroductionPlayManager;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.huatian.rom.FloatWindowPermissionChecker;
import com.netease.music.bean.Album;
import com.netease.music.bean.Song;
import com.netease.music.ifloat.FloatLifecycle;
import com.netease.sfmsg.SFBridgeManager;

import java.lang.ref.WeakReference;

public class MusicController {
    private static MusicController instance;
    MusicContract.Presenter presenter;
    MusicContract.View view;
    /**
     * Set only when onOtherVoiceChanged paused playback, so only that pause is undone when the
     * other audio ends.
     */
    boolean pausedByInterrupt;
    /**
     * True while float-window permission is missing; getPendingParam then hides currentParam and
     * resumeIfPaused retries play.
     */
    boolean permissionDenied;
    /**
     * Time in milliseconds of the last canPlay check, read and updated by isDebounced.
     */
    private long lastActionTime;
    /**
     * Chapter and course being played; play sets it before the permission check, so it survives a
     * denied start.
     */
    private VoiceParam currentParam;
    /**
     * Held weakly so the controller does not keep the page listener reachable.
     */
    private WeakReference<CourseSpecialWebContract.OnPlayStateChangeListener> playStateListener;
    /**
     * Focus listener of the current view, given up in release().
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Given to the presenter's loadPrevious and loadNext; plays the first loaded param unless the
     * controller was released or nothing was loaded.
     */
    private Action<VoiceParam> playAction = new Action<VoiceParam>() {
        @Override
        public void execute(VoiceParam... params) {
            if (instance == null || presenter == null || view == null || params == null || params.length <= 0) {
                return;
            }
            play(params[0]);
        }
    };
    /**
     * A course web page counts as the target page only when it is the one playing the current
     * course; any other fragment falls back to the base rule.
     */
    FragmentFilter fragmentFilter = new FragmentFilter() {
        @Override
        protected boolean isTargetFragment(Fragment fragment) {
            if (fragment instanceof CourseSpecialWebFragment && currentParam != null) {
                CourseSpecialWebFragment web = (CourseSpecialWebFragment) fragment;
                return web.isCurrPlay(currentParam.getCourseId());
            }
            return super.isTargetFragment(fragment);
        }
    };

    /**
     * createMusicView assigns view before setView receives it; this object is registered with
     * SFBridgeManager, and release unregisters it.
     */
    private MusicController() {
        Application application = AppUtil.getApplication();
        presenter = new MusicPresenter(application, fragmentFilter);
        presenter.setView(createMusicView(application));
        SFBridgeManager.register(this);
    }

    private boolean canPlay() {
        // isDebounced runs first so every check stamps the time; currentParam is tested before
        // isCurrentSong, which dereferences it.
        return !isDebounced() && currentParam != null && presenter != null && isCurrentSong();
    }

    private void stopAndNotify() {
        if (view != null) {
            view.hideAll();
        }
        release();
    }

    private MusicContract.View createMusicView(Context context) {
        // The anonymous subclass supplies onFloatStateChanged, which the base class requires, and
        // adds focus and cross-player handling to play-state changes.
        view = new MusicControlView(context, fragmentFilter) {

            // Non-null once focus has been requested, so requestFocus asks the system only once
            // per view.
            AudioManager.OnAudioFocusChangeListener audioFocusListener;

            private void closeWebMusic() {
                if (WebMusicManager.isShowing()) {
                    WebMusicManager.getInstance().close();
                }
            }

            // Event codes sent to the page listener: 0 when playing, 1 when paused, 2 when the
            // float state changes.
            private void notifyPlayState(int event) {
                if (currentParam != null && playStateListener != null && playStateListener.get() != null) {
                    playStateListener.get().onPlayStatusChanged(event, currentParam.getChapterId(), currentParam.getCourseId());
                }
            }

            private void requestFocus() {
                if (audioFocusListener == null) {
                    final AudioManager am = (AudioManager) AppUtil.getSystemService(Context.AUDIO_SERVICE);
                    if (am != null) {
                        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {
                                // A transient loss pauses and marks pausedByInterrupt; a permanent
                                // loss gives focus up and stops everything; other changes are
                                // ignored.
                                switch (focusChange) {
                                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                        MusicController.this.onOtherVoiceChanged(true);
                                        break;
                                    case AudioManager.AUDIOFOCUS_LOSS:
                                        am.abandonAudioFocus(audioFocusListener);
                                        MusicController.this.stopAndNotify();
                                        break;
                                }
                            }
                        };
                        am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        // Also stored on the controller so release can abandon it.
                        MusicController.this.focusListener = audioFocusListener;
                    }
                }
            }

            @Override
            public void onFloatStateChanged(boolean showed) {
                notifyPlayState(2);
                // Away from the target page, playNext is called, subject to canPlay and its
                // debounce.
                if (!MusicController.this.fragmentFilter.isTargetPage(FloatLifecycle.getTopActivity())) {
                    MusicController.this.playNext();
                }
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                super.onPlayStateChanged(playing);
                // Starting playback takes audio focus and stops web music and the voice
                // introduction, so only this audio plays.
                if (playing) {
                    requestFocus();
                    closeWebMusic();
                    VoiceIntroductionPlayManager.getInstance().stop();
                }
                notifyPlayState(!playing ? 1 : 0);
            }

        };
        return view;
    }

    /**
     * Lets callers act on an existing controller without creating one.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    public static MusicController getInstance() {
        if (instance == null) {
            synchronized (MusicController.class) {
                if (instance == null) {
                    instance = new MusicController();
                }
            }
        }
        return instance;
    }

    /**
     * Every call updates the stamp, even a rejected one. Example: calls at 0, 600 and 1300 ms give
     * false, true, true, since 600 - 0 and 1300 - 600 are both under 1000.
     */
    private boolean isDebounced() {
        long now = System.currentTimeMillis();
        boolean debounced = (now - lastActionTime < 1000);
        lastActionTime = now;
        return debounced;
    }

    /**
     * False when the presenter has no current song; otherwise compares its id with the param's
     * song id.
     */
    private boolean isCurrentSong() {
        Song currentSong = presenter.getCurrentSong();
        return currentSong != null && currentParam.song().id.equals(currentSong.id);
    }

    private boolean checkFloatPermission() {
        // Returns true when permission is missing, so callers treat true as a reason to stop;
        // granting re-enables floating in the filter.
        boolean passed = new FloatWindowPermissionChecker(true).checkPermission(FloatLifecycle.getTopActivity(), ResUtil.getString(R.string.music_float_window_hint));
        if (passed) {
            fragmentFilter.setFloatEnabled(true);
            permissionDenied = false;
        } else {
            permissionDenied = true;
        }
        return !passed;
    }

    public void togglePlayPause() {
        if (presenter == null) {
            return;
        }
        if (presenter.isPlaying()) {
            pause();
        } else {
            presenter.resume();
        }
    }

    /**
     * Null while permission is denied, so callers do not get a param whose start was refused.
     */
    public VoiceParam getPendingParam() {
        return permissionDenied ? null : currentParam;
    }

    public void release() {
        // Focus is given up before the instance check, so it happens even when the singleton is
        // already cleared.
        if (focusListener != null) {
            AudioManager am = (AudioManager) AppUtil.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(focusListener);
            }
            focusListener = null;
        }
        // After this, getInstance builds a new controller with a new presenter and view.
        if (instance != null) {
            presenter.destroy();
            SFBridgeManager.unregister(this);
            instance = null;
        }
    }

    public void onViewVisibilityChanged(boolean visible) {
        if (view != null) {
            if (visible) {
                // Visible shows the small float view, not the bottom bar.
                view.showFloatWindow(false);
            } else {
                view.hideAll();
            }
        }
    }

    public void onOtherVoiceChanged(boolean isOtherVoicePlay) {
        L.log("voiceIntroTest", "on receive message isOtherVoicePlay : " + isOtherVoicePlay
                + " mMusicPresenter.isPlaying() : " + presenter.isPlaying() + " isPausedByInterrupt : " + pausedByInterrupt);
        // Example: other audio starts while playing, so music pauses and the flag is set; it ends,
        // so music resumes and the flag clears. If it starts while already paused, nothing is
        // flagged and its end resumes nothing.
        if (isOtherVoicePlay && presenter.isPlaying()) {
            L.log("voiceIntroTest", "pause class music");
            pausedByInterrupt = true;
            pause();
        } else if (!isOtherVoicePlay && pausedByInterrupt) {
            L.log("voiceIntroTest", "resume class music");
            presenter.resume();
            pausedByInterrupt = false;
        }
    }

    public void resumeIfPaused() {
        // Retries the stored param after a denied start; play runs the permission check again.
        if (permissionDenied && currentParam != null && !presenter.isPlaying()) {
            play(currentParam);
        }
    }

    public void stopFromFloat() {
        // Clears the denied flag so a later resumeIfPaused does not restart.
        permissionDenied = false;
        stopAndNotify();
    }

    public void onFloatClosed(boolean immediateClose) {
        permissionDenied = false;
        // An immediate close keeps playback and the controller alive.
        if (!immediateClose) {
            stopAndNotify();
        }
    }

    public void openCourse() {
        if (currentParam != null && FloatLifecycle.getTopActivity() != null) {
            // The course id must be numeric text, since Integer.parseInt throws otherwise.
            int courseId = Integer.parseInt(currentParam.getCourseId());
            String from = "from_float_music";
            CourseSpecialWebFragment.startLoveCourse(FloatLifecycle.getTopActivity(), courseId, from);
        }
    }

    public void pause() {
        presenter.pause();
    }

    public boolean play(VoiceParam param) {
        if (param == null) {
            return false;
        }
        // Restarts unless the same chapter of the same course is already playing; a restart
        // replaces currentParam even if playAlbum then fails.
        if (currentParam == null
                || !StringUtils.isEqual(param.getChapterId(), currentParam.getChapterId())
                || !StringUtils.isEqual(param.getCourseId(), currentParam.getCourseId())
                || !presenter.isPlaying()) {
            currentParam = param;
            Album album = new Album(param.song());
            return playAlbum(album, 0);
        }
        // Reached only when chapter and course match and the presenter is playing, so this is
        // true.
        return StringUtils.isEqual(param.getChapterId(), currentParam.getChapterId())
                && StringUtils.isEqual(param.getCourseId(), currentParam.getCourseId())
                && presenter.isPlaying();
    }

    public boolean playAlbum(Album album, int index) {
        if (album == null || album.songs == null || album.songs.size() < index) {
            return false;
        }
        // A missing permission stops here with permissionDenied set, before the presenter is
        // touched.
        if (checkFloatPermission()) {
            return false;
        }
        presenter.play(album, index);
        return true;
    }

    public void playPrevious() {
        if (canPlay()) {
            // The presenter loads the neighbouring chapter and hands it to playAction.
            presenter.loadPrevious(currentParam.getCourseId(), currentParam.getChapterId(), playAction);
        }
    }

    public void playNext() {
        if (canPlay()) {
            presenter.loadNext(currentParam.getCourseId(), currentParam.getChapterId(), playAction);
        }
    }

    public void setPlayStateListener(CourseSpecialWebContract.OnPlayStateChangeListener playListener) {
        // Null clears the listener.
        if (playListener == null) {
            playStateListener = null;
        } else {
            playStateListener = new WeakReference<>(playListener);
        }
    }
}
