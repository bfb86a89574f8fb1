/*
 * Purchase details for a piece of content. It holds a name, a price, a wrapper type, an auto-renew
 * flag, a description, preview image and video links, a reference id, and the publisher's id, name
 * and organization. Every field is an optional XML attribute handled by the Simple framework, so
 * any of them may be absent when read and then keeps its Java default. The full constructor sets
 * all eleven fields at once. The empty one leaves every field at its default until setters or the
 * framework fill it.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import org.simpleframework.xml.Attribute;

public class ContentPurchaseInfo
{
    public ContentPurchaseInfo()
    {
    }

    public ContentPurchaseInfo(String name, float price, ContentDefines.ContentWrapperType contentWrapperType, boolean autoRenewable, String description, String preview_image_url, String preview_video_url, String referenceId, String publisherId, String publisherName, String publisherOrganization)
    {
        this.name = name;
        this.price = price;
        this.contentWrapperType = contentWrapperType;
        isAutoRenewable = autoRenewable;
        this.description = description;
        this.preview_image_url = preview_image_url;
        this.preview_video_url = preview_video_url;
        this.referenceId = referenceId;
        this.publisherId = publisherId;
        this.publisherName = publisherName;
        this.publisherOrganization = publisherOrganization;
    }

    @Attribute(required = false)
    String name;

    /**
     * price is a float, so it holds a binary approximation of a decimal amount. When the attribute
     * is missing, it stays 0.
     */
    @Attribute(required = false)
    float price;

    /**
     * Written as the enum constant's name. Reading fails if the attribute holds a name that
     * ContentWrapperType does not define, and a missing attribute leaves the field null.
     */
    @Attribute(required = false)
    ContentDefines.ContentWrapperType contentWrapperType;

    /**
     * Defaults to false, so content counts as not auto-renewing unless the attribute, the
     * constructor or setAutoRenewable says otherwise.
     */
    @Attribute(required = false)
    boolean isAutoRenewable = false;

    @Attribute(required = false)
    String description;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public float getPrice()
    {
        return price;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    public ContentDefines.ContentWrapperType getContentWrapperType()
    {
        return contentWrapperType;
    }

    public void setContentWrapperType(ContentDefines.ContentWrapperType contentWrapperType)
    {
        this.contentWrapperType = contentWrapperType;
    }

    public boolean isAutoRenewable()
    {
        return isAutoRenewable;
    }

    public void setAutoRenewable(boolean autoRenewable)
    {
        isAutoRenewable = autoRenewable;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * The preview links and the reference and publisher fields below are plain optional strings
     * stored as given. Nothing here checks that the links are well formed or that the ids match
     * any record, and each one is null when its attribute is absent.
     */
    @Attribute(required = false)
    String preview_image_url;

    @Attribute(required = false)
    String preview_video_url;

    @Attribute(required = false)
    String referenceId;

    @Attribute(required = false)
    String publisherId;

    @Attribute(required = false)
    String publisherName;

    @Attribute(required = false)
    String publisherOrganization;

    public String getPreview_image_url()
    {
        return preview_image_url;
    }

    public void setPreview_image_url(String preview_image_url)
    {
        this.preview_image_url = preview_image_url;
    }

    public String getPreview_video_url()
    {
        return preview_video_url;
    }

    public void setPreview_video_url(String preview_video_url)
    {
        this.preview_video_url = preview_video_url;
    }

    public String getReferenceId()
    {
        return referenceId;
    }

    public void setReferenceId(String referenceId)
    {
        this.referenceId = referenceId;
    }

    public String getPublisherId()
    {
        return publisherId;
    }

    public void setPublisherId(String publisherId)
    {
        this.publisherId = publisherId;
    }

    public String getPublisherName()
    {
        return publisherName;
    }

    public void setPublisherName(String publisherName)
    {
        this.publisherName = publisherName;
    }

    public String getPublisherOrganization()
    {
        return publisherOrganization;
    }

    public void setPublisherOrganization(String publisherOrganization)
    {
        this.publisherOrganization = publisherOrganization;
    }
}
