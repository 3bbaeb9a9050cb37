package com.calvolin.dobbylite_viewer;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
