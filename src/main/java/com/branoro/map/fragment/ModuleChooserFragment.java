/*
 * Lists the modules of the category passed as the "category" argument and lets the user either
 * pick one module or toggle several, depending on the hosting activity. With no category it pops
 * itself off the back stack; otherwise it configures the adapter from the activity's selection
 * state, wires taps and scrolling, and loads the modules off the main thread. Selection state
 * lives in ModuleChooserActivity: the private helpers read and change it there, and under any
 * other host they fall back to null or false or do nothing. In choose mode taps change the
 * activity's id list; otherwise the tapped module is returned as the activity result and the
 * activity finishes.
 */
package com.branoro.map.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.log.FxLog;
import com.branoro.database.ModuleDao;
import com.branoro.map.R;
import com.branoro.map.activity.ModuleChooserActivity;
import com.branoro.map.adapter.ModuleChooserListAdapter;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 模块选择
 */
@EFragment(R.layout.view_common_listview)
public class ModuleChooserFragment extends MdBaseChooserFragment {

    /**
     * Also names the serial background queue, so loads from this fragment run one at a time.
     */
    private static final String TAG = "ModuleChooserFragment";
    @Bean
    ApplicationBean applicationBean;

    @Bean
    ModuleChooserListAdapter adapter;
    @Bean
    ModuleDao moduleDao;

    @FragmentArg("category")
    CategoryInfo mCategoryInfo;

    @ViewById(R.id.listView)
    ListView listView;

    @ViewById(R.id.empty_layout)
    View empty_layout;

    @AfterViews
    void afterViews() {
        // Without a category there is nothing to query, so the fragment leaves at once.
        if (mCategoryInfo == null) {
            popBackStack();
        } else {
            // Checkboxes appear only in choose mode, and the activity's current ids tell the
            // adapter which rows start checked.
            adapter.setShowCheckBox(getIsChoonse());
            adapter.setWids(getWids());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ModuleInfo moduleInfo = (ModuleInfo) parent.getAdapter().getItem(position);
                    if (moduleInfo != null) {
                        String wid = moduleInfo.getIdentifier();
                        // Choose mode toggles membership; the else branch returns a single pick.
                        if (getIsChoonse()) {

                            // 不能修改原有数据
                            if (!getOriginalWids().contains(wid)) {
                                // 选择
                                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                                // The row's checkbox is flipped first and its new state decides
                                // the change: unchecked to checked adds the id, checked to
                                // unchecked removes it.
                                checkBox.toggle();

                                if (checkBox.isChecked()) {
                                    addWid(wid);
                                } else {
                                    removeWid(wid);
                                }
                            }

                        } else {
                            Intent intent = new Intent();
                            // The module goes back to the caller under the "widgetInfo" key with
                            // RESULT_OK.
                            intent.putExtra("widgetInfo", moduleInfo);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            });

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
    }

    @Background(serial = TAG)
    void handleData() {
        // refreshView is posted to the UI thread from here, so hideLoading may run before the list
        // is actually updated.
        showLoading();
        Collection<ModuleInfo> lists = null;
        try {
            // A SQLException leaves lists null, which is still passed on below.
            lists = moduleDao.queryForCategory(mCategoryInfo.getId());
        } catch (SQLException e) {
            FxLog.e(e.getMessage());
        } finally {
            // The finally block makes sure the list and empty view are updated even when the query
            // fails.
            refreshView(lists);
        }
        hideLoading();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(Collection<ModuleInfo> lists) {
        adapter.setData(lists);
        adapter.notifyDataSetChanged();

        // As in the message list, emptiness is judged from the adapter's count after setData.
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
     * Does nothing unless the host is ModuleChooserActivity, which owns the selected ids.
     */
    private void addWid(String wid) {
        if (getActivity() instanceof ModuleChooserActivity) {
            ((ModuleChooserActivity) getActivity()).addWid(wid);
        }
    }

    private void removeWid(String wid) {
        if (getActivity() instanceof ModuleChooserActivity) {
            ((ModuleChooserActivity) getActivity()).removeWid(wid);
        }
    }

    /**
     * Returns null under any other host, so the adapter then gets no preselected ids.
     */
    private ArrayList<String> getWids() {
        if (getActivity() instanceof ModuleChooserActivity) {
            return ((ModuleChooserActivity) getActivity()).getWidList();
        }
        return null;
    }

    private List<String> getOriginalWids() {
        if (getActivity() instanceof ModuleChooserActivity) {
            return ((ModuleChooserActivity) getActivity()).getOriginalWids();
        }
        return null;
    }

    /**
     * False under any other host, which puts the fragment in single-pick mode.
     */
    private boolean getIsChoonse() {
        if (getActivity() instanceof ModuleChooserActivity) {
            return ((ModuleChooserActivity) getActivity()).getIsChoonse();
        }
        return false;
    }
}
