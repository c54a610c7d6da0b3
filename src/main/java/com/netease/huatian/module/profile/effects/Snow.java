/*
 * Animates falling snow on a transparent SurfaceView drawn above other windows. setSnowBitmaps
 * must supply the images first; setStart(true) then builds the flake array and posts updateTask to
 * a handler thread that all instances share. On that thread each step moves every flake with
 * updateFlakes and redraws the surface with drawFrame. The attach and detach callbacks and
 * setStart add or remove that task, and the attached flag, checked under the view's monitor, keeps
 * it from reposting after detach. The measured height becomes the fall range that createFlakes and
 * updateFlakes use to place and recycle flakes.
 */
package com.netease.huatian.module.profile.effects;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.DpAndPxUtils;

import java.util.Random;

public class Snow extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * These start as the device screen size; onMeasure replaces the height, and both bound where
     * flakes spawn and when they wrap.
     */
    private int screenWidth = DpAndPxUtils.getScreenWidth();
    private int screenHeight = DpAndPxUtils.getScreenHeight();

    private int flakeCount = 20; // 雪花数量
    private int minFlakeSize = 50; // 最小雪花大小
    private int maxFlakeSize = 70; // 最大雪花大小
    private int maxDrift = 10; // 漂移量
    private int fallSpeed = 20; // 雪花飘落速度

    private SurfaceHolder holder;
    private Bitmap[] snowBitmaps = null;
    private SnowFlake[] flakes; // 雪花队列
    private boolean running = false;
    /**
     * Written on the UI thread and read on the snow thread, so it is volatile, and it is also
     * cleared under the lock that guards the repost check.
     */
    private volatile boolean attached = false;

    /**
     * One static thread, started when the class loads, serves every Snow instance, so their tasks
     * take turns on the same looper.
     */
    private static DelayThread thread = new DelayThread("snow_thread");

    Random random = new Random();

    public Snow(Context context) {
        this(context, null);
    }

    public Snow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public Snow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder();
        setZOrderOnTop(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.attrSetP, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        // Indices 0, 2, 3, 4 and 5 of attrSetP set flake count, max size, min size, drift and fall
        // speed; attributes not given in XML keep the field defaults above.
        for (int i = 0; i < count; i++) {
            int mAttr = typedArray.getIndex(i);
            // 属性下标
            switch (mAttr) {
                case 5:
                    fallSpeed = typedArray.getInteger(mAttr, 10);
                    break;
                case 4:
                    maxDrift = typedArray.getInteger(mAttr, 10);
                    break;
                case 3:
                    minFlakeSize = typedArray.getInteger(mAttr, 50);
                    break;
                case 2:
                    maxFlakeSize = typedArray.getInteger(mAttr, 70);
                    break;
                case 1:
                    typedArray.getResourceId(mAttr, R.drawable.snow_flake);
                    break;
                case 0:
                    flakeCount = typedArray.getInteger(mAttr, 0);
                    break;
                default:
                    break;
            }
        }
        // Keeps max size at least min size, e.g. min 80 and max 70 leave both at 80.
        if (minFlakeSize > maxFlakeSize)
            maxFlakeSize = minFlakeSize;
        typedArray.recycle();
    }

    private void initHolder() {
        holder = getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
    }

    /**
     * Requires a non-empty snowBitmaps and positive maxDrift, screenWidth and screenHeight, since
     * Random.nextInt rejects a bound of zero or less. Each call replaces all flakes, so every
     * start respawns them.
     */
    private void createFlakes() {// 创建雪花队列
        flakes = new SnowFlake[flakeCount];
        Bitmap bitmap = null;
        int sign = 0;
        for (int i = 0; i < flakes.length; i++) {
            bitmap = snowBitmaps[random.nextInt(snowBitmaps.length)];
            int signNum = new Random().nextInt(10);
            // signNum runs from 0 to 9 and only 0 or 1 give signNum / 2 == 0, so about 2 in 10
            // flakes drift right and the rest drift left or not at all.
            if (signNum / 2 == 0) {
                sign = 1;
            } else {
                sign = 0;
            }
            flakes[i] = new SnowFlake();
            // Size is half the bitmap's pixel size, converted as dp, e.g. a 60 by 40 bitmap gives
            // dpToPx(30) by dpToPx(20).
            flakes[i].setWidth(DpAndPxUtils.dpToPx(bitmap.getWidth() / 2)); // 设置雪花宽
            flakes[i].setHeight(DpAndPxUtils.dpToPx(bitmap.getHeight() / 2)); // 设置雪花高
            flakes[i].setX(new Random().nextInt(screenWidth)); // 设置雪花在X轴的位置
            // A y from -(screenHeight - 1) to 0 starts flakes above the top edge at staggered
            // heights, so they enter over time rather than all at once.
            flakes[i].setY(-new Random().nextInt(screenHeight)); // 设置雪花在Y轴的位置
            // The vertical step is fallSpeed to fallSpeed + 2 pixels per 20 ms tick.
            flakes[i].setSpeedY(new Random().nextInt(3) + fallSpeed); // 设置Y轴速度
            flakes[i].setBitmap(bitmap); // 设置雪花图片
            if (sign == 1) {
                flakes[i].setSpeedX(new Random().nextInt(maxDrift));
            } else {
                flakes[i].setSpeedX(-new Random().nextInt(maxDrift));
            }
        }
    }

    private void drawFrame() { // 画雪花
        if (holder == null) {
            return;
        }
        // lockCanvas returns null while the surface is not ready; the frame is then skipped and
        // the next tick tries again.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // CLEAR with a transparent colour wipes the previous frame, so only the current flake
        // positions show over the translucent surface.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawFlakes(canvas);
        holder.unlockCanvasAndPost(canvas);

    }

    private void drawFlakes(Canvas canvas) { // 画每个雪花的位置
        // One Rect and one Paint serve every flake in the frame; each bitmap is scaled into the
        // flake's width and height with its top-left at (x, y).
        Rect rectBG = new Rect();
        Paint paint = new Paint();
        for (SnowFlake flake : flakes) {// 绘制雪花
            rectBG.left = flake.getX();
            rectBG.top = flake.getY();
            rectBG.right = rectBG.left + flake.getWidth();
            rectBG.bottom = rectBG.top + flake.getHeight();
            canvas.drawBitmap(flake.getBitmap(), null, rectBG, paint);
        }

    }

    /**
     * Moves each flake by its speeds. A flake more than 20 past the right edge, left of 0, or more
     * than 20 below the bottom restarts at a random x on the top edge. With screenHeight 1920, y
     * 1930 plus speed 21 gives 1951, which is past 1940, so y becomes 0.
     */
    private void updateFlakes() {
        for (SnowFlake flake : flakes) {
            if (flake == null) {
                break;
            }
            int tempX = flake.getX() + flake.getSpeedX(); // X轴坐标
            int tempY = flake.getY() + flake.getSpeedY(); // Y轴坐标
            if (tempX > screenWidth + 20 || tempX < 0 || tempY > screenHeight + 20) {// 判断雪花是否飘出屏幕
                tempX = new Random().nextInt(screenWidth); // 重新设置位置
                tempY = 0;
            }
            // 设置雪花新位置
            flake.setX(tempX);
            flake.setY(tempY);
        }
    }

    /**
     * Runs on the shared thread and reposts itself every 20 ms, about 50 steps per second, while
     * running is true and the view is attached. An exception skips the repost, so the animation stops.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                try {
                    updateFlakes();
                    drawFrame();
                    // The check and the post share the lock that onDetachedFromWindow holds while
                    // clearing attached, so a run cannot post again after the flag is cleared; the
                    // removeCallbacks there drops any post made before.
                    synchronized (Snow.this) {
                        if (attached) {
                            thread.postDelayed(this, 20);
                        }
                    }
                } catch (Exception e) {
                    L.error(e);
                }
            }

        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (running) {
            // Removing first means reattaching never leaves two copies of the loop queued.
            thread.handler.removeCallbacks(updateTask);
            thread.postDelayed(updateTask, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        synchronized (this) {
            attached = false;
        }
        if (running) {
            thread.handler.removeCallbacks(updateTask);
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        // Width is always screenWidth. Height is the exact spec when one is given; otherwise it is
        // top and bottom padding plus the height of one randomly chosen bitmap, which needs
        // setSnowBitmaps called before measuring.
        if (specModeHeight == MeasureSpec.EXACTLY) {
            screenHeight = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            screenHeight = getPaddingTop() + snowBitmaps[random.nextInt(snowBitmaps.length)].getHeight() + getPaddingBottom();
        }
        setMeasuredDimension(screenWidth, screenHeight);
    }


    public void setSnowBitmaps(Bitmap[] snowBitmaps) {
        this.snowBitmaps = snowBitmaps;
    }

    /**
     * Call after setSnowBitmaps. Starting removes any pending run before posting, so only one loop
     * is queued. Stopping removes only the pending run; a step already executing may post once
     * more, and that run does nothing because running is false.
     */
    public void setStart(boolean start) {
        running = start;
        if (start) {
            createFlakes();
            thread.handler.removeCallbacks(updateTask);
            thread.postDelayed(updateTask, 0);
        } else {
            thread.handler.removeCallbacks(updateTask);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    static class DelayThread extends HandlerThread {
        private Handler handler;

        public DelayThread(String name) {
            super(name);
            startLooper();
        }

        private void startLooper() {
            // start() must come before getLooper(), which waits until the thread's looper is
            // ready; the handler then runs posted tasks on this thread.
            start();
            handler = new Handler(getLooper());
        }

        public void postDelayed(Runnable runnable, int delay) {
            handler.postDelayed(runnable, delay);
        }
    }

}
