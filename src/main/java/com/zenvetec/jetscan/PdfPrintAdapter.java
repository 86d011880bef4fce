/*
 * Supplies the session's scanned pages to the Android print framework. onLayout converts the
 * chosen media size and minimum margins from mils into printer pixels at one resolution, and keeps
 * the printable width, height and dpi in fields. onWrite passes the adapter itself to a
 * PdfWriteTask, which reads those fields to size the rendered PDF. A new PrintDocumentInfo is
 * built only when the printable size changes; otherwise the previous one is reported as unchanged.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

final class PdfPrintAdapter extends PrintDocumentAdapter {
    private PrintDocumentInfo documentInfo;
    final Activity activity;
    int pageHeight;
    int pageWidth;
    int dpi;
    PdfPrintAdapter(Activity activity) {
        this.activity = activity;
    }

    public void onLayout(PrintAttributes oldSettings, PrintAttributes newSettings, CancellationSignal signal, LayoutResultCallback callback, Bundle extras) {
        boolean pageSettingsChanged = true;
        if (signal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            // Both axes use the larger of the two resolutions, so one dpi value converts every
            // dimension and is later used to turn pixels back into inches.
            int dpi = Math.max(newSettings.getResolution().getHorizontalDpi(), newSettings.getResolution().getVerticalDpi());
            this.dpi = dpi;
            // Mils are thousandths of an inch, so pixels = dpi × mils / 1000; at 600 dpi a 250-mil
            // margin is 150 pixels.
            int marginLeftPix = (int)((((float)dpi) * newSettings.getMinMargins().getLeftMils()) / 1000.0f);
            int marginRightPix = (int)((((float)dpi) * newSettings.getMinMargins().getRightMils()) / 1000.0f);
            int pageWidthPix = (int)((((float)dpi) * newSettings.getMediaSize().getWidthMils()) / 1000.0f);
            // Example: an 8500-mil width at 600 dpi is 5100 pixels, and subtracting two 150-pixel
            // margins gives 4800.
            int pageWidthNow = pageWidthPix - (marginLeftPix + marginRightPix);
            boolean pageSettingsChanged2 = false;
            if (this.pageWidth != pageWidthNow) {
                this.pageWidth = pageWidthNow;
                pageSettingsChanged2 = true;
            }
            int marginTopPix = (int)((((float)dpi) * newSettings.getMinMargins().getTopMils()) / 1000.0f);
            int marginBottomPix = (int)((((float)dpi) * newSettings.getMinMargins().getBottomMils()) / 1000.0f);
            int pageHeightPix = (int)((((float)dpi) * newSettings.getMediaSize().getHeightMils()) / 1000.0f);
            int pageHeightNow = pageHeightPix - (marginTopPix + marginBottomPix);
            // pageSettingsChanged starts true and stays true when the height changed; otherwise it
            // takes the width-change result.
            if (this.pageHeight != pageHeightNow) {
                this.pageHeight = pageHeightNow;
            } else {
                pageSettingsChanged = pageSettingsChanged2;
            }
            if (pageSettingsChanged) {
                try {
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder(AppSession.getInstance().getSafeTitle()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(AppSession.getInstance().countPages()).build();
                    callback.onLayoutFinished(info, true);
                    this.documentInfo = info;
                } catch (Exception e) {
                    // The failure is reported to the framework first and then rethrown unchecked.
                    callback.onLayoutFailed(null);
                    throw new RuntimeException(e);
                }
            } else {
                // Passing false tells the framework the content is unchanged, so the info from the
                // last changed layout is reused.
                callback.onLayoutFinished(this.documentInfo, false);
            }
        }
    }

    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal signal, WriteResultCallback callback) {
        if (signal.isCanceled()) {
            callback.onWriteCancelled();
        } else {
            new PdfWriteTask(this, signal, destination, pageRanges, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
}
