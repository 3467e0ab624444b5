/*
 * Lists the user's subscribed services from the local subscription table in a pull-to-refresh list
 * with sticky letter headers, a tappable search row on top and a count footer below. afterViews
 * wires the list, the long-press unsubscribe dialog, pull-to-refresh and the letter sidebar, then
 * starts the first load. handleData reads every subscription on a background thread and passes the
 * result to refreshView on the UI thread, which fills the adapter, stops the refresh indicator,
 * updates the footer and shows or hides the empty layout. A subscription-change or push-message
 * event runs handleData again, so the list is rebuilt from the table.
 */
package com.branoro.map.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ServiceBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.StringUtil;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceGroupAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.widget.Sidebar;

import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * 功能描述：应用管家
 * 
 * @类名：ServiceGroupActivity
 * @包名：com.branoro.map.activity
 */
@EActivity(R.layout.activity_service_group)
@OptionsMenu(R.menu.service_add)
public class ServiceGroupActivity extends MdBaseActivity {

	@ViewById(R.id.pullToRefreshExpandableStickyListHeadersListView)
	PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;
	@ViewById(R.id.empty_layout)
	View empty_layout;

	@StringRes(R.string.service_list)
	String service_list;

	@SystemService
	LayoutInflater inflater;

	@Bean
	ServiceBean serviceBean;
	@Bean
	ApplicationBean applicationBean;
	@Bean
	ServiceSubscribeDao serviceSubscribeDao;
	@Bean
	ServiceGroupAdapter adapter;
	@StringRes(R.string.message_unsubscribe)
	String message_unsubscribe;
	@ViewById(R.id.sidebar)
	Sidebar sidebar;
	@ViewById(R.id.dialog_tv)
	TextView dialog_tv;
	ExpandableStickyListHeadersListView listView;
	TextView footer_tv;
	@StringRes(R.string.service_group_footer)
	String service_group_footer;

	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(service_list);
		// The header is inflated with no parent and the whole row acts as a button that opens the
		// service search screen.
		View headerView = inflater.inflate(R.layout.view_common_search, null);
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(MapIntentBuilder.buildServiceSearch());
			}
		});
		View footerView = inflater.inflate(
				R.layout.view_service_group_footer, null);
		// footer_tv is kept as a field because refreshFooter rewrites it after every load, so it
		// must be set before the refreshFooter call at the end of afterViews.
		footer_tv = (TextView) footerView.findViewById(R.id.footer_tv);
		listView = pullToRefreshListView.getRefreshableView();
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through the parent's adapter, whose positions include the
				// search header row, and a null item opens nothing.
				final ServiceSubscribeInfo info = (ServiceSubscribeInfo) parent
						.getAdapter().getItem(position);
				if (info != null) {
					startActivity(MapIntentBuilder.buildServiceChat(info
							.getServiceId()));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ServiceSubscribeInfo info = (ServiceSubscribeInfo) parent
						.getAdapter().getItem(position);
				if (info != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					// The dialog title is the service name followed directly by the unsubscribe
					// message string.
					builder.setTitle(info.getServiceName()
							+ message_unsubscribe);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The row is not removed here; the list only changes when
									// handleData runs again.
									serviceBean.delSubscribe(info);
								}
							});
					builder.setNegativeButton(R.string.cancel, null);
					mDialog = builder.create();
					mDialog.show();
				}
				// A handled long press is consumed, so the row's click does not open the chat too.
				return info != null;
			}
		});
		// Only a pull down from the top starts a refresh, and the over-scroll refresh effect is
		// turned off.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
						// Refresh is handed to serviceBean; the refresh indicator is stopped only
						// in refreshView.
						serviceBean.loadService();
					}
				});
		// The sidebar shows the letter being touched in dialog_tv.
		sidebar.setDialog(dialog_tv);
		sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {

			@Override
			public void onTouchingChanged(String s) {
				// Picks the last row whose letter is at or before the touched letter in string
				// order. With row letters A, A, B, D and "C" touched, rows 0, 1 and 2 match and D
				// does not, so position is 2. If no letter matches, position stays 0.
				int position = 0;
				for (int i = 0; i < adapter.getDatas().size(); i++) {
					String letter = StringUtil.getLetter(adapter.getDatas()
							.get(i).getLetter());
					if (s.compareTo(letter) >= 0) {
						position = i;
					}
				}
				listView.setSelection(position);
			}
		});
		// handleData only starts a background load, so refreshFooter right after it shows the
		// count the adapter holds before that load finishes.
		handleData();
		refreshFooter();
	}

	@OptionsItem(R.id.action_add_services)
	void clickAdd() {
		startActivity(MapIntentBuilder.buildServiceAdd());
	}

	/**
	 * If the query throws, data stays null and is still passed to refreshView in finally, so the
	 * refresh indicator stops and the empty layout appears.
	 */
	@Background
	void handleData() {
		showLoading();
		List<ServiceSubscribeInfo> data = null;
		try {
			data = serviceSubscribeDao.queryForAll();
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			refreshView(data);
		}
		hideLoading();
	}

	/**
	 * Runs on the UI thread. It replaces the adapter's data with the new collection and shows the
	 * empty layout when the adapter has no rows.
	 */
	@UiThread
	void refreshView(Collection<ServiceSubscribeInfo> data) {
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		refreshFooter();
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}

	void refreshFooter() {
		// The resource string is used as a format string with the adapter's row count as its only
		// argument.
		footer_tv.setText(String.format(service_group_footer,
				adapter.getCount()));
	}

	/**
	 * Both event handlers do the same thing: they reload the whole list from the local table
	 * through handleData, which does the work off the main thread.
	 */
	public void onEventMainThread(MdEvent.SerivceSubscribeChangeEvent event) {
		handleData();
	}

	public void onEventMainThread(MdEvent.PushMessageChangeEvent event) {
		handleData();
	}

}
