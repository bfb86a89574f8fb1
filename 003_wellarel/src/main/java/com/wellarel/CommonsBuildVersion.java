/*
 * Exposes a fixed build identifier string through a static getter.
 */
package com.wellarel;

public class CommonsBuildVersion {
    private static String myVersion = "0e5898ce98f2";

    public static String getVersion() {
        return myVersion;
    }
}
