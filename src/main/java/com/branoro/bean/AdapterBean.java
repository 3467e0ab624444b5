/*
 * Coalesces list refreshes. Each delayed request raises a shared counter and schedules a later
 * call that lowers it, and only the call that brings the counter to zero notifies the adapter, so
 * a burst of requests within the delay gives one refresh. All methods are marked to run on the UI
 * thread.
 */
package com.branoro.bean;

import android.widget.BaseAdapter;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

/**
 * 
 * @Description: 处理Adapter刷新问题
 */
@EBean
public class AdapterBean extends BaseBean {

	private int refreshCount;

	// 立即/延迟1秒刷新一次列表
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void refreshView(BaseAdapter adapter, boolean delay) {
		// 保证都在同一线程里
		if (delay) {
			refreshCount++;
			notifyDataSetChanged(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 延迟500毫秒刷新一次列表
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void shortDelayRefreshView(BaseAdapter adapter) {
			refreshCount++;
			notifyDataSetChangedShort(adapter);
	}

	@UiThread(delay = 500, propagation = UiThread.Propagation.REUSE)
	void notifyDataSetChangedShort(BaseAdapter adapter) {
		refreshCount--;
		// Three requests within the delay, for example, count 3→2→1→0, so only the third scheduled
		// call refreshes.
		if (refreshCount <= 0) {
			adapter.notifyDataSetChanged();
			refreshCount = 0;
		}
	}

	@UiThread(delay = 1000, propagation = UiThread.Propagation.REUSE)
	void notifyDataSetChanged(BaseAdapter adapter) {
		refreshCount--;
		if (refreshCount <= 0) {
			adapter.notifyDataSetChanged();
			refreshCount = 0;
		}
	}

}
