package com.zenvetec.jetscan;

/**
 * Facts of the build that the S Pen installer needs.
 */
public class BuildInfo {
	// True when missing Samsung software is to be fetched from the Samsung store.
	public static final boolean store = AppConfig.store == StoreType.SAMSUNG_INAPP;
}
