/*
 * Draws a 60-second voice recording bar from three layered bitmaps: a static background with the
 * track and time labels, a wave cache that grows bar by bar as recorded progress advances, and a
 * play-position line with its seconds label. Callers feed recording progress and loudness through
 * updateProgress, or hand over a saved list of bar values through setDumpData for replay, and move
 * the play line with setPlayProgress. onDraw extends the wave cache only from the last drawn x to
 * the x of the current recorded progress, so each bar is painted once. The cache, the bar list and
 * the replay index are rebuilt together by initWaveCache.
 */
package com.netease.huatian.module.voice.introduction.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

//直接将之前已经保存的音量列表显示在进度条中
public class VoiceProgressBar extends View {
    private static final int lightGrayColor = Color.parseColor("#d3d3d3");
    private static final int paleRedColor = Color.parseColor("#ffefed");
    private static final int pinkColor = Color.parseColor("#fe8287");
    private static final int grayTextColor = Color.parseColor("#bbbbbb");
    private static final int accentColor = Color.parseColor("#ff8278");

    /**
     * Layers composed in drawProgress in this order; all three are created for the current view
     * size in initBitmaps and recycled on detach.
     */
    private Bitmap backgroundBitmap;
    private Bitmap waveBitmap;
    private Bitmap progressLineBitmap;

    private Paint paint;
    private Canvas waveCanvas;

    /**
     * Amplitudes outside [minAmplitude, maxAmplitude] are clamped in updateProgress, and progress
     * values are clamped to [0, maxProgress].
     */
    private int minAmplitude = 0;
    private int maxAmplitude = 100;
    private int amplitude = 0;
    private int maxProgress = 60;
    private int voiceProgress = 0;
    private int playProgress = 0;
    private int trackWidth = 0;
    private int trackHeight = 0;

    /**
     * drawnX is the right edge already painted into the wave cache, nextLineX the right edge of
     * the next 2dp bar, and lineStep the extra gap in pixels between bars.
     */
    private int drawnX = 0;
    private int nextLineX = 0;
    private int lineStep = 0;

    private boolean drawTime = true;

    /**
     * amplitudes holds one 0..100 value per drawn bar; while recording it is appended to, and in
     * replay (hasDumpLines) it is read at dumpIndex.
     */
    private List<Integer> amplitudes;
    private int dumpIndex;
    private boolean hasDumpLines = false;

    public VoiceProgressBar(Context context) {
        super(context);
    }

    public VoiceProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Blits both cached layers, then places the play line so its right edge sits at the play x,
     * and writes the seconds just left of it.
     */
    private void drawProgress(Canvas canvas) {
        canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
        canvas.drawBitmap(waveBitmap, 0, 0, paint);

        int progressX = progressToX(playProgress);
        canvas.drawBitmap(progressLineBitmap, progressX - progressLineBitmap.getWidth(), 0, paint);

        if (drawTime) {
            int time = getTimeByPlayProgress();
            paint.setColor(accentColor);
            paint.setTextSize(dpToPx(10));
            // The background already prints 0'' and 60'', so those values are not repeated next to
            // the line.
            if (time != 0 && time != 60) {
                String timeString = time + "''";
                float textX = progressX - dpToPx(5) - paint.measureText(timeString);
                canvas.drawText(time + "''", textX, trackHeight - dpToPx(1), paint);
            }
        }
    }

    /**
     * Paints the cache from startX to x and returns x, which onDraw stores as the new drawnX; when
     * x has not moved past startX nothing is painted, so a redraw caused only by play progress
     * leaves the cache untouched.
     */
    private int drawWaveUntil(int startX, int x) {
        if (startX >= x) {
            return startX;
        }

        paint.setColor(paleRedColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        waveCanvas.drawRect(startX, 0, x, trackHeight, paint);

        // Bars are placed every lineStep + 2dp and stop at the track's right edge, 14dp plus
        // trackWidth; several bars may be placed in one call when progress jumped, and while
        // recording they all take the current amplitude.
        while (x > nextLineX && nextLineX <= trackWidth + dpToPx(14)) {
            drawAmplitudeLine(nextLineX);
            nextLineX += lineStep + dpToPx(2) ;
        }

        // Once recording reaches the track end, the right margin up to the bitmap edge is filled
        // too.
        if (x >= trackWidth + dpToPx(14)) {
            paint.setColor(paleRedColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            waveCanvas.drawRect(x, 0, waveBitmap.getWidth(), trackHeight, paint);
        }

        return x;
    }

    /**
     * Needs waveBitmap to exist, which both callers check first.
     */
    private void resetState() {
        amplitude = minAmplitude;
        voiceProgress = 0;
        playProgress = 0;
        initWaveCache(waveBitmap.getWidth(), waveBitmap.getHeight());
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The bar spans from x - 2dp to x and is centred vertically in the track.
     */
    private void drawAmplitudeLine(int x) {
        if (!hasDumpLines) {
            amplitudes.add(getDumpAmplitudeValue());
        }

        paint.setColor(pinkColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        int amplitudeHeight;
        // In replay, bars beyond the saved list are drawn with zero height; dumpIndex still
        // advances so later bars stay aligned.
        if (hasDumpLines) {
            if (dumpIndex < amplitudes.size()) {
                int amp = amplitudes.get(dumpIndex);
                amplitudeHeight = dumpValueToPx(amp);
            } else {
                amplitudeHeight = 0;
            }
            dumpIndex++;
        } else {
            amplitudeHeight = getAmplitudeLineHeight();
        }

        // Saved values can map to more than the track height on a short view, so the height is
        // capped.
        if (amplitudeHeight > trackHeight) {
            amplitudeHeight = trackHeight;
        } else if (amplitudeHeight < 0) {
            amplitudeHeight = 0;
        }

        int topY = (trackHeight - amplitudeHeight) / 2;
        waveCanvas.drawRect(x - dpToPx(2), topY,  x, topY + amplitudeHeight, paint);
    }

    private int dumpValueToPx(int dumpValue) {
        if (dumpValue < 0) {
            dumpValue = 0;
        } else if (dumpValue > 100) {
            dumpValue = 100;
        }

        // Maps 0..100 to 3..120 dp; for example 50 gives (int)(58.5 + 3) = 61 dp.
        return dpToPx((int) ((dumpValue - 0) * 1.0 / 100 * 117.0 + 3.0));
    }

    private int clampProgress(int progress) {
        if (progress < 0) {
            return 0;
        } else if (progress > maxProgress) {
            return maxProgress;
        } else {
            return progress;
        }
    }

    /**
     * Same 3..120 dp scale as dumpValueToPx, but from the live amplitude; with range 0..100,
     * amplitude 40 gives (int)(46.8 + 3) = 49 dp.
     */
    private int getAmplitudeLineHeight() {
        return dpToPx((int) ((amplitude - minAmplitude) * 1.0 / (maxAmplitude - minAmplitude) * 117 + 3));
    }

    /**
     * Normalizes the live amplitude to 0..100 so a saved list replays the same whatever min and
     * max were; with range 0..200, amplitude 40 becomes 20.
     */
    private int getDumpAmplitudeValue() {
        return (int) ((amplitude - minAmplitude) * 100 * 1.0 / (maxAmplitude - minAmplitude) + 0);
    }

    /**
     * Scales play progress to seconds on the 60-second label scale; with maxProgress 600, progress
     * 300 gives 30.
     */
    private int getTimeByPlayProgress() {
        return (int) (playProgress * 1.0 / maxProgress * 60 + 0);
    }

    /**
     * The track starts 14dp from the left and is trackWidth wide, so progress equal to maxProgress
     * lands at 14dp + trackWidth.
     */
    private int progressToX(int progress) {
        double percent = progress * 1.0 / maxProgress;
        return (int) (dpToPx(14) + trackWidth * percent);
    }

    /**
     * A new Paint is created here before initWaveCache, which uses it, and trackHeight is set
     * before any layer is drawn with it.
     */
    private void initBitmaps(int width, int height) {
        paint = new Paint();

        backgroundBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(backgroundBitmap);
        paint.setColor(lightGrayColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The bottom 16dp stay free for the time labels, drawn at the bitmap's bottom minus 1dp.
        trackHeight = backgroundBitmap.getHeight() - dpToPx(16);
        Rect bgRect = new Rect(0, 0, backgroundBitmap.getWidth(), trackHeight);
        canvas.drawRect(bgRect, paint);

        Bitmap paleRedMask = BitmapFactory.decodeResource(getResources(), R.drawable.voice_progress_bar_bg_mask);
        Rect maskSrcRect = new Rect(0, 0, paleRedMask.getWidth(), paleRedMask.getHeight());
        canvas.drawBitmap(paleRedMask, maskSrcRect, bgRect, null);
        paleRedMask.recycle();

        int timeTextY = backgroundBitmap.getHeight() - dpToPx(1);
        String leftTime = "0''";
        paint.setTextSize(dpToPx(10));
        paint.setColor(grayTextColor);
        canvas.drawText(leftTime, dpToPx(10), timeTextY, paint);
        String rightTime = "60''";
        int temp = dpToPx(7);
        canvas.drawText(rightTime, backgroundBitmap.getWidth() - temp - dpToPx(15), timeTextY, paint);

        int progressTextWidth = backgroundBitmap.getWidth() - dpToPx(14) - dpToPx(14);
        // Puts the 5'' mark at 5/60 of the track; on a 300px track at density 1, 300 / 60 * 5 + 14
        // = 39.
        int progressTextX = (int) (progressTextWidth * 1.0 / 60.0 * 5 + dpToPx(14));
        String progressTime = "5''";
        paint.setColor(accentColor);
        canvas.drawText(progressTime, progressTextX, timeTextY, paint);

        initWaveCache(width, height);

        Bitmap progressSrcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.voice_progress_bar_play_progress_line);
        // Scaled to trackHeight so the line spans exactly the track.
        progressLineBitmap = Bitmap.createBitmap(progressSrcBitmap.getWidth(), trackHeight, Bitmap.Config.ARGB_4444);
        Canvas progressCanvas = new Canvas(progressLineBitmap);
        Rect progressSrcRect = new Rect(0, 0, progressSrcBitmap.getWidth(), progressSrcBitmap.getHeight());
        Rect progressDstRect = new Rect(0, 0, progressLineBitmap.getWidth(), progressLineBitmap.getHeight());
        progressCanvas.drawBitmap(progressSrcBitmap, progressSrcRect, progressDstRect, paint);
        progressSrcBitmap.recycle();
    }

    /**
     * Replaces the wave cache with an empty one sized to the view and rewinds drawing to the track
     * start.
     */
    private void initWaveCache(int width, int height) {
        waveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        waveCanvas = new Canvas(waveBitmap);
        drawnX = dpToPx(14);
        nextLineX = drawnX + dpToPx(2);
        trackWidth = width - dpToPx(28);
        //计算bar的条形数应该有70条左右
        lineStep = (int) Math.floor((trackWidth - dpToPx(2) * 70) * 1.0 / 69);

        // For example, trackWidth 300px at density 1 gives floor((300 - 140) / 69) = 2, so bars
        // repeat every 4px, about 75 over the track; a zero result is raised to 1 so neighbouring
        // bars keep at least a 1px gap.
        if (lineStep == 0) {
            lineStep = 1;
        }

        // Outside dump mode the recorded list is replaced here, so resetState() also discards all
        // bars recorded so far. In dump mode the list is kept and replay restarts from its start.
        if (hasDumpLines) {
            dumpIndex = 0;
        } else {
            amplitudes = new ArrayList<>();
        }

        // Clears to transparent and fills only the left margin pale red; the track part is filled
        // as progress advances.
        waveCanvas.drawColor(Color.TRANSPARENT);
        paint.setColor(paleRedColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        waveCanvas.drawRect(0, 0, drawnX, trackHeight, paint);
    }

    public int getAmplitude() {
        return amplitude;
    }

    /**
     * Returns a copy, so bars added to the internal list later do not change what the caller
     * holds.
     */
    public List<Integer> getDumpAmplitudeLines() {
        return new ArrayList<>(amplitudes);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public int getVoiceProgress() {
        return voiceProgress;
    }

    /**
     * Before the first size change there is no cache to rebuild, so the call is ignored.
     */
    public void reset() {
        if (waveBitmap == null) {
            return;
        }

        resetState();
        invalidate();
    }

    public void resetPlayProgress() {
        playProgress = 0;
        invalidate();
    }

    /**
     * Once replay data is set, hasDumpLines stays true, so further calls are ignored; a null list
     * is ignored too.
     */
    public void setDumpData(int progress, List<Integer> amplitudes) {
        if (hasDumpLines) {
            return;
        }

        if (amplitudes == null) {
            return;
        }

        // Runs before hasDumpLines is set, so initWaveCache starts a fresh list that is then
        // replaced by the copy below; if the view has no size yet, the later onSizeChanged builds
        // the cache and resets dumpIndex.
        if (waveBitmap != null) {
            resetState();
        }

        voiceProgress = progress;
        this.amplitudes = new ArrayList<>(amplitudes);
        dumpIndex = 0;
        hasDumpLines = true;
        invalidate();
    }

    public void setPlayProgress(int progress) {
        playProgress = clampProgress(progress);
        invalidate();
    }

    /**
     * Progress may not move backwards; to start over, call reset().
     */
    public void updateProgress(int progress, int amplitude) {
        // Compared with the stored, already clamped value, so after reaching maxProgress any
        // smaller value throws.
        if (progress < voiceProgress) {
            throw new IllegalArgumentException("the progress should not run back ! please use resetAll() instead !");
        }

        voiceProgress = clampProgress(progress);

        if (amplitude < minAmplitude) {
            this.amplitude = minAmplitude;
        } else if (amplitude > maxAmplitude) {
            this.amplitude = maxAmplitude;
        } else {
            this.amplitude = amplitude;
        }

        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the layers recycled by onDetachedFromWindow when the view is attached again
        // with a size.
        if (backgroundBitmap == null && getWidth() > 0 && getHeight() > 0) {
            initBitmaps(getWidth(), getHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (waveBitmap != null) {
            waveBitmap.recycle();
            waveBitmap = null;
        }
        if (progressLineBitmap != null) {
            progressLineBitmap.recycle();
            progressLineBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = progressToX(voiceProgress);
        // Painting up to the current recorded x before composing keeps the picture in step with
        // updateProgress.
        drawnX = drawWaveUntil(drawnX, x);
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change discards all layers, including bars drawn so far, and redraws from the
        // track start.
        initBitmaps(w, h);
    }

    public void setDrawTime(boolean drawTime) {
        this.drawTime = drawTime;
    }

    public void setMaxAmplitude(int maxAmplitude) {
        this.maxAmplitude = maxAmplitude;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinAmplitude(int minAmplitude) {
        this.minAmplitude = minAmplitude;
    }
}
