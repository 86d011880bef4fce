/*
 * Runs one pack download in three steps. onPreExecute shows a progress dialog that cannot be
 * cancelled. doInBackground runs downloadPack, which returns a Boolean. onPostExecute dismisses
 * the dialog, rescans the languages and shows the error text on failure. That text travels through
 * the shared field OcrLanguages.lastError, which downloadPack clears and, on failure, fills.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one language pack (a zip holding tessdata/<code>.traineddata), unpacks it into the
 * OCR data folder on external storage and rescans the installed languages.
 */
final class PackDownloadTask extends AsyncTask {
    final Activity activity;
    final String url;
    private ProgressDialog progress;

    PackDownloadTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    protected Boolean downloadPack() {
        HttpURLConnection http = null;
        try {
            // Cleared first, so the field holds only this attempt's failure.
            OcrLanguages.lastError = null;
            http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod("GET");
            http.connect();
            // An HTTP error status such as 404 makes this throw, so the catch below returns false.
            InputStream is = http.getInputStream();
            try {
                File folder = new File(Environment.getExternalStorageDirectory(), AppConfig.ocrDataFolder);
                // mkdirs also returns false when the folder already exists, so its result alone
                // would not show a failure.
                folder.mkdirs();
                OcrLanguages.unzip(is, folder);
            } finally {
                is.close();
            }
            return true;
        } catch (Exception e) {
            // Kept for onPostExecute, which shows it when the result is false.
            OcrLanguages.lastError = e.getLocalizedMessage();
            return false;
        } finally {
            if (http != null) {
                http.disconnect();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.downloading));
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        return downloadPack();
    }

    @Override
    protected void onPostExecute(Object result) {
        progress.dismiss();
        // The rescan runs on failure as well as on success.
        OcrLanguages.scanInstalled(activity);
        // The cast depends on doInBackground always returning the Boolean from downloadPack.
        if (!(Boolean) result) {
            Toast.makeText(activity, OcrLanguages.lastError, Toast.LENGTH_LONG).show();
        }
    }
}
