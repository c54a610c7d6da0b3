/*
 * Decides whether the microphone can actually record by opening and starting a short AudioRecord,
 * and asks for RECORD_AUDIO when it cannot. checkMicrophonePermission runs the probe off the main
 * thread, reports on the main thread and requests the permission first when the probe fails.
 * requestRecordPermissionWithCheck can skip the request when a synchronous probe already succeeds.
 * Every failed probe is recorded as a "deny_micro" statistic.
 */
package com.netease.huatian.rom;

import android.Manifest;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.elk.SendStatistic;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class AudioPermissionUtils {
    /**
     * Compared against Build.ID by isSpecialDevice to pick out the devices that need the
     * data-based check.
     */
    private static String[] deviceModels = {"HuaweiP7-L09", "HONORCAM-AL00", "HUAWEICUN-AL00"};

    private static boolean probeMicrophone() {
        AudioRecord r = null;
        try {
            // An error code from getMinBufferSize makes the AudioRecord constructor throw, which
            // the catch turns into false.
            int minBufferSize = AudioRecord.getMinBufferSize(22050,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            r = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    22050,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize);
            r.startRecording();
            // A recorder that stays STOPPED after startRecording could not start, so the
            // microphone counts as unavailable.
            if (r.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                return false;
            }
            // on these devices the recording state alone is not reliable, so read data and check it is not silent
            if (isSpecialDevice()) {
                byte[] buffer = new byte[minBufferSize];
                // read returns the number of bytes read or a negative error code; a zero or
                // negative count, like an all-zero buffer, means failure.
                int audioRecord = r.read(buffer, 0, minBufferSize);
                if (audioRecord > 0 && !isSilent(buffer)) {
                    return true;
                }
                return false;
            }

        } catch (Exception e) {
            L.logException(e);
            return false;
        } finally {
            // Release runs on every return path, including the early returns inside the try, so
            // the recorder does not keep holding the microphone.
            if (r != null) {
                r.release();
            }
        }
        // Devices outside the special list pass as soon as recording starts.
        return true;
    }

    public static boolean checkMicrophoneAvailable() {
        boolean success = probeMicrophone();
        if (!success) {
            SendStatistic.recordStatistic("deny_micro", "permission", null);
        }
        return success;
    }

    private static boolean isSilent(byte[] buffer) {
        // Any non-zero byte means real samples; an empty buffer counts as silent.
        for (byte item : buffer) {
            if (item != 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSpecialDevice() {
        String deviceId = Build.ID;
        for (String item : deviceModels) {
            if (TextUtils.equals(item, deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the subscription so the caller can dispose it before the result arrives.
     */
    public static Disposable checkMicrophonePermission(final FragmentActivity activity, final Callback callback) {
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AudioPermissionUtils.checkMicrophoneAvailable();
            }

        })
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean checkResult) throws Exception {
                        // With a null callback the result is dropped and no permission request is
                        // made.
                        if (callback != null) {
                            if (!checkResult && activity != null) {
                                // The probe has already failed, so needCheck is false to avoid
                                // probing again; the null callback means the request's outcome is
                                // not reported here.
                                AudioPermissionUtils.requestRecordPermissionWithCheck(activity, null, false);
                            }
                            callback.onResult(checkResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            // Any error in the chain is reported as no microphone access.
                            callback.onResult(false);
                        }
                    }
                });
    }

    public static void requestRecordPermission(@NonNull final FragmentActivity activity, Action.Action0<Boolean> callback) {
        requestRecordPermissionWithCheck(activity, callback, true);
    }

    public static void requestRecordPermissionWithCheck(@NonNull final FragmentActivity activity,
                                                        final Action.Action0<Boolean> callback,
                                                        final boolean needCheck) {
        // When needCheck is true and the probe succeeds, callback is invoked at once, so it must
        // be non-null on this path; the probe also runs on the calling thread.
        if (needCheck && AudioPermissionUtils.checkMicrophoneAvailable()) {
            callback.invoke(true);
        } else {
            PermissionUtil.requestPermissionsViaRx(activity, callback, Manifest.permission.RECORD_AUDIO);
        }
    }

    public interface Callback {
        void onResult(boolean flag);
    }
}
