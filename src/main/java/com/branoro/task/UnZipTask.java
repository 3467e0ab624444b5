/*
 * Runs on an AsyncTask background thread, opening the module zip named by identifier and version
 * and copying each entry, in zip order, under the module folder named by identifier. Directory
 * entries become folders; file entries are streamed through an 8 KB buffer after their parent
 * folders are made. Any exception ends the task, is logged with the module identifier and yields
 * false, leaving entries already written in place.
 */
package com.branoro.task;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.model.ModuleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips a web module's downloaded zip (URL.getModuleZipPath) into its folder
 * (URL.getModulePath); onPostExecute gets true when every entry was written.
 */
public class UnZipTask extends AsyncTask<Void, Void, Boolean> {

    private final ModuleInfo module;

    /**
     * The context is not kept; only the module is used.
     */
    public UnZipTask(Context context, ModuleInfo module) {
        this.module = module;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File dir = new File(URL.getModulePath(module.getIdentifier()));
        try (ZipFile zip = new ZipFile(URL.getModuleZipPath(module.getIdentifier(), module.getVersion()))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are relative paths, so an entry a/b.js lands at dir/a/b.js.
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            FxLog.e("unzip " + module.getIdentifier() + ": " + e);
            return false;
        }
    }
}
