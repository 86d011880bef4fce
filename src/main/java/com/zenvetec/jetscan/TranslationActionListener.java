package com.zenvetec.jetscan;

import android.content.Intent;

/**
 * Writes the translated text to the shared cache file when share is clicked; returns false so the
 * share intent is still handled as usual.
 */
class TranslationActionListener implements OnShareTargetListener {
    final TranslatedTextActivity activity;
    final String path;

    TranslationActionListener(TranslatedTextActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public boolean handleIntent(ShareActionProvider source, Intent intent) {
        AppUtils.writeTextFile(activity.text, path);
        return false;
    }
}
