/*
 * Builds a ModuleChooserListAdapter with its inflater, ApplicationBean and context filled from a
 * given Context. Each getInstance_ call makes a new adapter, and rebind refills these fields from
 * another Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

public final class ModuleChooserListAdapter_ extends ModuleChooserListAdapter {

	private Context context_;

	private ModuleChooserListAdapter_(Context context) {
		context_ = context;
		// Filling in the constructor means the fields are set before any getView.
		init_();
	}

	public static ModuleChooserListAdapter_ getInstance_(Context context) {
		return new ModuleChooserListAdapter_(context);
	}

	private void init_() {
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		applicationBean = ApplicationBean_.getInstance_(context_);
		context = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
