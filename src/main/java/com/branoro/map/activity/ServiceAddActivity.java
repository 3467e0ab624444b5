/*
 * Shows a pull-to-refresh list of services fetched from the REST server, with a search row on top
 * and an empty view when nothing comes back. `afterViews` wires the list, header, scroll and
 * refresh listeners, then starts the first load. Each load runs `handleData` on a background
 * thread. It fetches the list and passes it to `refreshView` on the UI thread, which replaces the
 * adapter's rows and toggles the empty view. A subscription change event triggers the same reload.
 */
package com.branoro.map.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ServiceBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.R;
import com.branoro.map.adapter.ServiceListAdapter;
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
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * The layout supplies the pull-to-refresh list and `empty_layout`, which stands in for the list
 * when the adapter has no rows.
 */
@EActivity(R.layout.view_common_pulltorefresh_listview)
public class ServiceAddActivity extends MdBaseActivity {

    @ViewById(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @ViewById(R.id.empty_layout)
    View empty_layout;

    @Bean
    MdRestErrorHandler mdRestErrorHandler;
    @RestService
    ServiceRestClient serviceRestClient;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    ServiceListAdapter adapter;
    @Bean
    ServiceSubscribeDao serviceSubscribeDao;
    @Bean
    ServiceBean serviceBean;
    @SystemService
    LayoutInflater inflater;

    /**
     * This is the inner `ListView` of the pull-to-refresh wrapper, taken in `afterViews`; the
     * header, adapter and listeners all go on it.
     */
    ListView listView;

    @AfterViews
    void afterViews() {

        getCustomActionBar().setTitle(getString(R.string.service_add));

        // The root URL and error handler must be set before the first request, which `handleData`
        // sends at the end of this method.
        serviceRestClient.setRootUrl(URL.MXP);
        serviceRestClient.setRestErrorHandler(mdRestErrorHandler);

        // Tapping the header opens the service search screen instead of acting as a list row.
        View headerView = inflater.inflate(R.layout.view_common_search, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MapIntentBuilder.buildServiceSearch());
            }
        });

        listView = pullToRefreshListView.getRefreshableView();
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header added, the list's adapter is a header-aware wrapper, so position 0
                // is the search row and yields no `ServiceSubscribeInfo`. The null check skips it.
                ServiceSubscribeInfo info = (ServiceSubscribeInfo) parent.getAdapter().getItem(position);
                if (info != null) {
                    startActivity(MapIntentBuilder.buildServiceDetail(info.getServiceId()));
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused during flings and resumed once scrolling stops, which
                // keeps scrolling smooth.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {
                    applicationBean.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 下拉刷新
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull from the top reloads the whole list; there is no paging from the bottom.
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                handleData();
            }
        });

        // This is the initial load, run once the views and listeners are in place.
        handleData();

    }

    /**
     * Runs on a background thread, so the network call never blocks the UI. Every path ends in
     * `refreshView`, even when `lists` is still null.
     */
    @Background
    void handleData() {

        showLoading();

        List<ServiceSubscribeInfo> lists = null;

        try {

            // With no logged-in user JID there is no request. The `finally` block still runs with
            // `lists` null.
            if(TextUtils.isEmpty(configuration.getUserJid())) {
                return;
            }

            String sessionKey = configuration.getString("user_sessionkey");
            ServiceListResult result = serviceRestClient
                    .getServiceAll(sessionKey, URL.APPKEY, application.getUid(), 2, -1);

            // When the error handler rejects the result, `lists` stays null, and the view is
            // refreshed with no data.
            if (mdRestErrorHandler.checkResult(result)) {
                lists = result.getContent();
            }

        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            // Runs on success, failure or early return, so onRefreshComplete() always stops the
            // pull indicator and the loading indicator goes.
            refreshView(lists);
            hideLoading();
        }

    }

    @UiThread
    void refreshView(Collection<ServiceSubscribeInfo> lists) {

        // `setData` replaces the rows rather than appending, so a repeated pull shows the latest
        // list only once.
        adapter.setData(lists);
        adapter.notifyDataSetChanged();

        pullToRefreshListView.onRefreshComplete();

        // empty_layout
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }

    }

    /**
     * After a subscription change elsewhere, the list is fetched again so it reflects the new
     * state.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MdEvent.SerivceSubscribeChangeEvent event) {
        handleData();
    }

}
