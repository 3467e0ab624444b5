package com.branoro.widget.lock;

import java.util.List;

/**
 * Pattern helpers.
 */
public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * The pattern as a string of cell indexes (row * 3 + column, 0-8) in drawing order, e.g. the
     * top row left to right is "012". A null pattern gives "".
     */
    public static String convertToSequence(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        if (pattern != null) {
            for (LockPatternView.Cell cell : pattern) {
                sb.append(cell.getRow() * LockPatternView.SIZE + cell.getColumn());
            }
        }
        return sb.toString();
    }
}
