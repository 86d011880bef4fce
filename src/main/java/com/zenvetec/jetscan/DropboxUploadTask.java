/*
 * Uploads one local file to Dropbox, overwriting any file at the target path, on a background
 * thread while a horizontal 0 to 100 progress dialog is shown. During upload() the Dropbox SDK
 * calls UploadProgressListener, which passes byte counts to reportProgress and so to
 * publishProgress. AsyncTask then delivers them to onProgressUpdate on the UI thread, where
 * updateProgress turns them into percentages. onPostExecute dismisses the dialog and toasts either
 * the uploaded message or the text set by whichever catch handled the failure.
 */
package com.zenvetec.jetscan;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DropboxUploadTask extends AsyncTask<Void, Long, Boolean> {

    private Context appContext;
    private DropboxAPI<?> api;
    private DropboxAPI.UploadRequest uploadRequest;
    private String remotePath;
    private File localFile;
    private final ProgressDialog progressDialog;
    private long fileLength;

    // Error message to show
    private String errorMessage;

    public DropboxUploadTask(Context context, DropboxAPI<?> api,
                             String remotePath, File localFile) {
        this.appContext = context.getApplicationContext();
        // Read once at construction and used as the denominator of every percentage.
        this.fileLength = localFile.length();
        this.api = api;
        this.remotePath = remotePath;
        this.localFile = localFile;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMax(100);
        progressDialog.setMessage(context.getString(R.string.uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    private void showToast(String msg, boolean b) {
        Toast error = Toast.makeText(DropBoxUtils.parent, msg, Toast.LENGTH_LONG);
        error.show();
    }

    protected void updateProgress(Long... progress){
        // Rounds to the nearest percent: 1 of 3 bytes gives 33.3 + 0.5, cast to 33; 2 of 3 gives
        // 67.2, cast to 67.
        int percent = (int)(100.0*(double)progress[0]/fileLength + 0.5);
        progressDialog.setProgress(percent);
    }

    // Lets the upload progress listener publish progress from outside this class
    void reportProgress(Long... progress) {
        // Called from the SDK's upload thread; AsyncTask queues the values and delivers them to
        // onProgressUpdate on the UI thread.
        publishProgress(progress);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(localFile);
            // remotePath is used as a plain prefix, so it must end with "/": "/backups/" with
            // "scan.zip" gives "/backups/scan.zip".
            String path = remotePath + localFile.getName();
            // The length tells the SDK how many bytes to read from fis, and the listener is what
            // drives the progress dialog.
            uploadRequest = api.putFileOverwriteRequest(path, fis, localFile.length(),
                    new UploadProgressListener(this));

            // With a null request nothing is uploaded, and control falls through to return false.
            if (uploadRequest != null) {
                // upload() sends the whole file before returning, so fis has to stay open until
                // then; the finally block closes it afterwards.
                uploadRequest.upload();
                return true;
            }

        } catch (DropboxUnlinkedException e) {
            // This session wasn't authenticated properly or user unlinked
            errorMessage = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            // File size too big to upload via the API
            errorMessage = "This file is too big to upload";
        } catch (DropboxPartialFileException e) {
            // The operation was canceled
            errorMessage = "Upload canceled";
        } catch (DropboxServerException e) {
            // Server-side exception; no status code is handled specially here.
            if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // Path not found
            } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                // User is over quota
            } else {
                // Something else
            }
            // Error text from Dropbox meant for the user
            errorMessage = e.body.userError;
            if (errorMessage == null) {
                errorMessage = e.body.error;
            }
        } catch (DropboxIOException e) {
            errorMessage = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            errorMessage = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
            errorMessage = "Unknown error.  Try again.";
        } catch (FileNotFoundException e) {
            // Thrown when localFile is opened, before any Dropbox request exists.
            errorMessage = "Local file not found or unreadable.";
        } finally {
            // fis stays null when opening failed, so only a stream that was actually opened gets
            // closed.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // Nothing more to do if closing fails
                }
            }
        }
        // Reached after any caught failure, or when no upload request was returned.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread once doInBackground returns.
        showUploadResult(result);
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        updateProgress(progress);
    }


    protected void showUploadResult(Boolean result) {
        progressDialog.dismiss();
        if (result) {
            // The success text is looked up through the same DropBoxUtils.parent context that
            // shows the toast.
            showToast(DropBoxUtils.parent.getString(R.string.backup_uploaded), false);
        } else {
            showToast(errorMessage, true);
        }
    }

}
