package com.zenvetec.jetscan;

/**
 * Receives notifications about image picking.
 */
public interface MenuProvider {
	/**
	 * Called as image picking begins.
	 */
	public void onPickStarted();

	/**
	 * Called once picked images have been handed off.
	 */
	public void onPickFinished();
}
