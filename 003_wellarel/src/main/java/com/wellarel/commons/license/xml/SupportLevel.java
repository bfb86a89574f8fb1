/*
 * Lists the support tiers a license can name, each with a display name and contact text; NONE has
 * empty contact text.
 */
package com.wellarel.commons.license.xml;

/**
 * Support tier of a license.
 */
public enum SupportLevel {
    NONE("None", ""),
    STANDARD("Standard", "e-mail support"),
    PREMIUM("Premium", "phone and e-mail support");

    private final String name;
    private final String contactInfo;

    private SupportLevel(String name, String contactInfo) {
        this.name = name;
        this.contactInfo = contactInfo;
    }

    /**
     * Display text such as "Premium", not the constant name returned by name().
     */
    public String getName() {
        return name;
    }

    public String getContactInfo() {
        return contactInfo;
    }
}
