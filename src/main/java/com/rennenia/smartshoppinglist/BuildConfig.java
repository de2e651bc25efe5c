package com.rennenia.smartshoppinglist;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
