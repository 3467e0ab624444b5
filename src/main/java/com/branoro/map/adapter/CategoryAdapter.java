/*
 * List adapter that shows each CategoryInfo as a row with its name, summary and an icon loaded
 * from its download URL. Rows reuse views through a ViewHolder kept in the view tag, and the
 * radius passed to the image loader is computed once after injection.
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
import com.branoro.common.util.ScreenUtil;
import com.branoro.map.R;
import com.branoro.model.CategoryInfo;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 应用 适配器
 * 
 */
@EBean
public class CategoryAdapter extends MdBaseAdapter<CategoryInfo> {

	@SystemService
	LayoutInflater inflater;

	@RootContext
	Context context;

	@Bean
	ApplicationBean applicationBean;

	private int mRadius;

	@AfterInject
	void afterInject() {
		// Converts 20 dp to pixels for the current density, for example 40 px at density 2.0. It
		// needs context, so it runs after injection rather than in a constructor.
		mRadius = ScreenUtil.dip2px(context, 20);
	}

	static class ViewHolder {
		TextView name_tv, note_tv;
		ImageView icon_iv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_category_list_item,
					null);

			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.note_tv = (TextView) convertView
					.findViewById(R.id.note_tv);
			viewHolder.icon_iv = (ImageView) convertView
					.findViewById(R.id.icon_iv);

			// The holder rides in the tag, so recycled rows skip findViewById.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CategoryInfo item = getItem(position);
		if (item != null) {

			viewHolder.name_tv.setText(item.getName());

			viewHolder.note_tv.setText(item.getSummary());

			// The icon path is turned into a full URL, and the appicon resource and mRadius are
			// passed along to loadUrlImage.
			applicationBean.loadUrlImage(viewHolder.icon_iv,
					URL.getDownloadUrl(item.getIcon()), R.drawable.appicon,
					mRadius);

		}
		return convertView;
	}
}
