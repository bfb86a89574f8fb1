/*
 * Holds one sent message read from XML. The id is a required attribute and the other header values
 * are optional attributes. The body is an optional child element, so it stays null when the server
 * leaves it out.
 */
package com.wellarel.api.messaging;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A message the server sent, as listed for a user; the body only when asked for.
 */
@Root(strict = false)
public class SentMessage {

    /**
     * Required, so reading fails if the id attribute is missing.
     */
    @Attribute
    private int id;

    @Attribute(required = false)
    private String recipients;

    @Attribute(required = false)
    private String sender;

    @Attribute(required = false)
    private String subject;

    @Element(required = false)
    private String body;

    /**
     * Stays null when the attribute is absent.
     */
    @Attribute(required = false)
    private Date sentDate;

    public int getId() {
        return id;
    }

    public String getRecipients() {
        return recipients;
    }

    public String getSender() {
        return sender;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public Date getSentDate() {
        return sentDate;
    }
}
