/*
 * Module search screen. Each text change bumps count and schedules handleDelay about one second
 * later, so only the last call of a typing burst acts. An empty keyword clears the list. Otherwise
 * search queries moduleDao off the UI thread and hands the result to refreshView, which fills the
 * adapter and toggles the empty view. Scrolling pauses image loading, and module fail or change
 * events redo the search when that module is listed.
 */
package com.branoro.map.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.ModuleDao;
import com.branoro.map.R;
import com.branoro.map.adapter.ModuleListAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ModuleInfo;
import com.branoro.widget.DrawableEditText;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_common_search)
public class ModuleSearchActivity extends MdBaseActivity {

	@ViewById(R.id.search)
	DrawableEditText search;

	@ViewById(R.id.listView)
	ListView listView;

	@Bean
	ModuleDao moduleDao;

	@Bean
	ModuleListAdapter adapter;

	@ViewById(R.id.empty_layout)
	View empty_layout;

	@Bean
	ApplicationBean applicationBean;

	/**
	 * Number of scheduled handleDelay calls that have not run yet; only the call that brings it
	 * back to zero or below acts.
	 */
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		noActionBar = true;
		super.onCreate(savedInstanceState);
	}

	@AfterViews
	void afterViews() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the list's own adapter and is opened by its identifier; a
				// null item opens nothing.
				ModuleInfo module = (ModuleInfo) parent.getAdapter().getItem(position);
				if (module != null) {
					startActivity(MapIntentBuilder.buildModuleDetail(module.getIdentifier()));
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 启动图片的加载
					applicationBean.getImageLoader().resume();
				} else {
					// 停止图片的加载
					applicationBean.getImageLoader().pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// 输入变化后延迟搜索
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Refers to the outer field, since this method's count parameter hides it.
				ModuleSearchActivity.this.count++;
				handleDelay(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Background
	void search(String searchContent) {
		List<ModuleInfo> lists = null;
		try {
			lists = moduleDao.queryForSearch(searchContent);
		} catch (SQLException e) {
			FxLog.e(e.getMessage());
		} finally {
			// Runs on success and on SQLException alike, passing null when the query failed, so
			// the list is still refreshed.
			refreshView(lists);
		}
	}

	/**
	 * Debounce example: typing "a" then "b" quickly makes count 2; the first delayed call leaves 1
	 * and does nothing; the second reaches 0 and searches "ab".
	 */
	@UiThread(propagation = UiThread.Propagation.REUSE, delay = 1000)
	void handleDelay(String keyword) {
		count--;
		if (count <= 0) {
			if (TextUtils.isEmpty(keyword)) {
				adapter.clearData();
				adapter.notifyDataSetChanged();
			} else {
				// 搜索
				search(keyword);
				// Reset so the next keystroke starts a fresh count from zero.
				count = 0;
			}
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void refreshView(Collection<ModuleInfo> lists) {
		adapter.setData(lists);
		adapter.notifyDataSetChanged();
		// Decided from the adapter's count after setData, so a failed or empty query shows the
		// empty layout.
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}

	@Click(R.id.cancel)
	void cancel() {
		finish();
	}

	public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
		if (event.getModule() != null) {
			ModuleInfo m = event.getModule();
			// Only reacts if the failed module is currently listed; break stops after the first
			// match so one search runs.
			for (ModuleInfo module : adapter.getDatas()) {
				if (module.getIdentifier().equals(m.getIdentifier())) {
					// Re-queries right away with the current text, skipping the delay.
					search(search.getText().toString());
					break;
				}
			}
		}
	}

	public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
		if (event.getModule() != null) {
			ModuleInfo m = event.getModule();
			for (ModuleInfo module : adapter.getDatas()) {
				if (module.getIdentifier().equals(m.getIdentifier())) {
					// A module change goes through the one-second delay instead, counted as a
					// pending call like a typed character.
					count++;
					handleDelay(search.getText().toString());
					break;
				}
			}
		}
	}

}
