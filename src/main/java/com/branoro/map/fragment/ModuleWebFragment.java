/*
 * Hosts a Cordova web view in a fragment and picks what to load from the "from" argument: an
 * installed module's local index.html, a plain URL, or a debug copy of a module. Link clicks whose
 * URL holds special keywords are caught to close the page, download and open a file, or open
 * another module. The DownloadManager id kept in downloadId links downloadFile to the broadcast
 * receiver registered in afterViews, which opens the file when that download finishes. The
 * onEventMainThread methods take module install progress, refresh and logout events, and show
 * progress or reload the page.
 */
package com.branoro.map.fragment;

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
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.apache.cordova.MideaCordovaFragment;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Fragment that shows one web module and implements the plugin listener callbacks that page
 * scripts use to go back, log out or report analytics events.
 */
@EFragment(R.layout.fragment_module_web)
public class ModuleWebFragment extends MideaCordovaFragment implements
        MideaCommonListener {
	
	@FragmentArg
	String identifier;

	@FragmentArg
	String url;

	@FragmentArg
	String title;

	@FragmentArg
	String from;

	@FragmentArg
	boolean isShare;

	/**
	 * Set by loadModuleWeb only when the "main" path finds the identifier in the module table;
	 * stays null for URL and debug pages, so the event handlers, monitor and umengEvent do nothing
	 * there.
	 */
	private ModuleInfo mModuleInfo;

	/**
	 * Set to true once loadModuleWebInit has loaded a module page.
	 */
	private boolean isLoad;

	private SystemWebView webView;

	/**
	 * Id of the latest file queued by downloadFile; 0 until one is queued, and each new download
	 * replaces it, so only the latest one is opened when it completes.
	 */
	private long downloadId;

	@App
	MapApplication application;

	@ViewById
	RelativeLayout container;

	@ViewById
	TextView loading_tv;

	@ViewById
	ProgressBar progress_bar;

	@ViewById
	ImageView goback_iv;

	@StringRes
	String base_appkey;

	@Bean
	PluginBean pluginBean;

	@Bean
	ModuleBean moduleBean;

	@Bean
	ApplicationBean applicationBean;

	@Bean
	ModuleDao moduleDao;

	@Bean
	ModuleHistoryDao moduleHistoryDao;

	@Bean
	MdRestErrorHandler mdRestErrorHandler;

	@Bean
	LoginBean mdLogin;

	@Bean
	PluginBean mPluginBean;

	@Bean
	MailBean mMainBean;

	@SystemService
	DownloadManager downloadManager;

	@SystemService
	LayoutInflater inflater;

	@AfterViews
	void afterViews() {
		// super.init() must run before appView is read, since the web view is taken from appView
		// on the next line.
		super.init();
		webView = (SystemWebView) appView.getView();
		container.addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Custom clients replace the engine's defaults but keep its behaviour through super calls,
		// adding URL keyword handling and the progress bar.
		webView.setWebViewClient(new MyWebViewClient(webView.getParentEngine()));
		webView.setWebChromeClient(new MyWebChromeClient(webView
				.getParentEngine()));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			goback_iv.setAlpha(0.5f);
		}

		if (isSpecialWeb(identifier)) {
			setSpecialDownloadListener();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered on the activity, so onDestroy has to unregister it there to avoid leaking the
		// receiver.
		getActivity().registerReceiver(receiver, filter);

		handleData();
	}

	/**
	 * Chooses the loader from the from argument; any other value, including null, loads nothing.
	 * It is also called again by the reload event.
	 */
	public void handleData() {
		if ("main".equals(from)) {
			loadModuleWeb(identifier);
		} else if ("web".equals(from)) {
			loadUrlWeb();
		} else if ("debug".equals(from)) {
			loadDebugWeb(identifier);
		}
	}

	// 判断是否是：邮箱、待办、日程（用来处理下载附件）
	private boolean isSpecialWeb(String identifier) {
		// Exact match against three fixed identifiers; an empty or null identifier gives false.
		return !TextUtils.isEmpty(identifier)
				&& ("com.branoro.mideaemail".equals(identifier)
						|| "com.branoro.mip.todo".equals(identifier) || "com.branoro.mip.schedule"
							.equals(identifier));
	}

	// 处理下载监听
	private void setSpecialDownloadListener() {
		// The download callback's url, user agent and content disposition are passed on to the
		// mail bean, which handles the attachment download.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 邮件附件下载
				mMainBean.downloadAttachment(url, userAgent, contentDisposition);
			}
		});
	}

	/**
	 * Web view client that runs overrideUrlLoading first and only lets the engine handle URLs that
	 * it does not consume.
	 */
	private class MyWebViewClient extends SystemWebViewClient {

		public MyWebViewClient(SystemWebViewEngine parentEngine) {
			super(parentEngine);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (overrideUrlLoading(url)) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * Chrome client that drives the progress bar from page load progress.
	 */
	private class MyWebChromeClient extends SystemWebChromeClient {

		public MyWebChromeClient(SystemWebViewEngine parentEngine) {
			super(parentEngine);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; below it the bar is updated and made visible again if a
			// new load started after a hidden state.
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

	// 根据url的关键字（mc_exit,mc_open_file,mc_widget_identifier）执行相应的操作
	// mc_exit 关闭页面
	// mc_open_file 下载并打开文件
	// mc_widget_identifier 跳转应用
	private boolean overrideUrlLoading(String url) {
		// Checks are case-insensitive and run in order, so a URL holding both mc_exit and
		// mc_open_file is treated as mc_exit.
		if (!TextUtils.isEmpty(url)) {
			if (url.toLowerCase().contains("mc_exit")) {
				exit();
				return true;
			} else if (url.toLowerCase().contains("mc_open_file")) {
				String tagOpenFile = "mc_open_file";
				String fileUrl = url.substring(url.toLowerCase().indexOf(tagOpenFile)
						+ tagOpenFile.length() + 1);
				downloadFile(fileUrl);
				return true;
			} else if (url.toLowerCase().contains("mc_widget_identifier")) {
				// The target module id is read from the URL's parameters and opened in a new
				// module page in "main" mode.
				String identifier = mPluginBean.getUrlExtras(url).optString(
						"mc_widget_identifier");
				startActivity(IntentBuilder
						.buildModuleWeb("main", identifier));
				return true;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		FxLog.d(TAG, "onDestroy");
		// Clears the web view's cache and history before the container drops the view and the
		// parent fragment is destroyed.
		if (appView != null) {
			appView.clearCache();
			appView.clearHistory();
		}

		pluginBean.shakeStop();
		container.removeAllViews();
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Loads an installed module; if its index.html is missing, installs it, unless it is already
	 * in the auto-download or auto-update list, which would install it anyway.
	 */
	private void loadModuleWeb(String identifier) {
		if (TextUtils.isEmpty(identifier)) {
			applicationBean.showToast("模块参数不对");
		} else {
			try {
				mModuleInfo = moduleDao.queryForIdentifier(identifier);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			if (mModuleInfo != null) {
				// Not yet unpacked: the page is not loaded here, and the RefreshModuleChangeEvent
				// handler loads it once installation finishes.
				if (!FileCopeTool.isfileExist(URL.getModulePath(identifier),
						"index.html")) {
					try {
						List<ModuleInfo> lists1 = moduleDao
								.queryForAutoDownload();
						List<ModuleInfo> lists2 = moduleDao
								.queryForAutoUpdate();
						// contains relies on ModuleInfo equality, so the two lists must hold
						// objects equal to the one just queried.
						if (!lists1.contains(mModuleInfo)
								&& !lists2.contains(mModuleInfo)) {
							moduleBean.install(mModuleInfo);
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
	 * Loads the local module page, adds one to its usage count and reports a "login" monitor
	 * event; the three steps fail independently, so a failed history update still lets the page
	 * show.
	 */
	private void loadModuleWebInit(String identifier) {
		if (FileCopeTool.isfileExist(URL.getModulePath(identifier),
				"index.html")) {
			try {
				super.loadUrl(URL.getSDFile(identifier));
			} catch (Exception e) {
				FxLog.e(e.getMessage());
			}
			try {
				moduleHistoryDao.increaseCount(mModuleInfo);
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
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	private void loadUrlWeb() {
		if (!TextUtils.isEmpty(url)) {
			try {
				super.loadUrl(url);
			} catch (Exception e) {
				FxLog.e(e.getMessage());
			}
		} else {
			exit();
		}
	}

	/**
	 * Debug mode copies the module files with FileCopeTool before loading the local page, so the
	 * copy must finish before loadUrl.
	 */
	private void loadDebugWeb(String identifier) {
		if (FileCopeTool.isfileExist(URL.getModulePath(identifier),
				"index.html")) {
			FileCopeTool.copyFile(identifier);
			try {
				super.loadUrl(URL.getSDFile(identifier));
			} catch (Exception e) {
				FxLog.e(e.getMessage());
			}
		} else {
			exit();
		}
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showMenu() {
		FxLog.d(TAG, "showMenu");
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showTitle() {
		FxLog.d(TAG, "showTitle");
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void hideTitle() {
		FxLog.d(TAG, "hideTitle");
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void goBack() {
		FxLog.d(TAG, "goBack");
		// backHistory returns false when there is no earlier page, and only then does the fragment
		// call exit.
		if (!appView.backHistory()) {
			exit();
		}
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void logout() {
		FxLog.d(TAG, "logout");
		// Logs out locally, then opens the login screen with no extra arguments.
		mdLogin.doLogout();
		getActivity().startActivity(IntentBuilder.buildLogin(null, null));
	}

	@Override
	public void h5LoginCallBack(String content) {

	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void showFloat() {
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void hideFloat() {
	}

	@Override
	public void umengEvent(HashMap<String, String> properties, int times) {
		if (mModuleInfo != null && properties != null && properties.size() > 0) {
			MobclickAgent.onEventValue(getActivity(), mModuleInfo
					.getIdentifier().replace(".", "_"), properties, times);
		}
	}

	@Click(R.id.goback_iv)
	void clickFloat() {
		endActivity();
	}

	@Override
	@UiThread(propagation = UiThread.Propagation.REUSE)
	public void exit() {
		FxLog.d(TAG, "exit");
	}

	/**
	 * Runs on a background thread because it makes a blocking REST call; isState true sends action
	 * "login", false sends "logout".
	 */
	@Background
	void monitor(boolean isState) {
		// Needs a loaded module and a stored user JID; a non-logged-in application also skips the
		// request.
		if (mModuleInfo == null
				|| TextUtils.isEmpty(configuration.getUserJid())) {
			return;
		}
		String sessionKey = configuration.getString("user_sessionkey");
		if (application.isLogin()) {
			MonitorRequest request = new MonitorRequest();
			request.setUsername(application.getUid());
			request.setIdentifier(mModuleInfo.getIdentifier());
			request.setWidgetVersion(mModuleInfo.getVersion());
			request.setAppKey(base_appkey);
			request.setAppVersion(URL.APP_VERSION);
			request.setPlatform("android");
			request.setAction(isState ? "login" : "logout");
			BaseResult result = application.getRestClient().monitorWidget(
					request, sessionKey);
			if (mdRestErrorHandler.checkResult(result)) {
				FxLog.d("monitor Identifier:" + mModuleInfo.getIdentifier()
						+ " Version:" + mModuleInfo.getVersion());
			}
		}
	}

	/**
	 * 云同步成功后，如果同步的包为当前打开的模块，则需要重新加载页面
	 * 
	 * @param event
	 */
	public void onEventMainThread(MdEvent.RefreshModuleChangeEvent event) {
		// Reloads only if the finished module is the one this fragment shows, and hides the
		// progress label set by the progress handler.
		if (mModuleInfo != null && event.getModule() != null) {
			if (mModuleInfo.getIdentifier().equals(
					event.getModule().getIdentifier())) {
				loading_tv.setVisibility(View.GONE);
				loadModuleWebInit(mModuleInfo.getIdentifier());
			}
		}
	}

	// 重新加载
	public void onEventMainThread(MdEvent.RefreshModuleLoadEvent event) {
		handleData();
	}

	/**
	 * Shows install progress as the loading string plus the percent, e.g. progress 40 appends
	 * "40%".
	 */
	public void onEventMainThread(MdEvent.RefreshModuleProgressEvent event) {
		if (mModuleInfo != null && event.getModule() != null) {
			if (mModuleInfo.getIdentifier().equals(
					event.getModule().getIdentifier())) {
				loading_tv.setText(getString(R.string.loading)
						+ event.getProgress() + "%");
				loading_tv.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onEventMainThread(MdEvent.RefreshModuleFailEvent event) {
		if (mModuleInfo != null && event.getModule() != null) {
			if (mModuleInfo.getIdentifier().equals(
					event.getModule().getIdentifier())) {
			}
		}
	}

	// 退出登录成功
	public void onEventMainThread(MdEvent.LogoutEvent event) {
		// On a successful logout the current module page is loaded again; other states are
		// ignored.
		switch (event.getState()) {
		case Success:
			if (mModuleInfo != null) {
				loadModuleWebInit(mModuleInfo.getIdentifier());
			}
			break;
		default:
			break;
		}
	}

	// *** 文件下载
	private void downloadFile(String url) {
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String fileName = uri.getLastPathSegment();
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setTitle(fileName);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			}
			request.setVisibleInDownloadsUi(true);
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, fileName);
			// Cookies the web view holds for the file's host are copied into the request, so
			// downloads that need the page's session can still succeed.
			String cookieStr = CookieManager.getInstance().getCookie(
					uri.getHost());
			if (!TextUtils.isEmpty(cookieStr)) {
				request.addRequestHeader("Cookie", cookieStr);
			}
			// Only the returned id is kept; the receiver compares against it to find this
			// download's completion.
			downloadId = downloadManager.enqueue(request);
		}
	}

	/**
	 * Called for every completed download in the system, so the id check filters out others.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			// The extra defaults to 0 when missing, and downloadId > 0 stops a match before any
			// download was queued.
			if (downloadId == id && downloadId > 0)
				queryDownloadStatus(downloadId);
		}
	};

	/**
	 * Reads status and local file path for one download; the cursor is always closed in finally,
	 * and any error is only logged.
	 */
	private void queryDownloadStatus(long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));

				String filePath = c
						.getString(c
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					break;
				case DownloadManager.STATUS_PENDING:
					break;
				case DownloadManager.STATUS_RUNNING:
					break;
				// On success the file is opened with a view intent whose MIME type comes from
				// FileIntent, and nothing happens if the file is gone.
				case DownloadManager.STATUS_SUCCESSFUL:
					File file = new File(filePath);
					if (file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(file);
						String type = FileIntent.getMIMEType(file);
						intent.setDataAndType(uri, type);
						startActivity(intent);
					}
					break;
				case DownloadManager.STATUS_FAILED:
					// A failed download is removed from the download manager, which also drops its
					// partial file.
					downloadManager.remove(downloadId);
					break;
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Popup menu with an entry that opens this fragment's url in the browser screen.
	 */
	public class AddPopWindow extends PopupWindow {

		public AddPopWindow(Activity context) {
			View conentView = inflater.inflate(
					R.layout.view_module_web_popup, null);
			context.getWindowManager().getDefaultDisplay().getHeight();
			int w = context.getWindowManager().getDefaultDisplay().getWidth();

			this.setContentView(conentView);
			// Half the screen width, e.g. 360 on a 720-pixel display, with height following the
			// content.
			this.setWidth(w / 2);
			this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.update();
			ColorDrawable dw = new ColorDrawable(0);
			this.setBackgroundDrawable(dw);
			this.setAnimationStyle(R.style.AnimationPreview);

			conentView.findViewById(R.id.browser_layout).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AddPopWindow.this.dismiss();
							startActivity(IntentBuilder.buildBrowser(url));
						}
					});
		}

		/**
		 * Toggles: a second call while showing dismisses it; shown below the anchor, moved right
		 * by half its layout width and up by 18dp.
		 */
		public void showPopupWindow(View parent) {
			if (!this.isShowing()) {
				this.showAsDropDown(parent, parent.getLayoutParams().width / 2,
						-ScreenUtil.dip2px(getActivity(), 18.0f));
			} else {
				this.dismiss();
			}
		}
	}
}
