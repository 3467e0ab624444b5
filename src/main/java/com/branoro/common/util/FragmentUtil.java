package com.branoro.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Fragment transactions the screens share.
 */
public class FragmentUtil {

    private FragmentUtil() {
    }

    /** Puts the fragment into the container, in place of whatever it held. */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
