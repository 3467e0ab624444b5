/*
 * Builds a MessageListAdapter with its inflater and context taken from a given Context.
 * getInstance_ returns a new adapter each call, and rebind refills both fields from another
 * Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

public final class MessageListAdapter_ extends MessageListAdapter {

	private Context context_;

	private MessageListAdapter_(Context context) {
		context_ = context;
		// Runs in the constructor, so the inflater exists before the first getView.
		init_();
	}

	public static MessageListAdapter_ getInstance_(Context context) {
		return new MessageListAdapter_(context);
	}

	private void init_() {
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
