/*
 * Opens a natively installed module, named by the identifier extra, as a separate app. loadModule
 * reads the module from the database; if it is already installed it launches at once, otherwise it
 * may request an install and then waits for module events, showing percent progress, launching on
 * a change or load event and closing on failure. loadModuleInit does the launch: it counts the use
 * in the history table, starts the package's launch activity in a new task and finishes this
 * screen. Helpers for usage reporting and for downloading and opening a file through
 * DownloadManager are also here.
 */
package com.branoro.map.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.FileIntent;
import com.branoro.database.ModuleDao;
import com.branoro.database.ModuleHistoryDao;
import com.branoro.map.R;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.request.MonitorRequest;
import com.branoro.rest.result.BaseResult;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.activity_module_native)
public class ModuleNativeActivity extends MdBaseActivity {

    @ViewById
    TextView loading_tv;

    @SystemService
    DownloadManager downloadManager;

    @Bean
    ModuleDao moduleDao;

    @Bean
    ModuleHistoryDao moduleHistoryDao;

    @Bean
    ModuleBean moduleBean;

    @Bean
    ApplicationBean applicationBean;

    @Bean
    MdRestErrorHandler mdRestErrorHandler;

    @StringRes
    String base_appkey;

    /**
     * Set just before the module's launch intent is looked up.
     */
    private boolean isLoad;

    @Extra
    String identifier;

    /**
     * Null until loadModule finds the module; every event handler checks it, so events that arrive
     * before the lookup are ignored.
     */
    private ModuleInfo mModuleInfo;

    /**
     * Id returned by DownloadManager for the latest enqueue, 0 before any.
     */
    private long downloadId;

    @AfterViews
    void afterViews() {
        loadModule(identifier);
    }

    private void loadModule(String identifier) {
        // An empty or missing identifier closes the screen after a toast.
        if (TextUtils.isEmpty(identifier)) {
            applicationBean.showToast("模块参数不对");
            finish();
            return;
        }

        // A SQLException is only printed, leaving mModuleInfo null, which closes the screen just
        // below.
        try {
            mModuleInfo = moduleDao.queryForIdentifier(identifier);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (mModuleInfo == null) {
            finish();
            return;
        }

        // Not installed yet: an install is requested unless the module is already in the
        // auto-download or auto-update lists. Either way the screen stays open and waits for a
        // change or load event to call loadModuleInit.
        if (!moduleBean.isExits(mModuleInfo)) {
            try {
                List<ModuleInfo> autoDownloadModules = moduleDao.queryForAutoDownload();
                List<ModuleInfo> autoUpdateModules = moduleDao.queryForAutoUpdate();
                if (!autoDownloadModules.contains(mModuleInfo) && !autoUpdateModules.contains(mModuleInfo)) {
                    moduleBean.install(mModuleInfo);
                }
            } catch (SQLException e) {
                FxLog.e(e.getMessage());
            }
        } else {
            loadModuleInit(identifier);

        }
    }

    private void loadModuleInit(String identifier) {
        // Checked again because this is also reached from events; if the module is still not
        // installed, nothing happens and the screen stays open.
        if (moduleBean.isExits(mModuleInfo)) {
            try {
                // Any failure of the history update is logged and does not block the launch.
                moduleHistoryDao.increaseCount(mModuleInfo);
            } catch (Exception e) {
                FxLog.e(e.getMessage());
            }
            isLoad = true;
            PackageManager pm = getPackageManager();
            // The module identifier is used as the package name of the app to launch.
            Intent intent = pm.getLaunchIntentForPackage(identifier);
            // A package without a launchable activity cannot be opened: the screen closes after a
            // toast.
            if (intent == null) {
                applicationBean.showToast("不能打开此模块");
                finish();
                return;
            }
            // NEW_TASK starts the module in its own task; the extra tells it which package opened
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("packageName", getPackageName());
            startActivity(intent);
            // This screen only hands off, so it closes once the module is started.
            finish();
        }

    }

    @Background
    void monitor(boolean login) {
        // Reports only when a module is loaded, a user jid is stored and the application reports a
        // logged-in state; the login flag picks the action sent, "login" or "logout".
        if (mModuleInfo != null && !TextUtils.isEmpty(configuration.getUserJid())) {
            //sessionKey
            String sessionKey = configuration.getString("user_sessionkey");
            if (application.isLogin()) {
                MonitorRequest request = new MonitorRequest();
                request.setUsername(application.getUid());
                request.setIdentifier(mModuleInfo.getIdentifier());
                request.setWidgetVersion(mModuleInfo.getVersion());
                request.setAppKey(base_appkey);
                request.setAppVersion(URL.APP_VERSION);
                request.setPlatform("android");
                request.setAction(login ? "login" : "logout");
                BaseResult result = application.getRestClient().monitorWidget(request, sessionKey);
                // Success is only logged; a failed result is left to the error handler.
                if (mdRestErrorHandler.checkResult(result)) {
                    FxLog.d("monitor Identifier:" + mModuleInfo.getIdentifier() + " Version:" + mModuleInfo.getVersion());
                }
            }
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
        if (mModuleInfo != null && event.getModule() != null && mModuleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            loading_tv.setVisibility(View.GONE);
            loadModuleInit(mModuleInfo.getIdentifier());
        }
    }

    /**
     * Unlike the other handlers this one does not compare identifiers, so a load event for any
     * module triggers the launch attempt.
     */
    public void onEventMainThread(MdEvent.RefreshModuleLoadEvent event) {
        if (mModuleInfo != null) {
            loading_tv.setVisibility(View.GONE);
            loadModuleInit(mModuleInfo.getIdentifier());
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleProgressEvent event) {
        if (mModuleInfo != null && event.getModule() != null && mModuleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            // Shows the loading string followed by the progress and a percent sign; a progress of
            // 42 ends the text with "42%".
            loading_tv.setText(getString(R.string.loading) + event.getProgress() + "%");
            loading_tv.setVisibility(View.VISIBLE);
        }
    }

    public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
        if (mModuleInfo != null && event.getModule() != null && mModuleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            // A failure event for this module closes the screen.
            finish();
        }
    }

    /**
     * A null or empty url does nothing and leaves downloadId unchanged.
     */
    private void downloadFile(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // The last path segment names both the notification title and the file in the public
            // Downloads directory; a url ending in /files/report.pdf saves as report.pdf.
            String fileName = uri.getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(fileName);
            // Notification visibility is set only on API levels from Honeycomb upward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // Cookies the WebView holds for the url's host are sent as a Cookie header with the
            // request.
            String cookieStr = CookieManager.getInstance().getCookie(uri.getHost());
            if (!TextUtils.isEmpty(cookieStr)) {
                request.addRequestHeader("Cookie", cookieStr);
            }
            downloadId = downloadManager.enqueue(request);
        }
    }

    private void queryDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            // Only the first row is read; filtering by a single id yields at most one.
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                switch (status) {
                    // A failed download is removed from DownloadManager; other statuses, such as
                    // pending or running, are left alone.
                    case DownloadManager.STATUS_FAILED: {
                        // drop the failed download
                        downloadManager.remove(id);
                    }
                    break;
                    case DownloadManager.STATUS_SUCCESSFUL: {
                        // On success the file is opened with a viewer chosen by its MIME type, if
                        // it still exists at the recorded path.
                        File file = new File(filePath);
                        if (file.exists()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), FileIntent.getMIMEType(file));
                            startActivity(intent);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from starting the viewer, is only logged; the finally
            // block still closes the cursor.
            FxLog.e(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
