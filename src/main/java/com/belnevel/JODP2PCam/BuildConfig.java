package com.belnevel.JODP2PCam;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
