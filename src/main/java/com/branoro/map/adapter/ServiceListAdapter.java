/*
 * Draws each service account row from its name and summary, plus a round icon loaded from the
 * account's icon URL with appicon as the placeholder.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.model.ServiceSubscribeInfo;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 服务号列表 适配器: one row a service account (icon, name, summary).
 */
@EBean
public class ServiceListAdapter extends MdBaseAdapter<ServiceSubscribeInfo> {

	@RootContext
	Context context;

	@SystemService
	LayoutInflater inflater;

	@Bean
	ApplicationBean applicationBean;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated. A recycled row has all three views set again below.
			convertView = inflater.inflate(R.layout.view_service_list_item, parent, false);
		}
		ServiceSubscribeInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(item.getServiceName());
		((TextView) convertView.findViewById(R.id.summary_tv)).setText(item.getSummary());
		// The round loader is used so the account icon matches the round icons of the message
		// list.
		applicationBean.loadUrlImageRound((ImageView) convertView.findViewById(R.id.icon_iv),
				URL.getDownloadUrl(item.getIcon()), R.drawable.appicon);
		return convertView;
	}
}
