/*
 * Binds a tag element with Simple XML. The id and name attributes are required, so a tag lacking
 * either fails to deserialize.
 */
package com.wellarel.api.contentStore.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class Tag {

    @Attribute
    private int id;

    @Attribute
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
