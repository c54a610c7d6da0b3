/*
 * Draws a circular progress ring: an inner filled circle, a finished arc covering progress/max of
 * 360 degrees from a starting angle, the remaining arc in a second paint, a centered main text and
 * an optional lower text. Values come from styled attributes at construction and from setters.
 * Each setter stores its value and calls invalidate(); setMax does so only for a positive max.
 * This class overrides invalidate() to rebuild all paints from the fields before requesting a
 * redraw. Measurement falls back to a 100dp minimum size.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

/**
 * 自定义的环形进度view
 * 可定义
 * 1.内部文字显示
 * 2.内部底部部分文字显示
 * 3.内部背景色
 * 4.圆环已处理部分的颜色
 * 5.圆环未处理部分的颜色
 * 6.开始角度
 *
 */
public class CustomProgressView extends View {
	private final float defaultTextSize;
	private final int minSize;
	private final float defaultStrokeWidth;
	private final float defaultInnerBottomTextSize;

	private final int defaultFinishedColor = Color.rgb(66, 145, 241);
	private final int defaultTextColor = Color.rgb(66, 145, 241);
	private final int defaultUnfinishedColor = Color.rgb(204, 204, 204);
	private final int defaultInnerBottomTextColor = Color.rgb(66, 145, 241);

    /**
     * 进度
     */
	private int progress;
	/**
	 * When null, the drawn text is prefixText + progress + suffixText; any non-null value replaces
	 * it, and an empty string draws nothing.
	 */
	private String text ;
    private String prefixText = "";
    private String suffixText = "%";
    private String innerBottomText;

    /**
     * 进度条颜色
     */
	private int finishedStrokeColor;
	private int unfinishedStrokeColor;
    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;
    /**
     * setMax only ever stores a positive value; getProgressAngle divides by it.
     */
    private int max;

    /**
     * 开始角度
     */
    private int startingDegree ;

    /**
     * 内部背景色
     */
    private int innerBackgroundColor;

    /**
     * 画笔 内部文字 底部文字 绘制进度背景 画已处理部分 画未处理部分
     */
	protected Paint textPaint;
    protected Paint innerBottomTextPaint;
	private Paint innerBackgroundPaint;
	private Paint finishedPaint;
    private Paint unfinishedPaint;

    private float textSize;
    private int textColor;
    private float innerBottomTextSize;
    private int innerBottomTextColor;

    public CustomProgressView(Context context) {
		this(context, null);
	}

	public CustomProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * EXACTLY takes the given size, AT_MOST takes the smaller of minSize and the limit, and
	 * UNSPECIFIED keeps minSize. Example: a minSize of 300px with AT_MOST 200px gives 200.
	 */
	private int measureSize(int size) {
		int mode = MeasureSpec.getMode(size);
		int result = minSize;
		int specSize = MeasureSpec.getSize(size);

		if (mode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}

		return result;
	}

	/**
	 * Reused on every draw so that onDraw allocates no rectangles.
	 */
	private RectF finishedOuterRect = new RectF();
	private RectF unfinishedOuterRect = new RectF();

	public CustomProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The two text size defaults are used as raw pixels, unlike minSize and the stroke width,
		// which go through dipToPx.
		defaultTextSize = 15;
		minSize = Utils.dipToPx(context, 100);
		defaultStrokeWidth = Utils.dipToPx(context, 10);
        defaultInnerBottomTextSize = 18 ;

        // Attributes are read by their index in the styleable array, and the array is recycled
        // right after reading.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.attrSetF, defStyle, 0);
        loadAttributes(attributes);
        attributes.recycle();
        // setMax and setProgress inside loadAttributes already call invalidate(), which builds
        // paints before the stroke widths and later fields are read. This final call rebuilds them
        // from the full set of values.
        initPaints();
	}
	
	/**
	 * 读取自定义属性
	 * @param types
	 */
	protected void loadAttributes(TypedArray types){
		// Each read falls back to the matching default field when the attribute is absent; the
		// inner background defaults to 0, a fully transparent color.
		finishedStrokeColor = types.getColor(2, defaultFinishedColor);
        unfinishedStrokeColor = types.getColor(14, defaultUnfinishedColor);
        textColor = types.getColor(12, defaultTextColor);
        textSize = types.getDimension(13, defaultTextSize);
        // setMax runs before setProgress, so the progress is checked against the attribute's max
        // rather than the initial 0.
        setMax(types.getInt(7, 100));
        setProgress(types.getInt(9, 0));
        finishedStrokeWidth = types.getDimension(3, defaultStrokeWidth);
        unfinishedStrokeWidth = types.getDimension(15, defaultStrokeWidth);
        // Prefix, suffix and text change only when their attribute is set, otherwise keeping the
        // field initialisers; innerBottomText is taken as read and may be null.
        if (types.getString(8) != null)
            prefixText = types.getString(8);
        if (types.getString(10) != null)
            suffixText = types.getString(10);
        if (types.getString(11) !=null)
            text = types.getString(11);
        innerBackgroundColor =types.getColor(0, 0);
        
        innerBottomTextSize = types.getDimension(6,defaultInnerBottomTextSize);
        innerBottomTextColor = types.getColor(5, defaultInnerBottomTextColor);
        innerBottomText = types.getString(4);
        startingDegree = types.getInt(1, 0);
        
	}
	/**
	 * 初始化所有需要绘制的画笔
	 */
	protected void initPaints() {
		textPaint = new TextPaint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);

        innerBottomTextPaint = new TextPaint();
        innerBottomTextPaint.setColor(innerBottomTextColor);
        innerBottomTextPaint.setTextSize(innerBottomTextSize);
        innerBottomTextPaint.setAntiAlias(true);

		finishedPaint = new Paint();
		finishedPaint.setColor(finishedStrokeColor);
		finishedPaint.setStyle(Paint.Style.STROKE);
		finishedPaint.setAntiAlias(true);
		finishedPaint.setStrokeWidth(finishedStrokeWidth);

		unfinishedPaint = new Paint();
		unfinishedPaint.setColor(unfinishedStrokeColor);
		unfinishedPaint.setStyle(Paint.Style.STROKE);
		unfinishedPaint.setAntiAlias(true);
		unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

		innerBackgroundPaint = new Paint();
		innerBackgroundPaint.setColor(innerBackgroundColor);
		innerBackgroundPaint.setAntiAlias(true);
	}

	public int getFinishedStrokeColor() {
		return finishedStrokeColor;
	}

	public float getFinishedStrokeWidth() {
		return finishedStrokeWidth;
	}

	public int getInnerBackgroundColor() {
		return innerBackgroundColor;
	}

	public String getInnerBottomText() {
        return innerBottomText;
    }

    public int getInnerBottomTextColor() {
        return innerBottomTextColor;
    }

    public float getInnerBottomTextSize() {
        return innerBottomTextSize;
    }

    public int getMax() {
		return max;
	}

	public String getPrefixText() {
		return prefixText;
	}

	public int getProgress() {
		return progress;
	}

	public int getStartingDegree() {
		return startingDegree;
	}

	public String getSuffixText() {
		return suffixText;
	}

	public String getText() {
		return text;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public int getUnfinishedStrokeColor() {
		return unfinishedStrokeColor;
	}

	public float getUnfinishedStrokeWidth() {
		return unfinishedStrokeWidth;
	}

	/**
	 * Every redraw requested through this method, including from the setters, rebuilds all five
	 * paints first.
	 */
	@Override
	public void invalidate() {
	    initPaints();
        super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Both arcs share a rectangle inset by the wider stroke width on each side. Example: a
		// 300x300 view with strokes of 10 and 20 uses the rectangle from 20,20 to 280,280.
		final float maxStrokeWidth = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        finishedOuterRect.set(maxStrokeWidth, maxStrokeWidth, 
				getWidth() - maxStrokeWidth, getHeight() - maxStrokeWidth);

        // Example: width 300 with strokes of 10 and 20 gives (300 - 10 + 10) / 2 = 150; equal
        // strokes of 10 give 145. The circle is centred on the view.
        float innerCircleRadius = (getWidth() - Math.min(finishedStrokeWidth,unfinishedStrokeWidth) + Math.abs(finishedStrokeWidth - unfinishedStrokeWidth))/2f;
        
        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, innerCircleRadius, innerBackgroundPaint);

        // The finished arc sweeps getProgressAngle() from startingDegree, and the unfinished arc
        // covers the rest. Progress 25 of 100 with start 0 gives 90 degrees finished from 0 and
        // 270 unfinished from 90. In Canvas.drawArc, 0 degrees points right and positive sweeps go
        // clockwise.
        canvas.drawArc(finishedOuterRect, getStartingDegree(), getProgressAngle(), false, finishedPaint);

        unfinishedOuterRect.set(maxStrokeWidth, maxStrokeWidth,
                getWidth() - maxStrokeWidth, getHeight() - maxStrokeWidth);

        canvas.drawArc(unfinishedOuterRect, getStartingDegree() + getProgressAngle(),
                360 - getProgressAngle(), false, unfinishedPaint);
        
        //绘制内部上方文字
        String text = this.text ; 
        if (text == null) {
            text =  prefixText + progress + suffixText;
        }
        if (!TextUtils.isEmpty(text)) {
            // ascent is negative, so this sum is usually negative and subtracting it moves the
            // baseline down. The vertical position is computed from the width, not the height.
            // Example: width 200 and a sum of -10 put the baseline at (200 + 10) / 2 - 4 = 101.
            float textHeight = textPaint.descent() + textPaint.ascent();
            canvas.drawText(text, (getWidth() - textPaint.measureText(text)) / 2.0f, (getWidth() - textHeight) / 2.0f - 4f, textPaint);
        }
        
        //绘制内部底部文字
        if (!TextUtils.isEmpty(getInnerBottomText())) {
            
            float textHeight = textPaint.descent() + textPaint.ascent();//上方文字的大小，为了确定底部文字的y坐标
            innerBottomTextPaint.setTextSize(innerBottomTextSize);
            
            //底部文字的y坐标
            float bottomTextY = (getWidth() - textHeight) / 2.0f - textHeight;
            canvas.drawText(getInnerBottomText(), (getWidth() - innerBottomTextPaint.measureText(getInnerBottomText())) / 2.0f,
                    bottomTextY, innerBottomTextPaint);
        }
	}

    /**
     * 获得进度的角度
     */
	private float getProgressAngle() {
		// Example: progress 30 with max 120 gives 30 / 120 * 360 = 90 degrees; the float division
		// keeps fractions.
		return (float) getProgress() / (float) max * 360f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
	}

	public void setFinishedStrokeColor(int finishedStrokeColor) {
		this.finishedStrokeColor = finishedStrokeColor;
		invalidate();
	}

	public void setFinishedStrokeWidth(float finishedStrokeWidth) {
		this.finishedStrokeWidth = finishedStrokeWidth;
		this.invalidate();
	}

	public void setInnerBackgroundColor(int innerBackgroundColor) {
		this.innerBackgroundColor = innerBackgroundColor;
		invalidate();
	}

    public void setInnerBottomText(String text) {
        this.innerBottomText = text;
        invalidate();
    }

    public void setInnerBottomTextColor(int innerBottomTextColor) {
        this.innerBottomTextColor = innerBottomTextColor;
        invalidate();
    }

    public void setInnerBottomTextSize(float textSize) {
        this.innerBottomTextSize = textSize;
        invalidate();
    }

    /**
     * Non-positive values are ignored and no redraw is requested, so max keeps its previous value.
     */
    public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	public void setPrefixText(String prefixText) {
		this.prefixText = prefixText;
		invalidate();
	}

	/**
	 * Values above max wrap by remainder: with max 100, 250 becomes 50, while exactly 100 stays
	 * 100 and draws a full ring. Negative values are kept as given.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		if (this.progress > getMax()) {
			this.progress %= getMax();
		}
		invalidate();
	}

	public void setStartingDegree(int startingDegree) {
		this.startingDegree = startingDegree;
		invalidate();
	}

	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
		this.unfinishedStrokeColor = unfinishedStrokeColor;
		invalidate();
	}

	public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
		this.unfinishedStrokeWidth = unfinishedStrokeWidth;
		this.invalidate();
	}

}
