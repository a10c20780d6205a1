package com.kk.qfcapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
