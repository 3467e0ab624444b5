/*
 * Adapter that renders ServiceSubscribeInfo items as list rows with a round icon, the service name
 * and a summary. Its fields are filled by the generated subclass before afterInject runs, and
 * getView reuses recycled rows through a ViewHolder kept as the view tag.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.model.ServiceSubscribeInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class ServiceSearchAdapter extends MdBaseAdapter<ServiceSubscribeInfo> {
	@RootContext
	Context context;

	@SystemService
	LayoutInflater inflater;

	@Bean
	ApplicationBean applicationBean;

	@Bean
	ModuleBean moduleBean;

	/**
	 * Caches a row's three child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		ImageView icon_iv;
		TextView name_tv;
		TextView summary_tv;
	}

	@AfterInject
	void afterInject() {

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the list does not supply layout params to the row
			// root.
			convertView = inflater.inflate(R.layout.view_service_list_item, null);
			holder = new ViewHolder();
			holder.icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.summary_tv = (TextView) convertView.findViewById(R.id.summary_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ServiceSubscribeInfo item = getItem(position);
		// A null item leaves a recycled row showing the data it last held.
		if (item != null) {
			holder.name_tv.setText(item.getServiceName());
			holder.summary_tv.setText(item.getSummary());
			// The icon value is turned into a download URL and loaded round through
			// applicationBean, with the app icon resource passed alongside.
			applicationBean.loadUrlImageRound(holder.icon_iv, URL.getDownloadUrl(item.getIcon()), R.drawable.appicon);
		}
		return convertView;
	}

}
