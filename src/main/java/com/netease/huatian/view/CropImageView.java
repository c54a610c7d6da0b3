/*
 * An ImageViewTouch that keeps its image aligned to a separate crop frame view. Vertically the
 * image is centred on the frame when shorter than it, or else made to cover the frame's top and
 * bottom. Horizontally the same rule uses this view's full width. The base matrix scales the
 * shorter bitmap side to the view width, and getMapCropRect maps the frame back into bitmap
 * coordinates. setCropView must be called before any centering or cropping, as those read the
 * frame's bounds.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageViewTouch {
    private ImageView cropView;
    
    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected float computeMaxZoom() {
        // Without a bitmap, max zoom is fixed at 1.
        if(rotateBitmap.getBitmap() == null) {
            return 1.0f;
        }
        
        // A 1000x500 bitmap gives min(4, 2) = 2. A 200x300 bitmap gives 0.8, which is raised to 1.
        return Math.max(
                Math.min(rotateBitmap.getWidth() / 250.0f, rotateBitmap.getHeight() / 250.0f), 
                1.0f);
    }
    
    
    @Override
    protected int center(boolean allowChangeX, boolean allowChangeY) {
        if(rotateBitmap.getBitmap() == null) {
            // With no bitmap this returns 15, which has all four flag bits set.
            return 15;
        }

        RectF mapRect = getMapRect();
        
        float height = mapRect.height();
        float width = mapRect.width();
        
        float deltaX = 0, 
              deltaY = 0;
        
        final int viewWidth = getWidth();
        
        // Bit 1 means the left edge was moved and bit 2 the right, with both set when centred
        // horizontally. Bits 4 and 8 do the same for top and bottom.
        int condition = 0x00;

        if (allowChangeY) {
            // An image shorter than the frame is centred on it. With frame top 100 and height 300,
            // image height 200 and top 50: deltaY = (300 - 200)/2 - 50 + 100 = 100, so the image
            // spans 150 to 350 inside a frame spanning 100 to 400.
            if (height < cropView.getHeight()) {
                deltaY = (cropView.getHeight() - height) / 2
                        - mapRect.top;
                deltaY += cropView.getTop();
                
                condition |= 12;
            } else if (mapRect.top > cropView.getTop()) {
                deltaY = cropView.getTop() - mapRect.top;
                
                condition |= 4;
            } else if (mapRect.bottom < cropView.getBottom()) {
                deltaY = cropView.getBottom() - mapRect.bottom;
                condition |= 8;
            }
        }

        if (allowChangeX) {
            // Horizontal limits use the whole view width, not the crop frame.
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2
                        - mapRect.left;
                
                condition |= 3;
            } else if (mapRect.left > 0) {
                deltaX = -mapRect.left;
                
                condition |= 1;
            } else if (mapRect.right < viewWidth) {
                deltaX = viewWidth - mapRect.right;
                
                condition |= 2;
            }
        }
        
        // Applies the combined shift in one step and pushes the updated matrix to the view.
        panBy(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());

        return condition;
    }

    @Override
    protected void centerAnimated(boolean allowChangeX, boolean allowChangeY, float aniTime) {
        if(rotateBitmap.getBitmap() == null) {
            return;
        }
        // Stops any previous animation so two runnables never pan at the same time.
        removeCallbacks(centerRunnable);
        
        float deltaX = 0;
        float deltaY = 0;
        
        final Matrix mImageMatrix = getImageViewMatrix();
        // Maps the raw bitmap bounds through the current matrix to get the image's on-screen rect.
        RectF mapRect = new RectF(0, 0, rotateBitmap.getBitmap().getWidth(), rotateBitmap.getBitmap().getHeight());
        mImageMatrix.mapRect(mapRect);

        float height = mapRect.height();
        float width = mapRect.width();

        // mCurrentBackPoint holds the starting edge position. mBackPoint tracks how far the edge
        // has moved, so each frame pans only the remaining increment.
        PointF mCurrentBackPoint = new PointF();
        PointF mBackPoint = new PointF();
        
        if(allowChangeY) {
            if (height < cropView.getHeight()) {
                deltaY = (cropView.getHeight() - height) / 2 - mapRect.top + cropView.getTop();
                mCurrentBackPoint.y = mapRect.top;
            } else if (mapRect.top > cropView.getTop()) {
                deltaY = cropView.getTop() - mapRect.top;
                mCurrentBackPoint.y = mapRect.top;
            } else if (mapRect.bottom < cropView.getBottom()) {
                deltaY = cropView.getBottom() - mapRect.bottom;
                mCurrentBackPoint.y = mapRect.bottom;
            }
        }
        
        if (allowChangeX) {
            if (width < getWidth()) {
                deltaX = (getWidth() - width) / 2 - mapRect.left;
                mCurrentBackPoint.x = mapRect.left;
            } else if (mapRect.left > 0) {
                deltaX = -mapRect.left;
                mCurrentBackPoint.x = mapRect.left;
            } else if (mapRect.right < getWidth()) {
                deltaX = getWidth() - mapRect.right;
                mCurrentBackPoint.x = mapRect.right;
            }
        }
        mBackPoint.set(mCurrentBackPoint);
        long mCurrentTime = System.currentTimeMillis();
        // aniTime is compared with elapsed milliseconds, so these are per-millisecond speeds. A
        // deltaY of 100 over 200 ms gives 0.5 per ms.
        final float mDeltaX = deltaX / aniTime;
        final float mDeltaY = deltaY / aniTime;
        final float scale = aniTime;
        final long startTime = mCurrentTime;
        post(centerRunnable = new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Clamping to aniTime makes the last frame land exactly on the target.
                float currentMs = Math.min(scale, now - startTime);
                float targetX = mCurrentBackPoint.x + mDeltaX * currentMs;
                float targetY = mCurrentBackPoint.y + mDeltaY * currentMs;
                // Pans by the difference from the last applied position, so the total pan equals
                // deltaX and deltaY whatever the frame timing. At 120 ms with speed 0.5, targetY
                // is the start plus 60; if 40 was already applied, this frame pans 20.
                float transX = targetX - mBackPoint.x;
                float transY = targetY - mBackPoint.y;
                
                panBy(transX, transY);
                setImageMatrix(getImageViewMatrix());
                
                mBackPoint.x += transX;
                mBackPoint.y += transY;
                // Reposts itself every frame until the elapsed time reaches aniTime.
                if (currentMs < scale) {
                    post(this);
                }
            }
        });
    }
    
    @Override
    protected void computeBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        final int width = getWidth();
        final int height = getHeight();
        
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();

        matrix.reset();
        
        // Makes the shorter bitmap side fill the view width. A 400x800 bitmap in a 1080 wide view
        // gets scale 2.7 and becomes 1080x2160.
        float scale = width / (bitmapWidth < bitmapHeight ? bitmapWidth : bitmapHeight);  
        
        // Rotation is applied before scaling, but the scale and offsets use the unrotated width
        // and height.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        // The vertical offset centres a short image but is clamped at 0, so a tall image starts at
        // the top. The horizontal offset is not clamped: an 800x400 bitmap at scale 2.7 is 2160
        // wide and sits at x = -540.
        float y = (height - (bitmapHeight * scale))/ 2;
        if(y < 0) y = 0;
        matrix.postTranslate((width - (bitmapWidth * scale))/ 2, y);  
    }
    
    public Rect getMapCropRect() {
        Matrix matrix = getImageViewMatrix();
        
        Matrix matrix1 = new Matrix();
        matrix1.reset();
        // Inverting the image matrix maps screen coordinates back to bitmap coordinates. The crop
        // frame's bounds are in its parent's coordinates, so it must share this view's coordinate
        // space.
        matrix.invert(matrix1);
        
        RectF rect = new RectF(cropView.getLeft(), cropView.getTop(), cropView.getRight(), cropView.getBottom());
        matrix1.mapRect(rect);
        
        // Casting truncates each edge toward zero.
        return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
    }

    public void setCropView(ImageView cropView) {
        this.cropView = cropView;
    }
}
