/*
 * Discover tab with a title, a pull-to-refresh scroll view and a news entry. Pulling reloads apps
 * through appBean, and tapping the news row opens a web module.
 */
package com.branoro.map.fragment;

import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.branoro.MapApplication;
import com.branoro.bean.AppBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_found)
public class FoundFragment extends MdBaseFragment {
    @ViewById
    TextView common_title_tv;
    @ViewById
    PullToRefreshScrollView scroll_view;

    @App
    MapApplication application;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    AppBean appBean;

    @AfterViews
    void afterView() {
        common_title_tv.setText(getString(R.string.found));
        scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                appBean.loadApp();
                // The pull indicator completes right after loadApp is called, without waiting on
                // any later result.
                scroll_view.onRefreshComplete();
            }
        });
    }

    @Click(R.id.news_layout)
    void clickFound() {
        // Opens the "com.branoro.news" web module with the origin "main".
        startActivity(MapIntentBuilder.buildModuleWeb("main", "com.branoro.news"));
    }
}
