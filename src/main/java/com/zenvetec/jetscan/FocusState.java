/*
 * Three focus states, NORMAL, LOCKED and UNFOCUSED, with no data of their own.
 */
package com.zenvetec.jetscan;

public enum FocusState {
    NORMAL, LOCKED, UNFOCUSED;
}
