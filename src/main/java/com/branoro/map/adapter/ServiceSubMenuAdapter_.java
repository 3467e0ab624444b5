/*
 * Creates a ServiceSubMenuAdapter bound to a Context, setting only its layout inflater and context
 * before afterInject; each getInstance_ call builds a new adapter, and rebind repeats the setup
 * with a new Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

public final class ServiceSubMenuAdapter_ extends ServiceSubMenuAdapter {
	private Context context_;

	private ServiceSubMenuAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static ServiceSubMenuAdapter_ getInstance_(Context context) {
		return new ServiceSubMenuAdapter_(context);
	}

	private void init_() {
		inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		context = context_;
		afterInject();
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
