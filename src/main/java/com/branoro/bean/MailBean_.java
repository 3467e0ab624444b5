/*
 * Builds a new MailBean on each getInstance_ call and takes its DownloadManager system service
 * from the given context.
 */
package com.branoro.bean;

import android.app.DownloadManager;
import android.content.Context;

public final class MailBean_
    extends MailBean
{

    private Context context_;

    private MailBean_(Context context) {
        context_ = context;
        init_();
    }

    public static MailBean_ getInstance_(Context context) {
        return new MailBean_(context);
    }

    private void init_() {
        this.downloadManager = ((DownloadManager) context_.getSystemService(Context.DOWNLOAD_SERVICE));
        context = context_;
        afterInject();
    }

    /**
     * Swaps in another context and repeats init_, so the download manager and afterInject come
     * from that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
