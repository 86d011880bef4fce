/*
 * Supplies rows for an activity chooser list from a ShareHistory model. It shows at most
 * maxActivityCount activities, can leave out the model's default activity, and can end with one
 * footer row. getCount, getItemViewType and getItem share the same rules: when shown, the footer
 * is the last position, and when the default is hidden each row index is shifted up by one into
 * the model. Each setter calls notifyDataSetChanged only when its value changes. The model must be
 * set before a count or row is asked for, since those calls read it directly.
 */
package com.zenvetec.jetscan;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ChooserListAdapter extends BaseAdapter {

    private static final int ITEM_VIEW_TYPE_INTENT_CHOOSER = 0;
    private static final int ITEM_VIEW_TYPE_FOOTER = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 3;
    /**
     * Owner view; it supplies the context for inflation and the observer that setDataModel moves
     * between models.
     */
    final ActivityChooserView chooserView;
    private ShareHistory model;
    /**
     * Cap on listed activities, not counting the footer; the constructor sets it to 4.
     */
    private int maxActivityCount;
    private boolean showDefaultItem;
    private boolean highlightDefault;
    private boolean showFooter;

    ChooserListAdapter(ActivityChooserView view) {
        super();
        maxActivityCount = 4;
        chooserView = view;
    }

    /**
     * Returns the widest row width. It lifts the cap to Integer.MAX_VALUE so that getCount covers
     * every activity, measures each row with unspecified width and height specs, then restores the
     * saved cap. The last view is passed back as convertView, so a row can be reused instead of
     * inflated again.
     */
    public int measureContentWidth() {
        int count = maxActivityCount;
        maxActivityCount = Integer.MAX_VALUE;
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int n = getCount();
        int maxWidth = 0;
        View v = null;
        for (int i = 0; i < n; i++) {
            v = getView(i, v, null);
            v.measure(widthSpec, heightSpec);
            maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
        }
        maxActivityCount = count;
        return maxWidth;
    }

    public void setMaxActivityCount(int count) {
        if (maxActivityCount != count) {
            maxActivityCount = count;
            notifyDataSetChanged();
        }
    }

    public void setDataModel(ShareHistory shareHistory) {
        // Moves the chooser view's observer off the old model and onto the new one, but only while
        // the view is shown; a null model is accepted and leaves nothing registered.
        ShareHistory prevhistory = chooserView.adapter.getDataModel();
        if (prevhistory != null && chooserView.isShown())
            prevhistory.unregisterObserver(chooserView.modelDataSetObserver);
        model = shareHistory;
        if (model != null && chooserView.isShown())
            model.registerObserver(chooserView.modelDataSetObserver);
        notifyDataSetChanged();
    }

    public void setShowFooterView(boolean value) {
        if (showFooter != value) {
            showFooter = value;
            notifyDataSetChanged();
        }
    }

    public void setShowDefaultActivity(boolean showdefault, boolean highlight) {

        if (showDefaultItem != showdefault || highlightDefault != highlight) {
            showDefaultItem = showdefault;
            highlightDefault = highlight;
            notifyDataSetChanged();
        }
    }

    public ResolveInfo getDefaultActivity() {
        return model.getDefaultActivity();
    }

    public int getActivityCount() {
        return model.getActivityCount();
    }

    public int getHistorySize() {
        return model.getHistorySize();
    }

    public boolean isModelActive() {
        return model.isActive();
    }

    public ShareHistory getDataModel() {
        return model;
    }

    public boolean getShowDefaultActivity() {
        return showDefaultItem;
    }

    @Override
    public int getCount() {
        // Example: 6 activities with a default and showDefaultItem false gives 5, the cap of 4
        // reduces that to 4, and a footer makes 5.
        int historySize = model.getActivityCount();
        if (!showDefaultItem && model.getDefaultActivity() != null)
            historySize--;
        historySize = Math.min(historySize, maxActivityCount);
        if (showFooter)
            historySize++;
        return historySize;
    }

    @Override
    public Object getItem(int position) {
        switch (getItemViewType(position)) {

            case ITEM_VIEW_TYPE_FOOTER:
                return null;
            case ITEM_VIEW_TYPE_INTENT_CHOOSER:
                // Same shift as in getCount: with the default hidden, list position 0 reads
                // model.getActivity(1).
                if (!showDefaultItem && model.getDefaultActivity() != null)
                    position++;
                return model.getActivity(position);
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer, when shown, takes the last position; every other position is an activity
        // row.
        return (showFooter && position == getCount() - 1) ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_INTENT_CHOOSER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PackageManager packageManager;
        ImageView icon;
        switch (getItemViewType(position)) {
            case ITEM_VIEW_TYPE_FOOTER:
                // A recycled view counts as a footer only if its id was set to the footer type
                // value below. Otherwise a fresh row is inflated, given that id and given the
                // see-all title.
                if (convertView != null && convertView.getId() == ITEM_VIEW_TYPE_FOOTER) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abc_activity_chooser_view_list_item, parent, false);
                    view.setId(ITEM_VIEW_TYPE_FOOTER);
                    ((TextView) view.findViewById(R.id.title)).setText(chooserView.getContext().getString(R.string.abc_activity_chooser_view_see_all));
                }
                break;
            case ITEM_VIEW_TYPE_INTENT_CHOOSER:
                // Activity rows reuse a view only when its id is R.id.list_item; a recycled view
                // with any other id is replaced by a newly inflated row.
                if (convertView != null && convertView.getId() == R.id.list_item) {
                    view = convertView;
                } else {
                    view = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abc_activity_chooser_view_list_item, parent, false);
                }
                // The icon and label come from the ResolveInfo through the package manager and are
                // loaded again on every bind.
                packageManager = chooserView.getContext().getPackageManager();
                icon = (ImageView) view.findViewById(R.id.icon);
                ResolveInfo resolveInfo = (ResolveInfo) getItem(position);
                icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
                ((TextView) view.findViewById(R.id.title)).setText(resolveInfo.loadLabel(packageManager));
                if (showDefaultItem && position == 0 && highlightDefault)
                    ;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }
}
