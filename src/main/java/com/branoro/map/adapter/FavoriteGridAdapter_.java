/*
 * Builds a FavoriteGridAdapter from a Context. init_ loads the add-module label from resources,
 * the layout inflater, the application singleton, ApplicationBean, ModuleBean and the context. It
 * calls afterInject last because that method reads context and the column count to size cells.
 * getInstance_ returns a fresh adapter on each call, and rebind rewires all fields for a new
 * Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;
import com.branoro.bean.ModuleBean_;
import com.branoro.map.R;

public final class FavoriteGridAdapter_ extends FavoriteGridAdapter {

	private Context context_;

	private FavoriteGridAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static FavoriteGridAdapter_ getInstance_(Context context) {
		return new FavoriteGridAdapter_(context);
	}

	private void init_() {
		Resources resources_ = context_.getResources();
		app_add_module = resources_.getString(R.string.app_add_module);
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		application = MapApplication_.getInstance();
		applicationBean = ApplicationBean_.getInstance_(context_);
		moduleBean = ModuleBean_.getInstance_(context_);
		context = context_;
		afterInject();
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
