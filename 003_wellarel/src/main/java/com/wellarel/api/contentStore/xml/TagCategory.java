/*
 * Binds a named group of tags. name is a required attribute. The tags list is optional, sits
 * inside its own wrapping element, and may be null.
 */
package com.wellarel.api.contentStore.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TagCategory {

    @Attribute
    private String name;

    @ElementList(required = false)
    private List<Tag> tags;

    public String getName() {
        return name;
    }

    public List<Tag> getTags() {
        return tags;
    }
}
