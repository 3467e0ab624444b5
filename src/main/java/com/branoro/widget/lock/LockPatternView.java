/*
 * Turns touches into a pattern of grid cells and draws it. onTouchEvent feeds each touch point to
 * trackTo, which uses hitCell to find an unpicked dot under the finger and addCell/appendCell to
 * record it (plus any dot jumped over), telling the listener and redrawing. mPattern (order) and
 * mDrawn (membership) are kept in step by appendCell, setPattern and resetPattern, and onDraw
 * reads both together with mDisplayMode, mInProgress and the last touch point. setPattern and
 * clearPattern change the display without any listener calls; only touches produce them.
 */
package com.branoro.widget.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 gesture lock. A finger drawn over the dots picks cells in order (a dot jumped over on a
 * straight line is picked too); the listener hears the start, each added cell, the finished
 * pattern and the clearing. DisplayMode colours the drawn pattern (Wrong shows it in red).
 */
public class LockPatternView extends View {

    /**
     * Grid side; also the row multiplier in LockPatternUtils' index, so cell (1,2) becomes 1*3+2 =
     * 5.
     */
    static final int SIZE = 3;

    /** One dot of the grid. */
    public static final class Cell {
        /**
         * One shared Cell per grid position, made once; of() hands these out, so two lookups of
         * the same position give the same object and identity comparison works. A row or column
         * outside 0-2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[SIZE][SIZE];

        static {
            for (int r = 0; r < SIZE; r++) {
                for (int c = 0; c < SIZE; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        /** The pattern drawn as it is (normal colour). */
        Correct,
        /** The pattern shown as wrong (red). */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Grey for dots not in the pattern; COLOR_CORRECT and COLOR_WRONG colour picked dots and lines
     * by display mode.
     */
    private static final int COLOR_DOT = Color.rgb(0xbb, 0xbb, 0xbb);
    private static final int COLOR_CORRECT = Color.rgb(0x21, 0x96, 0xf3);
    private static final int COLOR_WRONG = Color.rgb(0xf4, 0x43, 0x36);

    /**
     * Picked cells in drawing order. During a gesture each cell enters at most once, since hitCell
     * never returns a cell already set in mDrawn and addCell checks mDrawn before adding a
     * jumped-over dot.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(SIZE * SIZE);
    /**
     * mDrawn[row][column] is true exactly when that cell is in mPattern; it gives the
     * constant-time checks used by hitCell, addCell and onDraw.
     */
    private final boolean[][] mDrawn = new boolean[SIZE][SIZE];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    private boolean mTactileFeedback = true;
    /**
     * True from ACTION_DOWN until ACTION_UP, ACTION_CANCEL or a reset; while it is false MOVE
     * events are ignored and no line to the finger is drawn.
     */
    private boolean mInProgress = false;
    /**
     * Last touch point, the free end of the line drawn from the last picked cell while
     * mInProgress.
     */
    private float mTouchX = -1, mTouchY = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Round caps give the pattern lines rounded ends.
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    /** Shows the given pattern in the given mode (as if it had been drawn). */
    public void setPattern(DisplayMode mode, List<Cell> pattern) {
        // Clearing first drops the flags of any earlier pattern; the cells are then shown without
        // listener calls and with mInProgress false, so no line follows a finger.
        resetPattern();
        for (Cell cell : pattern) {
            mPattern.add(cell);
            mDrawn[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        // Unlike a new touch, clearing here does not call onPatternCleared.
        resetPattern();
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /** A copy of the cells picked so far. */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(mPattern);
    }

    /**
     * Leaves the display mode alone and does not redraw; each caller does that as it needs.
     */
    private void resetPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            java.util.Arrays.fill(row, false);
        }
        mInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Fallback side of 240 dp, in pixels, for an unconstrained dimension: at density 2 that is
        // 480.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) w = size;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) h = size;
        // The measured view is square, the smaller of the two sizes; e.g. 1080 wide and 800 tall
        // gives 800 by 800.
        int side = Math.min(w, h);
        setMeasuredDimension(side, side);
    }

    private float cellWidth() {
        // One third of the content width; a 300 px wide view with no padding gives 100 px cells,
        // whose centres centerX puts at 50, 150 and 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /** The cell whose dot (the inner 70% of its square) is under the point, or null. */
    private Cell hitCell(float x, float y) {
        // floor rather than a cast, so a point just left of or above the content (e.g. -0.5 cells)
        // gives index -1 and is rejected instead of counting as column or row 0.
        int column = (int) Math.floor((x - getPaddingLeft()) / cellWidth());
        int row = (int) Math.floor((y - getPaddingTop()) / cellHeight());
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return null;
        }
        // Half-width of the hit square, 35% of the smaller cell side: with 100 px cells a touch
        // must lie within 35 px of the centre on both axes, i.e. 15 to 85 px into the cell.
        float hit = Math.min(cellWidth(), cellHeight()) * 0.35f;
        if (Math.abs(x - centerX(column)) > hit || Math.abs(y - centerY(row)) > hit) {
            return null;
        }
        // An already picked dot gives null, so passing over it again adds nothing.
        return mDrawn[row][column] ? null : Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            // A dot exactly between the two (same line, two steps apart) is passed through.
            if ((Math.abs(dr) == 2 || dr == 0) && (Math.abs(dc) == 2 || dc == 0)) {
                // dr and dc are each -2, 0 or 2 here and not both 0 (the new cell is unpicked, the
                // last one picked), so halving lands on the middle dot: (0,0) to (2,2) passes
                // (1,1), (0,2) to (0,0) passes (0,1); a step such as (0,0) to (1,2) has no middle.
                int mr = last.getRow() + dr / 2, mc = last.getColumn() + dc / 2;
                if (!mDrawn[mr][mc]) {
                    appendCell(Cell.of(mr, mc));
                }
            }
        }
        // The jumped-over dot is appended first so the list stays in drawing order.
        appendCell(cell);
    }

    private void appendCell(Cell cell) {
        // Flag and list are updated together to keep mDrawn matching mPattern.
        mDrawn[cell.getRow()][cell.getColumn()] = true;
        mPattern.add(cell);
        if (mTactileFeedback) {
            // FLAG_IGNORE_GLOBAL_SETTING makes the tick play even when the system-wide haptic
            // setting is off; only mTactileFeedback turns it off.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (mListener != null) {
            // Each added cell gives the listener a read-only snapshot, so later additions do not
            // change a list it kept.
            mListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<Cell>(mPattern)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view consumes no touches and leaves the pattern as it is.
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Read before the reset so onPatternCleared is only sent when an earlier pattern
                // was on screen; the order of calls is cleared, start, then a cell-added call if
                // the touch lands on a dot.
                boolean hadPattern = !mPattern.isEmpty();
                resetPattern();
                // A Wrong display from the last attempt does not carry into the new one.
                mDisplayMode = DisplayMode.Correct;
                if (hadPattern && mListener != null) {
                    mListener.onPatternCleared();
                }
                mInProgress = true;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                trackTo(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    // Points batched into this MOVE are replayed in order first, so a fast swipe
                    // does not skip dots it crossed between events.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        trackTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    trackTo(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The lift point can still pick a dot; mInProgress is cleared before the redraw so
                // the line to the finger disappears. An empty pattern gives no onPatternDetected.
                if (mInProgress) {
                    trackTo(x, y);
                    mInProgress = false;
                    invalidate();
                    if (!mPattern.isEmpty() && mListener != null) {
                        mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Drops whatever was drawn and reports onPatternCleared, even when no cell had
                // been picked yet.
                if (mInProgress) {
                    resetPattern();
                    invalidate();
                    if (mListener != null) {
                        mListener.onPatternCleared();
                    }
                }
                return true;
            default:
                // Any other action value, such as a second pointer going down, is left unhandled.
                return false;
        }
    }

    private void trackTo(float x, float y) {
        // The touch point is kept even off the dots so the trailing line follows the finger.
        mTouchX = x;
        mTouchY = y;
        Cell cell = hitCell(x, y);
        if (cell != null) {
            addCell(cell);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dot radius is 12% of the smaller cell side: with 100 px cells dots are 12 px and picked
        // ones 18 px, and lines are 0.8 times the radius, 9.6 px wide.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        mPaint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                mPaint.setColor(mDrawn[r][c] ? color : COLOR_DOT);
                canvas.drawCircle(centerX(c), centerY(r), mDrawn[r][c] ? radius * 1.5f : radius, mPaint);
            }
        }
        if (mPattern.isEmpty()) {
            return;
        }
        mPaint.setColor(color);
        // setColor sets the colour's own alpha (opaque for these rgb values), so the translucency
        // has to come after it; alpha is put back to 255 at the end because the paint is shared
        // with the dot fills.
        mPaint.setAlpha(160);
        mPaint.setStrokeWidth(radius * 0.8f);
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1), b = mPattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
                    centerX(b.getColumn()), centerY(b.getRow()), mPaint);
        }
        // The segment from the last picked cell to the finger exists only mid-gesture.
        if (mInProgress) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mTouchX, mTouchY, mPaint);
        }
        mPaint.setAlpha(255);
    }
}
