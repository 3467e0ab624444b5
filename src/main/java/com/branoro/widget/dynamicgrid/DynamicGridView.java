/*
 * Drag state lives in a few fields: mDragPosition is the adapter position being dragged
 * (INVALID_POSITION when none), and mHover is the bitmap copy drawn on top in dispatchDraw.
 * mTouchX and mTouchY hold the last touch, recorded on every touch event. While a drag runs,
 * onTouchEvent takes every event from the GridView and dragTo asks the adapter to move the item.
 * Each relayout calls updateCells to hide the dragged cell and tilt cells when wobbling. Edit mode
 * outlives a drop and ends only in stopEditMode.
 */
package com.branoro.widget.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose cells can be reordered by dragging. startEditMode(position) (usually from a
 * long press) enters edit mode and lifts that cell: a copy of it follows the finger, and each
 * time the finger is over another item's cell the adapter (a BaseDynamicGridAdapter) moves the
 * dragged item there. Lifting the finger drops it (OnDropListener); stopEditMode leaves edit mode.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean inEditMode);
    }

    private static final float WOBBLE_DEGREES = 2f;

    private boolean mEditMode;
    private boolean mWobbleInEditMode = true;
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mHover;
    /**
     * Where inside the cell the finger was when the drag started, so the copy does not jump to put
     * its corner under the finger.
     */
    private float mHoverOffsetX, mHoverOffsetY;
    /**
     * startEditMode reads these to place the copy, so it must follow a touch event on this view,
     * as a long press does.
     */
    private float mTouchX, mTouchY;
    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    private OnEditModeChangeListener mEditModeChangeListener;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        mEditModeChangeListener = listener;
    }

    public void setWobbleInEditMode(boolean wobble) {
        mWobbleInEditMode = wobble;
        // The relayout reaches updateCells, which applies or removes the tilt.
        requestLayout();
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    /** Enters edit mode and starts dragging the item at position (if it can be reordered). */
    public void startEditMode(int position) {
        // The mode listener hears only the switch into edit mode, not each new drag.
        if (!mEditMode) {
            mEditMode = true;
            if (mEditModeChangeListener != null) {
                mEditModeChangeListener.onEditModeChanged(true);
            }
        }
        BaseDynamicGridAdapter<?> adapter = getDynamicAdapter();
        // Cells exist only for visible positions; an off-screen position gives null, which leaves
        // edit mode on without a drag.
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (adapter != null && adapter.canReorder(position) && cell != null) {
            mDragPosition = position;
            // createBitmap rejects a zero width or height, so each side is at least one pixel.
            mHover = Bitmap.createBitmap(Math.max(1, cell.getWidth()), Math.max(1, cell.getHeight()),
                    Bitmap.Config.ARGB_8888);
            cell.draw(new Canvas(mHover));
            mHoverOffsetX = mTouchX - cell.getLeft();
            mHoverOffsetY = mTouchY - cell.getTop();
            if (getParent() != null) {
                // Stops a scrolling parent from taking over the finger's moves during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mDragListener != null) {
                mDragListener.onDragStarted(position);
            }
            updateCells();
        }
        requestLayout();
    }

    public void stopEditMode() {
        // Any drag is ended first, so the hidden cell shows again even if the finger is still
        // down.
        endDrag();
        if (mEditMode) {
            mEditMode = false;
            requestLayout();
            if (mEditModeChangeListener != null) {
                mEditModeChangeListener.onEditModeChanged(false);
            }
        }
    }

    private BaseDynamicGridAdapter<?> getDynamicAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof BaseDynamicGridAdapter ? (BaseDynamicGridAdapter<?>) adapter : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        // Without a drag the GridView handles scrolling, clicks and long presses as usual.
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo((int) mTouchX, (int) mTouchY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                if (mDropListener != null) {
                    // After the drop the grid stays in edit mode.
                    mDropListener.onActionDrop();
                }
                break;
            default:
                break;
        }
        // During a drag every event is consumed, so the grid does not scroll.
        return true;
    }

    private void dragTo(int x, int y) {
        int target = pointToPosition(x, y);
        BaseDynamicGridAdapter<?> adapter = getDynamicAdapter();
        if (target == INVALID_POSITION || target == mDragPosition || adapter == null
                || !adapter.canReorder(target)) {
            return;
        }
        int old = mDragPosition;
        // Dragging item 2 over cell 5 moves it to 5 and shifts items 3 to 5 back by one; the drag
        // position then becomes 5, so further moves over that cell are ignored. The adapter's data
        // change relayouts the grid, and updateCells then hides cell 5.
        adapter.reorderItems(old, target);
        mDragPosition = target;
        if (mDragListener != null) {
            mDragListener.onDragPositionsChanged(old, target);
        }
    }

    private void endDrag() {
        mDragPosition = INVALID_POSITION;
        mHover = null;
        updateCells();
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        updateCells();
    }

    /** Hides the cell under the dragged copy and tilts the cells when wobbling in edit mode. */
    private void updateCells() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = first + i;
            child.setVisibility(position == mDragPosition ? View.INVISIBLE : View.VISIBLE);
            // Alternate positions tilt opposite ways, for example +2 degrees for position 4 and -2
            // for position 5.
            float rotation = mEditMode && mWobbleInEditMode ? (position % 2 == 0 ? WOBBLE_DEGREES : -WOBBLE_DEGREES) : 0f;
            child.setRotation(rotation);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHover != null) {
            // Drawn after the children so the copy is on top, with its corner at the touch point
            // minus the grab offset.
            canvas.drawBitmap(mHover, mTouchX - mHoverOffsetX, mTouchY - mHoverOffsetY, null);
        }
    }
}
