package com.dorbetor.mapgtav;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
