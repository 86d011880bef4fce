package com.zenvetec.jetscan;

/** An interface for receiving action callbacks. */

public interface ActionListener {
	public void onAction(ActionType action);
}
