/*
 * Draws a circular progress dial: a background ring, a gradient arc covering the current fraction
 * of the sweep, and evenly spaced tick marks across the ring. Styled attributes set sizes, colors
 * and angles at construction. onSizeChanged derives the center, radius and arc bounds and rebuilds
 * the gradient shader, and onDraw paints from those. setValue turns a value into a fraction of
 * maxValue and animates percent toward it. Each animation frame invalidates the view, so drawArc
 * redraws with the new fraction.
 */
package com.netease.huatian.module.profile.realphoto;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.netease.huatian.R;

public class DialProgress extends View {

    private static final String TAG = DialProgress.class.getSimpleName();
    //表盘渐变色color
    private int[] gradientColors = {Color.GREEN,Color.YELLOW,Color.RED};

    //进度条画笔
    private Paint progressPaint;
    private Paint ringPaint;

    //进度百分比
    private float percent;
    //动画持续时间
    private long animTime;

    //抗锯齿效果
    private boolean antiAlias;

    //刻度相关属性
    // 圆环宽度
    private float strokeWidth;
    // 刻度起始角度
    private float startAngle;
    // 刻度弧线弧度（整个表盘）
    private float sweepAngle;

    // 表盘绘制中心区域
    private float radius;
    /**
     * Set in onSizeChanged along with radius, which is the distance to the ring's inner edge; the
     * stroke lies between radius and radius plus strokeWidth.
     */
    private PointF center;
    // 表盘背景环
    private int ringColor;

    // 渐变动画
    private ValueAnimator animator;
    // 绘制表盘的矩形
    private RectF oval;

    //默认尺寸
    private int defaultSize;

    //绘制刻度参数
    private float tickWidth;
    private int tickColor;
    private Paint tickPaint;
    private float ratio;
    private int tickAngle;
    /*******************文字相关参数********************/
    //单位
    private int unitColor;
    private float unitTextSize;
    private Paint unitPaint;

    // 文字
    private int textColor;
    private float textSize;
    private TextPaint textPaint;

    // 当前数值
    private float value;
    // 最大数值
    private float maxValue;
    // 数值显示字符串大小
    private float valueTextSize;
    // 数值显示字符串颜色
    private int valueColor;
    private Paint valuePaint;

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Order matters: attributes must be parsed before the paints are built from them. setValue
     * runs last, so the starting value animates from percent 0 up to value divided by maxValue,
     * for example 50 of 100 animates to 0.5.
     */
    private void init(Context context, AttributeSet attrs) {
        //设置默认的宽高值
        defaultSize = dpToPx(context,150);
        oval = new RectF();
        center = new PointF();

        parseAttributes(context, attrs);
        initPaints();

        setValue(value);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by index into the DialProgress styleable array, so each index must
        // match that array's declared order.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialProgress);

        antiAlias = a.getBoolean(1,true);

        maxValue = a.getFloat(11,100);
        value = a.getFloat(19, 50);


        valueTextSize = a.getDimension(21,15);
        valueColor = a.getColor(20,Color.BLACK);

        //刻度间隔角度
        tickAngle = a.getInt(6,10);

        //小数相关
        getDecimalFormat(a.getInt(12,0));
        a.getString(16);
        unitColor = a.getColor(17,Color.BLACK);
        unitTextSize = a.getDimension(18,30);

        //文字相关
        a.getString(8);
        textColor = a.getColor(9,Color.BLACK);
        textSize = a.getDimension(10,15);

        strokeWidth = a.getDimension(3, 15);
        startAngle = a.getFloat(13, 270);
        sweepAngle = a.getFloat(14, 360);
        animTime = a.getInt(0, 1000);

        ringColor = a.getColor(4, Color.GRAY);

        tickWidth = a.getDimension(7, 2);
        tickColor = a.getColor(5, Color.WHITE);
        ratio = a.getFloat(15, 0.33f);

        int colorsResId = a.getResourceId(2, 0);
        // The resource may be a color array or a single color. Arrays of two or more are used as
        // is, and a one-entry array is doubled. An empty array, or a lookup that throws
        // NotFoundException, falls back to reading the resource as one color, also doubled,
        // because a SweepGradient needs at least two colors.
        if (colorsResId != 0){
            try {
                int[] intArray = getResources().getIntArray(colorsResId);
                if (intArray.length == 0) {
                    int color = getResources().getColor(colorsResId);
                    gradientColors = new int[]{color, color};
                } else if (intArray.length == 1) {
                    gradientColors = new int[]{intArray[0], intArray[0]};
                } else {
                    gradientColors = intArray;
                }
            } catch (Resources.NotFoundException e) {
                int color = getResources().getColor(colorsResId);
                gradientColors = new int[]{color, color};
            }
        }
        // Recycling gives the TypedArray back for reuse, so no reads may follow this call.
        a.recycle();
    }

    private void initPaints(){

        textPaint = new TextPaint();
        textPaint.setAntiAlias(antiAlias);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(antiAlias);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(valueColor);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        valuePaint.setTextAlign(Paint.Align.CENTER);

        unitPaint = new Paint();
        unitPaint.setAntiAlias(antiAlias);
        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(unitColor);
        unitPaint.setTextAlign(Paint.Align.CENTER);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(antiAlias);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Both arcs share stroke width and butt caps, so the gradient arc ends flush where the
        // ring's remaining arc begins.
        progressPaint.setStrokeCap(Paint.Cap.BUTT);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(antiAlias);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint.setColor(ringColor);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(antiAlias);
        tickPaint.setColor(tickColor);
        tickPaint.setStrokeWidth(tickWidth);
    }

    public int dpToPx(Context context, float dpVal) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds or subtracts one half before truncating so the cast rounds to nearest. For example,
        // 150 dp at density 1.33 gives 199.5 + 0.5 = 200 px.
        return (int) (dpVal * density + (dpVal>=0 ? 1 : -1)* 0.5f);
    }

    public float getMaxValue() {
        return maxValue;
    }

    public int[] getGradientColors() {
        return gradientColors;
    }

    /**
     * 保存取value精确的位数
     * @param decimalNum
     * @return
     */
    public String getDecimalFormat(int decimalNum){
        // Builds a format pattern; for example 2 gives "%.2f".
        return "%." + decimalNum + "f";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制表盘渐变圆环
        drawArc(canvas);
        //绘制刻度
        drawTicks(canvas);
    }

    private void drawArc(Canvas canvas) {
        //决定进度区域
        float progressSweep = sweepAngle * percent;
        // Example: with sweepAngle 360 and percent 0.25, the gradient arc spans 90 degrees and the
        // plain ring the remaining 270.
        canvas.save();
        //决定canvas坐标系
        canvas.rotate(startAngle,center.x,center.y);
        // The ring is drawn only over the part not yet covered, starting where the progress arc
        // stops.
        canvas.drawArc(oval,progressSweep,(sweepAngle - progressSweep),false,ringPaint);
        canvas.drawArc(oval,0 ,progressSweep,false,progressPaint);
        // Restoring undoes the rotation, so drawTicks begins from an unrotated canvas.
        canvas.restore();
    }

    /**
     * 绘制刻度
     * @param canvs
     */
    private void drawTicks(Canvas canvs) {
        // 刻度个数
        int tickNum = (int) (sweepAngle / tickAngle);
        // Float division then truncation. The loop draws tickNum + 1 marks, so with the default
        // 360 and 10 there are 37 lines, and on a full circle the last falls on the first.
        canvs.save();
        canvs.rotate(startAngle,center.x, center.y);
        for (int i=0;i<=tickNum;i++){
            // Each mark is drawn along the positive x axis, from 2 px inside the ring to 5 px past
            // its outer edge; the canvas then turns by tickAngle for the next mark.
            canvs.drawLine(center.x + radius - 2, center.y, center.x + radius + strokeWidth + 5, center.y, tickPaint);
            canvs.rotate(tickAngle, center.x, center.y);
        }
        canvs.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions fall back to the 150 dp default unless the parent imposes a size.
        int width = measureSize(widthMeasureSpec, defaultSize);
        int height = measureSize(heightMeasureSpec, defaultSize);
        setMeasuredDimension(width, height);
    }

    /**
     * 根据xml的设定获取宽高
     * @param measureSpec
     * @param defaultSize
     * @return
     */
    public int measureSize(int measureSpec, int defaultSize) {
        // 使用MeasureSpec方法来计算
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = defaultSize;
        // EXACTLY uses the parent's size, AT_MOST caps the default at it, and UNSPECIFIED keeps
        // the default. For example, AT_MOST 100 with a default of 300 gives 100.
        if (MeasureSpec.EXACTLY == mode) {
            // match_parent , accurate
            result = size;
        } else if (MeasureSpec.AT_MOST == mode) {
            // wrap_content
            result = Math.min(defaultSize, size);
        }
        return result;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged: w = " + w + "; h = " + h + "; oldw = " + oldw + "; oldh = " + oldh);
        //测量view大小
        int medialSize = (Math.min(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - (int) strokeWidth * 2,
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - (int) strokeWidth * 2)) / 2;

        // Half the smaller content side after reserving one stroke width on each side. For
        // example, a 150 by 150 view with no padding and a 15 px stroke gives min(120, 120) / 2 =
        // 60.
        radius = medialSize;
        center.x = getMeasuredWidth() / 2f;
        center.y = getMeasuredHeight() / 2f ;

        // The oval runs through the middle of the stroke, half a stroke outside radius, because
        // the arc's stroke is centered on the oval's edge. With the numbers above, it lies 67.5 px
        // from the center.
        oval.left = center.x - radius - strokeWidth / 2;
        oval.top = center.y - radius - strokeWidth / 2;
        oval.right = center.x + radius + strokeWidth / 2;
        oval.bottom = center.y + radius + strokeWidth / 2;

        getTextOffset(valuePaint);
        getTextOffset(textPaint);
        getTextOffset(unitPaint);

        // The gradient is centered on center, so it must be rebuilt after center changes here;
        // setGradientColors also rebuilds it using whatever center is current.
        updateShader();

        Log.d(TAG,"onMeasure: 控件大小 = (" + getMeasuredWidth() + ", " + getMeasuredHeight() + ")" +
                ";圆心坐标 = " + center.toString() +
                ";圆半径 = " + radius +
                ";圆的外接矩形 = " + oval.toString());
    }

    public float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Ascent is negative in font metrics, so its absolute value minus descent gives the height
        // whose half getTextOffset uses to center text vertically.
        float temp = Math.abs(fontMetrics.ascent) - fontMetrics.descent;
        return temp;
    }

    /**
     * text 位置，视觉垂直居中
     */
    private float getTextOffset(Paint textPaint) {
        return getTextHeight(textPaint) / 2;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer changes percent or invalidates a view that has left
        // the window.
        cancelAnimation();
    }

    /**
     * 取消属性动画
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * 重设属性动画时间
     * @param animTime
     */
    public void setAnimTime(long animTime) {
        this.animTime = animTime;
    }


    public void setGradientColors(int[] gradientColors) {
        this.gradientColors = gradientColors;
        updateShader();
    }
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setPercent(float percent) {
        // percent is the fraction of sweepAngle drawn as gradient. This clamps it to 0..1 but does
        // not redraw; the next invalidate shows it.
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 1) {
            percent = 1;
        }
        this.percent = percent;
    }

    /**
     * 设置当前赋值,有刷新的效果
     * @param value
     */
    public void setValue(float value) {
        // Only values above maxValue are capped. For example, value 80 with maxValue 100 animates
        // to 0.8 of the sweep.
        if (value > maxValue) {
            value = maxValue;
        }
        float endPercent = value / maxValue;
        animateValue(percent, endPercent, animTime);
    }

    private void animateValue(float startPercent, float endPercent, long animTime) {
        // Cancelling first keeps a single animator in charge of percent. Starting from the current
        // percent lets a new target continue from where the dial already is.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(startPercent, endPercent);
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // value is recomputed on each frame as percent times maxValue, so the two move
                // together during the animation.
                percent = (float) animation.getAnimatedValue();
                value = percent * maxValue;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * 更新颜色渐变区域
     */
    private void updateShader() {
        // A null positions array spreads the colors evenly around the full circle from the
        // shader's zero angle.
        SweepGradient sweepGradient = new SweepGradient(center.x, center.y, gradientColors, null);
        progressPaint.setShader(sweepGradient);
    }
}
