/*
 * Lists the sports as enum constants with a fixed name, a description looked up through
 * DictionaryStrings, and a two-letter abbreviation. A static EnumList built over the class backs
 * lookup by index, and getStartupUrl derives a per-sport page from the name.
 */
package com.wellarel.commons.dictionary;

import com.wellarel.commons.util.EnumList;

public enum Sport {
    ZERO("ZERO", "NO SPORT"),
    BASKETBALL("Basketball", DictionaryStrings.getString("basketball"), "BB"),
    FOOTBALL("Football", DictionaryStrings.getString("football"), "FB"),
    HOCKEY("Hockey", DictionaryStrings.getString("hockey"), "HK"),
    FIELDHOCKEY("FieldHockey", DictionaryStrings.getString("field.hockey"), "FH"),
    SOCCER("Soccer", DictionaryStrings.getString("soccer"), "SC"),
    LACROSSE("Lacrosse", DictionaryStrings.getString("lacrosse"), "LC"),
    RUGBY("Rugby", DictionaryStrings.getString("rugby"), "RG"),
    TENNIS("Tennis", DictionaryStrings.getString("tennis"), "TN"),
    VOLLEYBALL("Volleyball", DictionaryStrings.getString("volleyball"), "VB"),
    BASEBALL("Baseball", DictionaryStrings.getString("baseball"), "BS");

    private final String name;
    private final String description;
    private final String abbreviation;
    /**
     * Enum constants are created before this static field, so the list is built after every
     * constant exists.
     */
    private static EnumList<Sport> list = new EnumList<Sport>(Sport.class);

    private Sport(final String name, final String description, final String abbreviation) {
        this.name = name;
        this.description = description;
        this.abbreviation = abbreviation;
    }

    /**
     * Used only by ZERO, whose abbreviation therefore becomes its name, "ZERO", and whose
     * description is a literal rather than a lookup.
     */
    private Sport(final String name, final String description) {
        this(name, description, name);
    }

    public static Sport getByIndex(final int index) {
        return list.get(index);
    }

    @Override
    public final String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public final String getAbbreviation() {
        return abbreviation;
    }

    /**
     * The getting-started page shown to first-time users of this sport, or null for no sport.
     */
    public String getStartupUrl() {
        // The lowercased name is appended directly, so BASKETBALL gives
        // .../support/startupbasketball; toLowerCase uses the default locale.
        return this == ZERO ? null : "http://www.vendor.example/support/startup" + name.toLowerCase();
    }
}
