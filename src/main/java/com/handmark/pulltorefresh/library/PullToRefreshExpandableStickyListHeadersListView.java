/*
 * Wraps an ExpandableStickyListHeadersListView in the vertical pull-to-refresh frame, and decides
 * when a pull may begin by reading the positions and child views of the ListView that widget
 * wraps.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * Pull to refresh over stickylistheaders' ExpandableStickyListHeadersListView. That view is a
 * FrameLayout around a ListView, so the start/end checks look at the wrapped list, as
 * PullToRefreshListView's do at its list.
 */
public class PullToRefreshExpandableStickyListHeadersListView extends PullToRefreshBase<ExpandableStickyListHeadersListView> {

	public PullToRefreshExpandableStickyListHeadersListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshExpandableStickyListHeadersListView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshExpandableStickyListHeadersListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ExpandableStickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableStickyListHeadersListView lv = new ExpandableStickyListHeadersListView(context, attrs);
		lv.setId(com.branoro.core.R.id.sticky_list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = mRefreshableView.getWrappedList();
		ListAdapter adapter = list.getAdapter();
		// With no adapter or no items a pull is allowed at either end.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// Near the top means the first visible position is 0 or 1 and the first child's top is not
		// above the list's top; e.g. position 0 with its child top at 0 and list top at 0 allows
		// the pull.
		if (list.getFirstVisiblePosition() <= 1) {
			View first = list.getChildAt(0);
			if (first != null) {
				return first.getTop() >= list.getTop();
			}
		}
		// Further down, or with no child laid out yet, a pull from the start is refused.
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = mRefreshableView.getWrappedList();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int lastItemPosition = list.getCount() - 1;
		int lastVisiblePosition = list.getLastVisiblePosition();
		// The last or second-to-last item must be visible; getChildAt counts from the first
		// visible position, so with 20 items, first visible 12 and last visible 19 the child
		// checked is index 7, which must end at or above the list's bottom.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			View last = list.getChildAt(lastVisiblePosition - list.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= list.getBottom();
			}
		}
		return false;
	}
}
