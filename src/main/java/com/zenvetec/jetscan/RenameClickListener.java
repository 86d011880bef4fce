/*
 * Dialog button handler that flags the hosting activity's back action as up navigation and creates
 * a MergeTask. The task reads the document, the fragment and the name field that this listener
 * keeps.
 */
package com.zenvetec.jetscan;

import android.content.DialogInterface;
import android.widget.EditText;

class RenameClickListener
        implements DialogInterface.OnClickListener {
    final AppSession document;
    final DocsFragment parent;
    final EditText nameEdit;

    RenameClickListener(DocsFragment docsFragment, AppSession doc, EditText editText) {
        this.parent = docsFragment;
        this.document = doc;
        this.nameEdit = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((BaseToolbarActivity) this.parent.getActivity()).backAsUp = true;
        new MergeTask(this,
                this.parent.getActivity());
    }
}
