/*
 * Lists categories with their modules inside the module chooser screen. updateData loads them from
 * CategoryDao on a background thread and passes them to refreshView on the UI thread, which
 * toggles an empty-state view. A tap hands the chosen category to a new ModuleChooserFragment_
 * shown by the hosting activity, and a module change event reloads the list.
 */
package com.branoro.map.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.CategoryDao;
import com.branoro.map.R;
import com.branoro.map.activity.ModuleChooserActivity;
import com.branoro.map.adapter.CategoryAdapter;
import com.branoro.model.CategoryInfo;

import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.view_common_listview)
public class CategoryChooseFragment extends MdBaseChooserFragment {
    private static final String TAG = CategoryChooseFragment.class.getSimpleName();

    @ViewById(R.id.listView)
    ListView listView;
    @ViewById(R.id.empty_layout)
    View empty_layout;

    @Bean
    CategoryAdapter adapter;
    @Bean
    CategoryDao categoryDao;
    @Bean
    ApplicationBean applicationBean;

    @AfterViews
    void afterViews() {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                CategoryInfo curCategory = (CategoryInfo) parent.getAdapter().getItem(position);
                if (curCategory != null) {
                    // The category travels as a serializable "category" argument. The cast
                    // requires the host activity to be a ModuleChooserActivity.
                    MdBaseChooserFragment fragment = new ModuleChooserFragment_();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("category", curCategory);
                    fragment.setArguments(bundle);
                    ((ModuleChooserActivity) getActivity()).changeFragment(fragment);
                }
            }
        });

        // Image loading is paused while the list scrolls and resumed once it is idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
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

        updateData();
    }

    @Background
    void updateData() {
        // showLoading and hideLoading post their work to the main thread, which is why they can be
        // called from this background method.
        showLoading();
        List<CategoryInfo> lists = null;
        try {
            lists = categoryDao.queryWithModule();
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            // This runs even when the query throws, with lists then null, and the loading dialog
            // is always hidden afterwards.
            refreshView(lists);
            hideLoading();
        }
    }

    @UiThread
    void refreshView(Collection<CategoryInfo> categories) {
        adapter.setData(categories);
        adapter.notifyDataSetChanged();
        // The empty-state view appears when the adapter reports no rows, and is hidden otherwise.
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Module installs or removals change the categories' module lists, so the whole list is
     * reloaded.
     */
    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
        updateData();
    }

}
