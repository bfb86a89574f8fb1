/*
 * Reads a result with a required numeric status, an optional message and item names from inline
 * "item" elements.
 */
package com.wellarel.api.store.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class AccountRenewalItems {

    @Attribute
    private int status;

    @Attribute(required = false)
    private String message;

    /**
     * Left null, not empty, when the answer has no item elements, because no initial list is set.
     */
    @ElementList(inline = true, entry = "item", required = false)
    private List<String> items;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getItems() {
        return items;
    }
}
