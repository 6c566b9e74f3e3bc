package com.quaronix.gbb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
