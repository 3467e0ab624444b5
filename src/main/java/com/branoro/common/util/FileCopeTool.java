package com.branoro.common.util;

import android.content.Context;

import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File work of the web modules under URL.PACKAGEPATH/www. */
public class FileCopeTool {

    /** Whether the folder holds the named file. */
    public static boolean isfileExist(String dirPath, String fileName) {
        return new File(dirPath, fileName).isFile();
    }

    /** Copies an asset to a file (its folder created); false when it can't. */
    public static boolean CopyAssetsFile(Context context, String assetPath, String filePath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            in = context.getAssets().open(assetPath);
            out = new FileOutputStream(file);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            FxLog.e(e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Gives a web module the shared Cordova files that www.zip put in the www folder (cordova.js
     * and the plug-in list): the plain files of www except zips, copied into the module's folder
     * over older copies.
     */
    public static void copyFile(String identifier) {
        File module = new File(URL.getModulePath(identifier));
        File[] entries = new File(URL.PACKAGEPATH + "/www").listFiles();
        if (entries == null || !module.isDirectory()) {
            return;
        }
        for (File entry : entries) {
            if (entry.isFile() && !entry.getName().endsWith(".zip")) {
                try {
                    copyFile(entry, new File(module, entry.getName()));
                } catch (IOException e) {
                    FxLog.e(e.getMessage());
                }
            }
        }
    }

    /** Copies one file over another. */
    public static void copyFile(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            copyStream(in, out);
        } finally {
            close(in);
            close(out);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    public static void deleteFile(String filePath) {
        new File(filePath).delete();
    }

    /** Deletes everything inside a folder, keeping the folder. */
    public static void delAllFile(String dirPath) {
        FileUtil.deleteFile(dirPath, false);
    }

    /** Deletes a folder with everything in it. */
    public static void delFolder(String dirPath) {
        FileUtil.deleteFile(dirPath, true);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
