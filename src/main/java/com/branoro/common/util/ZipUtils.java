/*
 * Extracts every entry of a zip archive under one target folder, making each entry's folders
 * before writing it and overwriting any file already there. Each entry's resolved path is checked
 * against the folder before anything is written. The archive, and each pair of streams, is closed
 * in a finally block even when a copy fails.
 */
package com.branoro.common.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /**
     * Unzips a zip file into a folder (created when missing), keeping the entries' folders and
     * overwriting files already there.
     */
    public static void unZipFile(String zipFilePath, String dirPath) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        // The separator is appended so that a sibling folder such as /data/out2 does not pass the
        // prefix test for /data/out.
        String root = dir.getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // An entry like ../x resolves outside root and stops the whole unzip with an
                // IOException; entries written before it are kept.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                OutputStream out = new FileOutputStream(target);
                try {
                    FileCopeTool.copyStream(in, out);
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
