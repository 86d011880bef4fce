package com.zenvetec.jetscan;

/**
 * One installed OCR language, read from "name#code#folder", e.g. "German#deu#" followed by the
 * folder that holds tessdata.
 */
class InstalledLanguage {
    final String name;
    final String code;
    final String path;

    InstalledLanguage(String entry) {
        // A missing part stays empty, so "English" alone gives the name and no code or folder.
        String[] parts = entry.split("#", 3);
        name = parts[0];
        code = parts.length > 1 ? parts[1] : "";
        path = parts.length > 2 ? parts[2] : "";
    }
}
