package com.zalmenia.buytime_android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
