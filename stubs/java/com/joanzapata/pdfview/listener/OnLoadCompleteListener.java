/*
 * Stand-in of android-pdfview's load listener (the library is not served; see PDFView).
 */
package com.joanzapata.pdfview.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
