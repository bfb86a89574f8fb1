/*
 * Maps one product element of the license XML, with its inline feature elements, and implements
 * IProduct so that its expiry, including grace days, can be checked.
 */
package com.wellarel.commons.license.xml;

import com.wellarel.commons.license.IProduct;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A licensed product with its features; the offset is a number of grace days after the
 * expiration date.
 */
@Root(strict = false)
public class Product implements IProduct {

    @Attribute
    private String name;

    @Attribute
    private Date expires;

    @Attribute(required = false)
    private int offset;

    @ElementList(inline = true, entry = "feature", required = false)
    private List<Feature> features = new ArrayList<Feature>();

    public String getName() {
        return name;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    /**
     * Adds offset whole days in milliseconds to the expiry; an absent offset is 0, so the result
     * equals expires, and offset 7 pushes it one week later.
     */
    public Date getOffsetExpires() {
        return new Date(expires.getTime() + TimeUnit.DAYS.toMillis(offset));
    }

    public boolean hasExpired() {
        return getOffsetExpires().before(new Date());
    }
}
