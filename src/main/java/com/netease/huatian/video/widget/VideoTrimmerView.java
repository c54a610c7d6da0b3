/*
 * Builds its views in code and keeps two times, mLeftProgress and mRightProgress, in step with the
 * strip's scroll offset and the handle positions. initVideoByUri must be called first; when the
 * player is prepared, onVideoPrepared fixes the milliseconds-per-pixel scale, starts loading
 * thumbnails in the background and starts looping playback. mPlayChecker, posted on the main
 * thread, keeps playback inside the range. The finish button hands the two times to
 * VideoTrimmerUtil.trim, and release stops the checker, cancels the thumbnails and stops the
 * player.
 */
package com.netease.huatian.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.netease.huatian.R;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.video.interfaces.VideoTrimListener;
import com.netease.huatian.video.trim.VideoTrimmerAdapter;
import com.netease.huatian.video.trim.VideoTrimmerUtil;

/**
 * Video trimming screen body: the video plays on top, looping over the chosen part; below it a
 * strip of thumbnails scrolls sideways and two handles over it choose the start and end (between
 * MIN_SHOOT_DURATION and MAX_SHOOT_DURATION); the button cuts that part out through
 * VideoTrimmerUtil and the listener hears the outcome.
 */
public class VideoTrimmerView extends FrameLayout {

    /**
     * How often playback is checked against the range end, so a loop can run past mRightProgress
     * by up to about this long before jumping back.
     */
    private static final long PLAY_CHECK_INTERVAL = 100L;

    private VideoView mVideoView;
    private RecyclerView mThumbList;
    private VideoTrimmerAdapter mAdapter;
    private RangeSelectorView mRangeSelector;
    private TextView mDurationText;
    private VideoTrimListener mListener;
    private Uri mSourceUri;
    private long mDuration;
    /**
     * Milliseconds one pixel of the strip stands for.
     */
    private float mMsPerPx;
    /**
     * Total sideways scroll of the strip in pixels, summed from onScrolled deltas starting at 0.
     */
    private int mScrollX;
    /**
     * Chosen start and end in milliseconds of the video; only updateRange writes them.
     */
    private long mLeftProgress;
    private long mRightProgress;
    /**
     * Set through setRestoreState; makes the next resumeVideo seek back to the range start, then
     * is cleared.
     */
    private boolean mRestoreState;
    /**
     * Cancel flag returned by shootVideoThumbInBackground; release sets its element to stop the
     * thumbnail work.
     */
    private boolean[] mThumbTask;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every PLAY_CHECK_INTERVAL even while paused, so only removeCallbacks stops
     * it; startPlay removes it before posting so just one chain runs.
     */
    private final Runnable mPlayChecker = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying() && mVideoView.getCurrentPosition() >= mRightProgress) {
                mVideoView.seekTo((int) mLeftProgress);
            }
            mHandler.postDelayed(this, PLAY_CHECK_INTERVAL);
        }
    };

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The column stacks the video (taking the leftover height), the duration text, the strip with
     * the handle overlay on top, and the finish button at the end.
     */
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout videoFrame = new FrameLayout(context);
        mVideoView = new VideoView(context);
        videoFrame.addView(mVideoView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        column.addView(videoFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        mDurationText = new TextView(context);
        mDurationText.setTextColor(Color.WHITE);
        mDurationText.setGravity(Gravity.CENTER);
        int textPadding = Utils.dipToPxSystem(8);
        mDurationText.setPadding(0, textPadding, 0, textPadding);
        column.addView(mDurationText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout stripFrame = new FrameLayout(context);
        mThumbList = new RecyclerView(context);
        mThumbList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The padding puts the first thumbnail at RECYCLER_VIEW_PADDING, the same x that
        // updateRange and the handles treat as the strip's left edge; clipToPadding false lets
        // thumbnails scroll under the padding.
        mThumbList.setPadding(VideoTrimmerUtil.RECYCLER_VIEW_PADDING, 0, VideoTrimmerUtil.RECYCLER_VIEW_PADDING, 0);
        mThumbList.setClipToPadding(false);
        mAdapter = new VideoTrimmerAdapter(context);
        mThumbList.setAdapter(mAdapter);
        mThumbList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Deltas are summed because the list reports only the change; updateRange(true)
                // moves a playing video to the new start while scrolling.
                mScrollX += dx;
                updateRange(true);
            }
        });
        stripFrame.addView(mThumbList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                VideoTrimmerUtil.THUMB_HEIGHT));
        // Added after the list so it is drawn above it and gets touches first; touches away from
        // the handles fall through to the list.
        mRangeSelector = new RangeSelectorView(context);
        stripFrame.addView(mRangeSelector, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                VideoTrimmerUtil.THUMB_HEIGHT));
        column.addView(stripFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                VideoTrimmerUtil.THUMB_HEIGHT));

        TextView finishButton = new TextView(context);
        finishButton.setText(R.string.complete_button);
        finishButton.setTextColor(Color.WHITE);
        finishButton.setGravity(Gravity.CENTER);
        int buttonPadding = Utils.dipToPxSystem(14);
        finishButton.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        column.addView(finishButton, buttonParams);
    }

    public void setOnTrimVideoListener(VideoTrimListener listener) {
        mListener = listener;
    }

    public void initVideoByUri(final Uri videoUri) {
        mSourceUri = videoUri;
        mVideoView.setVideoURI(videoUri);
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                onVideoPrepared(mp.getDuration());
            }
        });
        // Covers the case where the video ends before mPlayChecker sees the range end, such as a
        // range ending at the video's end: playback restarts from the range start.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.seekTo((int) mLeftProgress);
                mVideoView.start();
            }
        });
    }

    /**
     * The strip shows the whole video when it is within the longest clip, else the longest clip's
     * length across the strip, scrolling through the rest.
     */
    private void onVideoPrepared(long duration) {
        if (mDuration > 0) {
            // prepared again after a pause: keep the chosen range
            startPlay();
            return;
        }
        // Example with a 1000 px strip: a 10 000 ms video gives 10 thumbnails and 10 ms per pixel;
        // a 45 000 ms video gives 45000 * 10 / 15000 = 30 thumbnails and 15 ms per pixel, so the
        // strip scrolls over 3000 px.
        mDuration = duration;
        int thumbCount;
        if (duration <= VideoTrimmerUtil.MAX_SHOOT_DURATION) {
            thumbCount = VideoTrimmerUtil.MAX_COUNT_RANGE;
            mMsPerPx = (float) duration / VideoTrimmerUtil.THUMB_STRIP_WIDTH;
        } else {
            thumbCount = (int) (duration * VideoTrimmerUtil.MAX_COUNT_RANGE / VideoTrimmerUtil.MAX_SHOOT_DURATION);
            mMsPerPx = (float) VideoTrimmerUtil.MAX_SHOOT_DURATION / VideoTrimmerUtil.THUMB_STRIP_WIDTH;
        }
        // Minimum handle gap in pixels; at 15 ms per pixel, 3000 / 15 = 200 px.
        mRangeSelector.setMinWidth(Math.round(VideoTrimmerUtil.MIN_SHOOT_DURATION / mMsPerPx));
        // With the handles across the whole strip and no scroll, the first range is 0 to the
        // duration, or to MAX_SHOOT_DURATION for a longer video.
        mRangeSelector.resetRange();
        updateRange(false);
        // Thumbnails cover the whole video; the callback drops the index, so the adapter gets
        // bitmaps in the order they arrive.
        mThumbTask = VideoTrimmerUtil.shootVideoThumbInBackground(getContext(), mSourceUri, thumbCount, 0, duration,
                new VideoTrimmerUtil.ThumbCallback() {
                    @Override
                    public void onThumb(Bitmap bitmap, int index) {
                        mAdapter.addBitmap(bitmap);
                    }
                });
        startPlay();
    }

    private void startPlay() {
        mVideoView.seekTo((int) mLeftProgress);
        mVideoView.start();
        mHandler.removeCallbacks(mPlayChecker);
        mHandler.post(mPlayChecker);
    }

    /**
     * Works out the chosen times from the scroll and the handles; seek moves playback to the new
     * start.
     */
    private void updateRange(boolean seek) {
        if (mDuration <= 0) {
            return;
        }
        int stripLeft = VideoTrimmerUtil.RECYCLER_VIEW_PADDING;
        // Handle x plus scroll, less the strip's left edge, times ms per pixel. Example: 100 px
        // padding, 15 ms/px, scroll 600, left handle at 100 gives 9000 ms; right handle at 1100
        // gives 24000 ms. Results are clamped to 0 and mDuration.
        mLeftProgress = Math.max(0, (long) ((mScrollX + mRangeSelector.getLeftX() - stripLeft) * mMsPerPx));
        mRightProgress = Math.min(mDuration, (long) ((mScrollX + mRangeSelector.getRightX() - stripLeft) * mMsPerPx));
        // Rounded to whole seconds for the label, e.g. 14 600 ms shows 15.
        long seconds = Math.round((mRightProgress - mLeftProgress) / 1000f);
        mDurationText.setText(getResources().getString(R.string.trim_selected_duration, seconds));
        // Handle drags pass false: playback is paused during a drag and restarted from the start
        // on lift.
        if (seek && mVideoView.isPlaying()) {
            mVideoView.seekTo((int) mLeftProgress);
        }
    }

    private void onSaveClicked() {
        // Does nothing before the video is prepared or without a listener.
        if (mListener == null || mSourceUri == null || mDuration <= 0) {
            return;
        }
        // Checked again here because the clamp to mDuration, for instance on a video shorter than
        // MIN_SHOOT_DURATION, can leave a range below the minimum despite the handle gap.
        if (mRightProgress - mLeftProgress < VideoTrimmerUtil.MIN_SHOOT_DURATION) {
            CustomToast.showTextImmediately(getContext(),
                    getResources().getString(R.string.trim_too_short, VideoTrimmerUtil.MIN_SHOOT_DURATION / 1000));
            return;
        }
        pauseVideo();
        // A file URI gives its path; otherwise the whole URI string goes to ffmpeg as the input.
        String path = mSourceUri.getPath() != null ? mSourceUri.getPath() : mSourceUri.toString();
        VideoTrimmerUtil.trim(getContext(), path, mLeftProgress, mRightProgress, mListener);
    }

    public void pauseVideo() {
        mHandler.removeCallbacks(mPlayChecker);
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * Starts playing the chosen part again, from its start when the state is to be restored.
     */
    public void resumeVideo() {
        if (mDuration <= 0) {
            return;
        }
        if (mRestoreState) {
            mRestoreState = false;
            // Without restore, playback continues from where it paused; only the checker is
            // restarted.
            startPlay();
        } else if (!mVideoView.isPlaying()) {
            mVideoView.start();
            mHandler.removeCallbacks(mPlayChecker);
            mHandler.post(mPlayChecker);
        }
    }

    public void setRestoreState(boolean restoreState) {
        mRestoreState = restoreState;
    }

    public void release() {
        // Clears every pending post on this handler, the checker included; the flag also keeps
        // queued thumbnails from reaching the adapter.
        mHandler.removeCallbacksAndMessages(null);
        if (mThumbTask != null) {
            mThumbTask[0] = true;
        }
        mVideoView.stopPlayback();
    }

    /**
     * Two handles over the strip; the part outside them is dimmed. The handles keep at least the
     * minimum width between them and stay within the strip.
     */
    private class RangeSelectorView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mHandleWidth = Utils.dipToPxSystem(10);
        private final int mBorder = Utils.dipToPxSystem(2);
        /**
         * Inner edges of the range in this view's coordinates; the handles are drawn outside them.
         */
        private float mLeftX;
        private float mRightX;
        private int mMinWidth;
        /**
         * 0 when nothing is dragged, 1 for the left handle, 2 for the right.
         */
        private int mDragging;

        RangeSelectorView(Context context) {
            super(context);
            // Starts across the whole strip; mMinWidth stays 0 until onVideoPrepared sets it.
            resetRange();
        }

        void setMinWidth(int minWidth) {
            mMinWidth = minWidth;
        }

        void resetRange() {
            mLeftX = VideoTrimmerUtil.RECYCLER_VIEW_PADDING;
            mRightX = VideoTrimmerUtil.RECYCLER_VIEW_PADDING + VideoTrimmerUtil.THUMB_STRIP_WIDTH;
            invalidate();
        }

        float getLeftX() {
            return mLeftX;
        }

        float getRightX() {
            return mRightX;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0x99000000);
            canvas.drawRect(0, 0, mLeftX, height, mPaint);
            canvas.drawRect(mRightX, 0, getWidth(), height, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mLeftX - mHandleWidth, 0, mLeftX, height, mPaint);
            canvas.drawRect(mRightX, 0, mRightX + mHandleWidth, height, mPaint);
            canvas.drawRect(mLeftX, 0, mRightX, mBorder, mPaint);
            canvas.drawRect(mLeftX, height - mBorder, mRightX, height, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch within two handle widths of an edge grabs that handle; the left is
                    // tested first, so it wins when the handles are close.
                    float slop = mHandleWidth * 2;
                    if (Math.abs(x - mLeftX) <= slop) {
                        mDragging = 1;
                    } else if (Math.abs(x - mRightX) <= slop) {
                        mDragging = 2;
                    } else {
                        // let the strip below scroll
                        return false;
                    }
                    // Keeps ancestors from taking over the drag, and pauses the video until the
                    // handle is released.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    pauseVideo();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int stripLeft = VideoTrimmerUtil.RECYCLER_VIEW_PADDING;
                    int stripRight = stripLeft + VideoTrimmerUtil.THUMB_STRIP_WIDTH;
                    if (mDragging == 1) {
                        // Example: right edge at 1100 and a minimum width of 200 keep the left
                        // edge between the strip start and 900.
                        mLeftX = Math.max(stripLeft, Math.min(x, mRightX - mMinWidth));
                    } else if (mDragging == 2) {
                        mRightX = Math.min(stripRight, Math.max(x, mLeftX + mMinWidth));
                    }
                    invalidate();
                    updateRange(false);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a real drag recomputes the range and restarts playback from the new
                    // start.
                    if (mDragging != 0) {
                        mDragging = 0;
                        updateRange(false);
                        startPlay();
                    }
                    return true;
                default:
                    // Other actions, such as extra pointers, are consumed without effect.
                    return true;
            }
        }
    }
}
