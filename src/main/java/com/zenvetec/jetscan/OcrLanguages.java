/*
 * Tracks OCR language packs, which are tessdata traineddata files under the OCR folder on external
 * storage. languageTable, a flat array of triples, converts between data codes, display names and
 * short codes. installedPacks caches InstalledLanguage entries built by scanInstalled or added
 * from an activity result, and isOutOfDate compares that cache with a fresh file count so a caller
 * knows to rescan. Installing runs from showInstallDialog through LanguageIndexTask and
 * LanguageInstallListener to downloadPack; uninstalling lists the cached names and hands the
 * matching codes to UninstallListener. unzip extracts an archive stream into a folder.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OcrLanguages {
    /**
     * Static list shared by all callers; scanInstalled swaps in a new list rather than clearing
     * this one, so a reference to the old list keeps its old entries.
     */
    static ArrayList installedPacks = new ArrayList();
    /**
     * Message of the last failed index fetch; LanguageIndexTask clears it before each fetch and
     * shows it in a toast on failure.
     */
    static String lastError;
    private static Boolean scanned = false;
    private static String[] downloadablePacks = {"English", "http://www.droidbin.com/p191vf1rp8hml1vtkaik178vt7c3",
            "com.calroren.mdscan.ocr.english", "com.calroren.mdscan.ocr.english.OCR_SERVICE",
            "\u0452\u0443\u0441\u0441\u043a\u0438\u0439", "http://www.droidbin.com/p191vnlsviqb05ocb7e3kr14i23",
            "com.calroren.mdscan.ocr.russian", "com.calroren.mdscan.ocr.russian.OCR_SERVICE"};

    /**
     * Groups of three: index i*3 is the data file code, i*3+1 the display name and i*3+2 the short
     * code, empty where none is given, as for "chr". Every lookup divides the length by three, so
     * an entry added without all three parts shifts every later group.
     */
    static String[] languageTable = {"ara", "Arabic", "ar", "aze",
            "Azerbauijani", "az", "bul", "Bulgarian", "bg", "cat", "Catalan",
            "ca", "ces", "Czech", "cs", "chi_sim", "Simplified Chinese", "zh",
            "chi_tra", "Traditional Chinese", "zh", "chr", "Cherokee", "",
            "dan", "Danish", "da", "dan-frak", "Danish Fraktur", "", "deu",
            "German", "de", "ell", "Greek", "el", "eng", "English", "en",
            "enm", "Old English", "", "epo", "Esperanto", "eo", "est",
            "Estonian", "et", "fin", "Finnish", "fi", "fra", "French", "fr",
            "frm", "Old French", "", "glg", "Galician", "gl", "heb", "Hebrew",
            "he", "hin", "Hindi", "hi", "hrv", "Croatian", "hr", "hun",
            "Hungarian", "hu", "ind", "Indonesian", "id", "ita", "Italian",
            "it", "jpn", "Japanese", "ja", "kor", "Korean", "ko", "lav",
            "Latvian", "lv", "lit", "Lithuanian", "lt", "nld", "Dutch", "nl",
            "nor", "Norwegian", "no", "pol", "Polish", "pl", "por",
            "Portuguese", "pt", "ron", "Romanian", "ro", "rus", "Russian",
            "ru", "slk", "Slovakian", "sk", "slv", "Slovenian", "sl", "sqi",
            "Albanian", "sq", "spa", "Spanish", "es", "srp", "Serbian", "sr",
            "swe", "Swedish", "sv", "tam", "Tamil", "ta", "tel", "Telugu",
            "te", "tgl", "Tagalog", "tl", "tha", "Thai", "th", "tur",
            "Turkish", "tr", "ukr", "Ukrainian", "uk", "vie", "Vietnamese",
            "vi"};

    public static boolean isOutOfDate(Activity activity) {
        // Stale when there is no cache, or when its size differs from the number of files on disk,
        // e.g. two cached entries against three traineddata files; only counts are compared, not
        // which languages.
        if (null == installedPacks) {
            return true;
        }

        if (countInstalled(activity) != installedPacks.size()) {
            return true;
        }

        return false;
    }

    /**
     * Extracts the zip stream into the target folder.
     */
    public static final void unzip(InputStream input, File targetDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(input));
        // The trailing separator makes the prefix test exact, so a sibling folder such as
        // "target2" does not pass as lying inside "target".
        String targetPath = targetDir.getCanonicalPath() + File.separator;
        while (true) {
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                break;
            }
            File file = new File(targetDir, entry.getName());
            // Skip entries that would land outside the target folder
            if (!file.getCanonicalPath().startsWith(targetPath)) {
                continue;
            }
            // Directory entries only create folders; for file entries the parent folders are also
            // created, since an archive need not list its directories.
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing file of the same name is overwritten.
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[8192];
            try {
                while (true) {
                    int read = zip.read(buffer);
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies a single file.
                    if (-1 == read) {
                        break;
                    }
                    out.write(buffer, 0, read);
                }
            } finally {
                // Each output file is closed even when a read or write throws.
                out.close();
            }
        }
        // Closing the zip stream also closes the input stream passed in.
        zip.close();
    }

    static boolean handleActivityResult(Activity activity, int requestCode,
                                        int resultCode, Intent data) {
        boolean processed = false;

        // Matches only a successful result for DeviceInfo.requestOcrPack; processed is true even
        // when no pack name came back.
        if (requestCode == DeviceInfo.requestOcrPack && resultCode == Activity.RESULT_OK) {
            processed = true;

            // data must be non-null for a successful result of this request. The extra goes to
            // InstalledLanguage unchanged, while scanInstalled builds its strings as
            // name#code#folder.
            String newpack = data.getStringExtra("Name_path");
            if (newpack != null) {
                // Appended with no duplicate check, so a pack already cached gets a second entry
                // until the next scanInstalled.
                installedPacks.add(new InstalledLanguage(newpack));
            }
        }

        return processed;
    }

    /**
     * Returns the names of the installed languages, or null if none.
     */
    public static CharSequence[] getInstalledNames() {
        CharSequence[] array = null;

        if (null == installedPacks || installedPacks.size() == 0)
            return array;

        int size = installedPacks.size();
        array = new CharSequence[installedPacks.size()];
        // Same order as getInstalledCodes, so index i here names the pack whose code is at index
        // i there.
        for (int i = 0; i < size; i++) {
            // The cache is read again for each element, so it must not change while this runs.
            array[i] = ((InstalledLanguage) installedPacks.get(i)).name;
        }
        return array;
    }

    /**
     * Counts the traineddata files of known languages in the OCR data folder, so that
     * isOutOfDate can compare it with the cached list; activity is unused.
     */
    static int countInstalled(Activity activity) {
        String folder = android.os.Environment.getExternalStorageDirectory().toString()
                + '/' + AppConfig.ocrDataFolder;
        int count = 0;
        int size = languageTable.length / 3;
        for (int i = 0; i < size; i++) {
            // For example, with eng.traineddata and deu.traineddata present the count is 2, and a
            // file whose code is not in the table is ignored.
            if (new File(folder + "/tessdata/" + languageTable[i * 3] + ".traineddata").exists()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Maps a data code to its display name, e.g. "fra" gives "French"; an unknown code gives an
     * empty string.
     */
    public static String toLanguageName(final String iso_code) {
        int size = languageTable.length / 3;
        for (int i = 0; i < size; i++) {
            if (languageTable[i * 3].equals(iso_code)) {
                return languageTable[i * 3 + 1];
            }
        }

        return "";
    }

    /**
     * Maps a display name to the short code in the third column, e.g. "German" gives "de"; a name
     * without a short code, such as "Cherokee", or an unknown name gives an empty string.
     */
    public static String toIsoCode(final String languageName) {
        int size = languageTable.length / 3;
        for (int i = 0; i < size; i++) {
            if (languageTable[i * 3 + 1].equals(languageName)) {
                return languageTable[i * 3 + 2];
            }
        }

        return "";
    }

    static void downloadPack(
            final Activity activity,
            final String url) {

        // Each call constructs a new PackDownloadTask for the given URL and calls execute on it.
        new PackDownloadTask(activity, url).execute();
    }

    /**
     * Returns the codes of the installed languages, or null if none.
     */
    public static CharSequence[] getInstalledCodes() {
        CharSequence[] array = null;
        if (null == installedPacks || installedPacks.size() == 0)
            return array;

        int size = installedPacks.size();
        array = new CharSequence[installedPacks.size()];
        for (int i = 0; i < size; i++) {
            // Index i here matches index i of getInstalledNames, which showUninstallDialog relies
            // on to map a chosen name to its code.
            array[i] = ((InstalledLanguage) installedPacks.get(i)).code;
        }
        return array;
    }

    /**
     * Rebuilds the list from the traineddata files found in the OCR data folder.
     */
    static void scanInstalled(final Activity activity) {
        // A fresh list replaces the cache, so after the scan only packs with a traineddata file on
        // disk remain.
        installedPacks = new ArrayList();
        scanned = false;

        String folder = android.os.Environment.getExternalStorageDirectory().toString()
                + '/' + AppConfig.ocrDataFolder;
        int size = languageTable.length / 3;
        for (int i = 0; i < size; i++) {
            File td = new File(folder + "/tessdata/" + languageTable[i * 3]
                    + ".traineddata");
            if (td.exists()) {
                // The entry string joins display name, code and folder with '#', e.g.
                // "English#eng#" followed by the folder path. Entries follow table order, so
                // getFirstPackPath returns Arabic ahead of English when both are installed.
                installedPacks.add(new InstalledLanguage(languageTable[i * 3 + 1] + "#"
                        + languageTable[i * 3] + "#" + folder));
            }
        }
    }

    /**
     * Returns the data path of the first installed language, or null if none.
     */
    public static String getFirstPackPath(Activity activity) {
        return installedPacks.size() > 0 ?
                ((InstalledLanguage) installedPacks.get(0)).path : null;
    }

    static void deleteLanguageFiles(String code) {
        // The tessdata folder must exist, because File.list returns null when it does not.
        String[] files = new File(android.os.Environment.getExternalStorageDirectory().toString()
                + '/' + AppConfig.ocrDataFolder + "/tessdata").list();
        // substring needs each file name to be at least as long as code; a shorter name raises
        // StringIndexOutOfBoundsException.
        for (String f : files) {
            // Prefix match: every file whose name begins with code is deleted, so "dan" also
            // removes "dan-frak.traineddata".
            if (f.substring(0, code.length()).equals(code)) {
                new File(android.os.Environment.getExternalStorageDirectory().toString()
                        + '/' + AppConfig.ocrDataFolder + "/tessdata/" + f).delete();
            }
        }
    }

    /**
     * Fetches the server's language index and offers the available packs for installation.
     */
    public static void showInstallDialog(Activity activity) {
        // The empty Void array is what doInBackground casts back to Void[].
        new LanguageIndexTask(activity).execute(new Void[0]);
    }

    public static void showUninstallDialog(Activity activity) {
        CharSequence[] items;
        items = getInstalledNames();
        // Nothing is shown when the cache is empty.
        if (null == items || items.length == 0) {
            return;
        }
        // Codes are read from the same cache right after the names, so UninstallListener can use
        // the position of a chosen item to find its code.
        final CharSequence[] codes = getInstalledCodes();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.uninstall_ocr).setItems(items,
                new UninstallListener(codes, activity));
        builder.show();
    }
}
