/*
 * Holds details for a new account: the name and organization type are required attributes, and
 * gender is optional. It is built either through the public constructor or by the XML reader
 * through the private one.
 */
package com.wellarel.api.store.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class NewAccountInfo {

    @Attribute
    private String accountName;

    @Attribute
    private String organizationType;

    /**
     * This is the only optional attribute and is null when omitted.
     */
    @Attribute(required = false)
    private String gender;

    @SuppressWarnings("unused")
    private NewAccountInfo() {
    }

    public NewAccountInfo(String accountName, String organizationType, String gender) {
        this.accountName = accountName;
        this.organizationType = organizationType;
        this.gender = gender;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getOrganizationType() {
        return organizationType;
    }

    public String getGender() {
        return gender;
    }
}
