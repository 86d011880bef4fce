/*
 * Reacts to a share-target choice by exporting the text held since construction through the shared
 * AppSession; handleIntent then returns false.
 */
package com.zenvetec.jetscan;

import android.content.Intent;

class ViewAsTextMenuListener implements OnShareTargetListener {
    final ViewAsTextActivity activity;
    final String text;

    ViewAsTextMenuListener(ViewAsTextActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public boolean handleIntent(ShareActionProvider provider, Intent shareIntent) {
        AppSession.getInstance().exportText(activity, text);
        return false;
    }
}
