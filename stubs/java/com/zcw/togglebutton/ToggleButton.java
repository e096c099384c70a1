// Small working replacement for the zcw ToggleButton: an on/off switch drawn in code. A tap flips it
// and reports the new state to OnToggleChanged; setToggleOn/Off set it without reporting.
package com.zcw.togglebutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The knob position mKnob runs from 0 to 1 and the track takes one of two fixed colours once it
 * passes half way; attrs only reach View, so none of the zcw library's own attributes, such as its
 * colours, take effect here.
 */
public class ToggleButton extends View {
    private boolean mOn;
    private float mKnob; // 0 off .. 1 on
    private OnToggleChanged mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setToggle(!mOn, true);
                if (mListener != null) {
                    mListener.onToggle(mOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public void setToggleOn(boolean animate) {
        setToggle(true, animate);
    }

    public void setToggleOff(boolean animate) {
        setToggle(false, animate);
    }

    public void setToggleOff() {
        setToggle(false, true);
    }

    private void setToggle(boolean on, boolean animate) {
        mOn = on;
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(mKnob, on ? 1 : 0).setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mKnob = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            mKnob = on ? 1 : 0;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mKnob > 0.5f ? 0xff4ebb7f : 0xffdadbda);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(r + mKnob * (w - h), r, r - 2, mPaint);
    }
}
