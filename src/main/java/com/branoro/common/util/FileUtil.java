package com.branoro.common.util;

import com.branoro.common.log.FxLog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

    /**
     * Deletes a file, or everything inside a folder; the folder itself too when deleteSelf.
     */
    public static void deleteFile(String path, boolean deleteSelf) {
        deleteFile(new File(path), deleteSelf);
    }

    private static void deleteFile(File file, boolean deleteSelf) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child, true);
                }
            }
        }
        if (deleteSelf || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * Whether target lies inside the folder base. Canonical paths resolve ".." and links. The
     * separator is appended so a sibling such as "/base2" does not match "/base".
     */
    public static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            FxLog.e(e.getMessage());
            return false;
        }
    }

    /** Bytes of a file, or of all files under a folder; 0 when it doesn't exist. */
    public static long getAllSize(String path) {
        return getAllSize(new File(path));
    }

    private static long getAllSize(File file) {
        if (!file.isDirectory()) {
            return file.exists() ? file.length() : 0;
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getAllSize(child);
            }
        }
        return size;
    }

    /** A size for people: "0B", "512B", "1.5KB", "12.3MB", "1.2GB". */
    public static String convertFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024d) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024d * 1024)) + "MB";
        }
        return format.format(size / (1024d * 1024 * 1024)) + "GB";
    }
}
