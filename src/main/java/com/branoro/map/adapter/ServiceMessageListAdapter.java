/*
 * Draws a service account's messages in three view types: text, one news card, or several news.
 * getItemViewType maps each message type to one of them, and the list recycles a row only into a
 * row of the same type. Text rows sit right for the user's own messages and left with the account
 * icon for received ones. Rows with several news are rebuilt from multAdapter on each bind.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.map.R;
import com.branoro.model.ServiceMessageInfo;
import com.branoro.model.ServiceRichTextInfo;
import com.branoro.model.ServiceSubscribeInfo;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

/**
 * 服务号消息 适配器: the user's own text (right), the account's text (left, with its icon), one
 * news card (type 1) or several news (type 2, rows of ServiceMessageMultAdapter).
 */
@EBean
public class ServiceMessageListAdapter extends MdBaseAdapter<ServiceMessageInfo> {

	@RootContext
	Context context;

	@SystemService
	LayoutInflater inflater;

	@Bean
	ApplicationBean applicationBean;

	@Bean
	ServiceMessageMultAdapter multAdapter;

	/** The account of messages that carry none (history pages). */
	ServiceSubscribeInfo curSubscribeInfo;

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, which here are 0, 1
		// and 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int type = getItem(position).getType();
		// Any other message type falls back to 0. For example, type 5 is drawn as plain text.
		return type == 1 || type == 2 ? type : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceMessageInfo item = getItem(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			// The layout is chosen only when inflating. A recycled row already has the layout of
			// its type, since the list recycles within a type.
			int layout = type == 0 ? R.layout.view_service_msg_text
					: type == 1 ? R.layout.view_service_msg_news : R.layout.view_service_msg_mult;
			convertView = inflater.inflate(layout, parent, false);
		}
		// Copied into a new list so a null rich-text list becomes empty and the message's own list
		// is never handed to multAdapter.
		ArrayList<ServiceRichTextInfo> richTexts = new ArrayList<ServiceRichTextInfo>();
		if (item.getRichTexts() != null) {
			richTexts.addAll(item.getRichTexts());
		}
		if (type == 0) {
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon_iv);
			// Messages without their own subscription, such as history pages, fall back to
			// curSubscribeInfo for the icon.
			ServiceSubscribeInfo subscribe = item.getSubscribe() != null ? item.getSubscribe() : curSubscribeInfo;
			// Sent messages hide the icon, so a recycled received row does not show it on a sent
			// one.
			icon.setVisibility(item.isSend() ? View.GONE : View.VISIBLE);
			if (!item.isSend() && subscribe != null) {
				applicationBean.loadUrlImageRound(icon, URL.getDownloadUrl(subscribe.getIcon()), R.drawable.appicon);
			}
			((LinearLayout) convertView).setGravity(item.isSend() ? Gravity.RIGHT : Gravity.LEFT);
			((TextView) convertView.findViewById(R.id.content_tv)).setText(item.getContent());
		} else if (type == 1) {
			// Only the first rich text is shown. An empty list leaves the card's views untouched.
			if (!richTexts.isEmpty()) {
				ServiceRichTextInfo news = richTexts.get(0);
				((TextView) convertView.findViewById(R.id.title_tv)).setText(news.getTitle());
				((TextView) convertView.findViewById(R.id.description_tv)).setText(news.getDescription());
				// Unlike the other loads, this one gives no placeholder image.
				applicationBean.loadUrlImage((ImageView) convertView.findViewById(R.id.pic_iv),
						URL.getDownloadUrl(news.getPicUrl()));
			}
		} else {
			LinearLayout layout = (LinearLayout) convertView;
			// A recycled row still holds the previous message's news views, so they are removed
			// before adding this message's.
			layout.removeAllViews();
			// multAdapter is shared by every type-2 row, so its data is replaced on each bind and
			// read at once.
			multAdapter.setData(richTexts);
			for (int i = 0; i < multAdapter.getCount(); i++) {
				// Each news view is built fresh with no recycled view, and added to the row in the
				// order of the rich texts.
				layout.addView(multAdapter.getView(i, null, layout));
			}
		}
		return convertView;
	}
}
