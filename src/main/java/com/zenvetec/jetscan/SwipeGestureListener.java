/*
 * Fling handler for DragDropListView. While a row is being dragged, a fast rightward fling that
 * ends in the right third of the dragged view stops the drag, passes the row's position to the
 * remove listener and resets the views.
 */
package com.zenvetec.jetscan;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final DragDropListView view;

    SwipeGestureListener(DragDropListView dragDropListView) {
        this.view = dragDropListView;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (this.view.dragView != null) {
            // GestureDetector reports velocity in pixels per second; only rightward flings faster
            // than 1000 count.
            if (velocityX > 1000.0F) {
                // Integer arithmetic sets the threshold: a drawing rect with right 600 gives 400,
                // so a fling ending at x 450 removes the row.
                Rect localRect = this.view.tempRect;
                this.view.dragView.getDrawingRect(localRect);
                // A fast fling ending in the right third of the item removes it
                if (e2.getX() > 2 * localRect.right / 3) {
                    this.view.stopDragging();
                    this.view.removeListener.onRemove(this.view.dragPosition);
                    this.view.resetViews(true);
                }
            }
            // Any fling during a drag is consumed, even one that removes nothing.
            return true;
        }
        return false;
    }
}
