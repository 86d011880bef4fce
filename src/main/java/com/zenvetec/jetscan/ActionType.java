/*
 * Actions an ActionListener can receive: calculate or reset.
 */
package com.zenvetec.jetscan;

public enum ActionType {
	CALCULATE,
	RESET,
}
