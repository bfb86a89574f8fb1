package com.wellarel.commons.dictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * License levels, from lowest to highest; the ordinal is the level.
 */
public enum ProductLevel {
    /**
     * Comparisons use declaration order, so reordering these constants changes who counts as
     * better.
     */
    TRIAL,
    BASIC,
    ADVANCED;

    /**
     * Whether this level is the given one or higher; no level (null) is never reached.
     */
    public boolean iSEqualOrBetter(ProductLevel level) {
        // BASIC.iSEqualOrBetter(TRIAL) is true; TRIAL.iSEqualOrBetter(BASIC) is false.
        return level != null && ordinal() >= level.ordinal();
    }

    /**
     * The level of the given ordinal, or null when there is none.
     */
    public static ProductLevel getByIndex(int index) {
        // Out of range, e.g. -1 or 3, gives null.
        return index >= 0 && index < values().length ? values()[index] : null;
    }

    /**
     * The ordinal of the level of that name (any case), or -1.
     */
    public static int getOrdinal(String name) {
        // A null name matches nothing and gives -1.
        for (ProductLevel level : values())
            if (level.name().equalsIgnoreCase(name))
                return level.ordinal();
        return -1;
    }

    /**
     * All levels, highest first.
     */
    public static List<ProductLevel> toReverseArrayList() {
        // A new list is built on each call, so callers may change it.
        List<ProductLevel> list = new ArrayList<ProductLevel>();
        Collections.addAll(list, values());
        Collections.reverse(list);
        return list;
    }
}
