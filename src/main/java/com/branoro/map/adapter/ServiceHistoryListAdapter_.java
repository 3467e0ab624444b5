/*
 * Builds a ServiceHistoryListAdapter with its inflater, ApplicationBean, context and the
 * multAdapter used for type-2 messages, all filled from a given Context. Each getInstance_ call
 * makes a new adapter, and rebind refills every field from another Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

public final class ServiceHistoryListAdapter_ extends ServiceHistoryListAdapter {
	private Context context_;

	private ServiceHistoryListAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static ServiceHistoryListAdapter_ getInstance_(Context context) {
		return new ServiceHistoryListAdapter_(context);
	}

	private void init_() {
		inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		applicationBean = ApplicationBean_.getInstance_(context_);
		// Each history adapter gets its own multAdapter from the Context, which getView needs for
		// messages of several news.
		multAdapter = ServiceMessageMultAdapter_.getInstance_(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
