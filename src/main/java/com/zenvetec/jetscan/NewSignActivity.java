/*
 * Screen for drawing a new signature, built on DrawActivity. hasPermissions saves the painter's
 * drawing to a new private file, records it as the current signature and finishes with RESULT_OK.
 * If saving fails, it deletes the file and shows a toast instead. The back button and fit scaling
 * are switched off both in the instance initializer and again in onCreate, before the superclass
 * runs. initPainter gives the signature pen its own preference suffix.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.io.FileOutputStream;

public class NewSignActivity extends DrawActivity {

    {
        showBackButton = false;
        fitScale = false;
    }

    @Override
    void hasPermissions() {
        // Does nothing while no painter exists. The new file name is stored in Preferences only
        // after saveDrawing succeeds, so a failed save leaves the previous signature selected.
        DrawTool painter = this.painter;
        if(painter == null)
            return;

        String curSignatureFileName = SignatureFiles.newSignatureFileName(this);
        FileOutputStream fileOutputStream = null;
        try
        {
            fileOutputStream = openFileOutput(curSignatureFileName, MODE_PRIVATE);
            if(painter.saveDrawing(fileOutputStream)) {
                Preferences.setCurSignature(this, curSignatureFileName);
                {
                    Intent inputdata = new Intent();
                    setResult(RESULT_OK, inputdata);

                    finish();
                }
            }
            else {
                // Removes the unsaved file so a failed save leaves no stray signature file behind.
                deleteFile(curSignatureFileName);
                Toast toast = Toast.makeText(this, getString(R.string.cannotSaveFileMessage), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            // The stream is closed on both success and save failure; the finally block also closes
            // it when an exception is thrown.
            fileOutputStream.flush();
            fileOutputStream.close();
        }
        catch (Exception e)
        {
            Toast toast = Toast.makeText(this, getString(R.string.cannotSaveFileMessage), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        finally
        {
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    void initPainter() {
        super.initPainter();
        if(painter != null) {
            // The suffix separates the signature pen preferences from other drawing screens; it
            // is set before createView reads them.
            painter.setPrefSuffics("_sign");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        showBackButton = false;
        fitScale = false;

        super.onCreate(savedInstanceState);
    }

}
