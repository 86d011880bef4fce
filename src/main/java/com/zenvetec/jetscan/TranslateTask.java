/*
 * Posts a text to the translation service on a background thread and opens the answer in a new
 * screen. onPreExecute shows a progress dialog that cannot be cancelled, doInBackground runs
 * translate off the UI thread, and onPostExecute dismisses the dialog and then either toasts the
 * error or starts TranslatedTextActivity. The error field carries the failure message from the
 * worker thread to the UI step.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a text to the translation service and shows the answer in TranslatedTextActivity.
 */
final class TranslateTask extends AsyncTask {
    final Activity activity;
    final String language;
    final String text;
    private ProgressDialog progress;
    private String error;

    TranslateTask(Activity activity, String language, String text) {
        this.activity = activity;
        this.language = language;
        this.text = text;
    }

    protected String translate() {
        try {
            // The target language goes in the "to" query parameter, and the text itself is sent as
            // the request body in UTF-8 plain text.
            HttpURLConnection http = (HttpURLConnection) new URL(
                    OcrResultActions.translateServerUrl + "?to=" + language).openConnection();
            http.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream, or the connection gives no body
            // stream to write to.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = http.getOutputStream();
            out.write(text.getBytes("UTF-8"));
            out.close();
            // Closing the output ends the body. getInputStream then sends the request and throws
            // on an error status, which lands in the catch below.
            InputStream is = http.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // The answer is copied in 8 KB chunks until read returns -1 and is decoded as UTF-8
            // only once at the end, so a character split across two chunks stays whole.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            is.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // Any failure (network, error status, encoding) is reported as a null result, and the
            // message is kept for onPostExecute.
            error = e.getLocalizedMessage();
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.translating));
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    protected Object doInBackground(Object[] arg) {
        return translate();
    }

    @Override
    protected void onPostExecute(Object result) {
        progress.dismiss();
        // A null result means translate failed, so only the error message is shown.
        if (result == null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            return;
        }
        // The service is named under the text, as a message and a link.
        Intent intent = new Intent(activity, TranslatedTextActivity.class);
        intent.putExtra("TEXT", (String) result);
        intent.putExtra("MESSAGE", activity.getString(R.string.translated_by));
        intent.putExtra("LINK", OcrResultActions.translateServerUrl);
        activity.startActivity(intent);
    }
}
