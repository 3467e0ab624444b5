/*
 * Draws each module of a category with its name and icon, using appicon until the image loads. The
 * check box appears only when showCheckBox is set, and is checked when the module's identifier is
 * in wids.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.model.ModuleInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Modules of a category in the module chooser. With multiple choice each row has a check box,
 * checked for the modules chosen so far (wids: the screen's choice, which starts with the caller's).
 */
@EBean
public class ModuleChooserListAdapter extends MdBaseAdapter<ModuleInfo> {

	@SystemService
	LayoutInflater inflater;

	@RootContext
	Context context;

	@Bean
	ApplicationBean applicationBean;

	/**
	 * False by default, so single choice shows no boxes.
	 */
	private boolean showCheckBox;

	/**
	 * Starts empty, so nothing is checked until setWids is called.
	 */
	private List<String> wids = new ArrayList<String>();

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public void setWids(List<String> wids) {
		// Keeps the given list itself, so later changes to it show on the next redraw. A null list
		// is allowed, and getView then checks nothing.
		this.wids = wids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_module_chooser_list_item, parent, false);
		}
		ModuleInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(item.getName());
		// appicon is the placeholder shown while the module's icon loads, or if it fails to load.
		applicationBean.loadUrlImage((ImageView) convertView.findViewById(R.id.icon_iv),
				URL.getDownloadUrl(item.getIcon()), R.drawable.appicon);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		// A null wids counts as no choice. Matching is by the module's identifier string.
		checkBox.setChecked(wids != null && wids.contains(item.getIdentifier()));
		return convertView;
	}
}
