package com.ralleno.microaibum;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
