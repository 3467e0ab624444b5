/*
 * Shows each string row in the platform's one-line list item, reusing recycled rows.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.bean.ModuleBean;
import com.branoro.database.ModuleDao;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Rows of the debug lists: one name each (a web module's folder or a native module's package).
 */
@EBean
public class DebugListAdapter extends MdBaseAdapter<String> {

	/**
	 * Supplied from the root context and used to inflate new rows.
	 */
	@SystemService
	LayoutInflater inflater;

	@RootContext
	Context context;

	@Bean
	ModuleDao moduleDao;

	@Bean
	ModuleBean moduleBean;

	@AfterInject
	void afterInject() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is a TextView, which is what lets the whole row be
			// cast and given its text below.
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position));
		return convertView;
	}
}
