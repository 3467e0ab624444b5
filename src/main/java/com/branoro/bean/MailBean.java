package com.branoro.bean;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.SystemService;

/**
 * Attachments of the mail module (and files of the to-do and schedule modules): a download the web
 * page starts goes to the system's DownloadManager, into the public Downloads folder under the name
 * the server's Content-Disposition gives, with the web view's user agent and cookies so that it
 * carries the page's session. Its notification opens the file when done.
 */
@EBean
public class MailBean extends BaseBean {

    @SystemService
    DownloadManager downloadManager;

    public void downloadAttachment(String url, String userAgent, String contentDisposition) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String fileName = URLUtil.guessFileName(url, contentDisposition, null);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        if (!TextUtils.isEmpty(userAgent)) {
            request.addRequestHeader("User-Agent", userAgent);
        }
        String cookies = CookieManager.getInstance().getCookie(url);
        if (!TextUtils.isEmpty(cookies)) {
            request.addRequestHeader("Cookie", cookies);
        }
        downloadManager.enqueue(request);
    }
}
