package com.dorraren.tobmobile;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
