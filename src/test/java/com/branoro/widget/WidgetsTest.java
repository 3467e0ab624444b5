/*
 * Drives the app's custom widgets under Robolectric with direct measure-and-layout and synthetic
 * touch events, then checks their listener calls and state. The widgets are the lock pattern, the
 * drag-to-reorder grid, the letter sidebar, the action sheet and the nested radio group. touch()
 * and layOut() are shared by the tests, and each test sets up its own activity to host its widget.
 */
package com.branoro.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branoro.widget.dynamicgrid.BaseDynamicGridAdapter;
import com.branoro.widget.dynamicgrid.DynamicGridView;
import com.branoro.widget.lock.LockPatternUtils;
import com.branoro.widget.lock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and meta state is 0. The event is recycled after
        // dispatch because obtain draws it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void layOut(View view, int width, int height) {
        // Exact measure specs give the view exactly width by height. Without a layout it would
        // keep a size of zero, and no touch could land on it.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void drawnPatternIsReportedAsCellsAndSequence() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LockPatternView view = new LockPatternView(activity);
        // 300 px square over a 3 by 3 grid gives 100 px cells centred at 50, 150 and 250. The
        // sequence digit of a cell is row times 3 plus column.
        layOut(view, 300, 300);
        final List<String> calls = new ArrayList<String>();
        final List<LockPatternView.Cell> detected = new ArrayList<LockPatternView.Cell>();
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() { calls.add("start"); }
            public void onPatternCleared() { calls.add("cleared"); }
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) { calls.add("added" + pattern.size()); }
            public void onPatternDetected(List<LockPatternView.Cell> pattern) { detected.addAll(pattern); }
        });
        // Top-left, then top-right (passing over top-middle), then bottom-right.
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);

        // 0 is top-left, 1 top-middle (crossed on the way), 2 top-right, 5 middle-right, 8
        // bottom-right.
        assertEquals("01258", LockPatternUtils.convertToSequence(detected));
        // The fifth cell, digit 8, lies in row 2, the bottom row.
        assertEquals(2, detected.get(4).getRow());
        // onPatternCellAdded fires once per cell with the pattern so far. The first drawing starts
        // without a cleared call.
        assertEquals(Arrays.asList("start", "added1", "added2", "added3", "added4", "added5"), calls);

        // A new drawing clears the old one first; the corners of a cell are not its dot.
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        // A touch at (5,5) lies inside cell 0 but outside its dot, so no cell is added.
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        // The new drawing first clears the old pattern, which is the seventh call overall.
        assertEquals("cleared", calls.get(6));
        assertTrue(view.getPattern().isEmpty());
    }

    static class LetterAdapter extends BaseDynamicGridAdapter<String> {
        LetterAdapter(List<String> items) {
            super(2);
            set(items);
        }

        @Override
        public int getCount() {
            return getItems().size() + 1; // a trailing cell without item, like the add tile
        }

        @Override
        public String getItem(int position) {
            // The trailing position has no item and answers null.
            return position < getItems().size() ? getItems().get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            // Every cell is 100 px high.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 100));
            view.setText(getItem(position));
            return view;
        }
    }

    @Test
    public void draggingACellReordersTheItems() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final DynamicGridView grid = new DynamicGridView(activity);
        grid.setNumColumns(2);
        LetterAdapter adapter = new LetterAdapter(Arrays.asList("a", "b", "c", "d"));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // With two columns on 400 by 400, cells are 200 px wide and 100 px high. Cell 0 spans x
        // 0–200, y 0–100; cell 3 spans x 200–400, y 100–200; the trailing cell 4 spans x 0–200, y
        // 200–300.
        layOut(grid, 400, 400);
        final List<String> events = new ArrayList<String>();
        grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            public void onDragStarted(int position) { events.add("start" + position); }
            public void onDragPositionsChanged(int oldPosition, int newPosition) { events.add(oldPosition + ">" + newPosition); }
        });
        grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            public void onActionDrop() { events.add("drop"); grid.stopEditMode(); }
        });

        // Long press on "a" (cell 0), drag it over "d" (cell 3, second row right), then over
        // the trailing cell, which holds no item and is left alone.
        touch(grid, MotionEvent.ACTION_DOWN, 100, 50);
        // Starts dragging position 0 right after the down, as a long press would.
        grid.startEditMode(0);
        assertTrue(grid.isEditMode());
        touch(grid, MotionEvent.ACTION_MOVE, 300, 150);
        // Lays the grid out again after the move, so cell bounds match the new order before the
        // next move.
        layOut(grid, 400, 400);
        // Over the trailing cell, which holds no item, no position change is reported.
        touch(grid, MotionEvent.ACTION_MOVE, 100, 250);
        touch(grid, MotionEvent.ACTION_UP, 100, 250);

        // Moving a to position 3 shifts b, c and d up by one rather than swapping a with d.
        assertEquals(Arrays.asList("b", "c", "d", "a"), adapter.getItems());
        assertEquals(Arrays.asList("start0", "0>3", "drop"), events);
        // The drop listener ends edit mode.
        assertFalse(grid.isEditMode());
    }

    @Test
    public void sidebarReportsTheTouchedLetter() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Sidebar sidebar = new Sidebar(activity);
        TextView dialog = new TextView(activity);
        sidebar.setDialog(dialog);
        final List<String> letters = new ArrayList<String>();
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            public void onTouchingChanged(String s) { letters.add(s); }
        });
        // 260 px over 26 letters gives 10 px each. y 25 falls in index 2, "C"; y 28 stays on C, so
        // no second report follows.
        layOut(sidebar, 30, 260); // 10 px a letter

        touch(sidebar, MotionEvent.ACTION_DOWN, 15, 25);
        touch(sidebar, MotionEvent.ACTION_MOVE, 15, 28);
        assertEquals("C", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // Far below the last letter, the touch is reported as Z.
        touch(sidebar, MotionEvent.ACTION_MOVE, 15, 400);
        touch(sidebar, MotionEvent.ACTION_UP, 15, 400);

        assertEquals(Arrays.asList("C", "Z"), letters);
        // Lifting the finger hides the letter dialog.
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    @Test
    public void actionSheetChoiceReachesItsListener() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final List<String> events = new ArrayList<String>();
        ActionSheet sheet = ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle(android.R.string.cancel)
                .setOtherButtonTitles("English", "中文")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) { events.add("dismiss " + isCancel); }
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) { events.add("click " + index); }
                }).build();
        sheet.show();
        // Runs the pending fragment transaction, so the sheet's dialog exists before it is looked
        // up.
        activity.getSupportFragmentManager().executePendingTransactions();

        LinearLayout buttons = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(com.branoro.core.R.id.action_sheet_buttons);
        // Child 0 holds the first other button, "English", and child 1 holds "中文".
        assertEquals("中文", ((Button) buttons.getChildAt(1)).getText().toString());
        buttons.getChildAt(1).performClick();
        // Lets the posted dismissal run before the listener calls are checked.
        ShadowLooper.idleMainLooper();

        // The click reports index 1, then the dismissal reports false because it is not a cancel.
        assertEquals(Arrays.asList("click 1", "dismiss false"), events);
        assertFalse(sheet.isAdded());
    }

    @Test
    public void nestRadioGroupChecksAcrossNestedLayouts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NestRadioGroup group = new NestRadioGroup(activity);
        RadioButton[] buttons = new RadioButton[2];
        for (int i = 0; i < 2; i++) {
            LinearLayout cell = new LinearLayout(activity);
            buttons[i] = new RadioButton(activity);
            // Fixed ids 100 and 101 let the listener's reports be compared directly.
            buttons[i].setId(100 + i);
            cell.addView(buttons[i]);
            // Each button sits inside its own LinearLayout, so the group must find buttons that
            // are not its direct children.
            group.addView(cell);
        }
        final List<Integer> checked = new ArrayList<Integer>();
        group.setOnCheckedChangeListener(new NestRadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(NestRadioGroup g, int checkedId) { checked.add(checkedId); }
        });

        group.check(100);
        // Checking the second button unchecks the first, even though they sit in different
        // layouts.
        buttons[1].performClick();

        // The listener fires once for each change.
        assertEquals(Arrays.asList(100, 101), checked);
        assertFalse(buttons[0].isChecked());
        assertTrue(buttons[1].isChecked());
        assertEquals(101, group.getCheckedRadioButtonId());
    }
}
