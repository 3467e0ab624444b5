package com.branoro.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;

/**
 * Generated subclass that injects the inflater, the context and the beans of DgGridAdapter. Each
 * getInstance_ call builds a new adapter.
 */
public final class DgGridAdapter_ extends DgGridAdapter {

	private Context context_;

	private DgGridAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static DgGridAdapter_ getInstance_(Context context) {
		return new DgGridAdapter_(context);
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
