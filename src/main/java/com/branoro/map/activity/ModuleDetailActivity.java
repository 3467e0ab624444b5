/*
 * Shows one installed module's details, looked up by the identifier extra, and lets the user open,
 * favorite or upgrade it. After the views are bound, updateData loads the module from the database
 * on a background thread. refreshView then fills the header, version, release note and favorite
 * controls on the UI thread and starts getSnapshot, whose result feeds a horizontal RecyclerView
 * of screenshot images. The module field is the shared state: every click and event handler checks
 * it for null, and module events whose identifier matches rerun the same load-and-refresh chain.
 */
package com.branoro.map.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.AppBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.util.ScreenUtil;
import com.branoro.database.ModuleDao;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.result.SnapshotResult;
import com.branoro.widget.SwitchButton;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.DrawableRes;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_module_detail)
@OptionsMenu({R.menu.close})
public class ModuleDetailActivity extends MdBaseActivity {

    // Also the serial key of both background tasks, so updateData and getSnapshot run one at a
    // time, in the order they were queued.
    private static final String TAG = "ModuleDetailActivity";

    @App
    MapApplication application;

    @ViewById(R.id.app_icon)
    ImageView appIcon;

    @ViewById(R.id.progress_bar)
    ProgressBar progress_bar;

    @ViewById(R.id.app_name)
    TextView appName;

    @ViewById(R.id.app_version)
    TextView appVersion;

    @ViewById(R.id.app_info)
    TextView appInfo;

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewById(R.id.fav_iv)
    TextView appFav;

    @ViewById(R.id.show_detail)
    TextView showDetail;

    @ViewById(R.id.fav_layout)
    View fav_layout;

    @ViewById(R.id.update_layout)
    View update_layout;

    @ViewById(R.id.switch_updata_data)
    SwitchButton switchBtn;

    @ViewById(R.id.message_subscribe_layout)
    LinearLayout subscribeLayout;

    @DrawableRes(R.drawable.btn_gray_selector)
    Drawable favDrawable;

    @DrawableRes(R.drawable.ic_fav_del_selector)
    Drawable ic_fav_del_selector;

    @DrawableRes(R.drawable.ic_fav_add_selector)
    Drawable ic_fav_add_selector;

    @StringRes(R.string.module_detail_title)
    String module_detail_title;

    @StringRes(R.string.current_version)
    String current_version;

    @StringRes(R.string.app_set_always)
    String app_set_always;

    @StringRes(R.string.app_seted_always)
    String app_seted_always;

    @Bean
    ModuleDao moduleDao;

    @Bean
    ModuleBean moduleBean;

    @Bean
    SettingBean mSettingBean;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    AppBean appBean;

    @Extra("identifier")
    String identifier;

    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    @StringRes
    String base_appkey;

    // Created anew for each non-empty snapshot result rather than refilled through setData.
    private RecyclerAdapter adapter;

    // Null until updateData finds the module, and stays null if the lookup returns nothing or
    // throws; it is written on the background thread and read on the UI thread.
    ModuleInfo module;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @AfterViews
    void afterViews() {

        getCustomActionBar().setTitle(module_detail_title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Pauses image loading while the strip scrolls and resumes it once scrolling stops, so
        // image requests do not run during a scroll or fling.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    applicationBean.getImageLoader().resume();
                } else {
                    applicationBean.getImageLoader().pause();
                }
            }
        });

        // Returns at once; the query runs on the serial background thread.
        updateData();
    }

    @Click(R.id.btn_start)
    void clickStart() {
        // Before the background lookup finishes, or when it found nothing, a tap does nothing.
        if (module != null) {
            // Native modules open in ModuleNativeActivity, which looks the identifier up again;
            // other modules open as web content with the entry name "main".
            if (module.isNative()) {
                ModuleNativeActivity_.intent(this).identifier(module.getIdentifier()).start();
            } else {
                startActivity(MapIntentBuilder.buildModuleWeb("main", module.getIdentifier()));
            }
        }
    }

    @Click(R.id.fav_layout)
    void clickFav() {
        if (module != null) {
            // Nothing on screen changes here; the favorite label and icon are only redrawn by
            // refreshView.
            moduleBean.favorite(module);
        }
    }

    @Click(R.id.update_layout)
    void clickUpdate() {
        // A null module and a module that is not updatable both end in the no-upgrade toast.
        if (module != null && module.isUpdatable()) {
            moduleBean.upgrade(module);
        } else {
            applicationBean.showToast(R.string.tips_module_no_upgrade);
        }
    }

    @Click(R.id.more_layout)
    void clickMore() {
        // The label's current text is the toggle state: "more" means collapsed, so the note
        // expands to 100 lines and the label switches to pack-up; any other text collapses the
        // note back to 2 lines.
        if (getString(R.string.more).equals(showDetail.getText())) {
            appInfo.setMaxLines(100);
            showDetail.setText(getString(R.string.pack_up));
        } else {
            appInfo.setMaxLines(2);
            showDetail.setText(getString(R.string.more));
        }
    }

    @Background(serial = TAG)
    void updateData() {

        // A SQLException is only printed; module keeps its previous value and refreshView still
        // runs.
        try {
            module = moduleDao.queryForIdentifier(identifier);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Posted to the UI thread, since the view setters must not run on this background thread.
        refreshView();
    }

    @Background(serial = TAG)
    void getSnapshot() {
        // Only reached from refreshView with a non-null module, and queued behind any running
        // updateData on the same serial executor.
        SnapshotResult result = application.getRestClient().getSnapshot(module.getIdentifier(), module.getVersion(), base_appkey);
        // A failed check leaves the existing screenshot strip as it is.
        if (mdRestErrorHandler.checkResult(result)) {
            refreshSnapshot(result.getContent());
        }
    }

    // REUSE runs the body directly when the caller is already on the UI thread instead of posting
    // it.
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshSnapshot(List<SnapshotResult.Content> list) {
        // An empty list keeps whatever adapter an earlier result set.
        if (list.size() > 0) {
            adapter = new RecyclerAdapter(list, this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void refreshView() {
        if (module != null) {

            applicationBean.loadUrlImage(appIcon, URL.getDownloadUrl(module.getIcon()), R.drawable.appicon, ScreenUtil.dip2px(context, 30));
            appName.setText(module.getName());

            // Stays empty unless a newer entry exists: for example current version 1.0 with an
            // available 1.2 gives the suffix "->1.2", shown after the current-version label.
            String newVersion = "";
            if (module.isUpdatable()) {
                ModuleInfo m = appBean.getModuleByIdentifier(module.getIdentifier());
                if (m != null) {
                    newVersion = "->" + m.getVersion();
                }
            }
            appVersion.setText(current_version + module.getVersion() + newVersion);
            appInfo.setText(module.getReleaseNote());

            appFav.setText(module.isFavorited() ? app_seted_always : app_set_always);

            // setCompoundDrawables draws each drawable within its own bounds, so both icons get
            // their intrinsic size first; with empty bounds they would not appear.
            ic_fav_del_selector.setBounds(0, 0, ic_fav_del_selector.getIntrinsicWidth(), ic_fav_del_selector.getIntrinsicHeight());
            ic_fav_add_selector.setBounds(0, 0, ic_fav_add_selector.getIntrinsicWidth(), ic_fav_add_selector.getIntrinsicHeight());
            appFav.setCompoundDrawables(module.isFavorited() ? ic_fav_del_selector : ic_fav_add_selector, null, null, null);

            // Auto-favorited modules hide the favorite toggle, and the upgrade row shows only
            // while an update is available.
            fav_layout.setVisibility(module.isAutoFav() ? View.GONE : View.VISIBLE);
            update_layout.setVisibility(module.isUpdatable() ? View.VISIBLE : View.GONE);

            // Every refresh, including those caused by module events, fetches the snapshots again.
            getSnapshot();
        }
    }

    @OptionsItem(R.id.action_close)
    void actionClose() {
        // If the main activity is already in the back stack, CLEAR_TOP brings it forward and
        // finishes the activities above it, this one included.
        startActivity(MapIntentBuilder.buildMain(null).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
        // Only events for this screen's module reload it; events arriving before the first lookup
        // completes are ignored because module is still null.
        if (event.getModule() != null && module != null && event.getModule().getIdentifier().equals(module.getIdentifier())) {
            updateData();
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
        if (event.getModule() != null && module != null && event.getModule().getIdentifier().equals(module.getIdentifier())) {
            updateData();
        }
    }

    // Only the progress bar changes here: module types 1 and 5 show it with the reported progress,
    // types 2 and 0 hide and reset it, and any other type leaves it as it is.
    public void onEventMainThread(MdEvent.RefreshModuleProgressEvent event) {
        if (event.getModule() != null && module != null && event.getModule().getIdentifier().equals(module.getIdentifier())) {
            ModuleInfo m = event.getModule();
            if (m.getModuleType() == 1 || m.getModuleType() == 5) {
                progress_bar.setVisibility(View.VISIBLE);
                progress_bar.setProgress(event.getProgress());
            } else if (m.getModuleType() == 2 || m.getModuleType() == 0) {
                progress_bar.setVisibility(View.GONE);
                progress_bar.setProgress(0);
            }
        }
    }

    // Binds each snapshot entry to one image cell; the list it holds is the one handed over by
    // refreshSnapshot.
    private class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

        private LayoutInflater inflater;

        private List<SnapshotResult.Content> datas;

        private RecyclerAdapter(List<SnapshotResult.Content> datas, Context context) {
            this.datas = datas;
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<SnapshotResult.Content> datas) {
            this.datas = datas;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with a null parent, so the item root's layout attributes have no container
            // to be applied against.
            View view = inflater.inflate(R.layout.view_simple_image_list_item, null, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            final SnapshotResult.Content info = datas.get(position);

            // A null entry leaves a recycled cell showing whatever image it had before.
            if (info != null) {
                applicationBean.loadUrlImage(viewHolder.image_iv, URL.getDownloadUrl(info.getSnapshot()));
            }

        }

        @Override
        public int getItemCount() {
            return datas != null ? datas.size() : 0;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_iv;

        public ViewHolder(View view) {
            super(view);
            image_iv = (ImageView) view.findViewById(R.id.image_iv);
        }
    }
}
