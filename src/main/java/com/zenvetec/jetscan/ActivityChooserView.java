package com.zenvetec.jetscan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The share chooser of the action bar: a button for the default (top-ranked) target and a button
 * that opens a popup list of the targets of its ShareHistory. Picking a target starts it with the
 * model's intent.
 */
public class ActivityChooserView extends FrameLayout {

    final ChooserListAdapter adapter;
    final DataSetObserver modelDataSetObserver = new ChooserDataObserver(this);
    private final ChooserViewListener listener = new ChooserViewListener(this);
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PopupLayoutListener(this);
    /** The button that opens the list. */
    final View expandButton;
    /** The button that starts the default target. */
    final View defaultButton;
    private final ImageView expandImage;
    private final ImageView defaultImage;
    /** The provider told when the popup shows or hides. */
    ActionProvider provider;
    PopupWindow.OnDismissListener onDismissListener;
    /** True while a pick in the list chooses the default target instead of starting one. */
    boolean selectingDefault;
    /** How many targets the list shows before its "see all" row. */
    int initialActivityCount = 4;
    private int defaultDescription;
    private ListPopupWindow popup;

    public ActivityChooserView(Context context) {
        this(context, null);
    }

    public ActivityChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.abc_activity_chooser_view, this, true);
        defaultButton = findViewById(R.id.default_activity_button);
        defaultButton.setOnClickListener(listener);
        defaultButton.setOnLongClickListener(listener);
        defaultImage = (ImageView) defaultButton.findViewById(R.id.image);
        expandButton = findViewById(R.id.expand_activities_button);
        expandButton.setOnClickListener(listener);
        expandImage = (ImageView) expandButton.findViewById(R.id.image);
        adapter = new ChooserListAdapter(this);
        adapter.registerDataSetObserver(new ChooserDataObserver2(this));
    }

    public void setProvider(ShareActionProvider provider) {
        this.provider = provider;
    }

    public void setActivityChooserModel(ShareHistory model) {
        adapter.setDataModel(model);
        if (isShowingPopup()) {
            dismissPopup();
            showPopup(initialActivityCount);
        }
    }

    public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandImage.setImageDrawable(drawable);
    }

    public void setDefaultActionButtonContentDescription(int resourceId) {
        defaultDescription = resourceId;
        updateViews();
    }

    public void setExpandActivityOverflowButtonContentDescription(int resourceId) {
        expandButton.setContentDescription(getContext().getString(resourceId));
    }

    /**
     * Shows the list with at most maxActivityCount targets; more are behind a "see all" row.
     */
    void showPopup(int maxActivityCount) {
        if (adapter.getDataModel() == null) {
            return;
        }
        boolean defaultShown = defaultButton.getVisibility() == VISIBLE;
        boolean footer = maxActivityCount != Integer.MAX_VALUE
                && adapter.getActivityCount() > maxActivityCount + (defaultShown ? 1 : 0);
        adapter.setShowFooterView(footer);
        adapter.setMaxActivityCount(footer ? maxActivityCount - 1 : maxActivityCount);
        ListPopupWindow popupWindow = getListPopupWindow();
        if (!popupWindow.isShowing()) {
            adapter.setShowDefaultActivity(selectingDefault || !defaultShown, selectingDefault && defaultShown);
            popupWindow.setContentWidth(adapter.measureContentWidth());
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            popupWindow.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    /**
     * Hides the list.
     */
    boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        return true;
    }

    /**
     * Whether the list is showing.
     */
    boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    ListPopupWindow getListPopupWindow() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(listener);
            popup.setOnDismissListener(listener);
        }
        return popup;
    }

    /**
     * Shows the default button, with the icon of the top target, once there is one target or a
     * history to rank several.
     */
    void updateViews() {
        if (adapter.getDataModel() == null) {
            return;
        }
        expandButton.setEnabled(adapter.getCount() > 0);
        int activityCount = adapter.getActivityCount();
        if (activityCount == 1 || (activityCount > 1 && adapter.getHistorySize() > 0)) {
            ResolveInfo info = adapter.getDefaultActivity();
            PackageManager packageManager = getContext().getPackageManager();
            defaultImage.setImageDrawable(info.loadIcon(packageManager));
            if (defaultDescription != 0) {
                defaultButton.setContentDescription(getContext().getString(defaultDescription, info.loadLabel(packageManager)));
            }
            defaultButton.setVisibility(VISIBLE);
        } else {
            defaultButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ShareHistory model = adapter.getDataModel();
        if (model != null) {
            model.registerObserver(modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ShareHistory model = adapter.getDataModel();
        try {
            if (model != null) {
                model.unregisterObserver(modelDataSetObserver);
            }
        } catch (IllegalStateException e) {
            // the model came while the view was hidden, so it was never observed
        }
        dismissPopup();
    }
}
