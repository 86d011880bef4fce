package com.zenvetec.jetscan;

/**
 * The page view's callbacks: a rotated page was saved (RotationListener), and the user came back
 * to the list.
 */
public interface PageListener extends RotationListener {
    void onBackToList();
}
