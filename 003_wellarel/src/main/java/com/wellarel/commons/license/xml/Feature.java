package com.wellarel.commons.license.xml;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A licensed feature (a sport, a level or an option such as "Trial") and when it expires; the
 * offset is a number of grace days after the expiration date.
 */
@Root(strict = false)
public class Feature {

    @Attribute
    private String name;

    @Attribute
    private Date expires;

    /**
     * Without the attribute, offset stays 0 and there are no grace days.
     */
    @Attribute(required = false)
    private int offset;

    public String getName() {
        return name;
    }

    public Date getOffsetExpires() {
        // An offset of 2 adds 2 × 86,400,000 ms = 172,800,000 ms to expires.
        return new Date(expires.getTime() + TimeUnit.DAYS.toMillis(offset));
    }

    public boolean hasExpired() {
        // Expired only once that moment is strictly past.
        return getOffsetExpires().before(new Date());
    }
}
