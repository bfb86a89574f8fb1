/*
 * Feed wrapper that adds optional start and end dates, a publisher name, a feed frequency and a
 * subscription status to the base fields. Its constructor sets the wrapper type to Feed and points
 * the source entry at the wrapper's own id with type Feed, so a feed is its own source.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;

public class ContentWrapperFeed
    extends ContentWrapper
{
    public ContentWrapperFeed()
    {
    }

    public ContentWrapperFeed(String id, String name, String summary, String description, String imageUrl,
        String videoUrl, int itemCount, String publisherId, String publisherName, Date modifed_at, Date created_at,
        List<String> sports, Date startDate, Date endDate, ContentDefines.ContentFeedFrequency contentFeedFrequency,
        ContentDefines.SubscriptionStatus subscriptionStatus)
    {
        // The source uses id itself, which is why there is no contentSourceId parameter. For id
        // "f1", the list holds one entry (Feed, "f1").
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at,
            ContentDefines.ContentWrapperType.Feed, sports, contentSourceAsList(new ContentSource(ContentDefines.ContentType.Feed, id)));
        this.startDate = startDate;
        this.endDate = endDate;
        this.publisherName = publisherName;
        this.contentFeedFrequency = contentFeedFrequency;
        this.subscriptionStatus = subscriptionStatus;
    }

    /**
     * Both dates are optional attributes and stay null when absent. Nothing here checks that
     * startDate comes before endDate.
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
     * Required, unlike the dates, so reading a feed without a publisher name fails.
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

    /**
     * Frequency and status are required enum attributes written by constant name. A missing
     * attribute or an unknown name in the XML makes reading fail.
     */
    @Attribute
    ContentDefines.ContentFeedFrequency contentFeedFrequency;

    public ContentDefines.ContentFeedFrequency getContentFeedFrequency()
    {
        return contentFeedFrequency;
    }

    public void setContentFeedFrequency(ContentDefines.ContentFeedFrequency contentFeedFrequency)
    {
        this.contentFeedFrequency = contentFeedFrequency;
    }

    @Attribute
    ContentDefines.SubscriptionStatus subscriptionStatus;

    public ContentDefines.SubscriptionStatus getSubscriptionStatus()
    {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(ContentDefines.SubscriptionStatus subscriptionStatus)
    {
        this.subscriptionStatus = subscriptionStatus;
    }
}
