/*
 * Lists the modules of one category passed in the launching intent and opens the detail screen for
 * a tapped row. handleData queries the category's modules on a serial background thread, and
 * refreshView pushes them into the adapter on the UI thread and toggles the empty view. Change and
 * failure events reload the whole list, while progress events update only the progress bar of the
 * matching visible row.
 */
package com.branoro.map.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.bean.AdapterBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.ModuleDao;
import com.branoro.map.R;
import com.branoro.map.adapter.ModuleListAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 应用组件列表
 */
@EActivity(R.layout.view_common_listview)
@OptionsMenu({R.menu.module_list})
public class ModuleListActivity extends MdBaseActivity {

    private static final String TAG = "ModuleListActivity";

    @Bean
    ModuleDao moduleDao;
    @Bean
    ModuleBean moduleBean;

    @Bean
    ApplicationBean applicationBean;

    @ViewById(R.id.listView)
    ListView listView;

    @ViewById(R.id.empty_layout)
    View empty_layout;

    @Bean
    ModuleListAdapter adapter;

    @Extra("category")
    CategoryInfo mCategoryInfo;

    @Bean
    AdapterBean adapterBean;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @AfterViews
    void afterViews() {
        // Without a category there is nothing to query, so the screen closes before any listener
        // or load is set up.
        if (mCategoryInfo == null) {
            finish();
            return;
        }
        getCustomActionBar().setTitle(mCategoryInfo.getName());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleInfo item = (ModuleInfo) parent.getAdapter().getItem(position);
                if (item != null) {
                    startActivity(MapIntentBuilder.buildModuleDetail(item.getIdentifier()));
                }
            }
        });
        // Image loading is paused during a scroll or fling and resumed when the list is idle.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        handleData();
    }

    @OptionsItem(R.id.action_all_update)
    void updateAll() {
        try {
            // Runs on the UI thread. Each updatable module of this category gets its own upgrade
            // call; an empty result only shows a toast, and a query failure is logged with nothing
            // shown to the user.
            List<ModuleInfo> updateList = moduleDao.queryForUpdateable(mCategoryInfo.getId());

            if (updateList.isEmpty())
                applicationBean.showToast(getString(R.string.tips_module_no_upgrade));
            else {
                for (ModuleInfo item : updateList) {
                    moduleBean.upgrade(item);
                }
            }

        } catch (SQLException e) {
            FxLog.e(e.getMessage());
        }
    }

    @Background(serial = TAG)
    void handleData() {
        // showLoading and hideLoading bracket the query and the posting of its result.
        showLoading();

        List<ModuleInfo> lists = null;
        try {
            lists = moduleDao.queryForCategory(mCategoryInfo.getId());
        } catch (SQLException e) {
            FxLog.e(e.getMessage());
        } finally {
            // In finally so the view is refreshed even when the query throws, in which case lists
            // is still null.
            refreshView(lists);
        }
        hideLoading();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(Collection<ModuleInfo> lists) {

        adapter.setData(lists);
        adapter.notifyDataSetChanged();

        // The empty view follows the adapter's count after setData, not the list passed in.
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    // Reloads on a change to any module, not only to modules of this category.
    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
        handleData();
    }

    public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
        handleData();
    }

    public void onEventMainThread(MdEvent.RefreshModuleProgressEvent event) {
        if (event.getModule() != null) {
            ModuleInfo m = event.getModule();

            // Rows are found by a tag equal to the module identifier; a row that is not currently
            // laid out is not found and the event is dropped.
            View convertView = listView.findViewWithTag(m.getIdentifier());
            if (convertView != null) {
                // Wraps the existing row view only to reach its progress bar; types 1 and 5 show
                // progress, types 2 and 0 hide and reset it, others leave it unchanged.
                ModuleListAdapter.ViewHolder holder = new ModuleListAdapter.ViewHolder(convertView);
                if (m.getModuleType() == 1 || m.getModuleType() == 5) {
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.progress_bar.setProgress(event.getProgress());
                } else if (m.getModuleType() == 2 || m.getModuleType() == 0) {
                    holder.progress_bar.setVisibility(View.GONE);
                    holder.progress_bar.setProgress(0);
                }
            }
        }
    }

}
