package com.oa.wudengsheng;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
