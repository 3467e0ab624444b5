/*
 * Checks that URL.init takes the package name and files directory from the running app and builds
 * module paths under www from them. It also checks that getDownloadUrl joins a relative path to
 * the server address whether or not it starts with a slash, and leaves a full URL as it is.
 */
package com.branoro.common.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLTest {

    @Test
    public void pathsAndAddressesComeFromTheRunningApp() {
        Context context = RuntimeEnvironment.getApplication();
        URL.init(context);
        assertEquals(context.getPackageName(), URL.APP_PACKAGENAME);
        assertEquals(context.getFilesDir().getAbsolutePath(), URL.PACKAGEPATH);
        assertEquals(URL.PACKAGEPATH + "/www/news", URL.getModulePath("news"));
        assertEquals("file://" + URL.PACKAGEPATH + "/www/news/index.html", URL.getSDFile("news"));
        assertEquals("http://127.0.0.1:18080/files/a.png", URL.getDownloadUrl("/files/a.png"));
        assertEquals("http://127.0.0.1:18080/files/a.png", URL.getDownloadUrl("files/a.png"));
        assertEquals("https://x/a.png", URL.getDownloadUrl("https://x/a.png"));
        // The server address used by the download URLs above is also the value MXP holds.
        assertEquals("http://127.0.0.1:18080", URL.MXP);
    }
}
