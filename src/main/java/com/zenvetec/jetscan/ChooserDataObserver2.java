package com.zenvetec.jetscan;

import android.database.DataSetObserver;

// Reflects changes in the adapter to the UI.
class ChooserDataObserver2 extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataObserver2(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Rebuilds the chooser views on every adapter change notification.
        chooserView.updateViews();
    }
}
