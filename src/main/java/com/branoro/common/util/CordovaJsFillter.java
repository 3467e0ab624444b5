package com.branoro.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Finds the copies of cordova.js under a folder (the shared one and each web module's). */
public class CordovaJsFillter {

    public static List<File> getCordovaJsFile(File dir) {
        List<File> found = new ArrayList<File>();
        collect(dir, found);
        return found;
    }

    private static void collect(File dir, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, found);
            } else if ("cordova.js".equals(file.getName())) {
                found.add(file);
            }
        }
    }
}
