package com.lannonix.unicorn.storage.interfaces;

import java.io.File;

/** Folders of the app's storage. */
public interface RyDirectory {

    /** The cache folder on the shared storage, null when there is none. */
    File getCacheDir();
}
