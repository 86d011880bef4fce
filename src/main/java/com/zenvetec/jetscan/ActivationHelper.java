/*
 * Builds the activation dialogs and checks entered codes. Only PROMOCODE_PAYMENT shows a dialog: a
 * text field whose OK button goes to ActivationClickListener, which calls back into
 * checkActivationCode here and then opens one of the two result dialogs below. For CYPAY_PAYMENT
 * the branches here do nothing, and handleActivityResult returns false for every input.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

public class ActivationHelper {

    public static void showCypayPayment(Activity activity) {
        if (AppConfig.paymentType == PaymentType.CYPAY_PAYMENT) {
        }
    }

    public static void showActivationDialog(Activity activity, View view) {
        if (AppConfig.paymentType == PaymentType.CYPAY_PAYMENT) {
        }
        if (AppConfig.paymentType == PaymentType.PROMOCODE_PAYMENT) {
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
            localBuilder.setTitle(activity.getString(R.string.activation_code_title));
            final EditText localEditText = new EditText(activity);
            localEditText.setText("");
            localBuilder.setView(localEditText);
            // Back key and outside touches do not close the dialog, so the user has to press OK or
            // Cancel.
            localBuilder.setCancelable(false);
            localBuilder.setPositiveButton(activity.getString(android.R.string.ok), new ActivationClickListener(localEditText, activity));
            localBuilder.setNegativeButton(activity.getString(android.R.string.cancel), new CancelClickListener3());
            localBuilder.show();
        }
    }

    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (AppConfig.paymentType == PaymentType.CYPAY_PAYMENT) {
        }
        return false;
    }

    /**
     * A code passes only when the sum of its bytes in the platform default charset equals 1173.
     * Character order does not matter, only the total. Java bytes are signed, so non-ASCII bytes
     * reduce the sum. An empty string sums to 0 and fails.
     */
    static boolean checkActivationCode(String code) {
        byte[] bytes = code.getBytes();
        int val = 0;

        for (int i = 0; i < bytes.length; i++) {
            val += bytes[i];
        }
        if (val == 1173) return true;
        return false;
    }

    static void showWrongCodeDialog(Activity activity) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
        localBuilder.setTitle(activity.getString(R.string.activation_code_wrong));
        localBuilder.setPositiveButton(activity.getString(android.R.string.ok), new WrongCodeOkListener());
        localBuilder.show();
    }

    static void showActivationOkDialog(Activity activity) {
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
        localBuilder.setMessage(activity.getString(R.string.activation_code_ok));
        localBuilder.setPositiveButton(activity.getString(android.R.string.ok), new ActivationOkListener());
        localBuilder.show();
    }

}
