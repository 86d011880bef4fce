/*
 * Turns input on an ActivityChooserView into actions on that view and its adapter's data model;
 * the listener keeps no state of its own and reads and writes only fields of chooserView. A click
 * on the default button launches the current default activity at once. A click on the expand
 * button, or a long click on the default button when the adapter has entries, opens the popup with
 * initialActivityCount rows. The long click sets selectingDefault first, so the next list pick
 * changes the default instead of launching; the expand click clears it.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * One listener handles clicks, long clicks, list picks and popup dismissal. Clicks on views other
 * than chooserView.defaultButton or chooserView.expandButton throw IllegalArgumentException.
 */
class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
PopupWindow.OnDismissListener
{
    final ActivityChooserView chooserView;

    ChooserViewListener(ActivityChooserView chooserView) {
	this.chooserView = chooserView;
    }
				    
    /**
     * Forwards to the view's own dismiss listener only when one is set.
     */
    private void notifyDismiss() {
    	if (chooserView.onDismissListener != null) {
    		chooserView.onDismissListener.onDismiss();
    	}
    }

    @Override
    public void onClick(View view) {
        if (view == chooserView.defaultButton) {
            chooserView.dismissPopup();
            ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
            // chooseActivity takes a data-model index, so the default ResolveInfo is mapped back
            // to its index first; a null intent from it means nothing is started.
            int index = chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent chooseIntent = chooserView.adapter.getDataModel().chooseActivity(index);
            if (chooseIntent != null) {
                chooseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                chooserView.getContext().startActivity(chooseIntent);
            }
        } else if (view == chooserView.expandButton) {
            chooserView.selectingDefault = false;
            chooserView.showPopup(chooserView.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void onDismiss() {
        notifyDismiss();
        if (chooserView.provider != null) {
            chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 1 is the row that expands the list, reopened with Integer.MAX_VALUE as the row
        // limit; type 0 is an activity row.
        switch (((ChooserListAdapter) parent.getAdapter()).getItemViewType(position)) {
            case 1:
                chooserView.showPopup(Integer.MAX_VALUE);
                break;

            case 0:
                chooserView.dismissPopup();
                // While selectingDefault is true, a pick sets the default activity, and position 0 is ignored.
                if (chooserView.selectingDefault) {
                    if (position > 0) {
                        chooserView.adapter.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    if (!chooserView.adapter.getShowDefaultActivity()) {
                        // When the adapter hides the default activity, list row 0 is data-model
                        // entry 1, so picking row 2 here launches entry 3.
                        position++;
                    }
                    Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(position);
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        chooserView.getContext().startActivity(launchIntent);
                    }
                }
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == chooserView.defaultButton) {
            if (chooserView.adapter.getCount() > 0) {
                chooserView.selectingDefault = true;
                chooserView.showPopup(chooserView.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }
}
