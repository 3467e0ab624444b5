/*
 * Builds a DebugListAdapter from a Context by filling its inflater, ModuleDao, ModuleBean and
 * context fields and then calling afterInject, so that hook sees every field already set. Each
 * getInstance_ call returns a new adapter, and rebind swaps the Context and rewires all of them
 * again.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ModuleBean_;
import com.branoro.database.ModuleDao_;

public final class DebugListAdapter_ extends DebugListAdapter {

	private Context context_;

	private DebugListAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static DebugListAdapter_ getInstance_(Context context) {
		return new DebugListAdapter_(context);
	}

	private void init_() {
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		moduleDao = ModuleDao_.getInstance_(context_);
		moduleBean = ModuleBean_.getInstance_(context_);
		context = context_;
		afterInject();
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
