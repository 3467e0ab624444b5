package com.branoro.common.download;

/**
 * Callbacks of a DownloadTask, all on the UI thread: preDownload before the transfer starts,
 * updateProcess as the percentage grows, then either finishDownload or errorDownload.
 */
public interface DownloadTaskListener {

    void preDownload(DownloadTask task);

    void updateProcess(DownloadTask task);

    void finishDownload(DownloadTask task);

    void errorDownload(DownloadTask task, Throwable error);
}
