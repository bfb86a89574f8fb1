/*
 * Binds one message element with Simple XML. It has an optional date attribute and an optional
 * text child, and either may be null when absent from the XML.
 */
package com.wellarel.api.content.contentWrapper.xml;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class PracticeMessage {

    @Attribute(required = false)
    private Date date;

    @Element(required = false)
    private String text;

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }
}
