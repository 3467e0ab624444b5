/*
 * Paints the whole switch in onDraw from isChecked() and isEnabled(); CompoundButton supplies the
 * checked state, the toggle on click and the change listener.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a round thumb at the
 * right or left end. A tap toggles it; the CompoundButton listener reports the change.
 */
public class SwitchButton extends CompoundButton {

    private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so taps reach CompoundButton's click handling, which toggles the state.
        setClickable(true);
        // The default check mark and background are removed because onDraw draws the full control.
        setButtonDrawable(null);
        setBackgroundDrawable(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density), widthMeasureSpec);
        // Preferred size is 50 by 30 dp; resolveSize keeps a size that the parent fixes.
        int h = resolveSize((int) (30 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // A radius of half the height makes the track's ends semicircles and lets the thumb fill
        // the height.
        float radius = h / 2f;
        mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
        if (!isEnabled()) {
            mPaint.setAlpha(120);
        }
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // setColor also sets full opacity, so the disabled alpha applies to the track only and
        // does not carry into the next draw.
        mPaint.setColor(Color.WHITE);
        // For height 60 the thumb's radius is 30 minus 4, leaving a 4-pixel rim of track around
        // it.
        float inset = h / 15f;
        float cx = isChecked() ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - inset, mPaint);
    }
}
