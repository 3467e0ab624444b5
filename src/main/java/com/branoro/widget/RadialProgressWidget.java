/*
 * Draws progress as an arc: setCurrentValue clamps and stores the percent and requests a redraw.
 * onDraw recomputes ring size, stroke and text size from the current view size each time, so the
 * widget scales with its bounds.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress indicator: a grey ring, a blue arc for the current value (0-100) and the
 * percentage in the middle.
 */
public class RadialProgressWidget extends View {

    private static final int MAX_VALUE = 100;

    private int mCurrentValue;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public RadialProgressWidget(Context context) {
        this(context, null);
    }

    public RadialProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Sets the progress in percent; values outside 0-100 are clamped. */
    public void setCurrentValue(int value) {
        mCurrentValue = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 100dp square, for example 200 pixels at density 2; resolveSize
        // honours exact or maximum sizes from the parent.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        mRingPaint.setStrokeWidth(stroke);
        // The oval is centered and inset by half the stroke so the thick line stays inside the
        // view; for 200x240, the stroke is about 16.7 and the oval runs from 8.3 to 191.7 across
        // and from 28.3 to 211.7 down.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        mRingPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(0x21, 0x96, 0xf3));
        // Starting at -90 degrees begins the arc at the top; 25 percent sweeps 90 degrees
        // clockwise.
        canvas.drawArc(mOval, -90, 360f * mCurrentValue / MAX_VALUE, false, mRingPaint);
        mTextPaint.setTextSize(size / 5f);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text's middle sits on the view's center.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        canvas.drawText(mCurrentValue + "%", getWidth() / 2f, y, mTextPaint);
    }
}
