/*
 * Keeps its height tied to its width at a fixed ratio, whatever height the parent offers, by
 * building the height spec from the width before its children are measured.
 */
package com.branoro.mapen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IndexTopLinearlayout extends LinearLayout{
    /**
     * Example: a width of 750 px gives 750 * 0.57733333 ≈ 432.99999, which the int cast truncates
     * to 432.
     */
    private static final float HEIGHT_WIDTH_SCALE = 0.57733333f;
    public IndexTopLinearlayout(Context context) {
        super(context);
    }

    public IndexTopLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexTopLinearlayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度按宽度的固定比例计算
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * HEIGHT_WIDTH_SCALE);
        setMeasuredDimension(getMeasuredWidth(), MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec)));
        // The height spec reuses the width spec's mode, and this super call both measures the
        // children and sets the final measured size.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(widthMeasureSpec)));
    }
}
