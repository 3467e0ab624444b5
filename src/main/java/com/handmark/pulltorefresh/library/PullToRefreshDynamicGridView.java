/*
 * Wraps a vertically pulled DynamicGridView in the pull-to-refresh frame. createRefreshableView
 * builds an InternalDynamicGridView, a grid subclass that sends its empty-view calls and
 * overscroll events up to this wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.widget.dynamicgrid.DynamicGridView;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * Pull to refresh over a DynamicGridView (the app's drag-to-reorder grid), in the manner of
 * PullToRefreshGridView.
 */
public class PullToRefreshDynamicGridView extends PullToRefreshAdapterViewBase<DynamicGridView> {

	public PullToRefreshDynamicGridView(Context context) {
		super(context);
	}

	public PullToRefreshDynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshDynamicGridView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshDynamicGridView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final DynamicGridView createRefreshableView(Context context, AttributeSet attrs) {
		DynamicGridView gv = new InternalDynamicGridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	/**
	 * Inner, non-static class so it can reach the enclosing wrapper through
	 * PullToRefreshDynamicGridView.this.
	 */
	class InternalDynamicGridView extends DynamicGridView implements EmptyViewMethodAccessor {

		public InternalDynamicGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// An empty view set on the grid goes to the wrapper; the wrapper reaches the grid's
			// own setEmptyView through setEmptyViewInternal, so the two paths do not call each
			// other in a loop.
			PullToRefreshDynamicGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The grid scrolls as usual first; the helper then gets the wrapper and this move (x
			// before scrollX, then y before scrollY, unlike the super call) so the wrapper can
			// respond to the overscroll, and the grid's own result is returned unchanged.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullToRefreshDynamicGridView.this, deltaX, scrollX, deltaY, scrollY,
					isTouchEvent);
			return returnValue;
		}
	}
}
