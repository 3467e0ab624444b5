/*
 * Long-running service that logs the user in and keeps the YunBa push subscriptions in step with
 * login state. After injection it registers on the event bus and registers a DemoReceiver for
 * YunBa broadcasts carrying its package category. Start intents carry an action extra: login uses
 * the given credentials, restart reuses the last saved login, logout stops the service. A
 * successful login loads apps and services and subscribes the base topics; once subscriptions
 * load, the topics are rebuilt with one per subscribed service; a logout event stops the push
 * client.
 */
package com.branoro.map.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.branoro.MapApplication;
import com.branoro.bean.AppBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.ServiceBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.constans.PreferencesConstants;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.StringUtil;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.push.DemoReceiver;
import com.branoro.model.ServiceSubscribeInfo;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;
import com.lannonix.unicorn.tools.AlgorithmUtils;
import com.lannonix.unicorn.tools.XMPPUtils;

import de.greenrobot.event.EventBus;

import io.yunba.android.manager.YunBaManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

@EService
public class MapService extends Service {

	private static final String TAG = MapService.class.getSimpleName();
	@App
	MapApplication application;

	@Inject
	RyConfiguration configuration;

	@Inject
	EventBus eventBus;

	@Bean
	AppBean appBean;

	@Bean
	ServiceBean serviceBean;
	
	@Bean
	LoginBean loginBean;
	
	@Bean
	ServiceSubscribeDao serviceSubscribeDao;

	List<String> topic;

	DemoReceiver receiver;

	@AfterInject
	void afterInject() {
		// The @Inject fields configuration and eventBus are filled by application.inject, so the
		// bus is used only after this call.
		application.inject(this);
		eventBus.register(this);

		// Shared list of push topics, rebuilt on each handleYunba call.
		topic = new ArrayList<String>();

		receiver = new DemoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(YunBaManager.MESSAGE_RECEIVED_ACTION);
		filter.addAction(YunBaManager.MESSAGE_CONNECTED_ACTION);
		filter.addAction(YunBaManager.MESSAGE_DISCONNECTED_ACTION);
		filter.addAction(YunBaManager.PRESENCE_RECEIVED_ACTION);
		// The package-name category limits the receiver to YunBa broadcasts sent for this app.
		filter.addCategory(getPackageName());

		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
		// receiver is null only if afterInject never ran.
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system recreate the service after it is killed; such a restart may
		// pass a null intent, which returns early here.
		int ret = Service.START_STICKY;
		if (intent == null) {
			return ret;
		}
		String action = "";
		if (intent.hasExtra("action")) {
			action = intent.getStringExtra("action");
		}

		String userJid;
		String password;

		if (TextUtils.isEmpty(action)) {
			return ret;
		}

		if ("login".equals(action)) {
			userJid = intent.getStringExtra("user");
			password = intent.getStringExtra("password");
			startLogin(userJid, password);
		} else if ("restart".equals(action)) {
			// Restart reads the saved last JID, decrypts the stored password and reduces the JID
			// to its name part before logging in; with no saved JID nothing happens.
			userJid = configuration.getString("sys_last_login_jid");
			if (!TextUtils.isEmpty(userJid)) {
				configuration.setUserJid(userJid);
				password = configuration.getString(PreferencesConstants.USER_PASSWORD);
				password = AlgorithmUtils.decryptString(password);
				userJid = XMPPUtils.parseName(userJid);
				startLogin(userJid, password);
			}
		} else if ("logout".equals(action)) {
			stopSelf();
			// NOT_STICKY so the stopped service is not recreated by the system.
			ret = Service.START_NOT_STICKY;
		}
		return ret;
	}

	private void startLogin(String userJid, String password) {
		// Skips the login when the application already reports a logged-in user, so repeated start
		// intents do not log in twice.
		if (!application.isLogin()) {
			loginBean.doLogin(userJid, password);
		}
	}

	private void handleYunba(boolean servicesLoaded) {
		// Cleared first so the subscribe call gets the full current topic list, not only
		// additions.
		topic.clear();
		// A client stopped by an earlier logout is resumed before alias and subscribe calls.
		if (YunBaManager.isStopped(this)) {
			YunBaManager.resume(this);
		}

		IMqttActionListener aliasListener = new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken iMqttToken) {
				FxLog.d(TAG, "setAlias onSuccess");
			}

			@Override
			public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
				FxLog.d(TAG, "setAlias onFailure:" + throwable.getMessage());
			}
		};

		String uid = application.getUid();
		// Empty ids and ids for which StringUtil.isChinese holds are used neither as alias nor as
		// topic.
		if (!TextUtils.isEmpty(uid) && !StringUtil.isChinese(uid)) {
			YunBaManager.setAlias(this, uid, aliasListener);
		}

		if (!TextUtils.isEmpty(uid) && !StringUtil.isChinese(uid)) {
			topic.add(uid);
		}
		topic.add("android");
		topic.add(URL.APPKEY);
		// Example: uid u1 and rolesTag a,b give topics u1, android, the app key, a, b, plus
		// SER_NO_ and the service id for each subscription when servicesLoaded is true.
		String rolesTag = configuration.getString(PreferencesConstants.USER_ROLESTAG);
		if (rolesTag.contains(",")) {
			String[] tags = rolesTag.split(",");
			for (String tag : tags) {
				if (!StringUtil.isChinese(tag))
					topic.add(tag);
			}
		} else {
			if (!StringUtil.isChinese(rolesTag))
				topic.add(rolesTag);
		}
		// Login passes false because subscriptions are still loading; the
		// SerivceSubscribeLoadEvent handler calls again with true to add the service topics.
		if (servicesLoaded) {
			try {
				List<ServiceSubscribeInfo> subscriptions = serviceSubscribeDao.queryForAll();
				if (subscriptions != null && !subscriptions.isEmpty()) {
					for (ServiceSubscribeInfo item : subscriptions) {
						topic.add("SER_NO_" + item.getServiceId());
					}
				}
			} catch (SQLException e) {
				FxLog.e(e.getMessage());
			}
		}
		IMqttActionListener subscribeListener = new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken iMqttToken) {
				FxLog.d(TAG, "subscribe onSuccess");
			}

			@Override
			public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
				FxLog.d(TAG, "subscribe onFailure:" + throwable.getMessage());
			}
		};

		// All collected topics go out in one call; success or failure is only logged.
		YunBaManager.subscribe(this, topic.toArray(new String[0]), subscribeListener);

	}

	/**
	 * EventBus delivers onEventMainThread handlers on the main thread.
	 */
	public void onEventMainThread(MdEvent.LoginEvent event) {
		switch (event.getState()) {
		case Success:
			appBean.loadApp();
			serviceBean.loadService();
			handleYunba(false);
			break;
		default:
			break;
		}
	}
	
	public void onEventMainThread(MdEvent.SerivceSubscribeLoadEvent event) {
		switch (event.getState()) {
		case Success:
			handleYunba(true);
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(MdEvent.LogoutEvent event) {
		switch (event.getState()) {
		case Success:
			// Stops the push client; handleYunba resumes it on the next successful login.
			YunBaManager.stop(this);
			break;
		default:
			break;
		}
	}
}
