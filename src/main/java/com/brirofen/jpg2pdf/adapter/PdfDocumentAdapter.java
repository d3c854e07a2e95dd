/*
 * Hands an existing PDF file to Android printing. The framework calls onLayout first, which
 * reports the file's name and an unknown page count, and then onWrite, which copies the file's
 * bytes unchanged into the descriptor the framework supplies. The only state is the path given at
 * construction, and the file is read again on every write.
 */
package com.brirofen.jpg2pdf.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/* hands an existing PDF file to the print framework as it is */
public class PdfDocumentAdapter extends PrintDocumentAdapter {

    private String mFilePath;

    public PdfDocumentAdapter(String path) {
        mFilePath = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        // A cancelled layout must be reported only through onLayoutCancelled, with no layout
        // result.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The file's own name becomes the document name the print dialog shows.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(new File(mFilePath).getName())
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        // true tells the framework the layout changed, so it goes on to request a write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // The whole file is copied; the print framework picks the pages itself.
            input = new FileInputStream(mFilePath);
            output = new FileOutputStream(destination.getFileDescriptor());
            // The file is copied in 1024-byte chunks: a 5000-byte file takes four full reads and
            // one read of 904 bytes, and then read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            // The whole file was sent whatever pages were asked for, so all pages are reported as
            // written.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (Exception e) {
            // Any open, read or write failure, such as a missing file, is reported with the
            // exception's message, which may be null.
            callback.onWriteFailed(e.getMessage());
        } finally {
            // The result was already reported, so a failure while closing is ignored.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (Exception e) {
            }
        }
    }
}
