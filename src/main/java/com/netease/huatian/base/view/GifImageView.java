/*
 * Draws an animated GIF frame by frame from a GifContainer and keeps redrawing itself. The
 * container comes from setGifContainer, or from a resource id through setSrc (XML attribute index
 * 1), which is looked up in GifContainersPool. onDraw picks the frame for the time elapsed since
 * the first draw, modulo the GIF duration, then calls invalidate to ask for the next frame. Frames
 * are drawn only while running is true and imageId equals the container's source; otherwise normal
 * ImageView drawing is used. setBitmap stops the animation and shows a still image.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.module.msgsender.GifContainersPool;
import com.netease.huatian.utils.GifContainer;

public class GifImageView extends ImageView {

	private GifContainer gifContainer;
	private Bitmap currentFrame;
	private int delta = 1;
	private int srcResId = 0;
	private boolean running = true;
	private Paint paint;
	private String imageId;
	
	public GifImageView(Context context, AttributeSet set) {
		super(context, set);

		paint = new Paint();
		// Attributes are read by index: 0 is the delta, 1 the source resource, 2 the stop flag.
		// The loop visits only indices present in XML.
		TypedArray arr = context.obtainStyledAttributes(set, R.styleable.attrSetH);

		for (int i = 0, c = arr.length(); i < c; i++) {
			int index = arr.getIndex(i);
			if( 1 == index){
				int src = arr.getResourceId(1, 0);
				if (0 != src) {
					setSrc(src);
				}
			}else if(index == 0){
				int xmlDelta = arr.getInteger(0, 1);
				setDelta(xmlDelta);
			}else if(2 == index){
				boolean isStop = arr.getBoolean(2, false);
				setStop(isStop);
			}
		}
		arr.recycle();

	}

	public GifImageView(Context context) {
		super(context);
		paint = new Paint();
	}

	public int getDelta() {
		return delta;
	}
	
	public String getImageId() {
		return imageId;
	}

	/*
	 * 播放动画的原理： 
	 * 1. startTime为起始点，通过uptimeMillis()减去startTime计算出运行时间tick；
	 * 2. 通过tick %
	 * getDuration()模运算计算出当前帧相对于startTime的运行时间； 3. 通过getFrameByTime(tick)获取相应时刻的Bitmap缓存在currentFrame类成员中；
	 * 4. invalidate()触发onDraw()重绘方法。
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (!running) {
			super.onDraw(canvas);
			return;
		}
		long uptimeMillis = SystemClock.uptimeMillis();
		// Zero means not started. It is set once on the first running draw and never reset here,
		// so later containers also time from that moment.
		if (startTime == 0) {
			// 程序开始时，对移动起始时间进行初始化
			startTime = uptimeMillis;
		}
		// TextUtils.equals treats two nulls as equal, so a container from setSrc draws only when
		// its getSource() matches imageId, which starts null.
		if (gifContainer == null || !TextUtils.equals(imageId, gifContainer.getSource())) {
			super.onDraw(canvas);
			return;
		}
		int duration = gifContainer.getDuration();
		// A zero duration becomes 1 to avoid division by zero. Example: duration 1000 and 2350 ms
		// elapsed give tick 350.
		duration = (duration == 0) ? 1 : duration;
		int tick = (int) ((uptimeMillis - startTime) % duration);
		Bitmap bitmap = gifContainer.getFrameByTime(tick);
		// If no frame exists for this tick, the last frame drawn is kept.
		if (null != bitmap) {
			currentFrame = bitmap;
		}
		if (currentFrame != null)
			canvas.drawBitmap(currentFrame, 0, 0, paint);
		// Calling invalidate inside onDraw schedules another draw, so the loop goes on until
		// running is false or the source check fails.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setBitmap(Bitmap bitmap) {
		// Stops the loop: onDraw then takes the !running branch and draws only the ImageView
		// content.
		setRunGif(false);
		currentFrame = bitmap;
		gifContainer = null;
		setImageBitmap(bitmap);
	}

	public void setDelta(int delta) {
		this.delta = delta;
	}

	public void setGifContainer(GifContainer gifContainer) {
		this.gifContainer = gifContainer;
		if (gifContainer != null) {
			currentFrame = gifContainer.getFirstFrame();
		}
		// postInvalidate starts the draw loop again and can be called off the UI thread.
		postInvalidate();
	}
	
	public void setImageId(String imageId) {
	    this.imageId = imageId;
    }

	public void setRunGif(boolean run) {
		this.running = run;
	}

	public void setSrc(int resId) {
		// The same id returns early and skips another pool lookup.
		if (srcResId == resId) {
			return;
		}
		srcResId = resId;
		gifContainer = GifContainersPool.getInstance(getContext()).getGifContainer(srcResId);
		// The pool result is used without a null check, so the pool must return a container for
		// this id.
		currentFrame = gifContainer.getFirstFrame();
	}

	public void setStop(boolean stop) {
	}

	/**
	 * Shared with onDraw as the origin for frame timing, in uptime milliseconds.
	 */
	long startTime = 0;
}
