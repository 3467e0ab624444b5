/*
 * Gives Cordova screens the same login gate as MdBaseActivity, run after the base setup: with no
 * login users it opens the login screen and finishes, and with users but no active login it
 * restarts login. On resume it clears the application lock flag without starting any unlock check,
 * then refreshes the token unless doNotStartService is set.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.os.Bundle;

import com.branoro.MapApplication;
import com.branoro.bean.LoginBean;
import com.branoro.bean.LoginBean_;
import com.branoro.map.helper.MapIntentBuilder;

import org.apache.cordova.MideaCordovaActivity;

/**
 * 
 * Title: MdBaseCordovaActivity
 * 
 */
public class MdBaseCordovaActivity extends MideaCordovaActivity {
	/** 不启动服务 */
	protected boolean doNotStartService = false;
	// 登录账户
	private LoginBean loginBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化登录账户的Bean
		loginBean = LoginBean_.getInstance_(this);

		if (!doNotStartService) {
			MapApplication application = (MapApplication) getApplication();
			// 是否登录过了
			if (!application.hasLoginUsers()) {
				Intent intent = MapIntentBuilder.buildLogin(null, null);
				startActivity(intent);
				finish();
			} else {
				// 是否已经登录成功
				if (!application.isLogin()) {
					// 重启登录
					loginBean.doRestart();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (((MapApplication) getApplication()).isLock()) {
			((MapApplication) getApplication()).setLock(false);
		}
		if (!doNotStartService) {
			// 更新token
			loginBean.updateToken(false);
		}
	}
}
