/*
 * Maps one provider to and from XML with the Simple framework. id is a required attribute, name
 * and email are optional attributes, and description is an optional child element. strict = false
 * lets Simple skip XML parts that have no matching field.
 */
package com.wellarel.api.content.contentProvider.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ContentProvider {

    @Attribute
    private String id;

    @Attribute(required = false)
    private String name;

    @Attribute(required = false)
    private String email;

    @Element(required = false)
    private String description;

    /**
     * Simple builds the object through this no-argument constructor when reading, then fills the
     * fields.
     */
    @SuppressWarnings("unused")
    private ContentProvider() {
    }

    public ContentProvider(String id, String name, String email, String description) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }
}
