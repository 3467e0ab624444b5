/*
 * Base screen for the map app's activities. Before the window is built, it picks a theme from the
 * application's role and package type. It then sends the user to login and finishes when no login
 * users exist, or restarts login when users exist but none is logged in. On each resume it starts
 * the unlock check once if the application lock flag is set, and refreshes the token. It also
 * provides a loading dialog posted to the main thread, a setter for the status and navigation bar
 * colors, and a PatternBean.Filter that matches the screens listed in filterClassName.
 */
package com.branoro.map.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.client.android.CaptureActivity;
import com.branoro.MapApplication;
import com.branoro.activity.BaseActivity;
import com.branoro.bean.LoginBean;
import com.branoro.bean.LoginBean_;
import com.branoro.bean.PatternBean;
import com.branoro.bean.PatternBean_;
import com.branoro.common.config.PackageType;
import com.branoro.common.crop.CropImageActivity;
import com.branoro.common.util.DialogUtil;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Title: MdBaseActivity
 * Description: 美地图公用的BaseActivity
 * 
 */
public class MdBaseActivity extends BaseActivity implements PatternBean.Filter {
	// 锁屏账户的Bean
	private PatternBean patternBean;
	// 登录账户
	private LoginBean loginBean;
	/** 耗时对话框 */
	protected Dialog mDialog;
	/** 主线程Handler */
	protected Handler mainHandler;
	/** 不启动服务 */
	protected boolean doNotStartService = false;
	/**
	 * Filled once in onCreate and read by apply, so it is null until onCreate has run.
	 */
	private List<Class<?>> filterClassName;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme is called before super.onCreate so the chosen style is in place when the base
		// class sets up the window.
		MapApplication app= (MapApplication) getApplication();
		app.inject(this);
		if(app.hasDaoGouRole()||app.getPackType() == PackageType.MAP_OUT){
			setTheme(R.style.AppStyle);
		}else{
			setTheme(R.style.MapStyle);
		}
		super.onCreate(savedInstanceState);
		// 初始化主线程Handler
		mainHandler = new Handler(Looper.getMainLooper());
		// 初始化登录账户的Bean
		loginBean = LoginBean_.getInstance_(this);
		// 初始化锁屏账户的Bean
		patternBean = PatternBean_.getInstance_(this);

		// A subclass must set doNotStartService before this check runs, for example in a field
		// initializer or before calling super.onCreate. When it is true, both the login gate here
		// and the token refresh in onResume are skipped.
		if (!doNotStartService) {
			MapApplication application = (MapApplication) getApplication();
			// 是否登录过了
			if (!application.hasLoginUsers()) {
				Intent intent = MapIntentBuilder.buildLogin(null, null);
				startActivity(intent);
				// finish only schedules the close; the rest of onCreate still runs, so the
				// handler, beans and filter list are set up on this path too.
				finish();
			} else {
				// 是否已经登录成功
				if (!application.isLogin()) {
					// 重启登录
					loginBean.doRestart();
				}
			}
		}
		// 屏蔽子界面的Activity
		filterClassName = new ArrayList<Class<?>>();
		filterClassName.add(SplashActivity_.class);
		filterClassName.add(LoginActivity_.class);
		filterClassName.add(SetLockActivity_.class);
		filterClassName.add(SettingUnlockActivity_.class);
		filterClassName.add(ForgetPasswordActivity_.class);
		filterClassName.add(ResetPasswordActivity_.class);

		filterClassName.add(SplashActivity.class);
		filterClassName.add(LoginActivity.class);
		filterClassName.add(SetLockActivity.class);
		filterClassName.add(SettingUnlockActivity.class);
		filterClassName.add(ForgetPasswordActivity.class);
		filterClassName.add(ResetPasswordActivity.class);
		
		// 头像选择控件  不需要锁屏验证
		filterClassName.add(CropImageActivity.class);
		
		// 扫一扫控件
		filterClassName.add(CaptureActivity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The lock flag is cleared right after the unlock check starts, so the check fires once
		// per lock rather than on every later resume.
		if (((MapApplication) getApplication()).isLock()) {
			// 需要添加锁屏业务先启动锁屏界面
			patternBean.checkAndStartUnlockActivity(this);
			((MapApplication) getApplication()).setLock(false);
		}
		if (!doNotStartService) {
			// 更新token
			loginBean.updateToken(false);
		}
	}

	@Override
	protected void onPause() {
		// Any loading dialog is closed when the screen leaves the foreground, so it is not left
		// over a paused window.
		super.onPause();
		// 隐藏耗时对话框
		hideLoading();
	}

	public void showLoading() {
		showLoading(true);
	}

	/**
	 * 显示Loading对话框
	 * 
	 * @param cancelable
	 *            是否允许用户取消
	 */
	public void showLoading(final boolean cancelable) {
		// All dialog work is posted to the main looper, so this may be called from background
		// threads, and the posts run in order, so a hide posted after a show closes that dialog.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				// A dialog already on screen is dismissed and replaced by a freshly built one, so
				// the new cancelable setting applies to a dialog that has not been shown yet.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (mDialog == null) {
					mDialog = DialogUtil.showDialog(activity);
				}
				// cancelable controls both the back key and touches outside the dialog;
				// showLoading() with no argument passes true.
				if (mDialog != null && !mDialog.isShowing() && mDialog.getContext() != null) {
					mDialog.setCancelable(cancelable);
					mDialog.setCanceledOnTouchOutside(cancelable);
					mDialog.show();
				}
			}
		});
	}

	/**
	 * 创建Loading对话框
	 */
	public void createLoading() {
		// Runs on the calling thread and builds the dialog only when the field is empty; a later
		// showLoading then shows this same dialog, because it is not yet showing.
		if (mDialog == null) {
			mDialog = DialogUtil.showDialog(this);
		}
	}

	public void hideLoading() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only a showing dialog is dismissed and cleared; one built by createLoading but
				// never shown stays in the field.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

	@Override
	public boolean apply(String activityName) {
		// Returns true when the simple name of any listed class contains the given text. For
		// example, "LoginActivity" matches both LoginActivity_ and LoginActivity, and "Unlock"
		// matches SettingUnlockActivity. Null or empty input returns false.
		if (!TextUtils.isEmpty(activityName)) {
			for (Class<?> clazz : filterClassName) {
				String className = clazz.getSimpleName();
				if (className.contains(activityName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Holds the last applied color so that repeated calls with the same color skip the window
	 * work. Null until the first call, as every int is a color.
	 */
	Integer lastColor;

	protected void updateStateBar(int color) {
		try {
			if (lastColor == null || color != lastColor) {
				// Bar coloring needs Lollipop (API 21). Below it only lastColor is recorded, so
				// later calls with that color return at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					Window window = activity.getWindow();
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					// A transparent color also lays the content out behind the status and
					// navigation bars, so the screen draws under them; any other color keeps the
					// layout inside the bars.
					if (color == Color.TRANSPARENT) {
						window.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					} else {
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					}
					window.setStatusBarColor(color);
					window.setNavigationBarColor(color);
				}
				lastColor = color;
			}
		} catch (Exception e) {
			// An exception thrown before lastColor is set leaves the old value, so the next call
			// with this color tries again.
			e.printStackTrace();
		}
	}
}
