/*
 * Binder stub that exposes the logged-in user to plugins. getUser copies the stored model UserInfo
 * into the aidl UserInfo parcel and adds session values from configuration. The other methods open
 * the contacts picker, the settings screen or the login screen, or report the login state. Every
 * method that reads application depends on afterInject having run.
 */
package com.branoro.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.branoro.CoreInjectApplication;
import com.branoro.bean.LoginBean;
import com.branoro.bean.PluginBean;
import com.branoro.bean.RyConfigBean;
import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.helper.IntentBuilder;
import com.branoro.plugin.aidl.IMideaUser;
import com.branoro.plugin.aidl.UserInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 用户接口实现
 */
@EBean
public class IMideaUserImpl extends IMideaUser.Stub {
	private static final int FLAG_CONTACT = 1;

	@RootContext
	Context context;

	@RootContext
	Activity activity;

	@Bean
	PluginBean pluginBean;

	@Bean
	LoginBean loginBean;

	@Bean
	RyConfigBean configBean;
	
	CoreInjectApplication application;

	/**
	 * Casts the application context to CoreInjectApplication. If the app's Application class is of
	 * another type, this throws ClassCastException.
	 */
	@AfterInject
	protected void afterInject() {
		application = (CoreInjectApplication) context.getApplicationContext();
	}

	/**
	 * If no one is logged in, the result is an empty parcel. Any exception is logged, and the
	 * parcel is returned with whatever fields were filled before the failure.
	 */
	@Override
	public UserInfo getUser() throws RemoteException {
		UserInfo userInfo = new UserInfo();
		try {
			if (application.isLogin()) {
				com.branoro.model.UserInfo user = application.getCurrentUser();

				userInfo.setUid(user.getUid());
				userInfo.setMail(user.getMail());
				// The stored head icon value becomes a full download address before it is sent.
				userInfo.setUserIcon(URL.getDownloadUrl(user.getHeadicon()));
				userInfo.setOu(user.getOu());
				userInfo.setEmployeenumber(user.getEmployeenumber());
				userInfo.setPositionName(user.getPositionName());
				userInfo.setCn(user.getCn());
				userInfo.setUniqueIdentifier(user.getUniqueIdentifier());
				userInfo.setDepartmentName(user.getDepartmentName());
				userInfo.setTelephonenumber(user.getTelephonenumber());
				userInfo.setGender(user.getGender());
				userInfo.setMobile(user.getMobile());
				// The cookie, session key and SSO token are copied only when the configuration
				// holds a non-empty user JID. Otherwise they keep the parcel's defaults.
				if(!TextUtils.isEmpty(configBean.getConfiguration().getUserJid())){
					userInfo.setCookie(configBean.getConfiguration().getString("user_cookie"));
					userInfo.setSessionkey(configBean.getConfiguration().getString("user_sessionkey"));
					userInfo.setSsoToken(configBean.getConfiguration().getString("user_ssotoken"));
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
		return userInfo;
	}

	@Override
	public void toContact() throws RemoteException {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// A new task is needed because context may not be an Activity. The pick result is not
		// collected anywhere.
		context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void toLogout() throws RemoteException {
		// Opens the settings screen rather than logging out directly.
		context.startActivity(IntentBuilder.buildSetting().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	@Override
	public void toLogin() throws RemoteException {
		context.startActivity(IntentBuilder.buildLogin(null, null));
	}

	@Override
	public boolean isLogin() throws RemoteException {
		return application.isLogin();
	}

	@Override
	public String getUserMap() throws RemoteException {
		// Always returns null.
		return null;
	}

}
