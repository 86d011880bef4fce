package com.zenvetec.jetscan;

/**
 * Notified once a rotated page has been saved back to the document.
 */
public interface RotationListener
{
	/**
	 * Called when the rotated page has been saved.
	 */
	void onRotationFinished();
}
