/*
 * Gates entry with the stored lock pattern. A drawn pattern of at least three cells is turned into
 * a sequence, MD5-hashed and compared with the value held by SettingBean. A match marks the
 * application's lock as checked and closes the screen, while a miss spends one of five tries. When
 * started with the plugin extra, the screen reports one of the FLAG_* strings under the "lock"
 * extra as its result, and it shows cancel instead of the forget-password and other-login links.
 */
package com.branoro.map.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.PluginBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.config.URL;
import com.branoro.common.util.MD5Util;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.UserInfo;
import com.branoro.widget.lock.LockPatternUtils;
import com.branoro.widget.lock.LockPatternView;
import com.branoro.widget.lock.LockPatternView.Cell;
import com.branoro.widget.lock.LockPatternView.DisplayMode;
import com.branoro.widget.lock.LockPatternView.OnPatternListener;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_setting_unlock)
@Fullscreen
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SettingUnlockActivity extends MdBaseActivity {


	@ViewById(R.id.lock_view)
	LockPatternView mLockView;
	@ViewById(R.id.unlock_tips)
	TextView mLockTipsTV;
	@ViewById(R.id.unlock_head)
	ImageView mHeadIV;

	@Bean
	SettingBean mSettingBean;
	@Bean
	LoginBean mMdLogin;
	@Bean
    ApplicationBean applicationBean;

	@ViewById(R.id.unlock_cancel)
	TextView mLockCancel;

	/**
	 * True when launched for a result. Outcomes then go back as a "lock" extra, and running out of
	 * tries returns FLAG_ERROR instead of offering logout.
	 */
	@Extra("EXTRA_FROM_COMMON_PLUGING")
	boolean mFromPlugin;
	@Bean
	PluginBean mPluginBean;

    @Bean
    ApplicationBean mApplicationBean;
    @App
    MapApplication application;

    @ViewById(R.id.forget_password)
    TextView forget_password;
    @ViewById(R.id.other_login)
    TextView other_login;

	/**
	 * 图案密码错误 剩余尝试次数
	 */
	private int mTime = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate runs, so they are already in place while the
        // base class's onCreate executes.
        this.doNotStartService = true;
        this.noActionBar = true;
        super.onCreate(savedInstanceState);

    }

    @AfterViews
	protected void afterViews() {
		mLockView.setTactileFeedbackEnabled(false);
		mLockView.setOnPatternListener(new OnPatternListener() {

			@Override
			public void onPatternStart() {
				mLockView.setDisplayMode(DisplayMode.Correct);
			}

			@Override
			public void onPatternDetected(List<Cell> pattern) {
				// A null list or fewer than three cells is rejected without using up a try: it
				// only gets a toast, the wrong display mode and a delayed clear.
				if (pattern != null && pattern.size() >= 3) {
					// 设置过的图案密码
					String old = mSettingBean.getLockPattern();
					String current = LockPatternUtils.convertToSequence(pattern);
					// The stored value is compared with the MD5 of the drawn sequence, so the
					// sequence is hashed first. An empty stored value never matches, so every
					// full-length pattern then counts as a wrong try.
					if (!TextUtils.isEmpty(old) && !TextUtils.isEmpty(current) && old.equals(MD5Util.getMd5(current))) {
						if (mFromPlugin) {
							Intent intent = new Intent();
							intent.putExtra("lock", FLAG_SUCCESS);
							setResult(RESULT_OK, intent);
						}

						// Set on success in both modes, after any plugin result is placed and
						// before the activity finishes.
						application.setCheckLock(true);
						finish();
					} else {
						mLockView.setDisplayMode(DisplayMode.Wrong);
						showErrorView();
					}


				} else {
					applicationBean.showToast(R.string.lock_set_pwd_error);
					mLockView.setDisplayMode(DisplayMode.Wrong);
					clearPattern(mLockView);
				}
			}

			@Override
			public void onPatternCellAdded(List<Cell> pattern) {
			}

			@Override
			public void onPatternCleared() {
			}
		});
		UserInfo user = application.getCurrentUser();
		if (user != null)
			applicationBean.loadUrlImage(mHeadIV, URL.getDownloadUrl(user.getHeadicon()), R.drawable.default_head, 90);

        mLockCancel.setVisibility(mFromPlugin ? View.VISIBLE : View.GONE);
        forget_password.setVisibility(mFromPlugin ? View.GONE : View.VISIBLE);
        other_login.setVisibility(mFromPlugin ? View.GONE : View.VISIBLE);
	}



	/**
	 * AndroidAnnotations posts this to the UI thread after 500 ms, so the pattern stays on screen
	 * in its wrong or correct mode for a moment before it is wiped.
	 */
	@UiThread(delay = 500)
	void clearPattern(LockPatternView view) {
		view.clearPattern();
	}

	private void showErrorView() {
		// Each wrong try takes one off mTime, which is never reset while this activity lives. The
		// fifth miss takes it from 1 to 0 and reaches the branch below.
		mTime--;
		if (mTime <= 0) {
			if (!mFromPlugin) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.lock_tip_error);
				builder.setMessage(R.string.lock_tip_pattern_error_msg);
				// Back and an outside tap cannot dismiss it: OK is the only way on, to the logout.
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Turns the pattern lock off in settings, then logs out and opens the
						// login screen through clickOtherLogin, which also finishes this activity.
						mSettingBean.setLockPatternSet(false);
						mSettingBean.setLockPatternEnable(false);
						clickOtherLogin();
					}
				});
				builder.create().show();
				return;
			} else {
				// 将标识置为已经校验过
				mSettingBean.setVerifyPwdPattern(true);
				Intent intent = new Intent();
				// The caller also gets the verified flag set above.
				intent.putExtra("lock", FLAG_ERROR);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
		mLockTipsTV.setTextColor(Color.RED);
		// The template receives the tries left. For example, after the first miss mTime is 4, so
		// the message shows 4 in red.
		mLockTipsTV.setText(String.format(getString(R.string.lock_input_error_msg), mTime));
		clearPattern(mLockView);
	}

	@Click(R.id.forget_password)
	void clickForgetPassword(){
        // Logs out, opens the login screen and finishes. It differs from clickOtherLogin only in
        // the first argument passed to buildLogin.
        mMdLogin.doLogout();
        startActivity(MapIntentBuilder.buildLogin(null,null));
        finish();
    }

    @Click(R.id.other_login)
    void clickOtherLogin() {
        mMdLogin.doLogout();
        startActivity(MapIntentBuilder.buildLogin(" ",null));
        finish();
    }

	@Click(R.id.unlock_cancel)
	void clickCancel() {
		// Acts only in plugin mode and returns FLAG_CANCEL. In any other mode the call does
		// nothing.
		if (mFromPlugin) {
			Intent intent = new Intent();
			intent.putExtra("lock", FLAG_CANCEL);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 返回 -1:退出 0：错误 1：成功
	 */
	public static final String FLAG_CANCEL = "-1";
	public static final String FLAG_ERROR = "0";
	public static final String FLAG_SUCCESS = "1";

	@Override
	public void onBackPressed() {
		// Back is routed through clickCancel, so outside plugin mode pressing back leaves the user
		// on this screen.
		clickCancel();
	}
}
