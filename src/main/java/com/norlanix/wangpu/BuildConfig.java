package com.norlanix.wangpu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
