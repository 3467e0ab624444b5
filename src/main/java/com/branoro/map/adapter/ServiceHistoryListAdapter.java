package com.branoro.map.adapter;

import com.branoro.bean.ServiceBean;
import com.branoro.model.ServiceSubscribeInfo;

import org.androidannotations.annotations.EBean;

/**
 * 历史消息 适配器: the account's past messages as the chat shows them, loaded page by page
 * (ServiceBean.HISTORY_PAGE_SIZE a page, from 1).
 */
@EBean
public class ServiceHistoryListAdapter extends ServiceMessageListAdapter {

	public void setCurSubscribeInfo(ServiceSubscribeInfo curSubscribeInfo) {
		this.curSubscribeInfo = curSubscribeInfo;
	}

	public int fristPagNo() {
		return 1;
	}

	/** The page after the rows loaded; a short last page is not asked again. */
	public int nextPageNo() {
		return (getCount() + ServiceBean.HISTORY_PAGE_SIZE - 1) / ServiceBean.HISTORY_PAGE_SIZE + 1;
	}
}
