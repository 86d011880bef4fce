/*
 * Relays change and invalidation notices from an observed data set to the adapter of the
 * ActivityChooserView it was built for, so the chooser's list redraws.
 */
package com.zenvetec.jetscan;

import android.database.DataSetObserver;

class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        chooserView.adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        chooserView.adapter.notifyDataSetInvalidated();
    }
}
