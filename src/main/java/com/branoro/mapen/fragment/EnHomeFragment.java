/*
 * Supplies the English home screen: it hides the old action-bar toggle, makes the system bars
 * transparent on API 21 and later, builds a nine-entry feature list, and opens web modules under
 * "main" when the upload, checkpoint and profile areas are tapped. The string fields it reads are
 * filled in EnHomeFragment_.init_ before onCreate, and EnHomeFragment_ calls afterViews only after
 * views and listeners are bound, so actionbar_old is set when it is hidden.
 */
package com.branoro.mapen.fragment;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.branoro.app.fragment.HomeFragment;
import com.branoro.app.module.DgInfo;
import com.branoro.common.log.FxLog;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.res.StringRes;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.en_app_fragment_home)
public class EnHomeFragment extends HomeFragment {
    /**
     * Filled from string resources in EnHomeFragment_.init_ before super.onCreate runs; until then
     * these fields are null, and getFeatureList would add null titles if it ran earlier.
     */
    @StringRes(R.string.en_coming_soon)
    String en_coming_soon;
    @StringRes(R.string.en_statistics)
    String en_statistics;
    @StringRes(R.string.en_downloaded_materials)
    String en_downloaded_materials;
    @StringRes(R.string.en_market)
    String en_market;
    @StringRes(R.string.en_attendance)
    String en_attendance;
    @StringRes(R.string.en_survey)
    String en_survey;
    @StringRes(R.string.en_reports)
    String en_reports;
    @StringRes(R.string.en_inventory)
    String en_inventory;
    @StringRes(R.string.en_news_box)
    String en_news_box;
    @StringRes(R.string.en_promotion)
    String en_promotion;

    /**
     * Runs once views are bound. It hides the old action-bar checkbox and passes Color.TRANSPARENT
     * (0), so content is drawn behind the status and navigation bars.
     */
    @Override
    @AfterViews
    public void afterViews() {
        // Called first so the base setup runs before this fragment hides the toggle and changes
        // the bars.
        super.afterViews();
        actionbar_old.setVisibility(View.GONE);
        // 状态栏颜色一致
        updateStateBar(Color.TRANSPARENT);
    }

    @Override
    protected void getFeatureList() {
        // A fresh list on every call, so repeated calls replace the entries instead of appending
        // duplicates.
        lists = new ArrayList();
        lists.add(new DgInfo("com.branoro.msd.iSales.promotion", en_promotion, R.drawable.en_icon_promotion, null));
        lists.add(new DgInfo("com.branoro.msd.iSales.tool-and-downloaded", en_downloaded_materials, R.drawable.en_icon_download, "DownloadedMaterials"));
        lists.add(new DgInfo("com.branoro.msd.iSales.notification", en_news_box, R.drawable.en_icon_news, null));
        // Entries with a null first argument pass en_coming_soon as their last argument; that
        // holds for five of the nine: statistics, inventory, attendance, reports and market.
        lists.add(new DgInfo(null, en_statistics, R.drawable.en_icon_statistic, en_coming_soon));
        lists.add(new DgInfo("com.branoro.msd.iSales.survey-and-feedback", en_survey, R.drawable.en_icon_survey, null));
        lists.add(new DgInfo(null, en_inventory, R.drawable.en_icon_inventory, en_coming_soon));
        lists.add(new DgInfo(null, en_attendance, R.drawable.en_icon_attendance, en_coming_soon));
        lists.add(new DgInfo(null, en_reports, R.drawable.en_icon_report, en_coming_soon));
        lists.add(new DgInfo(null, en_market, R.drawable.en_icon_market, en_coming_soon));
    }

    @Override
    @Click(R.id.dg_upload_layout)
    public void clickUpload() {
        startActivity(MapIntentBuilder.buildModuleWeb("main", "com.branoro.msd.iSales.salesReport"));
    }

    @Override
    @Click(R.id.dg_checkpoint_layout)
    public void clickCheckpoint() {
        JSONObject extras = new JSONObject();
        try {
            // With a literal key and value this put does not fail in practice; if it did, the
            // error is only logged and the empty extras object is still stored.
            extras.put("action", "SalesTool");
        } catch (JSONException e) {
            FxLog.e(e.getMessage());
        }
        // Extras go onto the shared pluginBean before startActivity, so they are already set when
        // the module intent is launched.
        pluginBean.setExtras(extras);
        startActivity(MapIntentBuilder.buildModuleWeb("main", "com.branoro.msd.iSales.tool-and-downloaded"));
    }

    @Override
    @Click({R.id.actionbar_me})
    public void click_me() {
        startActivity(MapIntentBuilder.buildModuleWeb("main", "com.branoro.msd.iSales.personal-center"));
    }

    /**
     * 更新状态栏颜色
     *
     * @param color 状态栏与导航栏颜色
     */
    protected void updateStateBar(int color) {
        try {
            // setStatusBarColor and setNavigationBarColor exist from API 21; on older devices the
            // whole method does nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                // Bar colors only take effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
                // FLAG_TRANSLUCENT_STATUS cleared, since a translucent status bar ignores
                // setStatusBarColor.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Only a transparent color lets the layout extend under both bars; any other color
                // keeps just LAYOUT_STABLE, so content stays between the bars.
                if (color == Color.TRANSPARENT) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                window.setStatusBarColor(color);
                window.setNavigationBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
