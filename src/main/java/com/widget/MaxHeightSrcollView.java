/*
 * ScrollView that is measured no taller than maxheight density-independent pixels, 250 unless
 * setMaxheight changes it, converted to pixels with the display density on each measure.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightSrcollView extends ScrollView {
    
    public MaxHeightSrcollView(Context context) {
        super(context);
        mContext = context;
    }
    

    public MaxHeightSrcollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }
    
    public MaxHeightSrcollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
    } 
    
    private Context mContext;
    private int maxheight=250;
    /**
     * h is in dp; the new cap applies at the next measure pass, as no layout is requested here.
     */
    public void setMaxheight(int h){
        maxheight=h;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

       
        // Replaces the parent's height spec with AT_MOST the cap, or the parent's own limit when
        // that is smaller.
        int cap = dip2px(mContext, maxheight);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
            cap = Math.min(cap, MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(cap,MeasureSpec.AT_MOST));  
    }
    /**
     * Rounds to the nearest pixel for non-negative values: 250 dp at density 2.75 gives 687.5 +
     * 0.5 = 688.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
