/*
 * Draws a filled white circle whose centre lies below the view, so only its upper edge appears as
 * an arc across the bottom.
 */
package com.evtelor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MineArcView extends View {

	Paint mPaint = new Paint();

	public MineArcView(Context context) {
		super(context);
	}

	public MineArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MineArcView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPaint.setAntiAlias(false); // 关闭抗锯齿
		mPaint.setColor(Color.WHITE); // 设置颜色
		mPaint.setStyle(Paint.Style.FILL); // 设置填充样式

		// 圆心在视图下方，只露出上沿的弧形
		int right = getWidth();
		int bootom = getHeight();
		// With radius 1.5w and half-width 0.5w, the centre sits sqrt(2.25-0.25)·w ≈ 1.414w below
		// the bottom, so the circle meets both bottom corners. For example, w = 100 gives the
		// centre at height+141 with radius 150, peaking 9 px above the bottom.
		int r = (int) (right * 1.5);
		int x = right / 2;
		int y = (int) (bootom + right * 1.414);

		canvas.drawCircle(x, y, r, mPaint);
	}
}
