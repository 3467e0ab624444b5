/*
 * Supplies the app's cache folder on shared storage, keeping the application context in place of
 * the one passed in when there is one.
 */
package com.lannonix.unicorn.storage.impl;

import android.content.Context;

import com.lannonix.unicorn.storage.interfaces.RyDirectory;

import java.io.File;

public class RyDirectoryImpl implements RyDirectory {

    private final Context context;

    public RyDirectoryImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public File getCacheDir() {
        // getExternalCacheDir gives null when shared storage is not available.
        return context.getExternalCacheDir();
    }
}
