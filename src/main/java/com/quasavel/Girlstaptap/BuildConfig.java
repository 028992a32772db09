package com.quasavel.Girlstaptap;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
