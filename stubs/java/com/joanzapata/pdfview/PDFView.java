/*
 * Stand-in of android-pdfview's PDFView (com.joanzapata.pdfview), which is not served and renders
 * with native code: a plain view that draws nothing. Loading a file counts its pages with iText
 * and reports them to the load listener on the main thread, as the library does once a document
 * is open. Only the members the app calls.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.itextpdf.text.pdf.PdfReader;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PdfReader reader = new PdfReader(file.getAbsolutePath());
                        int pages = reader.getNumberOfPages();
                        reader.close();
                        if (onLoadCompleteListener != null) {
                            onLoadCompleteListener.loadComplete(pages);
                        }
                    } catch (IOException e) {
                        Log.e("PDFView", "cannot open " + file, e);
                    }
                }
            });
        }
    }
}
