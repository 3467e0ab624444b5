/*
 * Builds a CategoryAdapter from a Context. init_ fills the inflater, ApplicationBean and context
 * fields and only then calls afterInject, which reads context. rebind repeats the same wiring for
 * a new Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

public final class CategoryAdapter_ extends CategoryAdapter {

	private Context context_;

	private CategoryAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static CategoryAdapter_ getInstance_(Context context) {
		return new CategoryAdapter_(context);
	}

	private void init_() {
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		applicationBean = ApplicationBean_.getInstance_(context_);
		context = context_;
		afterInject();
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
