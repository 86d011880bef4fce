/*
 * Task that copies the selected pages into a separate AppSession under the typed title and
 * installs it as the current session; postprocess then rebuilds the list UI around it. Any
 * exception during the copy is swallowed, so postprocess still refreshes the UI.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

class SaveTask
        extends TaskWithProgress {

    final SplitConfirmListener parent;

    SaveTask(SplitConfirmListener parent, Activity activity) {
        super(activity);
        this.parent = parent;
    }

    @Override
    void process() {
        try {
            String title = parent.nameInput.getText().toString();
            parent.pages.setTitle(title);

            // Pages are added in list order by index; e.g. flags [true,false,true] add pages 0 and
            // 2.
            int size = parent.fragment.adapter.getSelectedFlags().size();
            for (int i = 0; i < size; i++) {
                if ((Boolean) parent.fragment.adapter.getSelectedFlags().get(i)) {
                    parent.pages.addPage(AppSession.getInstance().getPage(i));
                }
            }

            // Until this line the old session is still current, which the getPage calls above rely
            // on.
            AppSession.setInstance(parent.pages);
        } catch (Exception e) {
        }
    }

    @Override
    void postprocess() {
        if (parent.fragment.twoPane) {
            ((PagesListActivity) parent.fragment.getActivity()).refreshDetail();
            ((PagesListActivity) parent.fragment.getActivity()).showDetail();
        }

        // A new adapter is built because the old one's lists describe the previous session.
        parent.fragment.adapter = new PagesAdapter(parent.fragment.getActivity());
        parent.fragment.setListAdapter(parent.fragment.adapter);
        parent.fragment.editing = false;
        parent.fragment.refreshAdapter();
        parent.fragment.reloadList();

        parent.fragment.updateTitle(parent.fragment.getActivity());
    }
}
