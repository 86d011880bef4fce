/*
 * Opens a Dropbox file as an input stream on a background thread while a non-cancelable progress
 * dialog is shown. The constructor creates and shows the dialog, so it has to run on the UI thread
 * just before the task is executed. doInBackground only opens the stream, turning each Dropbox
 * exception into a message for the user. onPostExecute, on the UI thread, dismisses the dialog and
 * then either hands the open stream to the StreamConsumer or shows the message as a toast. Reading
 * and closing the stream are left to whoever receives it.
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

import java.io.InputStream;

public class DropboxDownloadTask extends AsyncTask<Void, Long, Boolean> {

    private Context appContext;
    private DropboxAPI<?> api;
    private String remotePath;
    private StreamConsumer callback;
    private InputStream downloadStream;
    private final ProgressDialog progressDialog;

    // Error message to show
    private String errorMessage;

    public DropboxDownloadTask(Context context, DropboxAPI<?> api,
                               String remotePath, StreamConsumer callback) {
        // Only the application context is stored; the caller's context is used just to build the
        // dialog and its text.
        this.appContext = context.getApplicationContext();

        this.api = api;
        this.remotePath = remotePath;
        this.callback = callback;

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.downloading));
        // The user cannot dismiss it, so the dialog stays up until showDownloadResult dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Shows msg as a long toast, using the context held in DropBoxUtils.parent rather than one
     * passed to this task.
     */
    private void showToast(String msg, boolean b) {
        Toast error = Toast.makeText(DropBoxUtils.parent, msg, Toast.LENGTH_LONG);
        error.show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
           // A null revision asks the Dropbox SDK for the latest version of the file.
           downloadStream = api.getFileStream(remotePath, null);
            // Success here only means the stream is open; the file's bytes are read later by the
            // consumer.
            return true;

        } catch (DropboxUnlinkedException e) {
            // This session wasn't authenticated properly or user unlinked
            errorMessage = "This app wasn't authenticated properly.";
        } catch (DropboxFileSizeException e) {
            // File size too big for the API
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
            // If Dropbox sent no user-facing text, the raw error string from the response body is
            // used.
            if (errorMessage == null) {
                errorMessage = e.body.error;
            }
        } catch (DropboxIOException e) {
            // These catches name DropboxException subclasses, so they must stay above the general
            // DropboxException catch; Java rejects a subclass catch placed after its superclass as
            // unreachable.
            errorMessage = "Network error.  Try again.";
        } catch (DropboxParseException e) {
            errorMessage = "Dropbox error.  Try again.";
        } catch (DropboxException e) {
            // Unknown error
            errorMessage = "Unknown error.  Try again.";
        }
        // Reached only after one of the catches has set errorMessage.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls this on the UI thread, so dismissing the dialog and showing a toast are
        // allowed here.
        showDownloadResult(result);
    }


    protected void showDownloadResult(Boolean result) {
        progressDialog.dismiss();
        // True only when getFileStream returned without throwing.
        if (result) {
            if (callback != null) {
                callback.onStream(downloadStream);
            }
        } else {
            showToast(errorMessage, true);
        }
    }

}
