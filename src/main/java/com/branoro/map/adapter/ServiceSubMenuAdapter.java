/*
 * Adapter for a list of ServiceMenuInfo entries, each row showing only the entry's getTile text in
 * a view that is recycled when possible.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.map.R;
import com.branoro.model.ServiceMenuInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 子菜单 适配器: the entries of a service menu's pop-up list.
 */
@EBean
public class ServiceSubMenuAdapter extends MdBaseAdapter<ServiceMenuInfo> {

	@RootContext
	Context context;

	@SystemService
	LayoutInflater inflater;

	@AfterInject
	void afterInject() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Binding casts the row's root straight to TextView, so view_service_submenu_item must
		// have a TextView as its root or binding throws ClassCastException.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_service_submenu_item, parent, false);
		}
		((TextView) convertView).setText(getItem(position).getTile());
		return convertView;
	}
}
