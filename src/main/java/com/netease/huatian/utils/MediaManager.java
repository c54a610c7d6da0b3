/*
 * Static helpers for short audio playback, audio focus and switching to in-call audio mode when
 * the proximity sensor reports "near". The players returned here are prepared asynchronously, and
 * the caller owns them and should hand them to stopAndRelease. Message 1064 is sent through
 * SFBridgeManager with true when a path player is created, and with false in stopAndRelease.
 * setAudioFocusState sends the same message with its focus flag. The static fields share proximity
 * calibration state, the single audio focus listener and the most recent SoundPool across all
 * calls.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.sfmsg.SFBridgeManager;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaManager {

    /**
     * firstReading and secondReading hold calibration readings only until minReading is fixed.
     * minReading is then never reset in this class.
     */
    private static Float firstReading;
    private static Float secondReading;
    private static Float minReading;

    private static AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private static SoundPool lastSoundPool;

    public static MediaPlayer playRawResource(Context cxt, int resID,
            MediaPlayer.OnPreparedListener listener) {
        return createRawPlayer(cxt, resID, false, listener);
    }

    public static MediaPlayer createRawPlayer(Context cxt, int resID,
            boolean ignoreRingMode, MediaPlayer.OnPreparedListener listener) {
        // isVibrateMode returns true only in normal ringer mode, so without ignoreRingMode nothing
        // is created in silent or vibrate mode.
        if (!ignoreRingMode && !isVibrateMode(cxt))
            return null;
        MediaPlayer player = null;
        try {
            AssetFileDescriptor fd = cxt.getResources().openRawResourceFd(resID);
            if (fd == null)
                return null;
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getLength());
            } finally {
                fd.close();
            }

            // The player is not started here, so the caller's OnPreparedListener must call start.
            player.prepareAsync();
            player.setOnPreparedListener(listener);
            player.setVolume(1.0f, 1.0f);
        } catch (IOException ioe) {
            L.printException(ioe);
            player.release();
            player = null;
        } catch (java.lang.IllegalArgumentException iae) {
            L.printException(iae);
            if (player != null) player.release();
            player = null;
        } catch (java.lang.SecurityException se) {
            L.printException(se);
            if (player != null) player.release();
            player = null;
        }

        return player;
    }

    public static float getMinReading() {
        float value = 0;
        if (minReading != null) {
            value = minReading;
        }
        return value;
    }

    /**
     * Returns audioPath unchanged on every path. Below SDK 12, it only reads the first 8 bytes to
     * test for the MP4 "ftyp" box marker and logs any failure.
     */
    public static String checkAudioPath(String audioPath) {
        if (Build.VERSION.SDK_INT >= 12)
            return audioPath;
        FileInputStream is = null;
        try {
            is = new FileInputStream(audioPath);
            byte[] buffer = new byte[8];
            is.read(buffer, 0, 8);
            if (new String(buffer).endsWith("ftyp"))
                return audioPath;
        } catch (Exception e) {
            L.printException(e);
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    L.printException(e);
                }
            }
        }
        return audioPath;
    }

    /**
     * Silent and vibrate ringer modes both return false, as does a null context.
     */
    public static boolean isVibrateMode(Context cxt) {
        if (cxt == null) return false;
        AudioManager am = (AudioManager) cxt.getSystemService(Context.AUDIO_SERVICE);
        if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            return true;
        }
        return false;
    }

    // 从文件绝对路径创建一个播放器
    public static MediaPlayer createPlayerFromPath(String audioPath) {
        // The prepared listener starts playback by itself. The true message is sent before the
        // data source is set, so it has already gone out when a failure releases the player and
        // returns null.
        MediaPlayer player = new MediaPlayer();
        SFBridgeManager.send(1064, Boolean.TRUE);
        try {
            player.setDataSource(audioPath);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } catch (Exception e) {
            L.logException(e);
            player.release();
            player = null;
        }

        return player;
    }

    /**
     * Uses a new single-stream pool per call and releases the one before it, and play waits for
     * the load to complete. The volume applies to both channels, with loop 0 (play once) at normal
     * rate 1.
     */
    public static void playSound(Context context, int resId,
            final float volume) {
        if (lastSoundPool != null) {
            lastSoundPool.release();
        }
        final SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,
                0);
        lastSoundPool = soundPool;
        // load is asynchronous and returns the sample id at once. The play call in the completion
        // listener uses priority 1 and ignores the load status.
        final int soundId = soundPool.load(context, resId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                    int status) {
                soundPool.play(soundId, volume, volume, 1, 0, 1);
            }
        });
    }

    public static void setAudioFocusState(Context context, boolean focused) {
        SFBridgeManager.send(1064, focused);
        requestOrAbandonFocus(context, focused);
    }

    /**
     * Returns the listener that must later be passed to unregisterProximitySensor. A null listener
     * is replaced by a default one. The default one feeds each reading to recordReading and
     * switches to in-call mode when the reading equals the calibrated minimum, otherwise to normal
     * mode. Before calibration, getMinReading gives 0, so a reading of 0 counts as near.
     */
    public static SensorEventListener registerProximitySensor(
            final Context context, SensorEventListener listener){
        SensorManager sensorMgr = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (listener == null) {
            listener = new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {
                    MediaManager.recordReading(event.values[0]);
                    if (NumberUtils.isFloatEqual(event.values[0], getMinReading())) {
                        setAudioMode(context, AudioManager.MODE_IN_CALL);
                    } else {
                        setAudioMode(context, AudioManager.MODE_NORMAL);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
        }
        SensitiveWrapper.reportAccess("C513",
                "com/netease/huatian/utils/MediaManager.class:registerSensor:(Landroid/content/Context;Landroid/hardware/SensorEventListener;)Landroid/hardware/SensorEventListener;");
        sensorMgr.registerListener(listener, s, SensorManager.SENSOR_DELAY_NORMAL);
        return listener;
    }

    /**
     * Requests transient focus only while no listener is held, and abandons it only while one is
     * held. Repeated calls with the same flag therefore change nothing.
     */
    public static void requestOrAbandonFocus(Context context, boolean focused) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (null == am)
            return;
        if (null == audioFocusListener && focused) {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            };
            am.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else if (null != audioFocusListener && !focused) {
            am.abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
        }
    }

    public static void setAudioMode(Context context, int mode) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        am.setMode(mode);
    }

    /**
     * Sends the false message even when the player is null.
     */
    public static void stopAndRelease(MediaPlayer player) {
        if (null != player) {
            player.stop();
            player.release();
        }
        SFBridgeManager.send(1064, Boolean.FALSE);
    }

    public static void unregisterProximitySensor(Context context,
            SensorEventListener listener) {
        SensorManager sensorMgr = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor s = sensorMgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorMgr.unregisterListener(listener, s);
        // Resetting to normal mode keeps in-call routing from outlasting the sensor.
        setAudioMode(context, AudioManager.MODE_NORMAL);
    }

    /**
     * Fixes the minimum from the first two distinct readings. For example, readings 5, 5, 0 give
     * first=5; the second 5 equals it and is skipped; then 0 becomes second, so minReading = 0.
     * Every call after that returns at once.
     */
    public static void recordReading(float value) {
        if (minReading != null)
            return;

        if (firstReading == null)
            firstReading = value;

        if (!NumberUtils.isFloatEqual(firstReading, value))
            secondReading = value;

        if (firstReading != null && secondReading != null) {
            minReading = (firstReading > secondReading) ? secondReading
                    : firstReading;
            firstReading = null;
            secondReading = null;
        }
    }

}
