/*
 * Pages through a list of PDF URLs passed in as an extra, one URL per page, caching each download
 * under URL.PACKAGEPATH and rendering it with PDFView. page is 1-based; each move updates the
 * counter and calls downloadUrl on a background thread. downloadUrl reuses a cached file if iText
 * can read it and otherwise downloads it, then hands the file to display on the UI thread.
 * Failures hide the loader and show the reload panel, whose button retries the current page.
 */
package com.branoro.map.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;
import com.branoro.bean.ApplicationBean;
import com.branoro.common.config.URL;
import com.branoro.common.log.FxLog;
import com.branoro.common.util.FileUtil;
import com.branoro.map.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pdf_display)
public class PdfDisplayActivity extends MdBaseActivity{

    @ViewById FrameLayout container;
    @ViewById TextView tv_amount ,tv_pageno;
    @ViewById ImageButton bt_next ,bt_pre;
    @ViewById RelativeLayout relayout;
    @Bean ApplicationBean applicationBean;
    @Extra ArrayList<String> pdfs;

    /**
     * 1-based page shown to the user; the matching URL is always pdfs.get(page - 1).
     */
    int page = 1;

    @AfterViews
    void afterViews() {

        getCustomActionBar().setTitle(getString(R.string.other_file));

        // Without the extra there is nothing to show, so the activity closes.
        if (pdfs != null) {
            tv_pageno.setText(""+page);
            tv_amount.setText(""+pdfs.size());
            downloadUrl(pdfs.get(page - 1));
        } else
            finish();
    }

    // 重新加载
    @Click(R.id.bt)
    void clickReload() {
        relayout.setVisibility(View.GONE);
        downloadUrl(pdfs.get(page - 1));
    }

    @Click(R.id.bt_next)
    void clickNext() {
        // With three URLs, page 3 shows the last-page toast, while page 2 moves to 3 and loads
        // pdfs.get(2).
        if (page == pdfs.size())
            applicationBean.showToast(getString(R.string.pdf_last_page));
        else {
            page += 1;
            tv_pageno.setText(""+page);
            downloadUrl(pdfs.get(page - 1));
        }

    };

    @Click(R.id.bt_pre)
    void clickPre() {
        if (page == 1)
            applicationBean.showToast(getString(R.string.pdf_first_page));
        else {
            page -= 1;
            tv_pageno.setText(""+page);
            downloadUrl(pdfs.get(page - 1));
        }

    };

    /**
     * REUSE runs the body directly when already on the UI thread and posts it otherwise.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void display(File pdfFile) {

        container.setVisibility(View.VISIBLE);

        try {
            // Clears the previous page's PDFView so the container holds only one at a time.
            container.removeAllViews();
            if (pdfFile.exists()) {
                PDFView pdfView = new PDFView(this, null);
                container.addView(pdfView);

                PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
                configurator.onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        hideLoading();
                        bt_next.setEnabled(true);
                        bt_pre.setEnabled(true);
                    }
                });
                configurator.load();

                // Navigation stays disabled until loadComplete enables it again.
                bt_next.setEnabled(false);
                bt_pre.setEnabled(false);

            }
        } catch (Exception e) {
            hideLoading();
            FxLog.e(e.getMessage());
            showTvreload();
        }

    }
    /**
     * True only when iText opens the file and reports at least one page; an IOException counts as
     * unreadable. The document and reader are closed in every case.
     */
    private boolean isReadablePdf(String path) {

        boolean readable = true;
        Document doc = null;
        PdfReader reader = null;
        try {
            reader = new PdfReader(path);
            doc = new Document(reader.getPageSize(1));
            doc.open();
            if (reader.getNumberOfPages() <= 0) {
                readable = false;
            }
        } catch (IOException e) {
            FxLog.e(e.getMessage());
            readable = false;
        } finally {
            if (doc != null)
                doc.close();
            if (reader != null)
                reader.close();
        }
        return readable;
    }
    /**
     * For example, "...&sys=a&fd=b&page=3&midea..." is cached as PACKAGEPATH/a/b/3-pdfview.pdf.
     * The markers must appear in that order. A URL without "&sys=" shows the reload panel.
     */
    @Background
    void downloadUrl(final String url) {
        showLoading(false);
        if (url.contains("&sys=")) {
            int sysIndex = url.indexOf("&sys=");
            int fdIndex = url.indexOf("&fd=");
            int pageIndex = url.indexOf("&page=");
            int mideaIndex = url.indexOf("&midea");
            // The offsets 5, 4 and 6 are the lengths of "&sys=", "&fd=" and "&page=", skipping
            // past each marker to its value.
            String sysName = url.substring(sysIndex + 5, fdIndex);
            String fdName = url.substring(fdIndex + 4, pageIndex);
            String pageName = url.substring(pageIndex + 6, mideaIndex);
            final String dirName = "/" + sysName + "/" + fdName;
            File file = new File(URL.PACKAGEPATH + dirName);
            File pdfFile = new File(file.getAbsolutePath(), pageName + "-pdfview.pdf");
            // Checked before mkdirs, so no directory is created when FileUtil.isWithin rejects the
            // computed file.
            if (!FileUtil.isWithin(new File(URL.PACKAGEPATH), pdfFile)) {
                showTvreload();
                return;
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            if (pdfFile.exists()) {
                // An unreadable cached file is deleted, so the next reload downloads it again.
                if (isReadablePdf(pdfFile.getAbsolutePath())) {
                    display(pdfFile);
                } else {
                    pdfFile.delete();
                    showTvreload();
                }

            } else {
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                try {
                    conn = (HttpURLConnection) new java.net.URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    // Connect and read each time out after 60 seconds, which ends in the catch
                    // block below.
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setDoOutput(false);
                    conn.connect();
                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    // Copies the response body into the cache file in 1024-byte chunks.
                    byte[] buf = new byte[1024];
                    int len = 0;
                    fos = new FileOutputStream(pdfFile);
                    while ((len = bis.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }// 写入文件
                    fos.close();
                    bis.close();
                    conn.disconnect();// 断开连接
                    if (pdfFile != null) {
                        display(pdfFile);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();

                    // Every failure in the download, not only a timeout, shows this toast followed
                    // by the reload panel.
                    applicationBean.showToast(getString(R.string.pdf_connect_timeout));
                    showTvreload();
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        FxLog.e(e.getMessage());
                    }
                    if (conn != null)
                        conn.disconnect();
                }


            }
        } else {
            showTvreload();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void showTvreload() {
        hideLoading();
        relayout.setVisibility(View.VISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

}
