/*
 * Maps the license XML root to fields that Simple XML fills by reflection, ignoring unknown
 * content since strict is false. Only code and secret are required. The fields are package-private
 * so LicenseWrapper reads them directly.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.api.identity.xml.UserDetails;
import com.wellarel.api.license.admin.xml.RoleList;
import com.wellarel.commons.dictionary.ProductLevel;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The license the activation server issues for one seat, as XML; read through LicenseWrapper.
 */
@Root(name = "license", strict = false)
public class License {

    @Attribute
    String code;

    @Element
    String secret;

    @Attribute(required = false)
    String activationId;

    @Attribute(required = false)
    String computerId;

    @Element(required = false)
    String computerName;

    @Attribute(required = false)
    String salesForceId;

    @Element(required = false)
    String email;

    @Attribute(required = false)
    String accountUserId;

    /**
     * Stays 0 when the attribute is absent.
     */
    @Attribute(required = false)
    int seatId;

    @Element(required = false)
    ProductLevel productLevel;

    /**
     * Defaults to NONE so a license without this element still has a support level.
     */
    @Element(required = false)
    SupportLevel supportLevel = SupportLevel.NONE;

    @Element(required = false)
    Customer customer;

    @Element(required = false)
    UserDetails user;

    @ElementList(required = false)
    List<RoleList.Role> roles = new ArrayList<RoleList.Role>();

    /**
     * Inline, so each product element sits directly under license with no wrapping list element;
     * the list stays empty if there are none.
     */
    @ElementList(inline = true, entry = "product", required = false)
    List<Product> products = new ArrayList<Product>();

    public String getCode() {
        return code;
    }

    public String getSecret() {
        return secret;
    }
}
