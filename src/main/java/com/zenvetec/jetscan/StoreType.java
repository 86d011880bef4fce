package com.zenvetec.jetscan;

/**
 * The store the build is published in.
 */
public enum StoreType {
	GOOGLE_INAPP, SAMSUNG_INAPP, AMAZON,
}
