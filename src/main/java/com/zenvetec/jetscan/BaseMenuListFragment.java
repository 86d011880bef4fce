/*
 * ListFragment counterpart of BaseMenuFragment: it hands itself to the host's inflateMenuProvider
 * for menu building and asks the host to refresh its menus.
 */
package com.zenvetec.jetscan;

import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class BaseMenuListFragment extends ListFragment implements ActivityCallbacks {
    Menu menu = null;

    protected void inflateMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            activity.inflateMenuProvider(this, menu, inflater);
            // The menu is cached only when the host is a BaseToolbarActivity.
            this.menu = menu;
        }
    }

    protected void refreshActivity() {
        // Requires an attached BaseToolbarActivity host, since the cast and the call run with no
        // null or type check.
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        activity.refreshMenus();
    }
}
