/*
 * Adapter for a list of ServiceRichTextInfo items, each shown as a row with a title and a picture
 * loaded from the item's picture URL. Its fields are filled by AndroidAnnotations injection, and
 * getView takes each row's item from the MdBaseAdapter base.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.model.ServiceRichTextInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 多图文 适配器: one row a news item of a multi-news message (picture and title).
 */
@EBean
public class ServiceMessageMultAdapter extends MdBaseAdapter<ServiceRichTextInfo> {

	@RootContext
	Context context;

	@SystemService
	LayoutInflater inflater;

	@App
	MapApplication application;

	@Bean
	ApplicationBean applicationBean;

	@AfterInject
	void afterInject() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; inflating with attachToRoot false lets the list
		// attach the row itself.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_service_mult_item, parent, false);
		}
		ServiceRichTextInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.title_tv)).setText(item.getTitle());
		// The title and the image are set on every call, so a recycled row never keeps the
		// previous item's content.
		applicationBean.loadUrlImage((ImageView) convertView.findViewById(R.id.pic_iv),
				URL.getDownloadUrl(item.getPicUrl()));
		return convertView;
	}
}
