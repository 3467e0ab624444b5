/*
 * Shows the user's favorite modules in a four-column, pull-to-refresh grid whose cells can be
 * dragged to reorder. handleData reads the sorted favorites from ModuleDao on a background thread
 * and hands them to refreshView on the UI thread, which fills the adapter and ends the pull
 * indicator. A tap opens, upgrades or adds a module, a long press starts drag editing, and a drop
 * saves the new order through moduleBean.sortFavorite. The fields curPostion, isUpdating and the
 * adapter's edit flag are shared between the grid listeners and the onEventMainThread handlers.
 * Those handlers reload the list after module changes, fetch task counts after login and draw
 * per-cell upgrade progress.
 */
package com.branoro.map.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshDynamicGridView;
import com.branoro.MapApplication;
import com.branoro.bean.AdapterBean;
import com.branoro.bean.AppBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.ModuleDao;
import com.branoro.ess.bean.EssBean;
import com.branoro.map.R;
import com.branoro.map.activity.ModuleNativeActivity_;
import com.branoro.map.activity.ModuleWebActivity_;
import com.branoro.map.adapter.FavoriteGridAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.TaskCountResult;
import com.branoro.widget.dynamicgrid.DynamicGridView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * @ClassName: AppFragment
 */
@EFragment(R.layout.fragment_app)
public class AppFragment extends MdBaseFragment {
    @ViewById(R.id.common_title_tv)
    TextView common_title_tv;

    @ViewById(R.id.common_right_btn)
    Button common_right_btn;
    @ViewById(R.id.common_right_ibtn)
    ImageButton common_right_ibtn;
    @ViewById(R.id.gridView)
    PullToRefreshDynamicGridView gridView;
    @ViewById(R.id.app_layout)
    View app_layout;
    /**
     * Index of the cell being long-pressed or dragged; it follows the drag and is marked selected
     * when edit mode ends.
     */
    private int curPostion;
    /**
     * True while upgrade progress events arrive, and cleared by module change or failure events;
     * while it is true a long press does not start edit mode.
     */
    boolean isUpdating;

    @App
    MapApplication application;
    @Bean
    ModuleBean moduleBean;
    @Bean
    ModuleDao moduleDao;
    @Bean
    ApplicationBean applicationBean;
    @Bean
    FavoriteGridAdapter adapter;
    @Bean
    AppBean appBean;
    @Bean
    AdapterBean adapterBean;
    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    @StringRes
    String home_work;
    @StringRes
    String base_appkey;

    @Bean
    EssBean mEssBean;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerStickyEvent();
    }

    @AfterViews
    void afterViews() {
        common_title_tv.setText(home_work);

        common_right_ibtn.setImageResource(R.drawable.ic_more_map_selector);

        // The pack type decides the header buttons: MAP shows the more button, while MMP and every
        // other type hide both right buttons. MAP leaves common_right_btn at its layout
        // visibility.
        switch (application.getPackType()) {
            case MAP:
                common_right_ibtn.setVisibility(View.VISIBLE);
                break;
            case MMP:
                common_right_ibtn.setVisibility(View.GONE);
                common_right_btn.setVisibility(View.GONE);
                break;
            default:
                common_right_ibtn.setVisibility(View.GONE);
                common_right_btn.setVisibility(View.GONE);
                break;
        }

        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        gridView.setPullToRefreshOverScrollEnabled(false);
        gridView.getRefreshableView().setNumColumns(4);
        gridView.getRefreshableView().setWobbleInEditMode(false);
        // Fires when the grid leaves edit mode, for example after a drop. It sets the adapter's
        // edit flag and selects the cell at curPostion, so a drag from cell 2 to cell 5 leaves
        // cell 5 marked.
        gridView.getRefreshableView().setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean inEditMode) {
                if (!inEditMode) {
                    adapter.setIsEdit(true);
                    adapter.setSelected(curPostion); // 设置选中状态
                    adapter.notifyDataSetChanged();
                }
            }
        });
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 取消删除事件
                if (!cancelEdit()) {
                    ModuleInfo curModule = (ModuleInfo) parent.getAdapter().getItem(position);
                    if (curModule != null) {
                        // An upgradable module is upgraded rather than opened. Native modules open
                        // in the native activity, and every other module opens in the web activity
                        // with origin "main".
                        if (curModule.isUpdatable()) {
                            moduleBean.upgrade(curModule);
                        } else if (curModule.isNative()) {
                            ModuleNativeActivity_.intent(AppFragment.this.getActivity()).identifier(curModule.getIdentifier()).start();
                        } else {
                            ModuleWebActivity_.intent(AppFragment.this.getActivity()).from("main").identifier(curModule.getIdentifier()).start();
                        }

                    } else {
                        // A null item, one with no ModuleInfo behind it, opens the app category
                        // screen.
                        startActivity(MapIntentBuilder.buildAppCategory());
                    }
                }
            }
        });

        gridView.getRefreshableView().setOnDropListener(new DynamicGridView.OnDropListener() {

            @Override
            public void onActionDrop() {
                // The order is saved only when the drop ends a real edit-mode drag. stopEditMode
                // fires the edit-mode listener above, and sortFavorite then receives the adapter's
                // current item order.
                if (gridView.getRefreshableView().isEditMode()) {
                    gridView.getRefreshableView().stopEditMode();
                    moduleBean.sortFavorite(adapter.getItems());
                }
            }
        });

        gridView.getRefreshableView().setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragStarted(int position) {
                curPostion = position;
                // Clears the edit flag so cells redraw without edit decoration while being
                // dragged.
                adapter.setIsEdit(false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                curPostion = newPosition;
            }
        });
        gridView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, int position, long id) {
                        ModuleInfo curModule = (ModuleInfo) parent
                                .getAdapter().getItem(position);
                        // The long press is ignored for null items and while an upgrade is in
                        // progress. Returning true consumes the event in every case, so the item
                        // click listener does not also fire.
                        if (curModule != null && !isUpdating) {
                            gridView.getRefreshableView().startEditMode(position);
                            curPostion = position;
                            cancelEdit();
                        }
                        return true;
                    }
                });
        gridView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the grid scrolls and resumed once it is idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {
                    applicationBean.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });


        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DynamicGridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<DynamicGridView> refreshView) {
                // Every pull reloads apps through appBean, and only the MAP pack type also
                // requests task counts.
                appBean.loadApp();
                switch (application.getPackType()) {
                    case ESS:
                        break;
                    case MAP:
                        getTaskCount();
                        break;
                    case MMP:
                        break;
                    case FX_VPN:
                        break;
                    default:
                        break;
                }
            }
        });

        handleData();
    }

    @Background
    void handleData() {
        // If the query throws, datas stays null. The finally block still calls refreshView, so the
        // pull indicator completes and edit state is cleared even on failure.
        List<ModuleInfo> datas = null;
        try {
            datas = moduleDao.queryForFavoritedBySort();
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            refreshView(datas);
        }
    }

    @Background
    void getTaskCount() {
        // The request runs only when a user JID is configured. It sends the uid, the platform
        // "android", the app key, the stored session key, the app version and the SSO token, and
        // posts a RefreshTaskCountEvent only when checkResult accepts the result.
        if (!TextUtils.isEmpty(configuration.getUserJid())) {
            TaskCountResult result = application.getRestClient().getTaskCountData(application.getUid(), "android", base_appkey, configuration.getString("user_sessionkey"), URL.APP_VERSION, configuration.getString("user_ssotoken"));
            if (mdRestErrorHandler.checkResult(result)) {
                MdEvent.RefreshTaskCountEvent event = new MdEvent.RefreshTaskCountEvent();
                event.setResult(result);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Click(R.id.common_search_lbtn)
    void clickSearch() {
        startActivity(MapIntentBuilder.buildModuleSearch());
    }


    @Click(R.id.common_right_btn)
    void clickAppStore() {
        startActivity(MapIntentBuilder.buildAppCategory());
    }

    @Click(R.id.common_right_btn_scan)
    void clickScan() {
        startActivity(MapIntentBuilder.buildCapture());
    }

    @Click(R.id.common_right_ibtn)
    void clickMore() {
        // Toggles the extra menu panel between shown and gone.
        if (app_layout.isShown()) {
            app_layout.setVisibility(View.GONE);
        } else {
            app_layout.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.btn_update_all)
    void clickUpdateAll() {
        // Update-all acts only for the MMP pack type; every other type ignores the click.
        switch (application.getPackType()) {
            case ESS:
                break;
            case MAP:
                break;
            case MMP:
                updateAll();
                break;
            case FX_VPN:
                break;
            default:
                break;
        }
    }

    @Background
    void updateAll() {
        try {
            List<ModuleInfo> modules = moduleDao.queryForUpdateable();
            // A null or empty list shows a no-upgrade toast; otherwise each updatable module is
            // upgraded in turn. A query failure is only logged.
            if (modules == null || modules.isEmpty()) {
                applicationBean.showToast(R.string.tips_module_no_upgrade);
            } else {
                for (ModuleInfo m : modules) {
                    moduleBean.upgrade(m);
                }
            }
        } catch (SQLException e) {
            FxLog.e(e.getMessage());
        }
    }

    @Click(R.id.common_details_layout)
    void clickAppLayout() {
        if (app_layout.isShown()) {
            app_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whether the adapter was in edit state before the call and clears that state if so.
     * Returns false when the adapter is null.
     */
    public boolean cancelEdit() {
        boolean isEdit = false;
        if (adapter != null) {
            isEdit = adapter.getIsEdit();
            if (isEdit) {
                adapter.setIsEdit(false);
                adapter.notifyDataSetChanged();
            }
        }

        return isEdit;
    }

    /**
     * REUSE runs the body at once when already on the UI thread, and otherwise posts it to the UI
     * thread, so both handleData and event handlers can call it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView(List<ModuleInfo> datas) {
        adapter.set(datas);
        adapter.notifyDataSetChanged();
        gridView.onRefreshComplete();
        // Any edit state left over from before the reload is dropped along with the old data.
        cancelEdit();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshTaskCount(TaskCountResult result) {
        adapter.setTaskCountResult(result);
        adapter.notifyDataSetChanged();
    }


    /**
     * Both a finished and a failed module change end the updating state and reload the favorites,
     * so cells lose their progress look.
     */
    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
        isUpdating = false;
        handleData();
    }

    public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
        isUpdating = false;
        handleData();
    }

    /**
     * After a successful login only the MAP pack type refreshes task counts; a failure does
     * nothing.
     */
    public void onEventMainThread(final MdEvent.LoginEvent event) {
        switch (event.getState()) {
            case Success:
                switch (application.getPackType()) {
                    case ESS:
                        break;
                    case MAP:
                        getTaskCount();
                        break;
                    case MMP:
                        break;
                    case FX_VPN:
                        break;
                    default:
                        break;
                }
                break;
            case Fail:
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleProgressEvent event) {
        // Progress events mark the fragment as updating, which blocks long-press editing until a
        // change or failure event arrives.
        if (event.getModule() != null) {
            isUpdating = true;
            ModuleInfo m = event.getModule();
            // Cells are found by a tag equal to the module identifier; a module whose cell is not
            // in the view tree is skipped.
            View root = gridView.findViewWithTag(m.getIdentifier());
            if (root != null) {
                // Wraps the existing cell view in a new ViewHolder only to reach its progress bar.
                FavoriteGridAdapter.ViewHolder holder = new FavoriteGridAdapter.ViewHolder(root);
                if (holder != null) {
                    // Module types 1 and 5 show the bar at the event's progress and dim the cell.
                    // Types 2 and 0 hide and reset the bar and restore full opacity. Any other
                    // type leaves the cell unchanged.
                    if (m.getModuleType() == 1
                            || m.getModuleType() == 5) {
                        //更新中
                        if (holder.progress_bar != null) {
                            holder.progress_bar.setVisibility(View.VISIBLE);
                            holder.progress_bar.setProgress(event.getProgress());
                        }

                        // View.setAlpha exists only from API 11, so older devices skip the
                        // dimming.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            root.setAlpha(0.5f);
                    } else if (m.getModuleType() == 2 || m.getModuleType() == 0) {
                        //成功或失败
                        if (holder.progress_bar != null) {
                            holder.progress_bar.setVisibility(View.GONE);
                            holder.progress_bar.setProgress(0);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            root.setAlpha(1.0f);
                    }
                }
            }
        }
    }
}
