/*
 * Searches services by name through the REST API and lists the matches; tapping one opens that
 * service's detail screen. The search button checks the text field. Empty text clears the list
 * through refreshView(null); otherwise handleData queries on a background thread and posts the
 * result to refreshView on the UI thread, which replaces the list and shows or hides the empty
 * layout.
 */
package com.branoro.map.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceSearchAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.ServiceRestClient;
import com.branoro.rest.result.ServiceListResult;

import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.rest.RestService;

/**
 * 功能描述：放大镜
 * 
 * @类名：ServiceSearchActivity
 * @包名：com.branoro.map.activity
 */
@EActivity(R.layout.activity_service_search)
public class ServiceSearchActivity extends MdBaseActivity {

	@ViewById(R.id.listView)
	ListView listView;
	@ViewById(R.id.search_et)
	EditText search_et;
	@ViewById(R.id.empty_layout)
	View empty_layout;
	@RestService
	ServiceRestClient serviceRestClient;
	@StringRes(R.string.service_search)
	String service_search;
	@Bean
	ServiceSearchAdapter adapter;
	@Bean
	ApplicationBean applicationBean;
	@Bean
	MdRestErrorHandler mdRestErrorHandler;

	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(service_search);
		// The REST client is configured in afterViews, before any search can be clicked.
		serviceRestClient.setRootUrl(URL.MXP);
		serviceRestClient.setRestErrorHandler(mdRestErrorHandler);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A null item from the parent's adapter opens nothing.
				ServiceSubscribeInfo info = (ServiceSubscribeInfo) parent
						.getAdapter().getItem(position);
				if (info != null) {
					startActivity(MapIntentBuilder.buildServiceDetail(info
							.getServiceId()));
				}
			}
		});
	}

	@Click(R.id.action_search)
	void clickSearch() {
		// TextUtils.isEmpty only treats zero-length text as empty, so text made only of spaces
		// still starts a search.
		if (TextUtils.isEmpty(search_et.getText().toString())) {
			refreshView(null);
		} else {
			handleData();
		}
	}

	@Background
	void handleData() {
		showLoading();
		List<ServiceSubscribeInfo> data = null;
		try {
			String name = search_et.getText().toString();
			String sessionKey = configuration
					.getString("user_sessionkey");
			ServiceListResult result = serviceRestClient.getServiceForName(
					sessionKey, URL.APPKEY, name);
			// Content is used only if checkResult passes. Otherwise data stays null, the list is
			// emptied and the empty layout is shown.
			if (mdRestErrorHandler.checkResult(result)) {
				data = result.getContent();
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			// The finally block updates the list even when the request throws, so old results are
			// not left on screen.
			refreshView(data);
		}
		hideLoading();
	}

	@UiThread
	void refreshView(Collection<ServiceSubscribeInfo> data) {
		// setData replaces any earlier results rather than adding to them.
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}
}
