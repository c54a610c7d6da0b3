/*
 * Records a voice clip through the shared RecordManager, plays the recording back, and uploads it
 * with its duration and an amplitude list; it also loads other users' voice shows for the view.
 * initRecorder binds listeners whose callbacks fill the presenter's fields: the result listener
 * sets filePath, the state listener sets duration on stop or pause, and the level listener sets
 * soundSize. play and publish then read filePath and duration, so they depend on a recording
 * having finished. Each network call keeps its Disposable in a field while it runs, which blocks a
 * repeat call until a result handler clears it.
 */
package com.netease.huatian.module.voice.introduction.presenter;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.base.recorderlib.RecordManager;
import com.netease.huatian.base.recorderlib.recorder.RecordHelper;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordDataListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordStateListener;
import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.module.voice.introduction.bean.OtherVoiceShowData;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionBaseBean;
import com.netease.huatian.module.voice.introduction.bean.VoiceIntroductionUploadData;
import com.netease.huatian.module.voice.introduction.constract.VoiceIntroductionRecordContract;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.RxPresenter;
import com.netease.sfmsg.SFBridgeManager;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class VoiceIntroductionRecordPresenter extends RxPresenter<VoiceIntroductionRecordContract.View>
    implements IPresenter<VoiceIntroductionRecordContract.View> {

    private MediaPlayer player;
    /**
     * Path of the latest recording as reported by the result listener. It stays empty until a
     * recording finishes; play checks for that, while publish uses the path directly.
     */
    private String filePath;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isViewAttached()) {
                getView().onPlayPaused();
                mp.seekTo(0);
            }
        }
    };

    /**
     * Shared singleton obtained in the constructor. initRecorder binds this presenter's listeners
     * to it.
     */
    private RecordManager recordManager;

    private RecordResultListener resultListener = new RecordResultListener() {
        @Override
        public void onResult(File f, boolean success) {
            // The path is kept even when the success flag is false.
            filePath = f.getPath();
        }
    };

    private RecordDataListener dataListener = new RecordDataListener() {
        @Override
        public void onData(byte[] data, int dataSize) {
            // recordings are capped at 60 seconds
            if (dataSize >= 60 * 1000) {
                recordManager.stop();
            }
        }
    };

    /**
     * Latest level from the sound size listener. The view reads it through getSoundSize.
     */
    private int soundSize;
    private RecordSoundSizeListener soundSizeListener = new RecordSoundSizeListener() {
        @Override
        public void onSoundSize(int size) {
            soundSize = size;
        }
    };

    private RecordStateListener stateListener = new RecordStateListener() {
        @Override
        public void onStateChange(RecordHelper.RecordState state) {
            if ((state == RecordHelper.RecordState.STOP) || (state == RecordHelper.RecordState.PAUSE)) {
                // The duration is capped at 60000 ms. For example, a reported 61500 becomes 60000
                // and onRecordFinished gets true, while 42000 stays as it is and gets false. Both
                // stop and pause update it, so a paused take already has a duration that can be
                // published.
                duration = Math.min(recordManager.getDuration(), 60 * 1000);
                L.logInfo("VoiceIntroductionRecordPresenter",
                    "actually record duration : " + duration);
                if (isViewAttached()) {
                    getView().onRecordFinished(duration >= (60 * 1000));
                }
            }
        }

        @Override
        public void onError(String error) {
            if (isViewAttached()) {
                getView().onRecordError();
            }
            L.logError("VoiceIntroductionRecordPresenter",
                "aac audio recorder call back error code : " + error);
        }
    };
    /**
     * Recorded length in ms from the last stop or pause. publish sends it, and the success bridge
     * message carries it.
     */
    int duration = 0;

    public VoiceIntroductionRecordPresenter(VoiceIntroductionRecordContract.View view) {
        super(view);
        recordManager = RecordManager.getInstance();
    }

    /**
     * Builds JSON array text by hand. For example, [3, 7, 12] gives "[3,7,12]" and an empty list
     * gives "[]".
     */
    private String toJsonArray(List<Integer> list) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        boolean first = true;
        for (int i : list) {
            if (!first) {
                builder.append(",");
            }
            first = false;
            builder.append(i);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Stops and frees the playback player so that the next play builds a new one from filePath.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * The first call creates a player from filePath, prepares it and starts it once prepared.
     * Later calls resume the same player from its current position. Without a recording it does
     * nothing.
     */
    public void play() {
        if (player == null) {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(filePath);
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        player.start();
                    }
                });
                player.setOnCompletionListener(completionListener);
            } catch (IOException e) {
                L.logError("VoiceIntroductionRecordPresenter", "media player error");
                L.logException(e);
                player.release();
                player = null;
                // The failed player is released and cleared so that the next play starts over.
                getView().onRecordError();
            }
        } else {
            // The completion listener rewinds the player, so calling start after playback has
            // completed replays the clip from the beginning.
            player.start();
        }
    }

    @Override
    public void detachView() {
        releasePlayer();
        // Recording is stopped along with playback when the view detaches.
        recordManager.stop();
        super.detachView();
    }

    public int getSoundSize() {
        return soundSize;
    }

    public int getPlayPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public RecordManager getRecordManager() {
        return recordManager;
    }

    /**
     * Each field is non-null while its request is in flight. It guards against duplicate requests
     * and is cleared in that request's result handlers.
     */
    Disposable publishDisposable = null;
    Disposable fetchDisposable = null;

    public void fetchOtherVoices() {
        if (fetchDisposable != null) {
            CustomToast.showShortToast(R.string.voice_introduction_getting_data);
            return;
        }
        HTRetrofitApi.getService()
            .getAllOtherVoiceShows()
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<VoiceIntroductionBaseBean<List<OtherVoiceShowData>>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    fetchDisposable = d;
                }

                @Override
                public void handleError(VoiceIntroductionRecordContract.View view, Throwable e) {
                    CustomToast.showShortToast(R.string.voice_introduction_get_data_fail);
                    // Null tells the view that no list is available.
                    view.showOtherVoices(null);
                    fetchDisposable = null;
                }

                @Override
                public void handleSuccess(VoiceIntroductionRecordContract.View view,
                    VoiceIntroductionBaseBean<List<OtherVoiceShowData>> response) {
                    if ((response != null) && (response.isSuccess())) {
                        view.showOtherVoices(response.data);
                    } else {
                        if ((response != null) && !TextUtils.isEmpty(response.apiErrorMessage)) {
                            CustomToast.showShortText(response.apiErrorMessage);
                        } else {
                            CustomToast.showShortToast(R.string.voice_introduction_get_data_fail);
                        }
                        view.showOtherVoices(null);
                    }
                    fetchDisposable = null;
                }
            });
    }

    /**
     * Must run before startRecording so that state, result, level and data callbacks reach this
     * presenter. reset calls it again to rebind them.
     */
    public void initRecorder() {
        recordManager.init();
        recordManager.setRecordStateListener(stateListener);
        recordManager.setRecordResultListener(resultListener);
        recordManager.setRecordSoundSizeListener(soundSizeListener);
        recordManager.setRecordDataListener(dataListener);
    }

    public void pauseRecording() {
        // Pause applies only while actively recording; any other state is left alone.
        if (recordManager.getState() == RecordHelper.RecordState.RECORDING) {
            recordManager.pause();
        }
    }

    /**
     * The same 60000 ms cap that the state listener applies to duration.
     */
    public int getMaxDuration() {
        return 60 * 1000;
    }

    /**
     * Uses filePath and duration from a finished recording. The caller's amplitude list is sent as
     * JSON text, along with an empty type field.
     */
    public void publish(List<Integer> amplitudes) {
        if (publishDisposable != null) {
            CustomToast.showShortToast(R.string.voice_introduction_publishing);
            return;
        }
        AnchorUtil.trackEventWithGender("voiceIntroPublish");
        MultipartBody.Part file = OkHttpHelper.createFilePart("voiceData", new File(filePath), null);
        RequestBody durationBody = OkHttpHelper.createTextBody(String.valueOf(duration));
        RequestBody amplitudesBody = OkHttpHelper.createTextBody(toJsonArray(amplitudes));
        RequestBody typeBody = OkHttpHelper.createTextBody("");
        HTRetrofitApi.getService()
            .uploadVoiceIntro(file, durationBody, amplitudesBody, typeBody)
            .subscribeOn(SchedulerProvider.getIoScheduler())
            .observeOn(SchedulerProvider.getMainScheduler())
            .subscribe(new BaseSingleObserver<VoiceIntroductionBaseBean<VoiceIntroductionUploadData>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Setting the disposable here marks the upload as in flight until a handler
                    // clears it.
                    publishDisposable = d;
                }

                @Override
                public void handleError(VoiceIntroductionRecordContract.View view, Throwable e) {
                    CustomToast.showShortToast(R.string.voice_introduction_publish_error);
                    view.onPublishResult(false);
                    publishDisposable = null;
                }

                @Override
                public void handleSuccess(VoiceIntroductionRecordContract.View view,
                    VoiceIntroductionBaseBean<VoiceIntroductionUploadData> response) {
                    if ((response != null) && response.isSuccess()) {
                        // On success, a bridge message with code 1082 carries the duration before
                        // the view is told.
                        SFBridgeManager.send(1082, duration);
                        view.onPublishResult(true);
                    } else {
                        if ((response != null) && !TextUtils.isEmpty(response.apiErrorMessage)) {
                            CustomToast.showShortText(response.apiErrorMessage);
                        } else {
                            CustomToast.showShortToast(R.string.voice_introduction_publish_error);
                        }
                        view.onPublishResult(false);
                    }
                    publishDisposable = null;
                }
            });
    }

    public void reset() {
        releasePlayer();
        // A paused recording is stopped first; then initRecorder rebinds the listeners.
        if (recordManager.getState() == RecordHelper.RecordState.PAUSE) {
            recordManager.stop();
        }
        initRecorder();
    }

    public void startRecording() {
        releasePlayer();
        // IDLE starts a new take and PAUSE continues the current one; in any other state nothing
        // happens. Playback is released first so it does not overlap with recording.
        if (recordManager.getState() == RecordHelper.RecordState.IDLE) {
            recordManager.start();
        } else if (recordManager.getState() == RecordHelper.RecordState.PAUSE) {
            recordManager.resume();
        }
    }
}
