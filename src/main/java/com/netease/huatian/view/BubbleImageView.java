/*
 * Draws its image clipped to a speech-bubble shape: a rounded rectangle with a triangular arrow on
 * the left when direction is 0, or on the right for any other value. Each image setter turns the
 * drawable into a bitmap. updateShader wraps that bitmap in a BitmapShader whose matrix scales and
 * centres it to cover the view, cropping any overflow. onDraw then fills the bubble path with the
 * shader's paint. The corner radius, arrow size and arrow positions start as dp defaults and may
 * be overridden by XML attributes.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;

public class BubbleImageView extends ImageView {
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private Bitmap bitmap;
	private Paint paint;
	private ColorFilter colorFilter;
	private BitmapShader shader;
	private Rect viewRect;
	private Matrix matrix;

	private int bitmapHeight;
	private int bitmapWidth;
	/**
	 * Defaults are in pixels converted from dp: radius 10, arrow offset 40, arrow width and height
	 * 20. arrowOffset is measured from the view's top, not from the padding.
	 */
	private int cornerRadius = dpToPx(10);
	private int arrowOffset = dpToPx(40);
	private int arrowWidth = dpToPx(20);

	private int arrowHeight = dpToPx(20);

	private int arrowTipOffset = 0;
	private int direction = 0;

	public BubbleImageView(Context context) {
		super(context);
		readAttributes(null);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
	}

	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getResources().getDisplayMetrics());
	}

	/**
	 * Bitmap drawables are used as they are. A colour drawable is painted into a 1×1 bitmap, which
	 * the clamping shader stretches over the whole bubble. Any other drawable is rendered at its
	 * intrinsic size. A drawable with no intrinsic size makes createBitmap throw
	 * IllegalArgumentException; that, or running out of memory, yields null, and updateShader then
	 * returns without rebuilding anything.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		} else if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable) {
				bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (final OutOfMemoryError e) {
			L.logError(e);
			return null;
		} catch (final IllegalArgumentException e) {
			L.logError(e);
			return null;
		}
	}

	private void readAttributes(AttributeSet attrs) {

		if (attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.attrSetA);
			// Attribute indices 0–5 of attrSetA are read as radius, arrow height, direction, tip
			// offset, arrow offset and arrow width. Each falls back to the default above.
			cornerRadius = (int) typedArray.getDimension(
					0, cornerRadius);
			arrowHeight = (int) typedArray.getDimension(
					1, arrowHeight);
			arrowTipOffset = (int) typedArray.getDimension(
					3, arrowTipOffset);
			arrowOffset = (int) typedArray.getDimension(
					4, arrowOffset);
			arrowWidth = (int) typedArray.getDimension(
					5, arrowWidth);

			direction = typedArray.getInt(2,
					direction);
			typedArray.recycle();
		}
	}

	/**
	 * 根据view大小更新bitmap
	 */
	private void updateShader() {
		// Runs whenever the bitmap or the view size changes. The paint is created only here, so
		// onDraw draws nothing until a bitmap has been set.
		if (bitmap == null)
			return;

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		paint = new Paint();

		if (colorFilter != null)
			paint.setColorFilter(colorFilter);

		paint.setAntiAlias(true);
		paint.setShader(shader);
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		updateMatrix();
		invalidate();
	}

	private void updateMatrix() {
		matrix = new Matrix();
		matrix.set(null);

		viewRect = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

		float dx = 0;
		float dy = 0;
		float scale;

		// A cross-multiplied aspect comparison. A relatively wider bitmap is scaled to the view
		// height and centred horizontally; otherwise it is scaled to the width and centred
		// vertically. For example, a 200×100 bitmap in a 100×100 view gets scale 1 and dx −50,
		// cropping 50 px on each side. Before layout the view size is 0, which gives scale 0 until
		// onSizeChanged rebuilds the matrix.
		if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
			scale = (float) viewRect.height() / (float) bitmapHeight;
			dx = (viewRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = (float) viewRect.width() / (float) bitmapWidth;
			dy = (viewRect.height() - bitmapHeight * scale) * 0.5f;
		}

		matrix.setScale(scale, scale);
		matrix.postTranslate((int)(dx + 0.5f), (int)(dy + 0.5f));
		shader.setLocalMatrix(matrix);
	}

	public void buildLeftBubblePath(RectF rect, Path path) {

		// Traced from the top edge around the corners. The body's left edge sits arrowWidth in
		// from rect.left to leave room for the arrow, and each arcTo joins the previous point with
		// a straight line.
		path.moveTo(cornerRadius + arrowWidth, rect.top);
		path.lineTo(rect.width(), rect.top);

		path.arcTo(new RectF(rect.right - 2 * cornerRadius, rect.top,
				rect.right, rect.top + 2 * cornerRadius), 270, 90);
		path.lineTo(rect.right, rect.top);

		path.arcTo(new RectF(rect.right - 2 * cornerRadius, rect.bottom - 2
				* cornerRadius, rect.right, rect.bottom), 0, 90);
		path.lineTo(rect.left + arrowWidth, rect.bottom);

		path.arcTo(new RectF(rect.left + arrowWidth, rect.bottom - 2
				* cornerRadius, rect.left + arrowWidth + 2 * cornerRadius,
				rect.bottom), 90, 90);
		path.lineTo(rect.left + arrowWidth, arrowOffset + arrowHeight);

		// The arrow's base spans arrowOffset to arrowOffset + arrowHeight on the body edge. Its
		// tip lies on the outer edge, arrowTipOffset above the base's upper corner.
		path.lineTo(rect.left, arrowOffset - arrowTipOffset);
		path.lineTo(rect.left + arrowWidth, arrowOffset);
		path.lineTo(rect.left + arrowWidth, rect.top);

		path.arcTo(new RectF(rect.left + arrowWidth, rect.top, rect.left
				+ arrowWidth + 2 * cornerRadius, rect.top + 2 * cornerRadius),
				180, 90);
		path.close();
	}

	public void buildRightBubblePath(RectF rect, Path path) {

		path.moveTo(cornerRadius, rect.top);
		path.lineTo(rect.width(), rect.top);

		// Mirror of the left bubble: the body's right edge sits arrowWidth in from rect.right, and
		// the arrow points right at the same heights.
		path.arcTo(new RectF(rect.right - 2 * cornerRadius - arrowWidth,
				rect.top, rect.right - arrowWidth, rect.top + 2 * cornerRadius),
				270, 90);
		path.lineTo(rect.right - arrowWidth, arrowOffset);
		path.lineTo(rect.right, arrowOffset - arrowTipOffset);
		path.lineTo(rect.right - arrowWidth, arrowOffset + arrowHeight);

		path.lineTo(rect.right - arrowWidth, rect.height() - cornerRadius);

		path.arcTo(new RectF(rect.right - 2 * cornerRadius - arrowWidth,
				rect.bottom - 2 * cornerRadius, rect.right - arrowWidth,
				rect.bottom), 0, 90);
		path.lineTo(rect.left, rect.bottom);

		path.arcTo(new RectF(rect.left, rect.bottom - 2 * cornerRadius, rect.left
				+ 2 * cornerRadius, rect.bottom), 90, 90);
		path.lineTo(rect.left, rect.top);

		path.arcTo(new RectF(rect.left, rect.top, rect.left + 2 * cornerRadius,
				rect.top + 2 * cornerRadius), 180, 90);
		path.close();
	}

	 @Override
	 protected void onDraw(Canvas canvas) {
	 if (getDrawable() == null || paint == null) {
	 return; // couldn't do shape if there's no drawable
	 }
	 // Bounds are the view's area inside its padding.
	 RectF rect=new RectF(getPaddingLeft(),getPaddingTop(),getRight()-getLeft()-getPaddingRight(),getBottom()-getTop()-getPaddingBottom());
	 Path path = new Path();
	 if (direction == 0)
		 buildLeftBubblePath(rect, path);
	 else
		 buildRightBubblePath(rect, path);
	
	 canvas.drawPath(path, paint);
	 }

	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	 super.onSizeChanged(w, h, oldw, oldh);
	 // The scaling matrix depends on the view size, so the shader is rebuilt for the new size.
	 updateShader();
	 }

	 @Override
	 public void setColorFilter(ColorFilter cf) {
	 // The filter is stored without calling super, so it takes effect only when updateShader next
	 // builds a paint.
	 this.colorFilter = cf;
	 }

	 @Override
	 public void setImageBitmap(Bitmap bm) {
	 super.setImageBitmap(bm);
	 this.bitmap = bm;
	 updateShader();
	 }

	 @Override
	 public void setImageDrawable(Drawable drawable) {
	 super.setImageDrawable(drawable);
	 this.bitmap = toBitmap(drawable);
	 updateShader();
	 }

	 @Override
	 public void setImageResource(int resId) {
	 super.setImageResource(resId);
	 this.bitmap = toBitmap(getDrawable());
	 updateShader();
	 }

	/**
	 * Changes only which path the next onDraw builds.
	 */
	public void setIsleft(boolean isleft) {
		if (isleft)
			direction = 0;
		else
			direction = 1;
	}
}
