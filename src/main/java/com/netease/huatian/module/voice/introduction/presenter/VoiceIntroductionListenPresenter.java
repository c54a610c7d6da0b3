/*
 * Loads and plays a user's voice introduction with MediaPlayer and deletes it on request,
 * reporting each outcome to the view. play takes the URL, amplitudes and duration from the caller,
 * or fetches all three for the session user when any is missing; it stores them in fields and
 * calls prepareAndPlay. Once the player is prepared, the prepared listener passes the duration and
 * amplitudes to the view, and sound begins only when resume calls start. One player field is
 * shared by every path: play refuses while it is set, stop and detachView release it, and the
 * error listener may swap it for a player that reads a downloaded copy. Callbacks check
 * isViewAttached before they touch the view.
 */
package com.netease.huatian.module.voice.introduction.presenter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionBaseBean;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionGetData;
import com.netease.huatian.module.voice.introduction.constract.VoiceIntroductionListenContract;
import com.netease.huatian.utils.DownloadProgressListener;
import com.netease.huatian.utils.FileDownloader;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.mvp.RxPresenter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.List;

public class VoiceIntroductionListenPresenter extends RxPresenter<VoiceIntroductionListenContract.View>
    implements VoiceIntroductionListenContract.Presenter {

    /**
     * The one player in use. prepareAndPlay sets it and releasePlayer clears it, and play refuses
     * to create a second player while it is set.
     */
    private MediaPlayer player;
    String voiceUrl;
    /**
     * Set only by the error fallback. Once it is non-null, the local-copy retry has already been
     * tried, and detachView cancels it.
     */
    FileDownloader downloader;
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            L.logError("VoiceIntroductionListenPresenter", "media player on error : what " + what + " extra "
                + extra);
            // Returning true tells MediaPlayer the error was handled, so no completion callback
            // follows it.
            if (!isViewAttached()) {
                return true;
            }
            // On this error the file is downloaded once and played from local storage instead
            boolean fileBroken = (what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                && (extra == MediaPlayer.MEDIA_ERROR_SYSTEM) && (downloader == null);
            // Any other error ends in a load error, and so does a second failure once downloader
            // is set. For example, a retry from the downloaded file that fails again with the same
            // codes no longer matches, because downloader is now non-null.
            if (!fileBroken) {
                showLoadError();
                return true;
            }
            // The timestamp in the file name gives each download its own path under the temp
            // directory.
            final String path = Constant.tempDirPath + System.currentTimeMillis();
            downloader = new FileDownloader(AppUtil.getApplication(), path);
            downloader.download(voiceUrl, new DownloadProgressListener() {
                @Override
                public void onDownloadProgress(long progress) {

                }

                @Override
                public void onDownloadFailed(String msg) {
                    // Download callbacks are moved to the UI thread before they touch the view or
                    // the player.
                    ThreadHelp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                showLoadError();
                            }
                        }
                    });
                }

                @Override
                public void onDownloadFinish() {
                    ThreadHelp.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mp is the player that failed. It is released here, and
                            // prepareAndPlay then replaces the player field with a new player on
                            // the downloaded path. If the player was stopped or replaced
                            // meanwhile, nothing is done.
                            if (player != mp) {
                                return;
                            }
                            mp.stop();
                            mp.release();
                            prepareAndPlay(path);
                        }
                    });
                }
            });
            return true;
        }
    };
    /**
     * Amplitude list handed to the view together with duration once the player is prepared. Both
     * play paths set it before each prepare.
     */
    List<Integer> amplitudes;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinding keeps the prepared player reusable, so a later resume replays from the
            // start instead of from the end.
            mp.seekTo(0);
            if (isViewAttached()) {
                getView().resetPlayState();
            }
        }
    };
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The completion listener is attached only after preparation has succeeded.
            mp.setOnCompletionListener(completionListener);
            if (isViewAttached()) {
                getView().onLoadResult(true, duration, amplitudes);
            }
        }
    };
    /**
     * Non-null while a delete request is in flight. It guards against duplicate deletes and is
     * cleared in both result handlers.
     */
    Disposable deleteDisposable = null;
    int duration = 0;

    public VoiceIntroductionListenPresenter(VoiceIntroductionListenContract.View view) {
        super(view);
    }

    /**
     * Only prepares asynchronously and never calls start. The player field is overwritten without
     * releasing the old one, so play checks that it is null first and the error fallback releases
     * the failed player before calling this.
     */
    final void prepareAndPlay(String path) {
        player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnPreparedListener(preparedListener);
            player.setOnErrorListener(errorListener);
            player.prepareAsync();
        } catch (IOException e) {
            // If setDataSource fails, the player is released and cleared so that play's null check
            // does not block a later attempt.
            player.release();
            player = null;
            L.logError("VoiceIntroductionListenPresenter", "media player prepare error");
            L.logException(e);
            getView().onLoadResult(false, 0, null);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                // stop can throw IllegalStateException for some player states. The finally block
                // clears the field either way, so play can create a new player.
                player.stop();
                player.release();
            } catch (IllegalStateException e) {
                L.logException(e);
            } finally {
                player = null;
            }
        }
    }

    final void showLoadError() {
        getView().onLoadResult(false, 0, null);
        CustomToast.showShortToast(R.string.voice_introduction_load_fail);
    }

    @Override
    public void play(String url, List<Integer> amplitudes, int duration) {
        // A second play while a player exists is reported to the view as a failed load; it does
        // not restart playback.
        if (player != null) {
            getView().onLoadResult(false, 0, null);
            return;
        }
        // The caller's values count as broken if the URL is empty, the amplitude list is null or
        // empty, or the duration is zero or negative. For example, a valid URL with duration 0
        // still goes to the server lookup.
        boolean anchorError = (TextUtils.isEmpty(url) || (amplitudes == null) || amplitudes.isEmpty()
            || (duration <= 0));
        if (anchorError) {
            // The session token, parsed as a long with a default of 0, is sent as the user id.
            HTRetrofitApi.getService().getVoiceIntroByUserId(NumberUtils.parseLong(Utils.getSessionToken(), 0))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new BaseSingleObserver<VoiceIntroductionBaseBean<VoiceIntroductionGetData>>() {

                    @Override
                    public void handleError(VoiceIntroductionListenContract.View view, Throwable e) {
                        view.onLoadResult(false, 0, null);
                    }

                    @Override
                    public void handleSuccess(VoiceIntroductionListenContract.View view,
                        VoiceIntroductionBaseBean<VoiceIntroductionGetData> response) {
                        // All three fields are replaced before preparing, so the error fallback
                        // downloads this same server URL. An earlier lookup that already
                        // created a player is kept.
                        if (player != null) {
                            return;
                        }
                        // A null body, an unsuccessful flag or missing data all end as a failed
                        // load.
                        if ((response != null) && response.isSuccess() && (response.data != null)) {
                            VoiceIntroductionListenPresenter.this.amplitudes = response.data.amplitude;
                            VoiceIntroductionListenPresenter.this.duration = response.data.time;
                            VoiceIntroductionListenPresenter.this.voiceUrl = response.data.voiceUrl;
                            prepareAndPlay(response.data.voiceUrl);
                        } else {
                            view.onLoadResult(false, 0, null);
                        }
                    }
                });
        } else {
            // The caller's values are stored first so that the prepared listener and the error
            // fallback read them.
            VoiceIntroductionListenPresenter.this.voiceUrl = url;
            this.amplitudes = amplitudes;
            this.duration = duration;
            prepareAndPlay(url);
        }
    }

    @Override
    public void pause() {
        // Without a player, pause and resume do nothing.
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void deleteVoice() {
        // A second delete while one is pending only shows a toast.
        if (deleteDisposable != null) {
            CustomToast.showShortToast(R.string.voice_introduction_deleting);
            return;
        }
        HTRetrofitApi.getService()
            .deleteVoiceIntro()
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<JSONBase>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Storing the disposable here sets the in-flight guard as soon as the request
                    // is subscribed.
                    deleteDisposable = d;
                }

                @Override
                public void handleError(VoiceIntroductionListenContract.View view, Throwable e) {
                    CustomToast.showShortToast(R.string.voice_introduction_delete_fail);
                    view.onDeleted(false);
                    deleteDisposable = null;
                }

                @Override
                public void handleSuccess(VoiceIntroductionListenContract.View view, JSONBase response) {
                    if ((response != null) && response.isSuccess()) {
                        // After a successful delete, a bridge message with code 1083 is sent
                        // before the view is told.
                        SFBridgeManager.send(1083);
                        view.onDeleted(true);
                    } else {
                        // The server's own error text is shown in place of the generic failure
                        // string when it is present.
                        if ((response != null) && !TextUtils.isEmpty(response.apiErrorMessage)) {
                            CustomToast.showShortText(response.apiErrorMessage);
                        } else {
                            CustomToast.showShortToast(R.string.voice_introduction_delete_fail);
                        }
                        view.onDeleted(false);
                    }
                    deleteDisposable = null;
                }
            });
    }

    @Override
    public void detachView() {
        // Cancelling the download stops the fallback. A finish callback that still arrives finds
        // the player field cleared, which no longer equals the failed player, so it does nothing.
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
        releasePlayer();
        super.detachView();
    }

    @Override
    public void stop() {
        releasePlayer();
    }

    @Override
    public int getPlayPosition() {
        // Returns 0 after detach or when no player exists.
        if (isViewAttached() && (player != null)) {
            return player.getCurrentPosition();
        }
        return 0;
    }
}
