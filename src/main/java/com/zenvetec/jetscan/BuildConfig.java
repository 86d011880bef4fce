package com.zenvetec.jetscan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
