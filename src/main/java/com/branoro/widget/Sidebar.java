/*
 * Draws the 26 letters in equal rows and maps each touch's height to a row. mChoose holds the row
 * under the finger, or -1 for none, and drives both the highlight in onDraw and the change check
 * in onTouchEvent. onTouchEvent notifies the listener and updates the letter dialog only when the
 * row changes.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical A-Z index. Touching or sliding over it reports the letter under the finger to the
 * listener and shows it in the letter dialog (a TextView set with setDialog) until the finger
 * lifts.
 */
public class Sidebar extends View {

    public interface OnTouchingChangedListener {
        void onTouchingChanged(String s);
    }

    static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingChangedListener mListener;
    private TextView mDialog;
    private int mChoose = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDialog(TextView dialog) {
        mDialog = dialog;
    }

    public void setOnTouchingChangedListener(OnTouchingChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        if (height == 0) {
            return;
        }
        float cell = (float) height / LETTERS.length;
        // Letters take 80 percent of a row but never exceed 14sp; with height 520 each row is 20
        // pixels, so text is at most 16.
        mPaint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x21, 0x96, 0xf3) : Color.DKGRAY);
            mPaint.setFakeBoldText(i == mChoose);
            // The baseline sits 80 percent of the way down each row, which keeps the letter inside
            // its row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling clears the highlight and hides the dialog but does not notify the
        // listener.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mDialog != null) {
                mDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        int height = getHeight();
        if (height <= 0) {
            return true;
        }
        // For height 520 and y 130 this gives 6.5, truncated to 6, letter G; the clamp maps
        // touches above or below the view to A or Z.
        int index = (int) (event.getY() / height * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Sliding within one row reports nothing new.
        if (index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onTouchingChanged(LETTERS[index]);
            }
            if (mDialog != null) {
                mDialog.setText(LETTERS[index]);
                mDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // Always consuming keeps the whole gesture, moves and final lift included, coming to this
        // view.
        return true;
    }
}
