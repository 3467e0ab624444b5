/*
 * Builds each grid cell from a DgInfo and reuses a recycled cell and its ViewHolder when the grid
 * hands one back. Its inflater, context and application bean come from DgGridAdapter_'s injection.
 */
package com.branoro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.app.module.DgInfo;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.common.util.ScreenUtil;
import com.branoro.map.R;
import com.branoro.map.adapter.MdBaseAdapter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * Tiles of the shopping-guide home: icon, name and, when the tile counts something, its badge.
 */
@EBean
public class DgGridAdapter extends MdBaseAdapter<DgInfo> {

    /**
     * The context given to DgGridAdapter_, used here to turn 20 dp into pixels for the loaded
     * icon.
     */
    @RootContext
    Context context;

    @SystemService
    LayoutInflater inflater;

    @Bean
    ApplicationBean applicationBean;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and tagged with its holder once. A recycled cell must carry that
        // tag, since its holder is read back from it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_view_dg_grid_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DgInfo info = getItem(position);
        holder.name_tv.setText(info.getName());
        // A drawable tile shows its own icon; a module tile loads the module's icon.
        if (info.getIcon() != 0) {
            holder.icon_iv.setImageResource(info.getIcon());
        } else {
            applicationBean.loadUrlImage(holder.icon_iv, URL.getDownloadUrl(info.getIconUrl()),
                    R.drawable.appicon, ScreenUtil.dip2px(context, 20));
        }
        // 99+ above 99 unread.
        holder.count_tv.setVisibility(info.getCount() > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden. A count of 150 shows 99+, a count of 7
        // shows 7, and 0 or less leaves the badge gone.
        holder.count_tv.setText(info.getCount() > 99 ? "99+" : String.valueOf(info.getCount()));
        return convertView;
    }

    /**
     * Keeps the three looked-up views, so findViewById runs only when a cell is inflated.
     */
    static class ViewHolder {
        ImageView icon_iv;
        TextView name_tv;
        TextView count_tv;

        ViewHolder(View convertView) {
            icon_iv = (ImageView) convertView.findViewById(R.id.icon_iv);
            name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            count_tv = (TextView) convertView.findViewById(R.id.count_tv);
        }
    }
}
