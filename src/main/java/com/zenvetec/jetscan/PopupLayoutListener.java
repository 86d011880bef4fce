/*
 * On each global layout pass, keeps the chooser's popup in step with the view: it is dismissed
 * when the view is no longer shown, and otherwise shown again, with the provider told that its
 * sub-UI is visible.
 */
package com.zenvetec.jetscan;

import android.view.ViewTreeObserver;

class PopupLayoutListener
        implements ViewTreeObserver.OnGlobalLayoutListener {

    final ActivityChooserView view;

    PopupLayoutListener(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        if (view.isShowingPopup()) {
            if (!view.isShown()) {
                view.getListPopupWindow().dismiss();
            } else {
                view.getListPopupWindow().show();
                if (view.provider != null) {
                    view.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
