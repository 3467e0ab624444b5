/*
 * Runs one GET on a background thread, streaming the body into the target file and counting bytes
 * against the reported length. Progress is published only when the whole-number percent changes.
 * AsyncTask's callbacks then reach the listener on the UI thread. Both public constructors reduce
 * to a URL and a path, and a malformed URL fails at construction.
 */
package com.branoro.common.download;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.model.ModuleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.concurrent.CancellationException;

/**
 * Downloads one file over HTTP into a local path, reporting to its listener. A module's bundle
 * goes to its zip path (web module) or APK path (native module); any other file goes to
 * dir/fileName. A failed or cancelled download leaves no file behind.
 */
public class DownloadTask extends AsyncTask<Void, Integer, Throwable> {

    private final java.net.URL url;
    private final File file;
    private final DownloadTaskListener listener;
    /**
     * Written on the background thread and read through getDownloadPercent by the listener.
     */
    private long downloadSize;
    /**
     * Stays -1 until a response arrives, and getContentLength also gives -1 when the length is
     * unknown.
     */
    private long totalSize = -1;

    public DownloadTask(Context context, ModuleInfo module, DownloadTaskListener listener)
            throws MalformedURLException {
        // Native modules get the APK path and others the zip path, both keyed by identifier and
        // version.
        this(URL.getDownloadUrl(module.getBundle()), module.isNative()
                ? URL.getModuleNatviePath(module.getIdentifier(), module.getVersion())
                : URL.getModuleZipPath(module.getIdentifier(), module.getVersion()), listener);
    }

    public DownloadTask(Context context, String url, String dir, String fileName,
            DownloadTaskListener listener) throws MalformedURLException {
        this(url, new File(dir, fileName).getPath(), listener);
    }

    private DownloadTask(String url, String path, DownloadTaskListener listener)
            throws MalformedURLException {
        this.url = new java.net.URL(url);
        this.file = new File(path);
        this.listener = listener;
    }

    public String getDownloadFilePath() {
        return file.getAbsolutePath();
    }

    /** 0 to 100; stays 0 while the server gives no length, 100 once the file is complete. */
    public double getDownloadPercent() {
        // E.g. 512 KB of 2048 KB gives 25.0.
        return totalSize > 0 ? downloadSize * 100.0 / totalSize : 0;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.preDownload(this);
        }
    }

    @Override
    protected Throwable doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            // Any status but 200 is an error, thrown so the catch below treats it like any other
            // failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            totalSize = conn.getContentLength();
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int percent = 0;
                for (int n; (n = in.read(buf)) > 0; ) {
                    // Checked once per chunk, so a cancel takes effect after the current read
                    // returns.
                    if (isCancelled()) {
                        throw new CancellationException();
                    }
                    out.write(buf, 0, n);
                    downloadSize += n;
                    // Whole-number steps: a 10 MB file publishes at most about 100 updates instead
                    // of one per 8 KB chunk.
                    if ((int) getDownloadPercent() != percent) {
                        percent = (int) getDownloadPercent();
                        publishProgress(percent);
                    }
                }
            }
            // Once complete the percent reads 100, even when the server gave no length.
            totalSize = downloadSize;
            return null;
        } catch (Throwable e) {
            FxLog.e("download " + url + ": " + e);
            file.delete();
            return e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.updateProcess(this);
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (listener == null) {
            return;
        }
        if (error == null) {
            listener.finishDownload(this);
        } else {
            listener.errorDownload(this, error);
        }
    }

    @Override
    protected void onCancelled(Throwable error) {
        // Once cancelled, AsyncTask calls this instead of onPostExecute; the file is deleted again
        // because the cancel may arrive after the loop finished.
        file.delete();
        if (listener != null) {
            // A cancel without an error gives null here, so a new CancellationException is
            // reported.
            listener.errorDownload(this, error != null ? error : new CancellationException());
        }
    }
}
