/*
 * Adds sticky headers to the ServiceListAdapter rows. A header's text and its id both come from
 * StringUtil.getLetter applied to the account's letter, so neighbouring rows that share a letter
 * share one header.
 */
package com.branoro.map.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branoro.common.util.StringUtil;
import com.branoro.map.R;

import org.androidannotations.annotations.EBean;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 已订阅服务号 适配器: the rows of ServiceListAdapter under a header of the account's letter.
 */
@EBean
public class ServiceGroupAdapter extends ServiceListAdapter implements StickyListHeadersAdapter {

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Headers are recycled like rows. The header layout's root is a TextView and takes the
		// letter directly.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_service_group_header, parent, false);
		}
		((TextView) convertView).setText(StringUtil.getLetter(getItem(position).getLetter()));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The id is the character code of the first character of the header text. For example, if
		// getLetter returns "B" the id is 66, so every row headed "B" groups together.
		return StringUtil.getLetter(getItem(position).getLetter()).charAt(0);
	}
}
