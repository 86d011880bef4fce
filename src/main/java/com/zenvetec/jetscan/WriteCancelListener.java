/*
 * Cancels its PdfWriteTask, allowing interruption, when the print framework's CancellationSignal
 * fires.
 */
package com.zenvetec.jetscan;

import android.os.CancellationSignal;

class WriteCancelListener implements CancellationSignal.OnCancelListener {
    final PdfWriteTask task;
    WriteCancelListener(PdfWriteTask task) {
        this.task = task;
    }

    public void onCancel() {
        this.task.cancel(true);
    }
}
