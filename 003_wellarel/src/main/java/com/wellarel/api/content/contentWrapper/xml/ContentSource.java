/*
 * Pairs a content type with the id of a source record, written as two XML attributes by the Simple
 * framework. Content wrappers keep lists of these to point at the content they wrap.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import org.simpleframework.xml.Attribute;

public class ContentSource
{
    public ContentSource()
    {
    }

    public ContentSource(ContentDefines.ContentType contentType, String sourceId)
    {
        this.contentType = contentType;
        this.sourceId = sourceId;
    }

    /**
     * Both attributes are required, so reading XML that lacks either one fails.
     */
    @Attribute
    ContentDefines.ContentType contentType;

    @Attribute
    String sourceId;

    public ContentDefines.ContentType getContentType()
    {
        return contentType;
    }

    public void setContentType(ContentDefines.ContentType contentType)
    {
        this.contentType = contentType;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setSourceId(String sourceId)
    {
        this.sourceId = sourceId;
    }
}
