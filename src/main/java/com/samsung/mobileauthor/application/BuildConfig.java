package com.samsung.mobileauthor.application;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
