package com.branoro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.branoro.activity.EventRegistration;
import com.lannonix.unicorn.storage.impl.RySharePreferencesConfiguration;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

/**
 * Base of the app's fragments. A fragment with onEvent* handlers is registered on the default
 * EventBus while its view exists (registerStickyEvent() makes that a sticky registration, which
 * also hands it the last sticky events); a fragment without handlers is not registered.
 */
public class BaseFragment extends Fragment {

    /** The app's settings. */
    protected RyConfiguration configuration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = new RySharePreferencesConfiguration(getActivity().getApplicationContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventRegistration.register(this, false);
    }

    /** Registers this fragment again, as a sticky subscriber. */
    protected void registerStickyEvent() {
        EventRegistration.register(this, true);
    }

    @Override
    public void onDestroyView() {
        EventRegistration.unregister(this);
        super.onDestroyView();
    }
}
