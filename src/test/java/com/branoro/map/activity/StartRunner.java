package com.branoro.map.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.branoro.map.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not one of the tests: run by name). It starts the server stand-in
 * on the port of R.string.base_ws (or -Dstart.port), then the app under Robolectric from the
 * manifest's launcher, and prints each screen it reaches with its title and the messages it
 * shows. The sign-in screen gets -Dstart.user and -Dstart.password.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void run() throws Exception {
        String user = System.getProperty("start.user", "alice");
        String password = System.getProperty("start.password", "alice123");
        StartScreens screens = new StartScreens(Integer.getInteger("start.port", 18080));
        try {
            Intent intent = screens.launcher();
            String toast = null;
            for (int step = 0; intent != null && step < 8; step++) {
                Activity screen;
                try {
                    screen = screens.open(intent);
                } catch (ClassNotFoundException | AssertionError e) {
                    System.out.println("next screen not in this build yet: " + e.getMessage());
                    return;
                }
                System.out.println("screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
                if (screen instanceof LoginActivity) {
                    System.out.println("  signing in as " + user);
                    screens.signIn((LoginActivity) screen, user, password);
                }
                intent = screens.nextStarted();
                View ad = screen.findViewById(R.id.ad);
                if (screen instanceof SplashActivity && ad != null && ad.getVisibility() == View.VISIBLE) {
                    System.out.println("  the ad image from the server was shown");
                }
                if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                    toast = ShadowToast.getTextOfLatestToast();
                    System.out.println("  message: " + toast);
                }
            }
            System.out.println("no further screen");
        } finally {
            screens.stop();
        }
    }
}
