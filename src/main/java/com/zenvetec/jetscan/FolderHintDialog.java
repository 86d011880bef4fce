/*
 * Alert that, when onAppOwned runs, stores the chosen folder as the pages directory and updates
 * the folder dialog's text to show where pages will be saved.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

class FolderHintDialog
        extends AppOwnedAlert {

    final FolderSelectedListener2 owner;
    final String folderPath;

    FolderHintDialog(FolderSelectedListener2 owner, Activity activity, boolean hint, String folderPath) {
        super(activity, hint);
        this.owner = owner;
        this.folderPath = folderPath;
    }

    @Override
    void onAppOwned(Activity activity) {
        Preferences.setPagesDir(owner.folderPickListener.fragment.getActivity(), folderPath);

        // The path shown is read back through DeviceInfo after the setting is stored, so the text
        // shows what getPagesDir returns rather than the raw argument.
        String msg =
                owner.folderPickListener.fragment.getActivity().getString(R.string.willbesaved)
                        + "\n" + DeviceInfo.getPagesDir((Context) owner.folderPickListener.fragment.getActivity());

        ((TextView) owner.folderPickListener.dialog.findViewById(R.id.foldertext)).setText(msg);
    }
}
