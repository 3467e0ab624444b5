/*
 * Hosts a Cordova web view inside a screen that shows a locally installed module page, a plain URL
 * or a debug copy of a module, depending on the "from" extra. afterViews builds and configures the
 * web view, picks a loader, and registers a receiver for completed downloads. Page navigations
 * pass through overrideUrlLoading, which turns marker URLs into exit, file download or opening
 * another module. Listener callbacks from pluginBean and onEventMainThread handlers let plugins
 * and module install events show or hide chrome, reload the page or close the screen. Loading a
 * module page and finishing report a login and a logout action to the server through monitor.
 */
package com.branoro.map.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.MailBean;
import com.branoro.bean.ModuleBean;
import com.branoro.bean.PluginBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.FileCopeTool;
import com.branoro.common.util.FileIntent;
import com.branoro.common.util.ScreenUtil;
import com.branoro.database.MessageDao;
import com.branoro.database.ModuleDao;
import com.branoro.database.ModuleHistoryDao;
import com.branoro.helper.IntentBuilder;
import com.branoro.map.R;
import com.branoro.model.ModuleInfo;
import com.branoro.plugin.MideaCommonListener;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.MonitorRequest;
import com.branoro.rest.result.BaseResult;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The annotations generate a ModuleWebActivity_ subclass that injects every annotated field before
 * afterViews runs, and that subclass is what callers start, as overrideUrlLoading does.
 */
@EActivity(R.layout.activity_module_web)
public class ModuleWebActivity extends MdBaseCordovaActivity implements MideaCommonListener {
    @App
    MapApplication application;
    @Bean
    ApplicationBean applicationBean;
    @StringRes
    String menu_share;
    @StringRes
    String base_appkey;
    @Bean
    MdRestErrorHandler mdRestErrorHandler;
    @SystemService
    LayoutInflater inflater;
    @SystemService
    DownloadManager downloadManager;
    @Bean
    ModuleHistoryDao moduleHistoryDao;
    @Bean
    ModuleDao moduleDao;
    @Bean
    MessageDao mMessageDao;
    @Bean
    ModuleBean moduleBean;
    @Bean
    LoginBean loginBean;
    @ViewById
    RelativeLayout container;
    @ViewById
    ImageView goback_iv;
    @ViewById
    ProgressBar progress_bar;
    @ViewById
    TextView loading_tv;
    @Extra
    String url;
    @Extra
    String title;
    @Extra
    String identifier;
    /**
     * Only "main", "web" and "debug" load anything; any other value leaves the web view invisible,
     * though the download receiver is still registered.
     */
    @Extra
    String from;
    /**
     * Read only by loadUrlWeb, where true re-shows the action bar that afterViews hid.
     */
    @Extra
    boolean isShare;
    /**
     * Set only by loadModuleWebInit after a module page is loaded; finish sends the logout monitor
     * call only when it is true.
     */
    private boolean isLoad;

    private SystemWebView webView;

    @Bean
    MailBean mMailBean;
    /**
     * Receives this activity as its listener and is stopped in onDestroy, while mPluginBean below
     * is used only to read URL extras.
     */
    @Bean
    PluginBean pluginBean;
    @Bean
    PluginBean mPluginBean;
    /**
     * Stays null unless loadModuleWeb finds the module in the database, so monitor, umengEvent and
     * the module event handlers do nothing in "web" and "debug" modes.
     */
    private ModuleInfo moduleInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @AfterViews
    void afterViews() {
        // The action bar starts hidden; only isShare in loadUrlWeb or the showTitle callback shows
        // it again.
        hideTitle();
        pluginBean.setMideaCommonListener(this);
        // init creates appView, so getView and getEngine below depend on this call coming first.
        super.init();
        webView = (SystemWebView) appView.getView();
        // Kept invisible until a loader's loadUrl succeeds, so a failed load leaves an empty
        // container rather than a half-drawn page.
        webView.setVisibility(View.INVISIBLE);
        container.addView(webView , new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
        // Both clients need the Cordova engine so their super calls keep Cordova's own navigation
        // and progress handling.
        webView.setWebViewClient(new MyWebViewClient((SystemWebViewEngine) appView.getEngine()));
        webView.setWebChromeClient(new MyWebChromeClient((SystemWebViewEngine) appView.getEngine()));
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "/mideaConnect");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies must be enabled per web view; the cookies
            // stored here are later copied into download requests.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            goback_iv.setAlpha(0.5f);
        }

        if ("main".equals(from)) {
            loadModuleWeb(identifier);
        } else if ("web".equals(from)) {
            loadUrlWeb();
        } else if ("debug".equals(from)) {
            loadDebugWeb(identifier);
        }
        // Checked after loading so that, for the three fixed identifiers, web view downloads go to
        // mMailBean instead of the default handling.
        if (isSpecialWeb(identifier)) {
            setSpecialDownloadListener();
        }

        // Registered on every launch whatever the mode, and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(receiver, filter);
    }

    /**
     * True only for exactly three fixed identifiers; null or empty input returns false.
     */
    private boolean isSpecialWeb(String identifier) {
        return !TextUtils.isEmpty(identifier) && ("com.branoro.mideaemail".equals(identifier) ||
                "com.branoro.mip.todo".equals(identifier) || "com.branoro.mip.schedule".equals(identifier));
    }

    private void setSpecialDownloadListener() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL, user agent and content disposition are forwarded; MIME type and
                // length are dropped.
                mMailBean.downloadAttachment(url, userAgent, contentDisposition);
            }
        });
    }

    /**
     * Markers are matched case-insensitively and in order, so a URL holding both mc_exit and
     * mc_open_file only exits. Returning true stops the web view from navigating to the marker
     * URL.
     */
    private boolean overrideUrlLoading(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.toLowerCase().contains("mc_exit")) {
                exit();
                return true;
            } else if (url.toLowerCase().contains("mc_open_file")) {
                String tagOpenFile = "mc_open_file";
                String fileUrl = url.substring(url.toLowerCase().indexOf(tagOpenFile) + tagOpenFile.length()+1);
                downloadFile(fileUrl);
                return true;
            } else if (url.toLowerCase().contains("mc_widget_identifier")) {
                String pluginParams = mPluginBean.getUrlExtras(url).optString("mc_widget_identifier");
                // Starts a fresh instance of this activity in "main" mode for the named module;
                // the current page stays on the back stack.
                ModuleWebActivity_.intent(this).from("main").identifier(pluginParams).start();
                return true;
            }
        }

        return false;
    }

    private class MyWebViewClient extends SystemWebViewClient {

        public MyWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Cordova's own decision is consulted only when none of the markers consumed the URL.
            return overrideUrlLoading(url) || super.shouldOverrideUrlLoading(view, url);
        }


    }

    private class MyWebChromeClient extends SystemWebChromeClient {
        public MyWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress of 100 or more hides the bar; for a lower value, e.g. 40, the bar is set to
            // 40 and made visible if it was hidden.
            if (newProgress >= 100) {
                progress_bar.setVisibility(View.GONE);
            } else {
                progress_bar.setProgress(newProgress);
                if (!progress_bar.isShown()) {
                    progress_bar.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the download this screen enqueued last is handled; downloadId starts at 0, so
            // broadcasts arriving before any download, or carrying no id, are ignored.
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadId == completeDownLoadId && downloadId > 0) {
                queryDownloadStatus(downloadId);
            }
        }
    };

    @Override
    public void onDestroy() {
        FxLog.d(TAG, "onDestroy");
        // Cache and history are cleared before super.onDestroy, which tears down the Cordova view.
        if (appView != null) {
            appView.clearCache();
            appView.clearHistory();
        }
        pluginBean.shakeStop();
        container.removeAllViews();
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * An empty identifier or a module missing from the database closes the screen. When
     * moduleBean.isExits returns false, the module is installed here unless it is already on the
     * auto-download or auto-update list, and the page is then loaded later by the RefreshModule or
     * login event handlers rather than here.
     */
    private void loadModuleWeb(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            applicationBean.showToast("模块参数不对");
            finish();
        } else {
            try {
                moduleInfo = moduleDao.queryForIdentifier(identifier);
            } catch (SQLException e) {
                // A query failure leaves moduleInfo null, which the next check turns into finish.
                e.printStackTrace();
            }
            if (moduleInfo == null) {
                finish();
            } else {
                getCustomActionBar().setTitle(moduleInfo.getName());
                if (!moduleBean.isExits(moduleInfo)) {
                    try {
                        List<ModuleInfo> preModuleInfos = moduleDao.queryForAutoDownload();
                        List<ModuleInfo> autoUpdateModuleInfos = moduleDao.queryForAutoUpdate();
                        // contains relies on ModuleInfo equality to match the looked-up module
                        // against the queued lists.
                        if (!(preModuleInfos.contains(moduleInfo) || autoUpdateModuleInfos.contains(moduleInfo))) {
                            moduleBean.install(moduleInfo);
                        }
                    } catch (SQLException e) {
                        FxLog.e(e.getMessage());
                    }
                } else {
                    loadModuleWebInit(identifier);
                }
            }
        }
    }

    /**
     * The page loads only when index.html exists under the module path; otherwise the screen
     * exits. Event handlers may call this again, and each call bumps the history count and sends
     * another login monitor.
     */
    private void loadModuleWebInit(String identifier) {
        if (FileCopeTool.isfileExist(URL.getModulePath(identifier), "index.html")) {
            try {
                super.loadUrl(URL.getSDFile(identifier));
                webView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
            try {
                // Caught separately so a history failure still lets monitor run and isLoad be set.
                moduleHistoryDao.increaseCount(moduleInfo);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
            monitor(true);
            isLoad = true;
        } else {
            exit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returning false leaves every menu item unhandled here.
        return false;
    }

    public class AddPopWindow extends PopupWindow {

        public AddPopWindow(Activity context) {
            View conentView = inflater.inflate(R.layout.view_module_web_popup, null);
            int h = context.getWindowManager().getDefaultDisplay().getHeight();
            int w = context.getWindowManager().getDefaultDisplay().getWidth();

            setContentView(conentView);
            // Half the display width, e.g. 540 pixels on a 1080-pixel-wide screen, with height
            // following the content.
            setWidth(w / 2);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // A background drawable, here fully transparent, is what lets setOutsideTouchable
            // dismiss the popup on older Android versions.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(R.style.AnimationPreview);
            conentView.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Share and browser entries both use the url and title extras, not the page
                    // currently shown.
                    startActivity(Intent.createChooser(IntentBuilder.buildShare(title, url), menu_share));
                }
            });
            conentView.findViewById(R.id.browser_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    startActivity(IntentBuilder.buildBrowser(url));
                }
            });
        }

        public void showPopupWindow(View parent) {
            if (!this.isShowing()) {
                // Toggles: a second call while showing dismisses the popup; when shown, it drops
                // below the anchor, shifted right by half its layout width and 18dp up.
                this.showAsDropDown(parent, parent.getLayoutParams().width / 2, -ScreenUtil.dip2px(context, 18));
            } else {
                this.dismiss();
            }
        }

    }

    /**
     * Unlike module mode, no monitor call is made and isLoad stays false, so finishing sends no
     * logout.
     */
    private void loadUrlWeb() {
        getCustomActionBar().setTitle(title);
        if (isShare) {
            getSupportActionBar().show();
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                super.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
        } else {
            exit();
        }
    }

    /**
     * The module files are copied with FileCopeTool.copyFile before loading; like URL mode, this
     * sets neither moduleInfo nor isLoad.
     */
    private void loadDebugWeb(String identifier) {
        setTitle(identifier);
        if (FileCopeTool.isfileExist(URL.getModulePath(identifier), "index.html")) {
            FileCopeTool.copyFile(identifier);
            try {
                super.loadUrl(URL.getSDFile(identifier));
                webView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
        } else {
            exit();
        }
    }

    /**
     * REUSE runs the body at once when already on the UI thread and otherwise posts it there, so
     * plugin callbacks from other threads can touch views.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void showMenu() {
        FxLog.d(TAG, "showMenu");
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void showTitle() {
        FxLog.d(TAG, "showTitle");
        getSupportActionBar().show();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void hideTitle() {
        FxLog.d(TAG, "hideTitle");
        getSupportActionBar().hide();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void goBack() {
        FxLog.d(TAG, "goBack");
        // backHistory returns false when the web view has no earlier page, and only then is the
        // screen closed.
        if (!appView.backHistory())
            exit();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void logout() {
        FxLog.d(TAG, "logout");
        loginBean.doLogout();
        // The login screen is started before finishing so the user lands there instead of on the
        // previous screen.
        startActivity(IntentBuilder.buildLogin(null , null));
        finish();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void showFloat() {
        goback_iv.setVisibility(View.VISIBLE);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void hideFloat() {
        goback_iv.setVisibility(View.GONE);
    }

    /**
     * The event id is the module identifier with dots replaced by underscores, e.g. "a.b.c"
     * becomes "a_b_c"; nothing is sent outside module mode or for an empty map.
     */
    @Override
    public void umengEvent(HashMap<String, String> eventInfo, int openTime) {
        if (moduleInfo != null && eventInfo != null && eventInfo.size() > 0) {
            MobclickAgent.onEventValue(this, moduleInfo.getIdentifier().replace(".", "_"), eventInfo, openTime);
        }
    }

    @Override
    public void h5LoginCallBack(String jid) {

    }

    @Override
    public void endActivity() {
        finish();
    }

    /**
     * Closes the screen directly, without stepping back through web history as goBack does.
     */
    @Click(R.id.goback_iv)
    void clickFloat() {
        endActivity();
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    @Override
    public void exit() {
        FxLog.d(TAG, "exit");
        endActivity();
    }

    /**
     * Every close path, including exit and endActivity, ends here, so a loaded module page always
     * sends its logout monitor first.
     */
    @Override
    public void finish() {
        if (isLoad) monitor(false);
        super.finish();
    }

    /**
     * Runs on a background thread; it needs moduleInfo, a non-empty user jid and a logged-in
     * application, and any failure is only printed.
     */
    @Background
    void monitor(boolean isLogin) {
        try {
            if (moduleInfo != null && !TextUtils.isEmpty(configuration.getUserJid())) {
                String sessionKey = configuration.getString("user_sessionkey");
                if (application.isLogin()) {
                    MonitorRequest monitorRequest = new MonitorRequest();
                    monitorRequest.setUsername(application.getUid());
                    monitorRequest.setIdentifier(moduleInfo.getIdentifier());
                    monitorRequest.setWidgetVersion(moduleInfo.getVersion());
                    monitorRequest.setAppKey(base_appkey);
                    monitorRequest.setAppVersion(URL.APP_VERSION);
                    monitorRequest.setPlatform("android");
                    // The same request shape serves both directions; only the action differs
                    // between page load and finish.
                    monitorRequest.setAction(isLogin ? "login" : "logout");
                    BaseResult result = application.getRestClient().monitorWidget(monitorRequest, sessionKey);
                    if (mdRestErrorHandler.checkResult(result)) {
                        FxLog.d("monitor Identifier:" + moduleInfo.getIdentifier() + " Version:" + moduleInfo.getVersion());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A successful login reloads the module page; every other state is ignored.
     */
    public void onEventMainThread(MdEvent.LoginEvent loginEvent) {
        switch (loginEvent.getState()) {
            case Success:
                if (moduleInfo != null) {
                    loadModuleWebInit(moduleInfo.getIdentifier());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the progress text and loads the page only when the changed module is this screen's
     * module.
     */
    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent refreshModuleChangeEvent) {
        if (moduleInfo != null && refreshModuleChangeEvent.getModule() != null && moduleInfo.getIdentifier().equals(refreshModuleChangeEvent.getModule().getIdentifier())) {
            loading_tv.setVisibility(View.GONE);
            loadModuleWebInit(moduleInfo.getIdentifier());
        }
    }

    /**
     * Unlike the change event, no identifier is compared, so any load event reloads this screen's
     * module.
     */
    public void onEventMainThread(MdEvent.RefreshModuleLoadEvent refreshModuleLoadEvent) {
        if (moduleInfo != null) {
            loading_tv.setVisibility(View.GONE);
            loadModuleWebInit(moduleInfo.getIdentifier());
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleProgressEvent refreshModuleProgressEvent) {
        if (moduleInfo != null && refreshModuleProgressEvent.getModule() != null && moduleInfo.getIdentifier().equals(refreshModuleProgressEvent.getModule().getIdentifier())) {
            // The loading string is followed by the percentage, e.g. progress 45 adds "45%".
            loading_tv.setText(getString(R.string.loading) + refreshModuleProgressEvent.getProgress() + "%");
            loading_tv.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleFailEvent refreshModuleFailEvent) {
        if (moduleInfo != null && moduleInfo.getIdentifier().equals(refreshModuleFailEvent.getModule().getIdentifier())) {
            endActivity();
        }
    }


    /**
     * Overwritten on each enqueue, so only the most recent download is opened when it completes.
     */
    private long downloadId;

    private void downloadFile(String downloadUrl) {
        if (!TextUtils.isEmpty(downloadUrl)) {
            Uri downloadUri = Uri.parse(downloadUrl);
            String fileName = downloadUri.getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            // Cookies the web view holds for that host are copied so the download request carries
            // the same session as the page.
            String cookies = CookieManager.getInstance().getCookie(downloadUri.getHost());
            if (!TextUtils.isEmpty(cookies)) {
                request.addRequestHeader("Cookie", cookies);
            }
            downloadId = downloadManager.enqueue(request);
        }
    }

    /**
     * A failed download is removed from DownloadManager and a successful one is opened with a view
     * intent whose MIME type comes from FileIntent; other statuses do nothing. The cursor is
     * closed in finally even when the query throws.
     */
    private void queryDownloadStatus(long downloadId) {
        Cursor cursor = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        try {
            cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                switch (status) {
                    case DownloadManager.STATUS_FAILED:
                        downloadManager.remove(downloadId);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        File file = new File(filePath);
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), FileIntent.getMIMEType(file));
                            startActivity(intent);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FxLog.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void onEventMainThread(MdEvent.PushMessageChangeEvent pushMessageEvent) {
        FxLog.d(TAG, "PushMessageChangeEvent");
        // Each push change re-sends the unread count to the page.
        callH5mideaMessageNotifi();
    }

    /**
     * The unread count for this screen's identifier is passed to a page JavaScript function, e.g.
     * 3 yields a call with argument 3; a query failure skips the call.
     */
    private void callH5mideaMessageNotifi() {
        long unreadCount = 0L;
        try {
            unreadCount = mMessageDao.queryUnreadForApp(identifier);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (appView != null) {
            appView.sendJavascript("javascript:mideaMessageNotifi(" + unreadCount + ")");
        }
    }

    /**
     * Null until the first update, so the first color is always applied.
     */
    Integer lastColor;

    /**
     * The window update happens only when the color changes and only from Lollipop on, yet
     * lastColor is recorded on every platform, so a repeated color does no work.
     */
    protected void updateStateBar(final int accentColor) {
        try {
            if (lastColor == null || accentColor != lastColor) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(accentColor);
                }
                lastColor = accentColor;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
