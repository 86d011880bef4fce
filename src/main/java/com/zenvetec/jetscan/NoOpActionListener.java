/*
 * An ActionListener that ignores every action it is given.
 */
package com.zenvetec.jetscan;

/* does nothing */
final class NoOpActionListener implements ActionListener {

	@Override
	public void onAction(ActionType action) {
	}
}
