/*
 * Adds a clear button to a text field: the constructor picks the right-hand drawable and a text
 * watcher shows it only while the field has text. Touch handling treats a lifted finger over that
 * drawable's strip at the right edge as a clear, and clearing fires the watcher again, which hides
 * the icon.
 */
package com.branoro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right drawable (android:drawableRight, or the system's clear icon when the
 * layout gives none) shows while there is text and clears the text when tapped.
 */
public class DrawableEditText extends EditText {

    private Drawable mClearDrawable;

    public DrawableEditText(Context context) {
        this(context, null);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        // Passes the platform's EditText style attribute so fields made with two arguments look
        // like plain EditTexts.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables keeps a drawable's own bounds, so without these the icon would have
        // zero size and not draw.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearDrawable();
            }
        });
        updateClearDrawable();
    }

    private void updateClearDrawable() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], length() > 0 ? mClearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone runs from here to the right edge; for width 300, right padding 20 and a
            // 48-pixel icon, lifts at x 232 or more clear the text.
            int left = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= left) {
                setText("");
                // Consuming the lift keeps the EditText from also handling it as a normal tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
