/*
 * Builds a ServiceMessageListAdapter bound to a Context and fills its inherited fields: an
 * inflater from the context's system service, the application bean, a ServiceMessageMultAdapter_
 * and the context itself.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

public final class ServiceMessageListAdapter_ extends ServiceMessageListAdapter {
	private Context context_;

	private ServiceMessageListAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static ServiceMessageListAdapter_ getInstance_(Context context) {
		return new ServiceMessageListAdapter_(context);
	}

	private void init_() {
		inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		applicationBean = ApplicationBean_.getInstance_(context_);
		multAdapter = ServiceMessageMultAdapter_.getInstance_(context_);
		context = context_;
	}

	/**
	 * Re-runs init_ so every one of those fields, including the inner adapter, is taken again from
	 * the new context.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
