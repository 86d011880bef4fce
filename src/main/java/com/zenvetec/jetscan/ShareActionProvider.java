package com.zenvetec.jetscan;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.View;

/**
 * Shares one intent through the share chooser, whose targets the share history ranks. The
 * listener hears of each pick before the target starts, so it can write the file being shared.
 */
public class ShareActionProvider extends ActionProvider {
    static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    final Context context;
    final String target = DEFAULT_SHARE_HISTORY_FILE_NAME;
    OnShareTargetListener intentCallback;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public void setShareIntent(Intent shareIntent) {
        ShareHistory.get(context, target).setIntent(shareIntent);
    }

    public void setOnShareTargetSelectedListener(OnShareTargetListener listener) {
        intentCallback = listener;
        ShareHistory.get(context, target).setOnChooseActivityListener(new MenuIntentListener(this));
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.setProvider(this);
        view.setActivityChooserModel(ShareHistory.get(context, target));
        return view;
    }
}
