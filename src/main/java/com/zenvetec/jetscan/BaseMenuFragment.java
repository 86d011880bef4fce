/*
 * Fragment base whose menus are built and refreshed by a hosting BaseToolbarActivity. inflateMenu
 * hands this fragment, as the ActivityCallbacks provider, to the host's inflateMenuProvider, and
 * refreshActivity asks the host to call refreshMenus.
 */
package com.zenvetec.jetscan;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

public abstract class BaseMenuFragment extends Fragment implements ActivityCallbacks {
    /**
     * Holds the menu last passed to inflateMenu; it stays null while the host is not a
     * BaseToolbarActivity.
     */
    Menu menu = null;

    protected void refreshActivity() {
        BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
        // getActivity returns null once the fragment is detached, so the refresh is skipped then.
        if (activity != null) {
            activity.refreshMenus();
        }
    }

    protected void inflateMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() instanceof BaseToolbarActivity) {
            BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
            activity.inflateMenuProvider(this, menu, inflater);
            this.menu = menu;
        }
    }
}
