/*
 * Checks that a BaseFragment which calls registerStickyEvent from onViewCreated gets a sticky
 * event posted earlier and later events, and is unregistered once removed. It also checks that a
 * fragment with no onEvent method is never registered. Both fragments are added to a plain
 * FragmentActivity with synchronous commits, so every step is done when the next line runs.
 */
package com.branoro.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Listening extends BaseFragment {
        final List<String> got = new ArrayList<String>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Registering for sticky events delivers "before", which was posted before this
            // fragment existed.
            registerStickyEvent();
        }

        public void onEvent(String event) {
            got.add(event);
        }
    }

    /**
     * Has no onEvent handler, so the bus has nothing to deliver to it.
     */
    public static class Silent extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getActivity());
        }
    }

    @Test
    public void fragmentsWithHandlersAreRegisteredWhileTheirViewExists() {
        // Posted sticky before any fragment exists, so only sticky registration can deliver it.
        EventBus.getDefault().postSticky("before");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Listening listening = new Listening();
        Silent silent = new Silent();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, listening).add(android.R.id.content, silent).commitNow();

        EventBus.getDefault().post("after");
        assertEquals("[before, after]", listening.got.toString());
        assertTrue(EventBus.getDefault().isRegistered(listening));
        assertFalse(EventBus.getDefault().isRegistered(silent));

        // Removing the fragment destroys its view, and it must leave the bus then.
        activity.getSupportFragmentManager().beginTransaction().remove(listening).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(listening));
        // Clears "before" so it is not delivered to subscribers in other tests.
        EventBus.getDefault().removeAllStickyEvents();
    }
}
