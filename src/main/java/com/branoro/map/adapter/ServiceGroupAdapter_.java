/*
 * Builds a ServiceGroupAdapter with its inflater, ApplicationBean and context filled from a given
 * Context. Each getInstance_ call makes a new adapter, and rebind refills them from another
 * Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

public final class ServiceGroupAdapter_ extends ServiceGroupAdapter {
	private Context context_;

	private ServiceGroupAdapter_(Context context) {
		context_ = context;
		// Fields are filled during construction, before the list asks for any row or header.
		init_();
	}

	public static ServiceGroupAdapter_ getInstance_(Context context) {
		return new ServiceGroupAdapter_(context);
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
