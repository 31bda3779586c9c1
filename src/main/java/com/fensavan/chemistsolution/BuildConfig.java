package com.fensavan.chemistsolution;

/**
 * The build's constants, as the Android build would generate them for a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.fensavan.chemistsolution";
    public static final int VERSION_CODE = 31;
    public static final String VERSION_NAME = "3.1";
}
