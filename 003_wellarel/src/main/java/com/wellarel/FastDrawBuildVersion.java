package com.wellarel;

/**
 * Holds a fixed build identifier; getVersion returns it unchanged and nothing here modifies it.
 */
public class FastDrawBuildVersion {
    private static String myVersion = "cf015b0f8cc9";

    public static String getVersion() {
        return myVersion;
    }

    /**
     * The fixed identifier has no development suffix, so it is returned whether or not showDev is
     * set.
     */
    public static String getVersion(boolean showDev) {
        return myVersion;
    }
}
