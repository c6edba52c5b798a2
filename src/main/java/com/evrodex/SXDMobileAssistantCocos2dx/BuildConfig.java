package com.evrodex.SXDMobileAssistantCocos2dx;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
