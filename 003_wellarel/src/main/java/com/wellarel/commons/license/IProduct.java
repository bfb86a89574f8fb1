package com.wellarel.commons.license;

import java.util.Date;

/**
 * A licensed product as License sees it: when it expires and whether it has.
 */
public interface IProduct {

    /**
     * @return the expiration date, including any grace days
     */
    Date getOffsetExpires();

    /**
     * In Product, expired means getOffsetExpires is in the past, grace days included.
     */
    boolean hasExpired();
}
