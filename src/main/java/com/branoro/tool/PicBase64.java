package com.branoro.tool;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import com.branoro.common.util.FileCopeTool;
import com.branoro.common.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Pictures for the web pages as Base64 text. */
public class PicBase64 {

    /**
     * The Base64 text (no line breaks) of a picture given by a file path or a file:/content:
     * address. A file must lie in the app's cache folder or the shared storage, where pictures
     * are kept; others (the app's own data) are refused.
     */
    public static String readFile(Context context, String path) throws IOException {
        if (!path.startsWith("content:") && !inPictureFolder(context, path.startsWith("file:") ? Uri.parse(path).getPath() : path)) {
            throw new IOException("Not a picture's folder: " + path);
        }
        InputStream in;
        if (path.startsWith("content:") || path.startsWith("file:")) {
            in = context.getContentResolver().openInputStream(Uri.parse(path));
            if (in == null) {
                throw new IOException("Can't open " + path);
            }
        } else {
            in = new FileInputStream(path);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileCopeTool.copyStream(in, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    private static boolean inPictureFolder(Context context, String path) {
        for (File folder : new File[]{context.getCacheDir(), Environment.getExternalStorageDirectory()}) {
            if (folder != null && FileUtil.isWithin(folder, new File(path))) {
                return true;
            }
        }
        return false;
    }
}
