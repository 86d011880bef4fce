/*
 * Contract for a screen that owns menus: it supplies the menu resource ids, prepares a given menu
 * and handles a chosen action id.
 */
package com.zenvetec.jetscan;

import android.view.Menu;

public interface ActivityCallbacks {

    void prepareMenu(Menu menu);

    boolean handleMenuItem(int action_id);

    int getMenuResId();

    int getActionBarMenuResId();

    int getToolbarMenuResId();

}
