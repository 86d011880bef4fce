/*
 * Renders the print job's selected pages into the framework's file descriptor off the main thread.
 * doInBackground forwards to writePdf, which sets the OCR text language, builds a PDFWriter page
 * sized in inches from the adapter's last layout, places each selected page image centered,
 * renders to the output and reports the written ranges. Errors are recorded in DeviceInfo with a
 * code chosen by exception type and reported as a cancelled write. Cancelling the signal cancels
 * the task through WriteCancelListener, and onCancelled then reports cancellation.
 */
package com.zenvetec.jetscan;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import com.galdatec.pdfwriter.PDFWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

class PdfWriteTask extends AsyncTask {
    final CancellationSignal signal;
    final PdfPrintAdapter adapter;
    final PageRange[] ranges;
    final ParcelFileDescriptor descriptor;
    final PrintDocumentAdapter.WriteResultCallback callback;
    PdfWriteTask(PdfPrintAdapter adapter, CancellationSignal signal, ParcelFileDescriptor descriptor, PageRange[] ranges, PrintDocumentAdapter.WriteResultCallback callback) {
        this.adapter = adapter;
        this.signal = signal;
        this.descriptor = descriptor;
        this.ranges = ranges;
        this.callback = callback;
    }

    protected void onPreExecute() {
        // Registered in onPreExecute, before the background work starts, so a cancel during
        // writing reaches this task.
        this.signal.setOnCancelListener(new WriteCancelListener(this));
    }

    protected Void writePdf(Void... params) {
        Throwable e;
        try {
            FileOutputStream output = new FileOutputStream(this.descriptor.getFileDescriptor());
            String lang = AppSession.getInstance().loadOcrText(this.adapter.activity);
            PDFWriter.setLanguage(lang);
            // The adapter's page size is in printer pixels at its dpi; PDFWriter takes inches.
            PDFWriter writer = new PDFWriter(this.adapter.pageWidth / (float) this.adapter.dpi, this.adapter.pageHeight / (float) this.adapter.dpi);
            int len = this.ranges.length;
            // Each range ends at the last page at most, so the whole-document range
            // (0..Integer.MAX_VALUE) stops after the last page.
            int maxIndex = AppSession.getInstance().countPages() - 1;
            // Used only by the newPage guard; for one 0..MAX_VALUE range over 3 pages, maxIndex
            // and lastEnd are both 2.
            int lastEnd = Math.min(maxIndex, this.ranges[len - 1].getEnd());
            for (int i = 0; i < len; i++) {
                int j = this.ranges[i].getStart();
                while (j <= Math.min(maxIndex, this.ranges[i].getEnd())) {
                    ScanPage image_info = AppSession.getInstance().getPage(j);
                    String ref = image_info.getPageImagePath();
                    int[] box = new int[4];
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(ref, options);
                    writer.getJPEGCenterImageBox(options.outWidth, options.outHeight, box);
                    writer.addJPEGCenter(ref);
                    // Pages are separated rather than each followed by newPage, so the document
                    // does not end with a blank page.
                    if (j < lastEnd) {
                        writer.newPage();
                    }
                    j++;
                }
            }
            writer.render(output);
            this.callback.onWriteFinished(this.ranges);
            output.close();
            return null;
        } catch (UnsupportedEncodingException e2) {
            e = e2;
            DeviceInfo.lastError = ErrorCode.ERROR_LANG;
            DeviceInfo.errorDetail = e.getMessage();
            this.callback.onWriteCancelled();
            return null;
        } catch (IOException e3) {
            e = e3;
            DeviceInfo.lastError = ErrorCode.ERROR_FILE;
            DeviceInfo.errorDetail = e.getMessage();
            this.callback.onWriteCancelled();
            return null;
        } catch (Throwable th) {
            e = th;
            DeviceInfo.lastError = ErrorCode.ERROR_MEMORY;
            DeviceInfo.errorDetail = e.getMessage();
            this.callback.onWriteCancelled();
            return null;
        }
    }

    protected void cancelWrite(Void result) {
        this.callback.onWriteCancelled();
    }

    protected Object doInBackground(Object[] objects) {
        return writePdf( (Void[])objects);
    }

    /**
     * Runs instead of onPostExecute once the task has been cancelled, so the framework still gets
     * a result.
     */
    protected void onCancelled(Object result) {
        cancelWrite((Void) result);
    }
}
