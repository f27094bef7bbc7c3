package com.talrivex.magnifier;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tzlc.yqb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yingqibaoXiaomi2";
    public static final int VERSION_CODE = 218;
    public static final String VERSION_NAME = "2.1.8";
    public static final String FLAVOR_channel = "xiaomi2";
    public static final boolean SALES_PACKAGE = false;
    public static final String FLAVOR_package = "yingqibao";
}
