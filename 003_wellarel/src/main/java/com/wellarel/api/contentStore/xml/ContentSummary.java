package com.wellarel.api.contentStore.xml;

import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * POJO containing summary data for content items.
 */
@Root(strict = false)
public class ContentSummary {

    /**
     * Required attribute; parsing fails if it is missing, because required defaults to true.
     */
    @Attribute
    private int id;

    @Attribute
    private String name;

    @Attribute
    private String provider;

    /**
     * Stored as a raw int; getFeed returns the number exactly as parsed.
     */
    @Attribute
    private int feed;

    /**
     * Read as a child element, not an attribute, and required, so it must be present as a
     * parseable date.
     */
    @Element
    private Date published;

    /**
     * Required attribute, unlike flags, summary and tagline, which may be absent and then stay
     * null.
     */
    @Attribute
    private String image;

    @Attribute(required = false)
    private String flags;

    @Element(required = false)
    private String summary;

    @Element(required = false)
    private String tagline;

    /**
     * Protected so that FastDrawContent can call it; Simple XML uses it before filling the fields.
     */
    @SuppressWarnings("unused")
    protected ContentSummary() {
    }

    /**
     * Creates a <code>ContentSummary</code> which contains summary data for the specified content.
     *
     * @param id        The content's ID
     * @param name      The content's name
     * @param provider  The content's provider
     * @param feed      The type of feed the content was published under
     * @param published The date the content was published on
     * @param image     The content's thumbnail image
     * @param flags     Any flags set on the content
     * @param summary   A summary of the content's purpose
     * @param tagline   The content's tagline
     */
    public ContentSummary(int id,
                          String name,
                          String provider,
                          int feed,
                          Date published,
                          String image,
                          String flags,
                          String summary,
                          String tagline) {
        // Stores every argument as given with no validation; nulls passed for the required fields
        // only show up when the object is serialized.
        this.id = id;
        this.name = name;
        this.provider = provider;
        this.feed = feed;
        this.published = published;
        this.image = image;
        this.flags = flags;
        this.summary = summary;
        this.tagline = tagline;
    }

    /**
     * Returns the content's ID.
     *
     * @return int containing the content's ID
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the content's name.
     *
     * @return String containing the content's name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the content's provider.
     *
     * @return String containing the content's provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Returns the type of feed the content was published under in the WellaRel Portal.
     *
     * @return int containing the type of feed the content was published under
     */
    public int getFeed() {
        return feed;
    }

    /**
     * Returns the date the content was published on the WellaRel Portal.
     *
     * @return Date representing the publish date of the content
     */
    public Date getPublished() {
        return published;
    }

    /**
     * Returns the URL of the content's thumbnail image.
     *
     * @return String containing the URL of the content's image
     */
    public String getImage() {
        return image;
    }

    /**
     * Returns any flags that may be set on the content.
     *
     * @return String containing any flags that may be set on the content
     */
    public String getFlags() {
        return flags;
    }

    /**
     * Returns a summary of the content's purpose.
     *
     * @return String containing a summary of the content
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Returns the content's tagline.
     *
     * @return String containing the tagline
     */
    public String getTagline() {
        return tagline;
    }
}
