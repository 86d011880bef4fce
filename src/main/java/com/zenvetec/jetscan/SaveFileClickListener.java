/*
 * Handles the save button of PageFragment's older save-image dialog: it copies the current page's
 * image file into the pages folder under the typed name and announces the new file. The name goes
 * through AppUtils.sanitizeFileName and gets a .jpg suffix.
 */
package com.zenvetec.jetscan;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

class SaveFileClickListener implements View.OnClickListener {

    final PageFragment fragment;
    final Dialog dialog;

    SaveFileClickListener(PageFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        EditText fileName;

        // get filename
        fileName = ((EditText) dialog.findViewById(R.id.fileName));
        String filePath = DeviceInfo.getPagesDir(fragment.getActivity());
        filePath = filePath + "/" + AppUtils.sanitizeFileName(fileName.getText().toString()) + ".jpg";

        // get page image path
        String pdfFullPathSrc;
        pdfFullPathSrc = AppSession.getInstance()
                .getPage(AppSession.getCurrentPage()).getPageImagePath();

        // The dialog closes before the copy, so it is gone whether or not the copy succeeds; a
        // failed copy shows no message.
        dialog.dismiss();

        if (AppUtils.copyFile(pdfFullPathSrc, filePath)) {
            // also notify media scanner that page image file was created
            File fScanner = new File(filePath);
            // The media scanner is told about the file only after a successful copy.
            new MediaScanner(fragment.getActivity(), fScanner);

            // show message
            String toastString = fragment.getString(R.string.filesaved) + " " + filePath;

            Toast toast = Toast.makeText(fragment.getActivity(), toastString,
                    Toast.LENGTH_LONG);

            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

        }


    }
}
