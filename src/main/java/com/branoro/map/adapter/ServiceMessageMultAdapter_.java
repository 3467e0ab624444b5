/*
 * Builds a ServiceMessageMultAdapter for a Context by filling its inherited fields (layout
 * inflater, application singleton, application bean, context) and then calling afterInject; rebind
 * swaps the Context and repeats the same wiring.
 */
package com.branoro.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.branoro.MapApplication_;
import com.branoro.bean.ApplicationBean_;

public final class ServiceMessageMultAdapter_ extends ServiceMessageMultAdapter {
    private Context context_;

    private ServiceMessageMultAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ServiceMessageMultAdapter_ getInstance_(Context context) {
        return new ServiceMessageMultAdapter_(context);
    }

    private void init_() {
        inflater = ((LayoutInflater) context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        application = MapApplication_.getInstance();
        applicationBean = ApplicationBean_.getInstance_(context_);
        context = context_;
        // Called last, so afterInject sees every field already assigned.
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
