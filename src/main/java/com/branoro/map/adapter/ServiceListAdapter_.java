/*
 * Builds a ServiceListAdapter with its inflater, ApplicationBean and context filled from a given
 * Context. getInstance_ returns a new adapter each call, and rebind refills the fields from
 * another Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

public final class ServiceListAdapter_ extends ServiceListAdapter {
	private Context context_;

	private ServiceListAdapter_(Context context) {
		context_ = context;
		// Runs in the constructor, so the adapter is usable as soon as it is returned.
		init_();
	}

	public static ServiceListAdapter_ getInstance_(Context context) {
		return new ServiceListAdapter_(context);
	}

	private void init_() {
		inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		applicationBean = ApplicationBean_.getInstance_(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
