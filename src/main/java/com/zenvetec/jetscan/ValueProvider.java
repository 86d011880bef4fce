package com.zenvetec.jetscan;

/**
 * Provides a value on request.
 */
public interface ValueProvider {
	/**
	 * The meaning and type of the value are up to the implementation.
	 */
	public Object getValue();
}
