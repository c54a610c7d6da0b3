/*
 * Draws a five-axis radar chart: five concentric pentagon rings, spokes from the center to the
 * outer ring, a translucent filled polygon whose corners sit at each score's share of maxValue
 * along its axis, a dot on each corner, and a label beyond each outer vertex. setData loads the
 * five scores and two colors, recolors the paints and schedules a redraw. onDraw recomputes the
 * center from the view size, then paints the layers so later ones cover earlier ones. Every
 * position comes from getScaledPoint, which maps an axis index and a distance to pixel
 * coordinates.
 */
package com.netease.huatian.module.divination.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.module.divination.bean.JSONFortune;

/**
 *  五角星图
 */
public class PentagonView extends View {
    private Paint gridPaint;      // 网格线画笔
    private Paint spokePaint;     // 放射线画笔
    private Paint dataPaint;      // 数据区域画笔
    private Paint pointPaint;     // 数据点画笔
    private Paint textPaint;      // 标签文字画笔

    private Path gridPath;        // 网格路径
    private Path dataPath;        // 数据路径

    private int sides = 5;              // 多边形边数
    private float radius;               // 多边形半径
    private float angleStep;            // 每个顶点的角度步长（弧度）
    private float textMargin = 40;      // 文本与顶点的距离
    private float pointRadius;          // 数据点半径
    private float strokeWidth;          // 线条宽度
    private int lineColor;            // 放射线颜色
    private int dataColor;            // 数据区域颜色

    private int centerX;                // 中心点X坐标
    private int centerY;                // 中心点Y坐标
    private String[] labels = {"发财", "偏财", "工作", "滥桃花", "正桃花"}; // 标签文本
    /**
     * Stored in label order: values[i] is the score for labels[i] and for axis i of
     * getScaledPoint; setData overwrites all five.
     */
    private float[] values = {5, 1, 4, 2, 3};   // 数据值

    // 最大值
    private float maxValue = 5;

    public PentagonView(Context context) {
        this(context, null);
    }

    public PentagonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PentagonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With five sides the step is 2π/5 (72°); getScaledPoint uses it and its half (36°) to
        // place the vertices.
        angleStep = (float) (Math.PI * 2 / sides);
        init();
    }

    private void init() {
        // 设置手动拟定的radius的值
        radius = getResources().getDimension(R.dimen.pentagon_radius);

        // 设置字体到五角星的间隔
        textMargin = getResources().getDimension(R.dimen.pentagon_text_margin);

        // 设置不同等级点的对应点的半径
        pointRadius = getResources().getDimension(R.dimen.pentagon_point_radius);

        // 宽度设置
        strokeWidth = getResources().getDimension(R.dimen.pentagon_stroke_width);

        // 画笔初始化
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(strokeWidth);
        gridPaint.setColor(Color.parseColor("#97a1cd"));
        gridPaint.setStyle(Paint.Style.STROKE);

        // Copying gridPaint keeps its anti-aliasing, stroke width and stroke style, so only the
        // color differs.
        spokePaint = new Paint(gridPaint);
        spokePaint.setColor(Color.parseColor("#F38289"));

        dataPaint = new Paint();
        dataPaint.setAntiAlias(true);
        dataPaint.setColor(Color.parseColor("#91A0CC"));
        dataPaint.setAlpha(150);  // 设置透明度
        dataPaint.setStyle(Paint.Style.FILL);

        pointPaint = new Paint(dataPaint);
        pointPaint.setColor(Color.parseColor("#052593"));
        pointPaint.setAlpha(255);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.pentagon_text_size));
        textPaint.setColor(Color.parseColor("#052593"));
        textPaint.setStyle(Paint.Style.FILL);

        gridPath = new Path();
        dataPath = new Path();
    }

    public Point getVertex(int i, float level) {
        return getScaledPoint(i, level, 0f, 1f);
    }

    /**
     * Returns the point at distance (level + padding) * multiple along axis i from
     * centerX/centerY, so onDraw must set those first. Axis 0 is upper right (72° clockwise from
     * straight up), 1 lower right, 2 lower left, 3 upper left, 4 straight up; screen y grows
     * downward, hence the minus for upper points. Example: center (200,200), distance 100, axis 0
     * gives x = 200 + 95.1 → 295 and y = 200 − 30.9 = 169.1 → 169, as the int cast truncates. Any
     * index outside 0–4 returns (0,0).
     */
    public Point getScaledPoint(int i, float level, float padding, float multiple) {
        int x = 0;
        int y = 0;
        switch (i) {
            case 0:
                x = (int) (centerX + (level + padding) * Math.sin(angleStep) * multiple);
                y = (int) (centerY - (level + padding) * Math.cos(angleStep) * multiple);
                break;
            case 1:
                x = (int) (centerX + (level + padding) * Math.sin(angleStep / 2) * multiple);
                y = (int) (centerY + (level + padding) * Math.cos(angleStep / 2) * multiple);
                break;
            case 2:
                x = (int) (centerX - (level + padding) * Math.sin(angleStep / 2) * multiple);
                y = (int) (centerY + (level + padding) * Math.cos(angleStep / 2) * multiple);
                break;
            case 3:
                x = (int) (centerX - (level + padding) * Math.sin(angleStep) * multiple);
                y = (int) (centerY - (level + padding) * Math.cos(angleStep) * multiple);
                break;
            case 4:
                x = centerX;
                y = (int) (centerY - (level + padding) * multiple);
                break;
        }
        Point point = new Point(x, y);
        return point;
    }

    /**
     * Copies the five scores into values in label order, then applies the colors to every paint
     * before invalidating so onDraw uses them.
     */
    public void setData(JSONFortune.JSONPentagon info, int strokeColor, int dataColor) {
        this.lineColor = strokeColor;
        this.dataColor = dataColor;
        this.values[0] = info.FC;
        this.values[1] = info.PC;
        this.values[2] = info.GZ;
        this.values[3] = info.LTH;
        this.values[4] = info.ZTH;
        updatePaintColors();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 设置中心
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        drawGrid(canvas);
        drawSpokes(canvas);
        drawDataArea(canvas);
        drawPoints(canvas);
        drawLabels(canvas);
    }

    private void updatePaintColors() {
        gridPaint.setColor(dataColor);
        spokePaint.setColor(lineColor);
        // Paint.setColor also replaces alpha, so the next line must follow it to keep the area
        // translucent; points and text keep dataColor's own alpha.
        dataPaint.setColor(dataColor);
        dataPaint.setAlpha(150); // 半透明
        pointPaint.setColor(dataColor);
        textPaint.setColor(dataColor);
    }

    private void drawGrid(Canvas canvas) {
        // Reset happens once, so each ring is appended to the same path and every drawPath call
        // strokes all rings added so far.
        gridPath.reset();
        final int levels = 5;
        float currentRadius = radius;

        for (int level = 0; level < levels; level++) {
            for (int i = 0; i < sides; i++) {
                if (i == 0) {
                    gridPath.moveTo(getVertex(i, currentRadius).x, getVertex(i, currentRadius).y);
                } else {
                    gridPath.lineTo(getVertex(i, currentRadius).x, getVertex(i, currentRadius).y);
                }
            }
            gridPath.close();
            canvas.drawPath(gridPath, gridPaint);

            // Rings shrink by radius/5: for radius 100 they are drawn at 100, 80, 60, 40 and 20.
            currentRadius -= radius / levels;  // 递减半径
        }
    }

    private void drawSpokes(Canvas canvas) {
        for (int i = 0; i < sides; i++) {
            canvas.drawLine(centerX, centerY, getVertex(i, radius).x, getVertex(i, radius).y, spokePaint);
        }
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < sides; i++) {
            // A score's share of maxValue sets its distance: score 4 with max 5 gives 0.8·radius;
            // any score above maxValue is placed at 1.1·radius, so 7 and 9 land on the same spot.
            float multiple = values[i] / maxValue;
            if (multiple > 1) {
                multiple = 1.1f;
            }
            canvas.drawCircle(getScaledPoint(i, radius, 0f, multiple).x, getScaledPoint(i, radius, 0f, multiple).y,
                    pointRadius, pointPaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < sides; i++) {
            // The anchor lies textMargin beyond the outer vertex along the axis.
            int x = getScaledPoint(i, radius, textMargin, 1f).x;
            int y = getScaledPoint(i, radius, textMargin, 1f).y;

            int offsetX = (int) textPaint.measureText(labels[i]);
            int offsetY = measureLabelHeight(labels[i]);
            // drawText takes the left end of the baseline, so each case moves the text off the
            // chart: on the right (0) it starts at the anchor with the baseline half a line lower,
            // at the bottom (1, 2) it is centered and dropped one full line, on the left (3) it
            // ends at the anchor, and at the top (4) it is centered with the baseline on the
            // anchor so it sits above.
            switch (i) {
                case 0:
                    offsetY /= 2;
                    y = y + offsetY;
                    break;
                case 1:
                    offsetX /= 2;
                    x = x - offsetX;
                    y = y + offsetY;
                    break;
                case 2:
                    offsetX /= 2;
                    x = x - offsetX;
                    y = y + offsetY;
                    break;
                case 3:
                    x = x - offsetX;
                    offsetY /= 2;
                    y = y + offsetY;
                    break;
                case 4:
                    offsetX /= 2;
                    x = x - offsetX;
                    break;
            }
            canvas.drawText(labels[i], x, y, textPaint);
        }
    }

    private void drawDataArea(Canvas canvas) {
        dataPath.reset();
        for (int i = 0; i < sides; i++) {
            // Same scaling as drawPoints, so each dot sits on a corner of this polygon.
            float multiple = values[i] / maxValue;
            if (multiple > 1) {
                multiple = 1.1f;
            }

            if (i == 0) {
                dataPath.moveTo(getScaledPoint(i, radius, 0f, multiple).x, getScaledPoint(i, radius, 0f, multiple).y);
            } else {
                dataPath.lineTo(getScaledPoint(i, radius, 0f, multiple).x, getScaledPoint(i, radius, 0f, multiple).y);
            }
        }
        dataPath.close();

        canvas.drawPath(dataPath, dataPaint);
    }

    private int measureLabelHeight(String label) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
