/*
 * Shows one service account and lets the user change its subscription. afterViews points the REST
 * client at the server and its error handler, then calls handleData. handleData looks up the sid
 * in the local subscription table and falls back to the server. refreshView records the result in
 * curSubscribeInfo and subscribed, and those two fields decide what the subscribe button does.
 */
package com.branoro.map.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ServiceBean;
import com.branoro.common.config.URL;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.ServiceSubscribeDao;
import com.branoro.map.R;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.ServiceSubscribeInfo;
import com.branoro.rest.MdRestErrorHandler;
import com.branoro.rest.ServiceRestClient;
import com.branoro.rest.result.ServiceResult;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**
 * 服务号详情: the account of the "sid" extra (icon, name, summary), from the stored subscription
 * or else the server; subscribes or unsubscribes it, and opens its chat (subscribed) and its
 * history. A subscription change shows the new state.
 */
@EActivity(R.layout.activity_service_detail)
public class ServiceDetailActivity extends MdBaseActivity {

	@ViewById(R.id.icon_iv)
	ImageView icon_iv;
	@ViewById(R.id.name_tv)
	TextView name_tv;
	@ViewById(R.id.summary_tv)
	TextView summary_tv;
	@ViewById(R.id.subscribe_btn)
	Button subscribe_btn;
	@ViewById(R.id.chat_btn)
	View chat_btn;
	@Extra("sid")
	String sid;
	@RestService
	ServiceRestClient serviceRestClient;
	@Bean
	MdRestErrorHandler mdRestErrorHandler;
	@Bean
	ServiceBean serviceBean;
	@Bean
	ServiceSubscribeDao serviceSubscribeDao;
	@Bean
	ApplicationBean applicationBean;
	/**
	 * Stays null until the first refreshView with a non-null info, and clickSubscribe does nothing
	 * while it is null.
	 */
	ServiceSubscribeInfo curSubscribeInfo;
	/**
	 * True only when the info came from the local subscription table, not from the server.
	 */
	boolean subscribed;

	@AfterViews
	void afterViews() {
		getCustomActionBar().setTitle(getString(R.string.service_detail));
		// The root URL and error handler are set before handleData, so the first server call
		// already uses them.
		serviceRestClient.setRootUrl(URL.MXP);
		serviceRestClient.setRestErrorHandler(mdRestErrorHandler);
		// When the activity runs as ServiceDetailActivity_, this call goes to that class's
		// override and runs on a background thread.
		handleData();
	}

	@Background
	void handleData() {
		ServiceSubscribeInfo info = null;
		try {
			info = serviceSubscribeDao.queryForSid(sid);
			// A stored row is taken to mean the user is subscribed; no row means a server fetch,
			// shown as not subscribed.
			if (info == null) {
				ServiceResult result = serviceRestClient.getServiceById(
						configuration.getString("user_sessionkey"), sid, URL.APPKEY);
				// If checkResult rejects the result, nothing is refreshed and the screen keeps
				// whatever it showed before.
				if (mdRestErrorHandler.checkResult(result)) {
					refreshView(result.getContent(), false);
				}
			} else {
				refreshView(info, true);
			}
		} catch (Exception e) {
			// Any failure from the DAO or the REST call is logged by its message only, and the
			// screen is left unchanged.
			FxLog.e(e.getMessage());
		}
	}

	@UiThread
	void refreshView(ServiceSubscribeInfo info, boolean isSubscribed) {
		// A null info changes neither field, so a failed lookup cannot clear an account already
		// shown.
		if (info == null) {
			return;
		}
		curSubscribeInfo = info;
		subscribed = isSubscribed;
		name_tv.setText(info.getServiceName());
		summary_tv.setText(info.getSummary());
		// If the icon cannot be loaded, R.drawable.appicon is shown in its place.
		applicationBean.loadUrlImageRound(icon_iv, URL.getDownloadUrl(info.getIcon()), R.drawable.appicon);
		subscribe_btn.setText(isSubscribed ? R.string.service_unsubscribe : R.string.service_subscribe);
		// The chat button is offered only for a subscribed account; an unsubscribed one hides it
		// without keeping its space.
		chat_btn.setVisibility(isSubscribed ? View.VISIBLE : View.GONE);
	}

	@Click(R.id.subscribe_btn)
	void clickSubscribe() {
		if (curSubscribeInfo == null) {
			return;
		}
		if (subscribed) {
			// Which call is made depends on the subscribed value from the last refreshView, not on
			// a fresh check.
			serviceBean.delSubscribe(curSubscribeInfo);
		} else {
			serviceBean.subscribe(curSubscribeInfo);
		}
	}

	@Click(R.id.chat_btn)
	void clickChat() {
		startActivity(MapIntentBuilder.buildServiceChat(sid));
	}

	@Click(R.id.history_btn)
	void clickHistory() {
		startActivity(MapIntentBuilder.buildServiceHistory(sid));
	}

	public void onEventMainThread(MdEvent.SerivceSubscribeChangeEvent event) {
		// The handler reruns the full lookup, so the local table decides again whether the account
		// shows as subscribed.
		handleData();
	}
}
