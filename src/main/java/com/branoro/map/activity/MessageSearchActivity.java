/*
 * Searches stored messages as the user types, with debouncing. Each text change raises count and
 * schedules handleDelay one second later, and each delayed call lowers it, so only the call from
 * the last change in a burst acts. That call clears the results for empty text, or runs
 * messageDao.queryForSearch on a background thread, whose results refreshView shows on the UI
 * thread with an empty placeholder when nothing matches. A PushMessageChangeEvent reruns the
 * current search the same way.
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
import com.branoro.database.MessageDao;
import com.branoro.map.R;
import com.branoro.map.adapter.MessageAdapter;
import com.branoro.model.MessageInfo;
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

/**
 * Title: MessageSearchActivity
 * Description: 信息搜索
 * 
 */
@EActivity(R.layout.activity_common_search)
public class MessageSearchActivity extends MdBaseActivity {
	@ViewById(R.id.search)
	DrawableEditText search;
	@ViewById(R.id.listView)
	ListView listView;
	@Bean
	MessageAdapter adapter;
	@ViewById(R.id.empty_layout)
	View empty_layout;
	@Bean
	ApplicationBean applicationBean;
	@Bean
	MessageDao messageDao;
	// 尚未处理的输入次数,用于延迟搜索
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		noActionBar = true;
		super.onCreate(savedInstanceState);
		
	}

	@AfterViews
	void afterView() {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageInfo item = (MessageInfo) parent.getAdapter().getItem(position);
			}
		});
		// Image loading is paused while the list scrolls and resumed once it stops.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					applicationBean.getImageLoader().resume();
				} else {
					applicationBean.getImageLoader().pause();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The field is named through the outer class because the callback's own count
				// parameter shadows it.
				MessageSearchActivity.this.count++;
				handleDelay(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Click(R.id.cancel)
	void cancel() {
		finish();
	}

	@Background
	void search(String keyword) {
		List<MessageInfo> listMessageInfo = null;
		try {
			listMessageInfo = messageDao.queryForSearch(keyword);
		} catch (SQLException e) {
			FxLog.e(e.getMessage());
		} finally {
			// On an SQLException the list stays null and refreshView still runs, so the
			// placeholder appears.
			refreshView(listMessageInfo);
		}
	}

	@UiThread(propagation = UiThread.Propagation.REUSE)
	void refreshView(Collection<MessageInfo> listMessageInfo) {
		adapter.setData(listMessageInfo);
		adapter.notifyDataSetChanged();
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}

	@UiThread(delay = 1000, propagation = UiThread.Propagation.REUSE)
	void handleDelay(String keyword) {
		// Example: typing three letters within a second makes count 3. The first two delayed calls
		// bring it to 2 and 1 and return, and the third reaches 0 and searches the full text.
		count--;
		if (count <= 0) {
			if (TextUtils.isEmpty(keyword)) {
				adapter.clearData();
				adapter.notifyDataSetChanged();
			} else {
				search(keyword);
				// A count below zero is reset after a search, so the next keystroke again counts
				// from one.
				count = 0;
			}
		}
	}
	
	public void onEventMainThread(MdEvent.PushMessageChangeEvent event) {
		// Reruns the search for the current text after the delay, counted as a pending call like a
		// typed key, so count does not drop below zero.
		count++;
		handleDelay(search.getText().toString());
	}
}
