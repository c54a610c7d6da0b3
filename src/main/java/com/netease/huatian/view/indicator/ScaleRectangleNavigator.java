/*
 * Draws circleCount rounded rectangles in a row whose widths grow and shrink as pages change, as a
 * MagicIndicator pager navigator. Pager callbacks go to a CycleNavigatorHelper, which calls back
 * onEnter, onLeave, onSelected and onDeselected. Those callbacks write a width per index into
 * radiusMap and invalidate. onDraw then places the rectangles left to right, using each stored
 * width (minRadius when none is stored) and mixing the normal and selected colours by how far that
 * width lies between minRadius and maxRadius. A touch that moves no more than touchSlop is mapped
 * to the nearest rectangle and passed to OnCircleClickListener.
 */
package com.netease.huatian.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.NavigatorHelper;
import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

public class ScaleRectangleNavigator extends View implements IPagerNavigator, NavigatorHelper.OnNavigatorScrollListener {
    private int circleCount;
    /**
     * Width of an unselected rectangle, despite the name; also the default for any index missing
     * from radiusMap.
     */
    private int minRadius;
    /**
     * Width of a fully selected rectangle; twice this value is the wrap-content height.
     */
    private int maxRadius;
    /**
     * Corner radius of each rounded rectangle.
     */
    private int normalRadius;
    private int circleSpacing;
    private int normalColor = 0xffcccccc;
    private int selectedColor = 0xff888888;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its size sets how many rectangles onDraw paints and onTouchEvent tests, so it has to be
     * rebuilt after circleCount changes.
     */
    private List<PointF> centers = new ArrayList<PointF>();
    /**
     * Current width per index, written by the helper callbacks.
     */
    private SparseArray<Float> radiusMap = new SparseArray<Float>();
    private CycleNavigatorHelper helper = new CycleNavigatorHelper();
    /**
     * True: widths follow the scroll continuously through onEnter and onLeave; false: they snap
     * through onSelected and onDeselected.
     */
    private boolean followTouch = true;
    private Interpolator interpolator = new LinearInterpolator();
    private boolean touchable;
    private OnCircleClickListener clickListener;
    private int touchSlop;
    private float downX;
    private float downY;
    private RectF drawRect = new RectF();

    public ScaleRectangleNavigator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minRadius = UIUtil.dip2px(context, 6);
        maxRadius = UIUtil.dip2px(context, 30);
        normalRadius = UIUtil.dip2px(context, 6);
        circleSpacing = UIUtil.dip2px(context, 8);
        helper.setScrollListener(this);
        // Makes the helper report enter and leave progress for every index, not just the current
        // and neighbouring ones.
        helper.setSkimOver(true);
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            // Wrap content asks for the full selected height, 2 * maxRadius, plus vertical
            // padding.
            result = maxRadius * 2 + getPaddingTop() + getPaddingBottom();
        } else if(mode == MeasureSpec.EXACTLY){ // match_parent、精确值
            result = size;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 0;
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            if (circleCount <= 0) {
                result = getPaddingLeft() + getPaddingRight();
            } else {
                // One rectangle at full width, the rest at minRadius, with spacing between them;
                // for example 3 items with min 6, max 30 and spacing 8 need 12 + 30 + 16 = 58 plus
                // padding.
                result = (minRadius * (circleCount - 1) + maxRadius) + circleSpacing * (circleCount - 1) + getPaddingLeft() + getPaddingRight();
            }
        } else if(mode == MeasureSpec.EXACTLY){ // match_parent、精确值
            result = size;
        }
        return result;
    }

    private void prepareCenters() {
        centers.clear();
        if (circleCount > 0) {
            int circleY = Math.round(getHeight() / 2f);
            int circleX = getPaddingLeft() + maxRadius;
            // Each step moves by the spacing plus twice minRadius.
            int indent = circleSpacing + minRadius * 2;
            for (int i = 0; i < circleCount; i++) {
                PointF pointF = new PointF(circleX, circleY);
                centers.add(pointF);
                circleX += indent;
            }
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        // Only in non-follow mode: snap straight to minRadius. Follow mode relies on onEnter and onLeave
        // instead.
        if (!followTouch) {
            radiusMap.put(index, (float) minRadius);
            invalidate();
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float positionPrecent, boolean leftToRight) {
        if (followTouch) {
            // Grows from minRadius to maxRadius; with 6 and 30 and a linear interpolator, 0.5
            // gives 18.
            float radius = minRadius + (maxRadius - minRadius) * interpolator.getInterpolation(positionPrecent);
            radiusMap.put(index, radius);
            invalidate();
        }
    }

    /**
     * 变大
     */
    @Override
    public void onSelected(int index, int totalCount) {
        if (!followTouch) {
            radiusMap.put(index, (float) maxRadius);
            invalidate();
        }
    }

    /**
     * 变小
     */
    @Override
    public void onLeave(int index, int totalCount, float positionPrecent, boolean leftToRight) {
        if (followTouch) {
            // Shrinks from maxRadius toward minRadius; 0.5 gives 18 and 1 gives minRadius.
            float radius = maxRadius + (minRadius - maxRadius) * interpolator.getInterpolation(positionPrecent);
            radiusMap.put(index, radius);
            invalidate();
        }
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    /**
     * Rebuilds the item list and asks for a new measure, for example after setCircleCount.
     */
    public void relayoutCircles() {
        prepareCenters();
        requestLayout();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        helper.setScrollState(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        helper.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        helper.onPageSelected(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float currentX, currentY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is consumed only when touchable, so that the matching up event
                // reaches this view.
                if (touchable) {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (clickListener != null) {
                    currentX = event.getX();
                    currentY = event.getY();
                    // Counts as a tap only if the finger moved no more than touchSlop on both axes
                    // since the down event.
                    if (Math.abs(currentX - downX) <= touchSlop && Math.abs(currentY - downY) <= touchSlop) {
                        float min = Float.MAX_VALUE;
                        // Stays 0 when there are no items, so the listener still receives 0.
                        int index = 0;
                        float circleStartX = getPaddingLeft();
                        // Picks the index whose horizontal middle is nearest the tap x. Edges advance by
                        // each stored width plus spacing, as in onDraw.
                        for (int i = 0; i < centers.size(); i++) {
                            // With padding 0, widths 30 and 6 and spacing 8, the middles are at 15
                            // and 41, so a tap at x 30 picks index 1.
                            float curDistance = Math.abs(currentX - (circleStartX + radiusMap.get(i, (float) minRadius) / 2));
                            if (curDistance < min) {
                                min = curDistance;
                                index = i;
                            }
                            circleStartX += radiusMap.get(i, (float) minRadius) + circleSpacing;
                        }
                        clickListener.onCircleClick(index);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    public void setCircleClickListener(OnCircleClickListener listener) {
        // Setting a listener also turns touch handling on.
        if (!touchable) {
            touchable = true;
        }
        clickListener = listener;
    }

    public void setCircleCount(int count) {
        circleCount = count;
        // The helper clears its maps; the item list still needs a layout pass or relayoutCircles
        // to match the new count.
        helper.setCircleCount(circleCount);
    }

    public void setCircleSpacing(int spacing) {
        circleSpacing = spacing;
        prepareCenters();
        invalidate();
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
        prepareCenters();
        invalidate();
    }

    public void setMinRadius(int minRadius) {
        this.minRadius = minRadius;
        prepareCenters();
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        normalColor = normalCircleColor;
        invalidate();
    }

    public void setNormalRadius(int normalRadius) {
        this.normalRadius = normalRadius;
        // Also changes the unselected width, but unlike setMinRadius it does not rebuild the item
        // list.
        minRadius = normalRadius;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        selectedColor = selectedCircleColor;
        invalidate();
    }

    public void setSkimOver(boolean skimOver) {
        helper.setSkimOver(skimOver);
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        interpolator = startInterpolator;
        // Null falls back to linear, so onEnter and onLeave always have an interpolator to call.
        if (interpolator == null) {
            interpolator = new LinearInterpolator();
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }


    public interface OnCircleClickListener {
        void onCircleClick(int index);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rebuilds the items on every layout, so a new count shows up after the next layout.
        prepareCenters();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float startLeft = getPaddingLeft();
        int centerSize = centers.size();
        for (int i = 0; i < centerSize; i++) {
            PointF pointF = centers.get(i);
            // The colour fraction below is (width - min) / (max - min); 18 between 6 and 30 gives
            // 0.5, halfway between the normal and selected colours.
            float radius = radiusMap.get(i, (float) minRadius);
            // 调整颜色
            paint.setColor(ArgbEvaluatorHolder.eval((radius - minRadius) / (maxRadius - minRadius),
                    normalColor, selectedColor));
            // The rectangle spans the full view height, and its width is the stored value.
            drawRect.set(startLeft, 0 , startLeft + radius, getHeight());
            // The next rectangle starts after this width plus the spacing, so a growing item
            // pushes the ones to its right.
            startLeft = startLeft + radius + circleSpacing;
            canvas.drawRoundRect(drawRect, normalRadius, normalRadius, paint);
        }
    }
}
