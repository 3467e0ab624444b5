/*
 * Unzips a module into its folder under www and gives it the shared cordova.js. It then empties
 * the module and the whole files directory. The test uses URL.init so that every path sits under
 * the running app's files directory.
 */
package com.branoro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.common.config.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WebModuleFilesTest {

    /**
     * Creates any missing parent folders first, so files can go straight into www or a module.
     */
    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    private static String read(File file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** A module zip unzips to its folder, gets the shared Cordova files, and is removed again. */
    @Test
    public void moduleZipUnzipsSharesCordovaAndIsRemoved() throws Exception {
        URL.init(RuntimeEnvironment.getApplication());
        // The shared copy sits at the root of www, and the module will get this text.
        write(new File(URL.PACKAGEPATH + "/www/cordova.js"), "new cordova");
        String zipPath = URL.getModuleZipPath("news", "1.0");
        new File(zipPath).getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write("<html/>".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("js/app.js"));
        zip.write("app".getBytes("UTF-8"));
        // The zip brings its own older cordova.js, which copyFile is expected to replace.
        zip.putNextEntry(new ZipEntry("cordova.js"));
        zip.write("old cordova".getBytes("UTF-8"));
        zip.close();

        ZipUtils.unZipFile(zipPath, URL.getModulePath("news"));
        assertTrue(FileCopeTool.isfileExist(URL.getModulePath("news"), "index.html"));
        assertEquals("app", read(new File(URL.getModulePath("news"), "js/app.js")));

        // copyFile puts the shared copy into the module folder itself, not into a nested folder of
        // the same name.
        FileCopeTool.copyFile("news");
        assertEquals("new cordova", read(new File(URL.getModulePath("news"), "cordova.js")));
        assertFalse(new File(URL.getModulePath("news"), "news").exists());
        // Two cordova.js files are found under www: the shared one and the module's copy.
        assertEquals(2, CordovaJsFillter.getCordovaJsFile(new File(URL.PACKAGEPATH + "/www")).size());

        FileCopeTool.delAllFile(URL.getModulePath("news"));
        assertFalse(FileCopeTool.isfileExist(URL.getModulePath("news"), "index.html"));
        // With false the files directory stays in place but is emptied, so its size drops to 0.
        FileUtil.deleteFile(URL.PACKAGEPATH, false);
        assertTrue(new File(URL.PACKAGEPATH).isDirectory());
        assertEquals(0, FileUtil.getAllSize(URL.PACKAGEPATH));
    }
}
