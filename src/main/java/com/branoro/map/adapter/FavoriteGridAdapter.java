/*
 * Grid adapter for favourite ModuleInfo items, with an extra add tile at the end when the app's
 * pack type is MAP. Each cell shows a name, an icon and an update mark, plus a task count or a
 * notice dot depending on pack type. A delete mark appears on the cell chosen through setIsEdit
 * and setSelected, and tapping it removes that favourite through ModuleBean. Callers feed state
 * through the setters, which don't notify the grid, so they must refresh it themselves for changes
 * to show.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branoro.MapApplication;
import com.branoro.bean.ApplicationBean;
import com.branoro.bean.ModuleBean;
import com.branoro.common.config.PackageType;
import com.branoro.common.config.URL;
import com.branoro.common.util.ScreenUtil;
import com.branoro.ess.tools.EssConstants;
import com.branoro.map.R;
import com.branoro.model.ModuleInfo;
import com.branoro.rest.result.TaskCountResult;
import com.branoro.widget.dynamicgrid.BaseDynamicGridAdapter;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.res.StringRes;

/**
 * 应用 适配器
 * 
 */
@EBean
public class FavoriteGridAdapter extends BaseDynamicGridAdapter<ModuleInfo> {

	@App
	MapApplication application;

	@SystemService
	LayoutInflater inflater;

	@RootContext
	Context context;

	@Bean
	ApplicationBean applicationBean;
	@Bean
	ModuleBean moduleBean;

	@StringRes(R.string.app_add_module)
	String app_add_module;

	private boolean mIsEdit;
	private int mPosition, mWidth, mRadius;
	private boolean hasNewArchives = false;
	
	private TaskCountResult mTaskCountResult;
	public FavoriteGridAdapter() {
		super(4);
	}

	@AfterInject
	void afterInject() {
		// Cell height in pixels; for example, a 1080 px wide screen with getColumnCount() of 4
		// gives 270 px. The radius is 20 dp converted to pixels.
		mWidth = ScreenUtil.getDisplayWidth(context) / getColumnCount();
		mRadius = ScreenUtil.dip2px(context, 20);
	}

	@Override
	public int getCount() {
		// Under MAP, one slot beyond the items is counted for the add tile, so 3 favourites give 4
		// cells, and an empty list still yields the single add tile. Other pack types count items
		// only.
		int count = 0;
		if (application.getPackType() == PackageType.MAP)
			count = 1;
		if (getItems() != null && !getItems().isEmpty()) {
			count += getItems().size();
		}
		return count;
	}

	@Override
	public ModuleInfo getItem(int position) {
		// A position past the last item, which is where the add tile sits, returns null, and
		// getView uses that null to draw the add tile.
		if (position >= 0 && position < getItems().size()) {
			return getItems().get(position);
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_favorite_list_item,
					parent, false);
			// The height is set to mWidth only when a view is inflated; recycled views keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mWidth));
		}
		// A fresh holder looks up the views on every call because the tag holds the item
		// identifier, not the holder.
		ViewHolder viewHolder = new ViewHolder(convertView);
		final ModuleInfo item = getItem(position);
		if (item != null) {
			convertView.setTag(item.getIdentifier());
			viewHolder.name_tv.setText(item.getName());
			viewHolder.name_tv.setVisibility(View.VISIBLE);
			viewHolder.update_iv
					.setVisibility(item.isUpdatable() ? View.VISIBLE
							: View.GONE);
			// The progress bar is reset and hidden on every bind, so a recycled cell won't show
			// another item's progress.
			viewHolder.progress_bar.setVisibility(View.GONE);
			viewHolder.progress_bar.setProgress(0);
			applicationBean.loadUrlImage(viewHolder.icon_iv,
					URL.getDownloadUrl(item.getIcon()), R.drawable.appicon,
					mRadius);
			// Each bind creates a new listener that captures this cell's item, so a recycled view
			// deletes the module it currently shows.
			viewHolder.del_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					moduleBean.delFavorite(item);
				}
			});

			// The delete mark shows only in edit mode, on the selected cell, and never on the add
			// tile. Auto-added favourites hide it below.
			if (this.mIsEdit && this.mPosition == position
					&& getItem(this.mPosition) != null) {
				viewHolder.del_iv.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#f8f8f8"));
			} else {
				viewHolder.del_iv.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.white);
			}

			if(item.isAutoFav()){
				viewHolder.del_iv.setVisibility(View.GONE);
			}

			// The count text is set only once a TaskCountResult has been supplied through
			// setTaskCountResult.
			if(mTaskCountResult != null){
				mTaskCountResult.setCountText(viewHolder.count_tv, item.getIdentifier());
			}

			// MMP shows the dot only for com.branoro.ess.notice when hasNewArchives is set. Other
			// pack types hide the count text.
			switch (application.getPackType()){
				case MMP:
					if(TextUtils.equals(item.getIdentifier(),EssConstants.NOTICE_IDENTIFIER)
							&& hasNewArchives)
						viewHolder.essCount_view.setVisibility(View.VISIBLE);
					else
						viewHolder.essCount_view.setVisibility(View.GONE);
					break;
				default:
					viewHolder.count_tv.setVisibility(View.GONE);
					break;
			}

		} else {
			// On the add tile, everything except the icon and label is hidden and the background
			// is reset, since the recycled view may have been a module cell.
			viewHolder.icon_iv.setImageResource(R.drawable.ic_add_to_map_selector);
			viewHolder.name_tv.setText(app_add_module);
			viewHolder.update_iv.setVisibility(View.GONE);
			viewHolder.count_tv.setVisibility(View.GONE);
			viewHolder.del_iv.setVisibility(View.GONE);
			viewHolder.essCount_view.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.color.white);
		}

		// setAlpha exists only from API 11 on; on those versions each bind forces the view back to
		// fully opaque.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			convertView.setAlpha(1);
		}
		return convertView;
	}

	public void setHasNewArchives(boolean hasNewArchives){
		this.hasNewArchives = hasNewArchives;
	}

	public void setIsEdit(boolean isEdit) {
		this.mIsEdit = isEdit;
	}

	/**
	 * The position is only stored and then compared with the position in getView. If it points at
	 * the add tile, no delete mark shows.
	 */
	public void setSelected(int position) {
		this.mPosition = position;
	}

	public boolean getIsEdit() {
		return this.mIsEdit;
	}

	public int getSelected() {
		return this.mPosition;
	}

	public static class ViewHolder {
		public TextView name_tv;
		public ImageView icon_iv;
		public ImageView update_iv;
		public TextView num_tv;
		public TextView count_tv;
		public ImageView del_iv;
		public ProgressBar progress_bar;
		public View essCount_view;

		/**
		 * A null view leaves every field null.
		 */
		public ViewHolder(View convertView) {
			if (convertView != null) {
				update_iv = (ImageView) convertView
						.findViewById(R.id.update_iv);
				num_tv = (TextView) convertView.findViewById(R.id.num_tv);
				icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
				name_tv = (TextView) convertView.findViewById(R.id.name_tv);
				del_iv = (ImageView) convertView.findViewById(R.id.del_iv);
				progress_bar = (ProgressBar) convertView
						.findViewById(R.id.progress_bar);
				count_tv = (TextView) convertView.findViewById(R.id.count_tip);
				essCount_view = convertView.findViewById(R.id.ess_count_tip);
			}
		}
	}

	public void setTaskCountResult(TaskCountResult taskCountResult)
	{
		mTaskCountResult = taskCountResult;
	}

}
