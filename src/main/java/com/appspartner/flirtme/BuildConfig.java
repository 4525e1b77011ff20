package com.appspartner.flirtme;

/** The build's constants (written by hand: this build has no Android Gradle plugin to generate it). */
public final class BuildConfig {
    /** Picks the defaults of the server-controlled view settings (model/AppFeatures). */
    public static final int APP_THEME = 1;
}
