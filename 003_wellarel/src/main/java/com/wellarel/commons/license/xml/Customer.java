/*
 * Holds the licensee read from the license XML by Simple XML. The id is a required attribute;
 * organization is optional and stays null when absent.
 */
package com.wellarel.commons.license.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The licensee: the customer's id (name) and organization.
 */
@Root(strict = false)
public class Customer {

    @Attribute
    private String id;

    @Attribute(required = false)
    private String organization;

    public String getId() {
        return id;
    }

    public String getOrganization() {
        return organization;
    }
}
