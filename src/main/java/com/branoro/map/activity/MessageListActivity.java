/*
 * Lists the messages behind one conversation entry passed in as message_info: system entries load
 * every system message, and app entries load the messages for that app's identifier. Loading runs
 * in the background, marks unread messages read and posts PushMessageChangeEvent when any changed;
 * that event, delivered to onEventMainThread, reloads the list. An edit mode toggled from the menu
 * shows checkboxes whose message ids are kept in the adapter's mids. Delete removes those ids in
 * the background, toggles edit mode and posts the event. Outside edit mode, tapping an item opens
 * its module or service chat and closes this screen.
 */
package com.branoro.map.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.PluginBean;
import com.branoro.common.constans.MdEvent;
import com.branoro.common.log.FxLog;
import com.branoro.database.MessageDao;
import com.branoro.map.R;
import com.branoro.map.adapter.MessageListAdapter;
import com.branoro.map.helper.MapIntentBuilder;
import com.branoro.model.MessageInfo;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Title: MessageListActivity
 * Description: 信息
 * 
 */
@EActivity(R.layout.activity_messagelist)
@OptionsMenu(R.menu.message_list)
public class MessageListActivity extends MdBaseActivity {
	@ViewById(R.id.pullToRefreshListView)
	com.handmark.pulltorefresh.library.PullToRefreshListView pullToRefreshListView;

	@Bean
	MessageDao messageDao;
	@Bean
	MessageListAdapter adapter;
	@Bean
	ApplicationBean applicationBean;
	@Bean
	PluginBean pluginBean;
	@Extra("message_info")
	MessageInfo curMessage;
	@ViewById(R.id.empty_layout)
	View empty_layout;
	@ViewById(R.id.bottom_layout)
	View bottom_layout;
	/**
	 * Starts false, so checkboxes stay hidden until the edit menu item is tapped.
	 */
	boolean isEdit;
	ListView listView;
	@StringRes(R.string.message_list)
	String message_list;

	@AfterViews
	void afterView() {
		getCustomActionBar().setTitle(message_list);
		// 设置checkbox不显示
		adapter.setShowCheckBox(isEdit);
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				MessageInfo item = (MessageInfo) parent.getAdapter().getItem(position);
				if (item == null) {
					return;
				}
				// In edit mode a tap toggles the row's checkbox and keeps mids in step with it,
				// adding the id only when absent so no duplicate is stored.
				if (isEdit) {
					Integer mid = item.getMessage_id();
					CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
					cb.toggle();
					if (cb.isChecked()) {
						if (!adapter.getMids().contains(mid)) {
							adapter.getMids().add(mid);
						}
					} else {
						if (adapter.getMids().contains(mid)) {
							// mid stays a boxed Integer, so on a List this removes by value, not
							// by index.
							adapter.getMids().remove(mid);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					// APP messages open the module web page "main" for the message identifier.
					// When extras JSON is present, it is first handed to pluginBean, unless
					// extra_me_action is "not_open"; in that case a toast is shown and nothing
					// opens.
					if(item.getType().equals(MessageDao.MessageType.APP.toString())){
						try {
							if (!TextUtils.isEmpty(item.getExtrasString())) {
								// Malformed JSON, or an extra_me_action that is not a string,
								// throws here and is only logged, so the tap does nothing.
								Map extras =new Gson().fromJson(item.getExtrasString(), Map.class);
								String meAction = (String) extras.get("extra_me_action");
								if(!TextUtils.equals(meAction, "not_open")){
									pluginBean.setExtrasStr((item.getExtrasString()));
									Intent intent = MapIntentBuilder.buildModuleWeb("main",
											item.getIdentifier());
									startActivity(intent);
									finish();
								}else{
									applicationBean.showToast("不能通过该消息打开此模块");
								}
							} else {
								Intent intent = MapIntentBuilder.buildModuleWeb("main",
										item.getIdentifier());
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {
							FxLog.e(e.getLocalizedMessage());
						}
						
					}else if(item.getType().equals(MessageDao.MessageType.SER_NO.toString())){
						Intent intent = MapIntentBuilder.buildServiceChat(item.getIdentifier());
						startActivity(intent);
						finish();
					}
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		// Only pulling down from the top reloads, through the same handleData used when the screen
		// first loads.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				handleData();
			}
		});
		handleData();
	}

	@Click(R.id.select)
	void clickSelect() {
		// Select all clears mids and re-adds the id of every loaded message, so ids of rows no
		// longer loaded are dropped.
		adapter.getMids().clear();
		for (MessageInfo item : adapter.getDatas()) {
			Integer mid = item.getMessage_id();
			if (!adapter.getMids().contains(mid)) {
				adapter.getMids().add(mid);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Click(R.id.delete)
	void clickDel() {
		if (isEdit) {
			handleDel();
		}
	}

	@OptionsItem(R.id.action_edit)
	@UiThread(propagation = UiThread.Propagation.REUSE)
	void clickEdit() {
		isEdit = !isEdit;
		bottom_layout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		adapter.setShowCheckBox(isEdit);
		adapter.notifyDataSetChanged();
		getCustomActionBar().setMenuText(R.id.action_edit, isEdit ? R.string.cancel : R.string.edit);
	}

	@Background
	void handleData() {
		// showLoading and hideLoading post to the main handler, so calling them from this
		// background thread is allowed.
		showLoading();
		List<MessageInfo> list = null;
		boolean isUpdate = false;
		try {
			// With no curMessage, or with a type other than SYS or APP, list stays null and
			// refreshView receives null.
			if (curMessage != null) {
				if (curMessage.getType().equals(MessageDao.MessageType.SYS.toString())) {
					list = messageDao.queryForSys();
				} else if (curMessage.getType().equals(MessageDao.MessageType.APP.toString())) {
					list = messageDao.queryForApp(curMessage.getIdentifier());
				}
				if (list != null && !list.isEmpty()) {
					// Each unread message is tagged with the current user, marked read and saved.
					// The event is posted only when something changed, so the reload it triggers
					// finds nothing unread and does not post again.
					for (MessageInfo message : list) {
						if (!message.isRead()) {
							message.setUser(application.getCurrentUser());
							message.setRead(true);
							message.update();
							isUpdate = true;
						}
					}
					if(isUpdate){
						EventBus.getDefault().post(new MdEvent.PushMessageChangeEvent());
					}
				}
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			// refreshView runs from finally, so the pull-to-refresh spinner stops even when a
			// query fails.
			refreshView(list);
		}
		hideLoading();
	}

	@Background
	void handleDel() {
		boolean deleted =false;
		try {
			// Each id in mids is deleted in turn. An exception stops the loop, but deleted still
			// records whether any earlier delete completed.
			for (int mid : adapter.getMids()) {
				messageDao.deleteForMessageId(mid);
				deleted = true;
			}
		} catch (Exception e) {
			FxLog.e(e.getMessage());
		} finally {
			// 直接调用编辑状态
			clickEdit();
			// The event is posted only after at least one delete; when delivered to
			// onEventMainThread it reloads the list without the deleted rows.
			if(deleted)
			EventBus.getDefault().post(new MdEvent.PushMessageChangeEvent());
		}
	}

	@UiThread
	void refreshView(Collection<MessageInfo> listMessageInfo) {
		adapter.setData(listMessageInfo);
		adapter.notifyDataSetChanged();
		pullToRefreshListView.onRefreshComplete();
		// The empty placeholder shows whenever the adapter ends with no rows, including after a
		// failed load.
		if (adapter.getCount() <= 0) {
			empty_layout.setVisibility(View.VISIBLE);
		} else {
			empty_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * EventBus calls this on the main thread, and handleData then moves the reload to a background
	 * thread.
	 */
	public void onEventMainThread(MdEvent.PushMessageChangeEvent event) {
		handleData();
	}
}
