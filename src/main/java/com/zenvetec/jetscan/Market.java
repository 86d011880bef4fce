package com.zenvetec.jetscan;

/**
 * The market whose defaults the build takes (the Amazon build uses the system camera).
 */
public enum Market {
	GOOGLE, SAMSUNG, AMAZON,
}
