/*
 * Opens the just-saved image file and refreshes the done button on the UI thread after a
 * batch-mode write.
 */
package com.zenvetec.jetscan;

class ImageSavedNotifier implements Runnable {
    final ImageWriteTask task;

    ImageSavedNotifier(ImageWriteTask task) {
        this.task = task;
    }

    public void run() {
        // The path comes from the finished write task, so this runs only after the bytes have been
        // written.
        FileOpener.openFile(task.owner.activity, task.file.toString());
        task.owner.activity.updateDoneButton();
    }
}
