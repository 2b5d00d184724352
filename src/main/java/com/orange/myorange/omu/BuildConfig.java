package com.orange.myorange.omu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
