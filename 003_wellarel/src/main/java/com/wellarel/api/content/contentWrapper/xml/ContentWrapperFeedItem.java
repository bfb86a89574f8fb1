/*
 * Feed item wrapper with the same start date, end date and publisher name fields as the feed
 * wrapper, built on the base content fields. Its constructor marks the wrapper type as Feed and
 * points the single source entry at the item's own id with type Feed.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class ContentWrapperFeedItem
    extends ContentWrapper
{

    public ContentWrapperFeedItem()
    {
    }

    public ContentWrapperFeedItem(String id, String name, String summary, String description, String imageUrl,
        String videoUrl, int itemCount, String publisherId, String publisherName, Date modifed_at, Date created_at,
        List<String> sports, Date startDate, Date endDate, ContentDefines.ContentFeedFrequency contentFeedFrequency,
        ContentDefines.SubscriptionStatus subscriptionStatus)
    {
        // For id "i7", the source list becomes one entry (Feed, "i7"). The constructor then stores
        // the dates and the publisher name.
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at,
            ContentDefines.ContentWrapperType.Feed, sports, contentSourceAsList(new ContentSource(ContentDefines.ContentType.Feed, id)));
        this.startDate = startDate;
        this.endDate = endDate;
        this.publisherName = publisherName;
    }

    /**
     * Optional, and null when the attribute is missing. The same holds for endDate.
     */
    @Attribute(required = false)
    Date startDate;

    public Date getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    @Attribute(required = false)
    Date endDate;

    public Date getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    /**
     * Required attribute, so a serialized item must include it.
     */
    @Attribute
    String publisherName;

    public String getPublisherName()
    {
        return publisherName;
    }

    public void setPublisherName(String publisherName)
    {
        this.publisherName = publisherName;
    }
}
