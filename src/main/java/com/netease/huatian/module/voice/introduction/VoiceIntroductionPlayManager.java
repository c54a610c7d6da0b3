/*
 * Plays one voice introduction at a time through a process-wide singleton that streams the clip
 * from a URL while the caller's views animate. A playWith call goes through startPlay, which
 * announces the start and frees any earlier playback. playUrl then prepares the player
 * asynchronously, and the prepared callback starts it. Completion, stop and load failure all pass
 * through releasePlayer, which stops the animations and clears every field. ErrorListener and the
 * runnables read and write the package-private fields directly, and a null mediaPlayer tells them
 * that playback has ended.
 */
package com.netease.huatian.module.voice.introduction;

import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.module.profile.view.DynamicItemView;
import com.netease.huatian.module.voice.introduction.view.VoiceItemView;
import com.netease.huatian.phone.PhoneFragmentModule;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.FileDownloader;

import java.io.IOException;

public class VoiceIntroductionPlayManager {

    /**
     * Volatile so that the unlocked null check in getInstance never sees a partly built instance.
     */
    private static volatile VoiceIntroductionPlayManager instance = null;

    /**
     * Non-null from the start of a fallback download until releasePlayer runs; ErrorListener
     * treats it as a sign that the download was already tried.
     */
    FileDownloader downloader;

    /**
     * The current player, or null when nothing plays; late callbacks check this to ignore a
     * stopped playback.
     */
    MediaPlayer mediaPlayer;

    /**
     * These views are remembered so that releasePlayer can stop their animation and a retry can
     * reuse them.
     */
    VoiceItemView voiceItemView;

    AnimationDrawable animationDrawable;

    DynamicItemView dynamicItemView;

    /**
     * The completion listener is attached here, only once the player is prepared; the null check
     * skips a player released before it got ready.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mediaPlayer != null) {
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.start();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            releasePlayer();
            exitConflict();

        }
    };

    /**
     * Remote address of the current clip, set only in startPlay, so a retry from the local file
     * keeps the original URL for ErrorListener.
     */
    String currentUrl;

    private MediaPlayer.OnErrorListener errorListener = new ErrorListener(this);

    private void startPlay(String url, VoiceItemView voiceItemView, AnimationDrawable animationDrawable, DynamicItemView dynamicItemView) {
        // While the phone module is ready, a toast is shown and nothing changes, so any earlier
        // clip keeps playing.
        if (PhoneFragmentModule.getInstance().isReady()) {
            CustomToast.showShortToast(R.string.voice_introduction_calling_phone);
            return;
        }
        AnchorUtil.onEvent("voiceIntroPlay");
        // The start is announced before releasePlayer, which does not announce an end, so
        // switching clips never signals an end in between.
        enterConflict();
        releasePlayer();
        currentUrl = url;
        playUrl(url, voiceItemView, animationDrawable, dynamicItemView);
    }

    /**
     * Also called by RetryPlayRunnable with a local path. The views are stored before the try
     * block, so onLoadFail can still stop their animation.
     */
    final void playUrl(String url, VoiceItemView voiceItemView, AnimationDrawable animationDrawable, DynamicItemView dynamicItemView) {
        mediaPlayer = new MediaPlayer();
        this.voiceItemView = voiceItemView;
        this.animationDrawable = animationDrawable;
        this.dynamicItemView = dynamicItemView;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A failed data source frees the new player and goes through the normal failure path.
            mediaPlayer.release();
            mediaPlayer = null;
            L.warn("VoiceIntroductionPlayManager", "can not play url : " + url);
            L.error(e);
            onLoadFail();
        }
    }

    /**
     * Each part is cleared after use, so a second call does nothing; it ends no conflict, and
     * callers choose that themselves.
     */
    private void releasePlayer() {
        if (voiceItemView != null) {
            voiceItemView.stopIconAnimation();
            voiceItemView = null;
        }

        if (animationDrawable != null) {
            animationDrawable.stop();
            // Rewinds the animation to its first frame, so the icon shows its idle look.
            animationDrawable.selectDrawable(0);
            animationDrawable = null;
        }

        if (dynamicItemView != null) {
            // 引用释放
            dynamicItemView = null;
        }

        if (mediaPlayer != null) {
            try {
                // Detached first so that no completion callback reaches this manager from a player
                // being torn down.
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                L.warn("VoiceIntroductionPlayManager", "stop release error ? ");
                L.error(e);
            } finally {
                // Cleared in finally, so the field is null even when stop throws.
                mediaPlayer = null;
            }
        }

        if (downloader != null) {
            // Cancelling stops a pending fallback download from replaying the clip after the stop.
            downloader.cancel();
            downloader = null;
        }
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still missing.
     */
    public static VoiceIntroductionPlayManager getInstance() {
        if (instance == null) {
            synchronized (VoiceIntroductionPlayManager.class) {
                if (instance == null) {
                    instance = new VoiceIntroductionPlayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Shows the failure toast, frees everything and announces the end of playback.
     */
    final void onLoadFail() {
        CustomToast.showShortToast(R.string.voice_introduction_load_fail);
        releasePlayer();
        exitConflict();
    }

    private void enterConflict() {
        VoiceIntroductionConflictHelper.beginConflict(false);
    }

    private void exitConflict() {
        VoiceIntroductionConflictHelper.endConflict(false);
    }

    /**
     * The three playWith variants differ only in which views get animated; the unused ones are
     * passed as null.
     */
    public void playWithDrawable(String url, AnimationDrawable drawable) {
        startPlay(url, null, drawable, null);
    }

    public void playWithItem(String url, VoiceItemView voiceItemView) {
        startPlay(url, voiceItemView, null, null);
    }

    public void playWithItemAndView(String url, VoiceItemView voiceItemView, DynamicItemView dynamicItemView) {
        startPlay(url, voiceItemView, null, dynamicItemView);
    }

    public void stop() {
        stopWithConflict(true);
    }

    /**
     * With needConflict false the player is freed but the end is not announced, so the caller
     * keeps the conflict state.
     */
    public void stopWithConflict(boolean needConflict) {
        releasePlayer();
        if (needConflict) {
            exitConflict();
        }
    }

    public void stopByView(DynamicItemView sendView) {
        // Compared by identity, so only the view tied to the current playback can stop it.
        if (dynamicItemView != null && dynamicItemView == sendView) {
            L.warn("lmr_voice_bug", "try stop by view");
            stop();
        }
    }

    /**
     * Applies only when playback was started with a DynamicItemView, and stops it once that view
     * is hidden or fully clipped.
     */
    public void stopIfNotVisible() {
        if (dynamicItemView != null) {
            boolean isShowing = false;
            if (dynamicItemView.isShown()) {
                Rect r = new Rect();
                isShowing = dynamicItemView.getLocalVisibleRect(r);
            }
            if (!isShowing) {
                stop();
            }
        }
    }
}
