package com.netease.huatian.video.trim;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.video.interfaces.VideoTrimListener;
import com.netease.huatian.video.utils.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Sizes of the trimmer's thumbnail strip, the limits of a trimmed clip, cutting a clip out with
 * ffmpeg and taking the strip's thumbnails.
 */
public class VideoTrimmerUtil {

    public static final long MIN_SHOOT_DURATION = 3000L;
    public static final long MAX_SHOOT_DURATION = 15 * 1000L;
    /**
     * Thumbnails across the strip when the whole video fits in it.
     */
    public static final int MAX_COUNT_RANGE = 10;
    public static final int RECYCLER_VIEW_PADDING = Utils.dipToPxSystem(35);
    public static final int SCREEN_WIDTH_FULL = SystemUtils.getScreenWidth();
    /**
     * Width of the strip the range is chosen on.
     */
    public static final int THUMB_STRIP_WIDTH = SCREEN_WIDTH_FULL - RECYCLER_VIEW_PADDING * 2;
    public static final int THUMB_WIDTH = THUMB_STRIP_WIDTH / MAX_COUNT_RANGE;
    public static final int THUMB_HEIGHT = Utils.dipToPxSystem(50);

    public interface ThumbCallback {
        /**
         * Called on the main thread for each thumbnail, index from 0.
         */
        void onThumb(Bitmap bitmap, int index);
    }

    /**
     * Cuts startMs..endMs of inputFile into a new file in the video folder without re-encoding.
     * The listener hears the start, then the finished file or the error.
     */
    public static void trim(Context context, String inputFile, long startMs, long endMs, final VideoTrimListener listener) {
        String outputName = "trimmedVideo_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        final String outputFile = StorageUtil.getStorageDir() + File.separator + outputName;
        final long start = startMs;
        final long end = endMs;
        String[] command = new String[] {
                "-ss", toTime(startMs), "-t", toTime(endMs - startMs), "-accurate_seek",
                "-i", inputFile, "-codec", "copy", "-avoid_negative_ts", "1", outputFile
        };
        try {
            FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    listener.onStartTrim();
                }

                @Override
                public void onSuccess(String message) {
                    listener.onFinishTrim(outputFile, start, end);
                }

                @Override
                public void onFailure(String message) {
                    listener.onTrimError(new Exception(message));
                }
            });
        } catch (Exception e) {
            listener.onTrimError(e);
        }
    }

    /**
     * Milliseconds as ffmpeg's hh:mm:ss.mmm, e.g. 75500 gives "00:01:15.500".
     */
    static String toTime(long ms) {
        long hours = ms / 3600000;
        long minutes = ms / 60000 % 60;
        long seconds = ms / 1000 % 60;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, ms % 1000);
    }

    /**
     * Takes count thumbnails spread evenly over startMs..endMs off the main thread, scaled to
     * THUMB_WIDTH x THUMB_HEIGHT. Returns a flag; setting its only element to true stops the work.
     */
    public static boolean[] shootVideoThumbInBackground(final Context context, final Uri uri, final int count,
                                                        final long startMs, final long endMs, final ThumbCallback callback) {
        final boolean[] cancelled = new boolean[1];
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    long interval = count > 0 ? (endMs - startMs) / count : 0;
                    for (int i = 0; i < count && !cancelled[0]; i++) {
                        long timeUs = (startMs + interval * i) * 1000;
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        final Bitmap thumb = Bitmap.createScaledBitmap(frame, THUMB_WIDTH, THUMB_HEIGHT, false);
                        if (thumb != frame) {
                            frame.recycle();
                        }
                        final int index = i;
                        ThreadHelp.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled[0]) {
                                    callback.onThumb(thumb, index);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    L.error(e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        return cancelled;
    }
}
