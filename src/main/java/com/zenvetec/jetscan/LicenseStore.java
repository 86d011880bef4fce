/*
 * Records and checks a per-device license marker. A device id comes from TelephonyManager, or else
 * from ANDROID_ID. It is run through encodeGzipBase64 and cut to 11 characters to name a file,
 * stored as a dot-file on external storage and also in app-private storage. The content is the
 * encoded AppConfig.basePackage. checkLicense reads the external copy, then the private one, and
 * accepts when it decodes back to basePackage; otherwise it asks the purchase checker for the
 * configured payment type.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LicenseStore {


    /**
     * Reverses encodeGzipBase64. It skips the 4-byte prefix without checking it, reads the gzip
     * stream one byte at a time until -1, and decodes the result as UTF-8. Input of 4 bytes or
     * fewer gives an empty string.
     */
    public static String decodeGzipBase64(String gzipBase64) throws Base64DecoderException, IOException {
        String res;
        byte [] armedInBytes = Base64.decode(gzipBase64);
        if (armedInBytes.length > 4) {
            // The first 4 bytes hold the uncompressed length of the text.
            GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(
                    armedInBytes,
                    4,
                    armedInBytes.length - 4));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int i = 0;
            while (i != -1) {
                i = gzipIn.read();
                if (i != -1) baos.write(i);
            }
            gzipIn.close();
            baos.close();

            res = new String(baos.toByteArray(), "UTF-8");
        } else
            res = "";

        return res;
    }

    /**
     * Output layout is a little-endian int prefix, e.g. 03 00 00 00 for "abc", followed by the
     * gzip bytes, all Base64-encoded.
     */
    private String encodeGzipBase64(String unzipedText) throws IOException {
        byte [] size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(unzipedText.length()).array();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(unzipedText.length());
        GZIPOutputStream gzipOut;

        gzipOut = new GZIPOutputStream(baos);

        gzipOut.write(unzipedText.getBytes());
        // Closing first writes the gzip trailer, so the bytes read from baos afterwards are
        // complete.
        gzipOut.close();
        baos.close();


        byte [] dataToArmor = new byte[baos.toByteArray().length + 4];
        System.arraycopy(size, 0, dataToArmor,0, 4);
        System.arraycopy(baos.toByteArray(), 0, dataToArmor,4, baos.toByteArray().length);

        return Base64.encode(dataToArmor);
    }

    /**
     * Maps three feature ids to the checker for the active payment type; any other id or payment
     * type gives false.
     */
    private boolean isFeatureUnlocked(Activity activity, int id) {
        if (AppConfig.paymentType == PaymentType.GOOGLE_INAPP) {
            ActivityHooks activityHooks = new ActivityHooks();
            if (id == R.id.opt_out_ads_watermarks) {
                return activityHooks.hasOptOutAdsWatermarks(activity);
            } else if (id == R.id.read_pdf_feature) {
                return activityHooks.hasReadPdfFeature(activity);
            } else if (id == R.id.ocr_feature) {
                return activityHooks.hasOcrFeature(activity);
            }
        }
        if (AppConfig.paymentType == PaymentType.SAMSUNG_INAPP) {
            ToolCapabilities toolCapabilities = new ToolCapabilities();

            if (id == R.id.opt_out_ads_watermarks) {
                return toolCapabilities.hasOptOutAdsWatermarks(activity);
            } else if (id == R.id.read_pdf_feature) {
                return toolCapabilities.hasReadPdfFeature(activity);
            } else if (id == R.id.ocr_feature) {
                return toolCapabilities.hasOcrFeature(activity);
            }
        }
        return false;
    }

    /**
     * Every failure is swallowed, so the caller gets no sign of whether either file was written.
     */
    public void saveLicense(Activity activity) {
        String id;

        try {
            TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                id = tManager.getDeviceId();
            } else {
                id = null;
            }

        } catch (Throwable th) {
            id = null;
        }


        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        try {
            id = encodeGzipBase64(id);
            // Both methods must derive the same name from the same id, so this truncation is
            // repeated in checkLicense; encodings shorter than 11 characters are kept whole.
            id = id.substring(0,Math.min(11,id.length()));

            String licenseFileName = Environment.getExternalStorageDirectory().toString() + "/." + AppUtils.sanitizeFileName(id);
            String content = encodeGzipBase64(AppConfig.basePackage);
            AppUtils.writeTextFile(content, licenseFileName);

            // The private copy lets checkLicense succeed when the external file is missing or
            // unreadable.
            FileOutputStream fos = activity.openFileOutput(AppUtils.sanitizeFileName(id), Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(content);
            outputStreamWriter.close();
            fos.close();
        } catch (Throwable th) {}
    }

    /**
     * Any exception, including a missing private file from openFileInput, falls through to the
     * purchase check at the end.
     */
    public boolean checkLicense(Activity activity, int id) {
        String sId;

        try {
            TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (tManager != null) {
                sId = tManager.getDeviceId();
            } else {
                sId = null;
            }

        } catch (Throwable th) {
            sId = null;
        }

        if (sId == null || sId.length() == 0) {
            sId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        try {
            sId = encodeGzipBase64(sId);
            sId = sId.substring(0,Math.min(11,sId.length()));

            String licenseFileName = Environment.getExternalStorageDirectory().toString() + "/." + AppUtils.sanitizeFileName(sId);
            String content = AppUtils.readTextFile(licenseFileName);

            if (content.length() == 0) {
                FileInputStream fis = activity.openFileInput(AppUtils.sanitizeFileName(sId));
                if (fis != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(fis);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        // Each line read gets "\r\n" appended, so this content differs from what
                        // was written.
                        stringBuilder.append(receiveString + "\r\n");
                    }
                    fis.close();
                    content = stringBuilder.toString();
                }
                // With neither copy present, only the purchase check decides.
                if (content.length() == 0) return isFeatureUnlocked(activity, id);
            }

            if (decodeGzipBase64(content).equals(AppConfig.basePackage)) return true;
        } catch (Throwable th) {}
        return isFeatureUnlocked(activity, id);
    }
}
