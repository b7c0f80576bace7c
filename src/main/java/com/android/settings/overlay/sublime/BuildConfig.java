package com.android.settings.overlay.sublime;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
