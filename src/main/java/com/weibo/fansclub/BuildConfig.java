package com.weibo.fansclub;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
