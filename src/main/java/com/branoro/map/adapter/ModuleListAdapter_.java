/*
 * Builds a ModuleListAdapter with its inflater, ApplicationBean, ModuleBean and context filled
 * from a given Context. getInstance_ returns a new adapter each call, and rebind refills every
 * field from another Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;

public final class ModuleListAdapter_ extends ModuleListAdapter {

	private Context context_;

	private ModuleListAdapter_(Context context) {
		context_ = context;
		// Runs in the constructor, so moduleBean is set before any button can be clicked.
		init_();
	}

	public static ModuleListAdapter_ getInstance_(Context context) {
		return new ModuleListAdapter_(context);
	}

	private void init_() {
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		applicationBean = ApplicationBean_.getInstance_(context_);
		moduleBean = ModuleBean_.getInstance_(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
