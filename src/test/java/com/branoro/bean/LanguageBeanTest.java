/*
 * Checks two things: a language saved through LanguageBean applies to activities opened
 * afterwards, and resumeSettingLanguage brings it back after the application configuration has
 * been switched to English. Each test builds a fresh RyConfigBean_, and the JVM default locale is
 * restored afterwards.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.branoro.map.R;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The chosen language reaches the screens opened next and comes back on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageBeanTest {

    private final Locale initial = Locale.getDefault();

    @Before
    public void resetSettings() throws Exception {
        // RyConfigBean_ keeps a static instance_; clearing it by reflection makes getInstance_
        // build a new one on this test's application.
        Field f = RyConfigBean_.class.getDeclaredField("instance_");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void restoreLocale() {
        // Puts back the default locale read at construction, so a language chosen here does not
        // carry into later tests.
        Locale.setDefault(initial);
    }

    private static Activity open() {
        // A bare Activity is enough, because only its context and string resources are used.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @SuppressWarnings("deprecation")
    @Test
    public void chosenLanguageAppliesAndIsRestored() {
        LanguageBean_.getInstance_(open()).saveSettingLanguage(Locale.CHINESE);
        assertEquals("请求失败", open().getString(R.string.tips_request_fail));

        // A new start comes up in the system's language until the saved one is put back.
        Activity splash = open();
        Resources resources = splash.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        // Writing the deprecated locale field and applying it with updateConfiguration is why the
        // method suppresses deprecation warnings.
        configuration.locale = Locale.ENGLISH;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        assertEquals("The request failed", open().getString(R.string.tips_request_fail));

        // Called on the activity that saw the reset; the next activity opened shows the saved
        // Chinese string again.
        LanguageBean_.getInstance_(splash).resumeSettingLanguage();
        assertEquals("请求失败", open().getString(R.string.tips_request_fail));
    }
}
