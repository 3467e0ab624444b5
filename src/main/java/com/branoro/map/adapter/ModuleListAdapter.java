/*
 * Draws each module row through a ViewHolder, and fills in name, release note, icon and an install
 * or uninstall button. The row's progress bar is hidden and zeroed on every bind. The button's
 * click calls ModuleBean and is decided by the module's state at click time.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.model.ModuleInfo;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Modules of the store's lists. Each row's root is tagged with its module's identifier, so the
 * list can find the row of a progress event; its button installs a module that is not installed
 * and uninstalls one that is.
 */
@EBean
public class ModuleListAdapter extends MdBaseAdapter<ModuleInfo> {

	@SystemService
	LayoutInflater inflater;

	@RootContext
	Context context;

	@Bean
	ApplicationBean applicationBean;

	@Bean
	ModuleBean moduleBean;

	/**
	 * Finds the five child views of a module row. It is built anew on every getView, because the
	 * row's tag holds the identifier instead.
	 */
	public static class ViewHolder {
		public ImageView icon_iv;
		public TextView name_tv, note_tv;
		public ProgressBar progress_bar;
		public Button state_btn;

		public ViewHolder(View view) {
			icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
			name_tv = (TextView) view.findViewById(R.id.name_tv);
			note_tv = (TextView) view.findViewById(R.id.note_tv);
			progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
			state_btn = (Button) view.findViewById(R.id.state_btn);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_module_list_item, parent, false);
		}
		// The tag is taken by the identifier, so the views are looked up again each time instead
		// of being cached on the row.
		ViewHolder holder = new ViewHolder(convertView);
		final ModuleInfo item = getItem(position);
		// Set on every bind, so a recycled row always carries its current module's identifier.
		convertView.setTag(item.getIdentifier());
		holder.name_tv.setText(item.getName());
		holder.note_tv.setText(item.getReleaseNote());
		applicationBean.loadUrlImage(holder.icon_iv, URL.getDownloadUrl(item.getIcon()), R.drawable.appicon);
		// Hidden and zeroed each bind so a recycled row does not show another module's progress.
		holder.progress_bar.setVisibility(View.GONE);
		holder.progress_bar.setProgress(0);
		// The label reflects isInstalled at bind time and changes only when the row is drawn
		// again.
		holder.state_btn.setText(item.isInstalled() ? R.string.module_uninstall : R.string.module_install);
		holder.state_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks isInstalled when clicked, on the same ModuleInfo object, so the action
				// follows the module's state at that moment even if the label was drawn earlier.
				if (item.isInstalled()) {
					moduleBean.unstall(item);
				} else {
					moduleBean.install(item);
				}
			}
		});
		return convertView;
	}
}
