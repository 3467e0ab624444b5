package com.branoro.common.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileIntent {

    /** MIME type of a file by its extension, for an ACTION_VIEW intent; any type when unknown. */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.US);
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type == null ? "*/*" : type;
    }
}
