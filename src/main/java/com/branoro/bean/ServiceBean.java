package com.branoro.bean;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.ServiceMessageDao;
import com.branoro.database.ServiceRichTextDao;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceRichTextInfo;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.ServiceRestClient;
import com.branoro.rest.result.BaseResult;
import com.branoro.rest.result.ServiceListResult;
import com.branoro.rest.result.ServiceMessageResult;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.rest.RestService;

/**
 * 服务号: the user's subscriptions and the messages of the services, between the server
 * (URL.MXP) and the database.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ServiceBean extends BaseBean {

	/** getServiceAll type: the user's subscriptions */
	private static final int TYPE_SUBSCRIBED = 1;
	/** getServiceAll page: every page */
	private static final int ALL_PAGES = -1;
	/** 历史消息每页条数 */
	public static final int HISTORY_PAGE_SIZE = 10;

	@RestService
	protected ServiceRestClient serviceRestClient;
	@Bean
	protected RyConfigBean configBean;
	@Bean
	protected ServiceSubscribeDao serviceSubscribeDao;
	@Bean
	protected ServiceMessageDao serviceMessageDao;
	@Bean
	protected ServiceRichTextDao serviceRichTextDao;

	private ServiceRestClient restClient() {
		// URL.MXP is filled when the application starts.
		serviceRestClient.setRootUrl(URL.MXP);
		return serviceRestClient;
	}

	private String sessionKey() {
		return configBean.getConfiguration().getString("user_sessionkey");
	}

	/**
	 * Replaces the stored subscriptions with the user's ones on the server, then posts
	 * SerivceSubscribeLoadEvent (Fail when signed out or the server refused) and
	 * SerivceSubscribeChangeEvent.
	 */
	@Background(serial = "loadService")
	public void loadService() {
		MdEvent.Status status = MdEvent.Status.Fail;
		if (!TextUtils.isEmpty(configBean.getConfiguration().getUserJid())) {
			try {
				ServiceListResult result = restClient().getServiceAll(sessionKey(), URL.APPKEY,
						getApplication().getUid(), TYPE_SUBSCRIBED, ALL_PAGES);
				if (result != null && result.isResult()) {
					saveSubscribes(result.getContent());
					status = MdEvent.Status.Success;
				}
			} catch (Exception e) {
				FxLog.e(e.getMessage());
			}
		}
		EventBus.getDefault().post(new MdEvent.SerivceSubscribeLoadEvent(status));
		EventBus.getDefault().post(new MdEvent.SerivceSubscribeChangeEvent());
	}

	private void saveSubscribes(final List<ServiceSubscribeInfo> subscribes) throws SQLException {
		final Dao<ServiceSubscribeInfo, String> dao = serviceSubscribeDao.getDao();
		TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Set<String> sids = new HashSet<String>();
				if (subscribes != null) {
					for (ServiceSubscribeInfo item : subscribes) {
						dao.createOrUpdate(item);
						sids.add(item.getServiceId());
					}
				}
				for (ServiceSubscribeInfo item : dao.queryForAll()) {
					if (!sids.contains(item.getServiceId())) {
						dao.delete(item);
					}
				}
				return null;
			}
		});
	}

	/**
	 * 订阅: once the server took it, the subscriptions are loaded again.
	 */
	@Background
	public void subscribe(ServiceSubscribeInfo info) {
		try {
			BaseResult result = restClient().subscribe(sessionKey(), info.getServiceId(), getApplication().getUid());
			if (result != null && result.isResult()) {
				loadService();
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}

	/**
	 * 取消订阅: once the server took it, the subscriptions are loaded again.
	 */
	@Background
	public void delSubscribe(ServiceSubscribeInfo info) {
		try {
			BaseResult result = restClient().delSubscribe(sessionKey(), info.getServiceId(), getApplication().getUid());
			if (result != null && result.isResult()) {
				loadService();
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}

	/**
	 * Stores the service's messages the user has not fetched yet and, if there were any, posts
	 * SerivceMessageChangeEvent.
	 */
	@Background(serial = "fetchMessage")
	public void fetchMessage(ServiceSubscribeInfo subscribe) {
		try {
			ServiceMessageResult result = restClient().getNewMessage(sessionKey(), subscribe.getServiceId(),
					getApplication().getUid());
			if (result != null && result.isResult() && result.getContent() != null
					&& !result.getContent().isEmpty()) {
				saveMessages(subscribe, result.getContent());
				EventBus.getDefault().post(new MdEvent.SerivceMessageChangeEvent());
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		}
	}

	private void saveMessages(final ServiceSubscribeInfo subscribe, final List<ServiceMessageInfo> messages)
			throws SQLException {
		final Dao<ServiceMessageInfo, Integer> dao = serviceMessageDao.getDao();
		final Dao<ServiceRichTextInfo, Integer> richTextDao = serviceRichTextDao.getDao();
		TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (ServiceMessageInfo message : messages) {
					List<ServiceRichTextInfo> richTexts = new ArrayList<ServiceRichTextInfo>();
					if (message.getRichTexts() != null) {
						richTexts.addAll(message.getRichTexts());
					}
					message.setSubscribe(subscribe);
					message.setUser(getApplication().getCurrentUser());
					message.setSend(false);
					message.setDao(dao);
					message.create();
					// Index is 1-based, in the order the server lists them.
					for (int i = 0; i < richTexts.size(); i++) {
						ServiceRichTextInfo item = richTexts.get(i);
						item.setMessage(message);
						item.setIndex(i + 1);
						item.setDao(richTextDao);
						item.create();
					}
				}
				return null;
			}
		});
	}

	/**
	 * One page (from 1) of the service's messages on the server, newest first, with their
	 * richTexts; not stored.
	 */
	public List<ServiceMessageInfo> fetchHistory(String sid, int page) {
		ServiceMessageResult result = restClient().getHistory(sessionKey(), sid, page, HISTORY_PAGE_SIZE);
		if (result != null && result.isResult()) {
			return result.getContent();
		}
		return null;
	}
}
