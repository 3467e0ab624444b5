/*
 * Shows a paged message history for the service whose id arrives in the "sid" extra. On start,
 * handleData resolves the service's details, first from the local subscription table and otherwise
 * from the REST API, so that refreshView can set the title and give the adapter the subscription.
 * At the same time handleMessage loads the first page of messages. Pulling up from the bottom
 * fetches the adapter's next page and appends it. Both loads run on background threads and post
 * their results to UI-thread methods.
 */
package com.branoro.map.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ServiceBean;
import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceHistoryListAdapter;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.ServiceRestClient;
import com.branoro.rest.result.ServiceResult;

import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * 功能描述：历史记录
 * 
 * @类名：ServiceHistoryActivity
 * @包名：com.branoro.map.activity
 */
@EActivity(R.layout.view_common_pulltorefresh_listview)
public class ServiceHistoryActivity extends MdBaseActivity {

	@ViewById(R.id.empty_layout)
	View empty_layout;
	@ViewById(R.id.pullToRefreshListView)
	PullToRefreshListView pullToRefreshListView;
	ListView chat_list;
	@RestService
	ServiceRestClient serviceRestClient;
	@Bean
	MdRestErrorHandler mdRestErrorHandler;
	@Bean
	ServiceHistoryListAdapter adapter;
	@Bean
	ServiceBean serviceBean;
	@Bean
	ServiceSubscribeDao serviceSubscribeDao;
	@Extra(value = "sid")
	String sid;
	ServiceSubscribeInfo curSubscribeInfo;

	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(getString(R.string.history_msg));
		// The REST client's root URL and error handler are set here, before the two background
		// loads below use the client.
		serviceRestClient.setRootUrl(URL.MXP);
		serviceRestClient.setRestErrorHandler(mdRestErrorHandler);
		chat_list = pullToRefreshListView.getRefreshableView();
		// An empty BitmapDrawable as selector removes the row press highlight, and a null divider
		// removes the lines between rows.
		chat_list.setSelector(new BitmapDrawable());
		chat_list.setDivider(null);
		chat_list.setAdapter(adapter);
		chat_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
		// The pull is taken at the bottom of the list, and each pull appends the adapter's next
		// page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						handleMessage(true, adapter.nextPageNo());
					}

				});
		handleData();
		handleMessage(false, adapter.fristPagNo());
	}

	@Background
	void handleData() {
		try {
			// The network is asked only when the service is not in the local subscription table. A
			// remote result is used only if checkResult passes and its content is not null.
			curSubscribeInfo = serviceSubscribeDao.queryForSid(sid);
			if (curSubscribeInfo == null) {
				String sessionKey = configuration
						.getString("user_sessionkey");
				ServiceResult result = serviceRestClient.getServiceById(
						sessionKey, sid, URL.APPKEY);
				if (mdRestErrorHandler.checkResult(result)
						&& result.getContent() != null) {
					curSubscribeInfo = result.getContent();
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			// Always called, even after a failure. refreshView ignores a null result, so the title
			// then stays "history".
			refreshView(curSubscribeInfo);
		}
	}

	@Background
	void handleMessage(boolean isLoadMore, int pageNo) {
		// A first-page load clears the adapter before fetching, so the list starts over. A
		// load-more call keeps the rows it already has.
		if (!isLoadMore) {
			adapter.clearData();
		}
		List<ServiceMessageInfo> data = null;
		try {
			data = serviceBean.fetchHistory(sid, pageNo);
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			// On failure data is null, but refreshMessage still runs so the refresh indicator
			// stops.
			refreshMessage(data, isLoadMore);
		}
	}

	@UiThread
	void refreshView(ServiceSubscribeInfo serviceSubscribeInfo) {
		if (serviceSubscribeInfo != null) {
			getCustomActionBar().setTitle(serviceSubscribeInfo.getServiceName());
			adapter.setCurSubscribeInfo(curSubscribeInfo);
		}

	}

	@UiThread
	void refreshMessage(Collection<ServiceMessageInfo> data, boolean isLoadMore) {
		// An empty or null page adds nothing but still ends the refresh. The empty layout appears
		// only when the adapter holds no messages at all.
		if (data != null && !data.isEmpty()) {
			adapter.addData(data);
		}
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}

}
