/*
 * Reads the build version from the FastScoutBuildVersion resource bundle once, when the class
 * loads, and returns it either as stored or with any "-SNAPSHOT" part cut off.
 */
package com.wellarel;

import java.util.ResourceBundle;

public class FastScoutBuildVersion {

    private static ResourceBundle rb = ResourceBundle.getBundle("com.wellarel.FastScoutBuildVersion");
    private static String myVersion = rb.getString("version");

    public static String getVersion(boolean showDev) {
        if (!showDev) {
            // The cut is made at the last "-SNAPSHOT", so "1.2-SNAPSHOT" gives "1.2", and
            // "1.2-SNAPSHOT-b" also gives "1.2" because everything after the marker is dropped.
            int i = myVersion.lastIndexOf("-SNAPSHOT");
            if (i == -1) {
                return myVersion;
            } else {
                return myVersion.substring(0, i);
            }
        } else {
            return myVersion;
        }
    }

    public static String getVersion() {
        return getVersion(false);
    }

}
