/*
 * Builds a MessageAdapter with its fields filled from a given Context. The inflater comes from the
 * system service, and the bean and DAO fields come from their getInstance_ factories. Each
 * getInstance_ call makes a new adapter, and rebind refills every field from a new Context.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.bean.ApplicationBean_;
import com.branoro.database.MessageDao_;
import com.branoro.database.ModuleDao_;
import com.branoro.database.ServiceSubscribeDao_;

public final class MessageAdapter_ extends MessageAdapter {

	private Context context_;

	private MessageAdapter_(Context context) {
		context_ = context;
		// Fields are filled in the constructor, so they are set before any getView call.
		init_();
	}

	public static MessageAdapter_ getInstance_(Context context) {
		return new MessageAdapter_(context);
	}

	private void init_() {
		inflater = (LayoutInflater) context_
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		applicationBean = ApplicationBean_.getInstance_(context_);
		messageDao = MessageDao_.getInstance_(context_);
		moduleDao = ModuleDao_.getInstance_(context_);
		serviceSubscribeDao = ServiceSubscribeDao_.getInstance_(context_);
		context = context_;
	}

	/**
	 * Swaps the Context and fills all fields again, including new bean and DAO instances from that
	 * Context.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}
