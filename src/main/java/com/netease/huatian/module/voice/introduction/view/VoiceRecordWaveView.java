/*
 * Shows expanding, fading circles around the view's centre while recording runs. start posts the
 * first updateWaves; from then on updateWaves ages each wave, removes finished ones, spawns new
 * ones and invalidates, and each onDraw schedules the next updateWaves 50ms later, so the two form
 * a loop. stop only halts spawning; the loop ends once the last wave has faded.
 */
package com.netease.huatian.module.voice.introduction.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecordWaveView extends View {
    private static final int waveColor = Color.parseColor("#ff8278");
    /**
     * 40% of full alpha, 102, is each wave's starting alpha.
     */
    private static final int minTransparency = (int) (255 * 0.4);
    private static final int waveLifeTime = 1500;
    private static final int waveFadoutTime = 500;
    private static final int waveSpawnInterval = 600;

    private int maxRadius = -1;
    private int minRadius = -1;

    private boolean running;
    private float centerX;
    private float centerY;
    private Paint paint;
    private List<Wave> waves;
    private long lastWaveTime;

    public VoiceRecordWaveView(Context context) {
        super(context);
        initPaint();
    }

    public VoiceRecordWaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VoiceRecordWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * Linear interpolation; with start 0, end 1500, now 750, from 50 to 100 it gives 75, and times
     * past end go beyond endValue.
     */
    private int interpolate(long startTime, long endTime, long currentTime, int startValue, int endValue) {
        double percent = (currentTime - startTime) * 1.0 / (endTime - startTime);
        return (int) (startValue + (endValue - startValue) * percent);
    }

    private void initPaint() {
        waves = new ArrayList<>();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(waveColor);
        running = false;
    }

    private void updateWaves() {
        // Returning without invalidate ends the update and draw loop.
        if (!running && ((!running) && waves.isEmpty())) { // to save CPU cycles when all waves fades out
            return;
        }

        long now = System.currentTimeMillis();
        List<Wave> wavesToBeRemoved = new ArrayList<>();

        for (Wave wave : waves) {
            // The radius grows from minRadius to maxRadius over waveLifeTime and then holds.
            if (now - wave.startTime >= waveLifeTime) {
                wave.radius = maxRadius;
            } else {
                wave.radius = interpolate(wave.startTime, wave.startTime + waveLifeTime, now, minRadius, maxRadius);
            }

            // Keeps waves younger than 2500ms; alpha drops linearly from 102 at birth to 0 at
            // 2500ms, so at 1250ms it is 102 - 51 = 51.
            if (now - wave.startTime - waveFadoutTime < waveLifeTime + waveFadoutTime) {
                wave.alpha = minTransparency - interpolate(wave.startTime, waveFadoutTime + wave.startTime + waveLifeTime + waveFadoutTime, now, 0, minTransparency);
            } else {
                wavesToBeRemoved.add(wave);
            }
        }

        // Removal happens after the loop because removing during a for-each over the list would
        // throw ConcurrentModificationException.
        for (Wave wave : wavesToBeRemoved) {
            waves.remove(wave);
        }

        // start sets lastWaveTime to 0, so the first update spawns a wave at once; later ones
        // follow more than 600ms apart.
        if (running && (now - lastWaveTime) > waveSpawnInterval) {
            lastWaveTime = now;
            Wave wave = new Wave(now, minRadius, minTransparency);
            waves.add(wave);
        }

        invalidate();
    }

    public void clearWaves() {
        waves.clear();
    }

    public void start() {
        if (running) {
            return;
        }

        running = true;
        lastWaveTime = 0;
        post(new Runnable() {
            @Override
            public void run() {
                updateWaves();
            }
        });
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (Wave wave: waves) {
            paint.setAlpha(wave.alpha);
            canvas.drawCircle(centerX, centerY, wave.radius, paint);
        }

        // Schedules the next animation step; updateWaves invalidates again unless nothing is left
        // to animate.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateWaves();
            }
        }, 50);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Waves start at half the largest radius that fits and grow until they touch the shorter
        // side.
        maxRadius = Math.min(w, h) / 2;
        minRadius = (int) (maxRadius * 1.0 / 2);
        centerX = (float) (w / 2.0);
        centerY = (float) (h / 2.0);
    }

    /**
     * Mutable per-wave state, rewritten by updateWaves on each step.
     */
    private class Wave {
        private int radius;
        private int alpha;
        private long startTime;

        public Wave(long startTime, int radius, int alpha) {
            this.startTime = startTime;
            this.radius = radius;
            this.alpha = alpha;
        }
    }
}
