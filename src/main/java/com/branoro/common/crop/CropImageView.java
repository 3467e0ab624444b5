/*
 * Draws a bitmap scaled to fit and centred, dims everything outside a crop frame, and lets one
 * finger move or resize that frame. layoutImage builds the shared matrix, the picture's on-screen
 * bounds and the starting frame. onDraw and onTouchEvent read and change the frame in view
 * coordinates, and getCropRect maps it back through the inverted matrix. setImage may come before
 * or after the view is measured, because onSizeChanged runs the layout again.
 */
package com.branoro.common.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted into the view with a crop frame over it. Dragging inside the frame
 * moves it; dragging near its bottom-right corner resizes it, keeping the aspect ratio when one
 * is set. getCropRect() gives the frame in the picture's pixels.
 */
public class CropImageView extends View {

    private Bitmap mBitmap;
    /**
     * A ratio is kept only when both parts are positive, so 0 in either one leaves the frame free.
     */
    private int mAspectX, mAspectY;
    /**
     * Maps bitmap pixels to view coordinates; layoutImage rebuilds it and getCropRect inverts it.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * The picture's bounds in view coordinates; moving and resizing keep the frame inside it.
     */
    private final RectF mImageRect = new RectF();
    /**
     * The frame is held in view coordinates, not bitmap pixels.
     */
    private final RectF mCrop = new RectF();
    private final Paint mDim = new Paint();
    private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The previous touch position, so each move applies only the change since the last event.
     */
    private float mLastX, mLastY;
    private boolean mResizing, mMoving;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDim.setColor(0x99000000);
        mFrame.setColor(Color.WHITE);
        mFrame.setStyle(Paint.Style.STROKE);
        // A 3dp stroke, converted to pixels through the screen density.
        mFrame.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** The picture and the frame's aspect ratio (0 for any ratio). */
    public void setImage(Bitmap bitmap, int aspectX, int aspectY) {
        mBitmap = bitmap;
        mAspectX = aspectX;
        mAspectY = aspectY;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change rebuilds the frame, so a frame the user had moved is reset.
        layoutImage();
    }

    private void layoutImage() {
        // Until the view has a size there is nothing to fit into; onSizeChanged lays out later.
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER scales evenly and centres, e.g. 2000x1000 in a 1000x1000 view gives scale 0.5, a
        // 1000x500 picture from y 250 to 750.
        mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.mapRect(mImageRect);
        // The largest frame of the ratio that fits, at 80% and centred.
        float w = mImageRect.width() * 0.8f, h = mImageRect.height() * 0.8f;
        if (mAspectX > 0 && mAspectY > 0) {
            // Cross-multiplying avoids division: with that 1000x500 picture, 800x400 at 1:1 gives
            // 800 > 400, so the width drops to 400 and the frame is 400x400.
            if (w * mAspectY > h * mAspectX) {
                w = h * mAspectX / mAspectY;
            } else {
                h = w * mAspectY / mAspectX;
            }
        }
        mCrop.set(mImageRect.centerX() - w / 2, mImageRect.centerY() - h / 2,
                mImageRect.centerX() + w / 2, mImageRect.centerY() + h / 2);
    }

    /** The frame in the picture's pixels. */
    public Rect getCropRect() {
        Matrix inverse = new Matrix();
        // The inverse turns view coordinates back into bitmap pixels; at scale 0.5 a 400-wide
        // frame becomes 800 pixels.
        mMatrix.invert(inverse);
        RectF r = new RectF(mCrop);
        inverse.mapRect(r);
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        // Rounding can push an edge a pixel past the bitmap, so the result is clipped to its
        // bounds.
        rect.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        // Bands above and below span the full width, and the side strips run only between the
        // frame's top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, getWidth(), mCrop.top, mDim);
        canvas.drawRect(0, mCrop.bottom, getWidth(), getHeight(), mDim);
        canvas.drawRect(0, mCrop.top, mCrop.left, mCrop.bottom, mDim);
        canvas.drawRect(mCrop.right, mCrop.top, getWidth(), mCrop.bottom, mDim);
        canvas.drawRect(mCrop, mFrame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        // The 32dp grab distance around the corner, also used as the smallest frame side in
        // resize.
        float handle = 32 * getResources().getDisplayMetrics().density;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner is tested first, so a touch near it resizes even though it also lies
                // inside the frame.
                mResizing = Math.abs(x - mCrop.right) < handle && Math.abs(y - mCrop.bottom) < handle;
                mMoving = !mResizing && mCrop.contains(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - mLastX, dy = y - mLastY;
                if (mMoving) {
                    // Clamps the step so no edge passes the picture: with frame left 100 and
                    // picture left 50, dx can go no lower than -50.
                    dx = Math.max(mImageRect.left - mCrop.left, Math.min(mImageRect.right - mCrop.right, dx));
                    dy = Math.max(mImageRect.top - mCrop.top, Math.min(mImageRect.bottom - mCrop.bottom, dy));
                    mCrop.offset(dx, dy);
                } else if (mResizing) {
                    // The drag grows width and height while the top-left corner stays put.
                    resize(mCrop.width() + dx, mCrop.height() + dy, handle);
                }
                invalidate();
                break;
            default:
                // Up, cancel and any other action end the gesture.
                mMoving = mResizing = false;
                break;
        }
        mLastX = x;
        mLastY = y;
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    private void resize(float w, float h, float min) {
        // Width is held between the minimum and the room left to the picture's right edge; height
        // likewise to its bottom.
        w = Math.max(min, Math.min(mImageRect.right - mCrop.left, w));
        h = Math.max(min, Math.min(mImageRect.bottom - mCrop.top, h));
        if (mAspectX > 0 && mAspectY > 0) {
            // The smaller side decides, so the frame stays inside the picture.
            if (w * mAspectY > h * mAspectX) {
                w = h * mAspectX / mAspectY;
            } else {
                h = w * mAspectY / mAspectX;
            }
        }
        mCrop.right = mCrop.left + w;
        mCrop.bottom = mCrop.top + h;
    }
}
