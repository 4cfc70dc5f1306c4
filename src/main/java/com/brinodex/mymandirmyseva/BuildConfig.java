package com.brinodex.mymandirmyseva;

/**
 * The build constant that the Android build would generate; it matches the manifest's versionName.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";
}
