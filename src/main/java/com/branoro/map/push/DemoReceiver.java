/*
 * Handles broadcasts from the YunBa push client: for a received message it parses the JSON payload
 * off the main thread, picks a title from the message type, stores the message and announces the
 * change on the event bus. An extra id in the payload extras is appended to the message identifier
 * before lookup. APP messages need a known module and SER_NO messages a known subscription, or
 * they are dropped; SER_NO messages also trigger a message fetch and get no notification.
 * Presence, connect and disconnect broadcasts are matched but do nothing.
 */
package com.branoro.map.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.MapApplication;
import com.branoro.MapApplication_;
import com.branoro.bean.PluginBean;
import com.branoro.bean.PluginBean_;
import com.branoro.bean.ServiceBean;
import com.branoro.bean.ServiceBean_;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.MessageDao;
import com.branoro.database.MessageDao.MessageType;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.database.ServiceSubscribeDao_;
import com.branoro.map.R;
import com.branoro.model.MessageInfo;
import com.branoro.model.ModuleInfo;
import com.branoro.model.ServiceSubscribeInfo;

import de.greenrobot.event.EventBus;

import io.yunba.android.manager.YunBaManager;

import java.util.Map;

import org.json.JSONObject;

public class DemoReceiver extends BroadcastReceiver {
	MapApplication application;

	MessageDao messageDao;

	ModuleDao moduleDao;

	ServiceSubscribeDao serviceSubscribeDao;

	ServiceBean serviceBean;

	PluginBean pluginBean;

	EventBus eventBus;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// Collaborators are looked up on every broadcast; the fields start null because MapService
		// builds this receiver with new.
		application = MapApplication_.getInstance();
		messageDao = MessageDao_.getInstance_(context);
		moduleDao = ModuleDao_.getInstance_(context);
		serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(context);
		serviceBean = ServiceBean_.getInstance_(context);
		pluginBean = PluginBean_.getInstance_(context);
		eventBus = EventBus.getDefault();

		if (YunBaManager.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			// Parsing and database work run on an AsyncTask so onReceive returns quickly; context
			// and intent are final so the task can use them.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						String msg = intent.getStringExtra(YunBaManager.MQTT_MSG);
						if (!TextUtils.isEmpty(msg)) {
							String title = "";
							MessageInfo info = new Gson().fromJson(msg, MessageInfo.class);
							if (info != null) {
								JSONObject json = new JSONObject(msg);
								info.setUser(application.getCurrentUser());
								if (json.has("extras")) {
									String str_extras = json.optString("extras");
									info.setExtrasString(json.optString("extras"));
									// The raw extras string is handed to pluginBean before the
									// empty check, so an empty value is passed on too.
									pluginBean.setExtrasStr(str_extras);
									if (!TextUtils.isEmpty(str_extras)) {
										Map<String, String> extras = new Gson().fromJson(str_extras, Map.class);
										if (extras != null && !TextUtils.isEmpty(extras.get("extra_identifier_id"))) {
											// Example: identifier mod with extra_identifier_id 7
											// becomes mod.7, which is the key used for the module
											// or subscription lookup below.
											String identifier = info.getIdentifier() + "." + extras.get("extra_identifier_id");
											info.setIdentifier(identifier);
										}
									}
								}
								// A payload without a type makes getType() null, which throws here
								// and ends in the catch below.
								if (info.getType().equals(MessageType.APP.toString())) {
									if (TextUtils.isEmpty(info.getIdentifier())) {
										return null;
									}
									// Messages for a module not stored locally are discarded
									// without being saved.
									ModuleInfo moduleInfo = moduleDao.queryForIdentifier(info.getIdentifier());
									if (moduleInfo == null) {
										return null;
									}
									title = moduleInfo.getName();
								} else if (info.getType().equals(MessageType.SER_NO.toString())) {
									ServiceSubscribeInfo data = serviceSubscribeDao.queryForSid(info.getIdentifier());
									if (data == null) {
										return null;
									}
									// Fetches messages for the matched subscription; the title is
									// the service name.
									serviceBean.fetchMessage(data);
									title = data.getServiceName();
								} else if (info.getType().equals(MessageType.SYS.toString())) {
									title = context.getString(R.string.messages_system_notice);
								} else if (info.getType().equals(MessageType.WALLET.toString())) {
									title = context.getString(R.string.message);
								}
								// Types other than the four handled ones are still saved, with an
								// empty title.
								info.setDao(messageDao.getDao());
								info.create();
								// 如果是服务号推送消息，则不用进行通知栏显示
								if (!info.getType().equals(MessageType.SER_NO.toString())) {
									DemoUtil.showNotifation(context, info, title);
								}
								// Sent for every saved message, whether or not a notification was
								// shown.
								eventBus.post(new MdEvent.PushMessageChangeEvent());
							}
						}
					} catch (Exception e) {
						// Any parse or database failure is logged and that message is dropped.
						FxLog.e(e.getMessage());
					}
					return null;
				}
			}.execute();

		} else if (YunBaManager.PRESENCE_RECEIVED_ACTION.equals(intent.getAction())) {
		} else if (YunBaManager.MESSAGE_CONNECTED_ACTION.equals(intent.getAction())) {
		} else if (YunBaManager.MESSAGE_DISCONNECTED_ACTION.equals(intent.getAction())) {
		}
	}
}
