/*
 * Switches the camera2 output size when the user picks an entry from the resolution popup menu.
 */
package com.zenvetec.jetscan;

import android.view.MenuItem;
import android.widget.PopupMenu;

class CameraMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final CameraActivity2 activity;

    CameraMenuItemListener(CameraActivity2 activity) {
        this.activity = activity;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // The menu item id is used directly as the index of the chosen size.
        activity.selectedSizeIndex = item.getItemId();
        // The camera is reopened and the choice saved only when the preview surface exists;
        // otherwise just the index changes.
        if (activity.textureView.isAvailable()) {
            activity.closeCamera();
            activity.openCamera(activity.cameraFacing);
            Preferences.setCamera2Resolution(activity, activity.selectedSizeIndex);
        }
        return true;
    }
}
