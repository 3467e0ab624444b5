package com.branoro.app.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.branoro.MapApplication;
import com.branoro.app.activity.MessageActivity_;
import com.branoro.app.adapter.DgGridAdapter;
import com.branoro.app.module.DgInfo;
import com.branoro.bean.AppBean;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.bean.PluginBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.CategoryDao;
import com.branoro.database.MessageDao;
import com.branoro.database.ModuleDao;
import com.branoro.map.R;
import com.branoro.map.fragment.MdBaseFragment;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.CategoryInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.widget.MideaGridView;

import java.util.ArrayList;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home of the shopping-guide users: the business modules of the app store (bis) and the feature
 * tiles of the shopping-guide web pack (features), the messages tile with the unread count, and
 * the header's shortcuts.
 */
@EFragment(R.layout.app_fragment_home)
public class HomeFragment extends MdBaseFragment {

    /** Identifier of the feature tile that opens the pushed messages. */
    public static final String MESSAGE = "message";

    @StringRes
    protected String new_version_pack;
    @StringRes(R.string.h5pack)
    protected String webpack;
    @StringRes
    protected String new_version_url;

    @App
    protected MapApplication application;
    @Bean
    protected PluginBean pluginBean;
    @Bean
    protected CategoryDao categoryDao;
    @Bean
    protected DgGridAdapter adapter_bis;
    @Bean
    protected ApplicationBean applicationBean;
    @Bean
    protected MessageDao messageDao;
    @Bean
    protected ModuleBean moduleBean;
    @Bean
    protected MdRestErrorHandler mdRestErrorHandler;
    @Bean
    protected DgGridAdapter adapter_features;
    @Bean
    protected ModuleDao moduleDao;
    @Bean
    protected AppBean appBean;

    @ViewById
    protected View div;
    @ViewById
    protected MideaGridView gridView_features;
    @ViewById
    protected MideaGridView gridView_bis;
    @ViewById
    protected CheckBox actionbar_old;
    @ViewById
    protected PullToRefreshScrollView scrollView;

    /** The feature tiles, filled by getFeatureList. */
    protected List<DgInfo> lists;

    @AfterViews
    public void afterViews() {
        getFeatureList();
        adapter_features.setData(lists);
        gridView_features.setAdapter(adapter_features);
        gridView_bis.setAdapter(adapter_bis);
        AdapterView.OnItemClickListener tileClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openTile((DgInfo) parent.getAdapter().getItem(position));
            }
        };
        gridView_features.setOnItemClickListener(tileClick);
        gridView_bis.setOnItemClickListener(tileClick);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                appBean.loadApp();
            }
        });
        // The sync ends with RefreshModuleChangeEvent, which fills the business modules.
        appBean.loadApp();
    }

    /**
     * Feature grid entries in display order: the pages of the shopping-guide web pack, the
     * messages, and the features still to come (their tile tells so).
     */
    protected void getFeatureList() {
        String comingSoon = getString(R.string.dg_coming_soon);
        lists = new ArrayList<DgInfo>();
        lists.add(new DgInfo(webpack + ".promotion", getString(R.string.dg_promotion), R.drawable.dg_icon_promotion, null));
        lists.add(new DgInfo(webpack + ".tool-and-downloaded", getString(R.string.dg_materials), R.drawable.dg_icon_download, "DownloadedMaterials"));
        lists.add(new DgInfo(MESSAGE, getString(R.string.dg_message), R.drawable.dg_icon_message, null));
        lists.add(new DgInfo(webpack + ".survey-and-feedback", getString(R.string.dg_survey), R.drawable.dg_icon_survey, null));
        lists.add(new DgInfo(null, getString(R.string.dg_statistics), R.drawable.dg_icon_statistic, comingSoon));
        lists.add(new DgInfo(null, getString(R.string.dg_inventory), R.drawable.dg_icon_inventory, comingSoon));
    }

    /**
     * A tile without a module shows its notice; the messages tile opens the pushed messages; a
     * module that has an update is upgraded first; otherwise the module opens, with the tile's
     * action handed to it.
     */
    protected void openTile(DgInfo info) {
        if (info == null) {
            return;
        }
        String identifier = info.getIdentifier();
        if (identifier == null) {
            applicationBean.showToast(info.getParam());
        } else if (MESSAGE.equals(identifier)) {
            MessageActivity_.intent(getActivity()).start();
        } else {
            try {
                ModuleInfo module = moduleDao.queryForIdentifier(identifier);
                if (module != null && module.isUpdatable()) {
                    moduleBean.upgrade(module);
                    return;
                }
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
            if (!TextUtils.isEmpty(info.getParam())) {
                setAction(info.getParam());
            }
            startActivity(MapIntentBuilder.buildModuleWeb("main", identifier));
        }
    }

    protected void setAction(String action) {
        JSONObject o = new JSONObject();
        try {
            o.put("action", action);
        } catch (JSONException e) {
            FxLog.e(e.getMessage());
        }
        pluginBean.setExtras(o);
    }

    @Click(R.id.dg_upload_layout)
    public void clickUpload() {
        startActivity(MapIntentBuilder.buildModuleWeb("main", webpack + ".salesReport"));
    }

    @Click(R.id.dg_checkpoint_layout)
    public void clickCheckpoint() {
        setAction("Checkpoint");
        startActivity(MapIntentBuilder.buildModuleWeb("main", webpack + ".tool-and-downloaded"));
    }

    @Click({R.id.actionbar_me})
    public void click_me() {
        startActivity(MapIntentBuilder.buildModuleWeb("main", webpack + ".personal-center"));
    }

    /**
     * The box tells this is the old version; unticking it moves to the new version app, or to its
     * download page while it is not installed. The box stays ticked here.
     */
    @Click(R.id.actionbar_old)
    public void clickOld() {
        actionbar_old.setChecked(true);
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(new_version_pack);
        startActivity(intent != null ? intent : MapIntentBuilder.buildBrowser(new_version_url));
    }

    /**
     * The business modules: the shown modules of each app-store category, in category order.
     */
    protected List<DgInfo> queryBis() {
        List<DgInfo> bis = new ArrayList<DgInfo>();
        try {
            for (CategoryInfo category : categoryDao.queryAll()) {
                for (ModuleInfo module : moduleDao.queryByCategory(category.getId(), false, false)) {
                    bis.add(new DgInfo(module));
                }
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        }
        return bis;
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshView(List<DgInfo> list_bis, List<DgInfo> lists_features) {
        scrollView.onRefreshComplete();
        adapter_bis.setData(list_bis);
        adapter_bis.notifyDataSetChanged();
        adapter_features.setData(lists_features);
        adapter_features.notifyDataSetChanged();
        // The divider and the business grid show only when there are business modules.
        int visibility = adapter_bis.isEmpty() ? View.GONE : View.VISIBLE;
        div.setVisibility(visibility);
        gridView_bis.setVisibility(visibility);
    }

    @Background
    public void handleReadMessage() {
        long count = 0;
        try {
            count = messageDao.countForUnread();
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            refreshReadMessage(count);
        }
    }

    /**
     * The unread count goes on the messages tile.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void refreshReadMessage(long count) {
        for (DgInfo info : adapter_features.getDatas()) {
            if (MESSAGE.equals(info.getIdentifier())) {
                info.setCount(count);
            }
        }
        adapter_features.notifyDataSetChanged();
    }

    /**
     * After each module sync (run by the events' background thread).
     */
    public void onEventBackgroundThread(MdEvent.RefreshModuleChangeEvent event) {
        refreshView(queryBis(), lists);
    }

    public void onEventMainThread(MdEvent.PushMessageChangeEvent event) {
        handleReadMessage();
    }

    @Override
    public void onResume() {
        super.onResume();
        handleReadMessage();
    }
}
