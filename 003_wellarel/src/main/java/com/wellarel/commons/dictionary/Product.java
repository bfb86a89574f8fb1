/*
 * Lists the products as enum constants, each carrying a fixed name, a description looked up
 * through DictionaryStrings while the constants are created, a trial flag and a URL. Constants
 * built with the two-argument constructor get no trial and the general products page. FASTDRAW
 * alone uses the four-argument form, which allows a trial and points at its own trial page.
 */
package com.wellarel.commons.dictionary;

public enum Product {
    /**
     * FASTDRAW and FASTSCOUT sit at ordinals 1 and 2, the same product ids that FastLockerFileInfo
     * turns into these names.
     */
    ZERO("Unused", DictionaryStrings.getString("unused")),
    FASTDRAW("FastDraw", DictionaryStrings.getString("fast.draw"), true,
            "http://www.vendor.example/support/trialfastdraw"),
    FASTSCOUT("FastScout", DictionaryStrings.getString("fast.scout")),
    FASTSTATS("FastStats", DictionaryStrings.getString("fast.stats")),
    FASTPLAN("FastPlan", DictionaryStrings.getString("fast.plan")),
    FASTSTORE("FastStore", DictionaryStrings.getString("fast.store")),
    FASTFRONTOFFICE("FastFrontOffice", DictionaryStrings.getString("fast.front.office")),
    JDBC_BASKETBALL_EDITOR("JDBCBasketballEditor", DictionaryStrings.getString("jdbc.basketball.stats.editor")),
    FASTDRAWTABLET("FastDrawTablet", DictionaryStrings.getString("fast.draw.tablet")),
    SCOUT2_BASKETBALL_EDITOR("Scout2BasketballEditor", DictionaryStrings.getString("scout2.basketball.stats.editor"));

    private final String name;
    private final String description;
    private final boolean allowTrial;
    private final String productURL;

    private Product(final String name, final String description) {
        this.name = name;
        this.description = description;
        allowTrial = false;
        productURL = "http://www.vendor.example/products/";
    }

    private Product(final String name, final String description, final boolean allowTrial, final String productURL) {
        this.name = name;
        this.description = description;
        this.allowTrial = allowTrial;
        this.productURL = productURL;
    }

    @Override
    public final String toString() {
        return name;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean getAllowTrial() {
        return allowTrial;
    }

    public final String getProductURL() {
        return productURL;
    }
}
