/*
 * Holds the result of a cart submission: a required status code, an optional message and a paid
 * flag. The private constructor serves the XML reader, and the public one builds a result
 * directly.
 */
package com.wellarel.api.store.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class CartSubmissionResult {

    @Attribute
    private int status;

    @Attribute(required = false)
    private String message;

    /**
     * This is a primitive boolean, so it is false when the attribute is absent.
     */
    @Attribute(required = false)
    private boolean paid;

    @SuppressWarnings("unused")
    private CartSubmissionResult() {
    }

    public CartSubmissionResult(int status, String message, boolean paid) {
        this.status = status;
        this.message = message;
        this.paid = paid;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPaid() {
        return paid;
    }
}
