/*
 * Draws a small filled triangle pointing up, used as an arrow, and sizes the view to a fixed 10dp
 * by 6dp whatever the parent offers.
 */
package com.netease.huatian.module.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.common.utils.view.ResUtil;

public class PopupSharpView extends View {
	private int arrowWidth = 0;
	private int arrowHeight = 0;

	public PopupSharpView(Context context) {
		super(context);
		initDimens();
	}

	public PopupSharpView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initDimens();
	}

	private void initDimens() {
	    arrowWidth = DpAndPxUtils.dpToPx(10f);
	    arrowHeight = DpAndPxUtils.dpToPx(6f);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(ResUtil.getColor(R.color.color_EDEBFD));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// 以下是绘制三角形
		Path path = new Path();
		// The base runs along the bottom edge from the left corner to the right corner, and the
		// apex sits at the top centre; integer halving puts the apex of a 21px-wide view at x 10.
		path.moveTo(0, arrowHeight);
		path.lineTo(arrowWidth, arrowHeight);
		path.lineTo(arrowWidth / 2, 0);
		path.close();
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		// This overrides whatever super computed, so layout params cannot stretch the view beyond
		// the arrow size.
		setMeasuredDimension(arrowWidth, arrowHeight);
	}
}
