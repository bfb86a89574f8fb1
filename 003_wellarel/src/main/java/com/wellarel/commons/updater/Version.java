package com.wellarel.commons.updater;

/**
 * A dotted version such as "8.1.12", compared part by part as numbers; a part's text after its
 * leading digits (such as "-SNAPSHOT") is ignored and missing parts count as 0.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        String[] tokens = version.trim().split("\\.");
        parts = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            // Keeps a part's leading digits: "12-SNAPSHOT" gives 12, and "beta" gives "", which
            // counts as 0.
            String digits = tokens[i].trim().replaceFirst("^(\\d*).*$", "$1");
            // A part beyond the int range makes parseInt throw NumberFormatException.
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    public int compareTo(Version other) {
        // Missing parts count as 0, so "8.1" equals "8.1.0".
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean isGreaterThan(Version other) {
        return compareTo(other) > 0;
    }

    public boolean isLessThan(Version other) {
        return compareTo(other) < 0;
    }
}
