/*
 * Returns a fixed build identifier held in a private static field.
 */
package com.wellarel;

public class FastScoutBuildVersion {
    private static String myVersion = "1629a015c927";

    public static String getVersion() {
        return myVersion;
    }
}
