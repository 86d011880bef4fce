/*
 * A Runnable that rebuilds the folder list adapter from scratch, then selects, checks and smoothly
 * scrolls to one position.
 */
package com.zenvetec.jetscan;

class ScrollToPositionTask implements Runnable {
    final  FoldersFragment folders;
    final int position;

    ScrollToPositionTask(FoldersFragment folders, int position) {
        this.folders = folders;
        this.position = position;
    }

    @Override
    public void run() {
        // The new adapter drops earlier list state, so position must be valid for the freshly
        // loaded list.
        folders.adapter = new FolderListAdapter(folders.getActivity());
        folders.setListAdapter(folders.adapter);
        folders.getListView().setSelection(position);
        folders.getListView().setItemChecked(position, true);
        folders.getListView().smoothScrollToPosition(position);
        folders.adapter.notifyDataSetChanged();
    }
}
