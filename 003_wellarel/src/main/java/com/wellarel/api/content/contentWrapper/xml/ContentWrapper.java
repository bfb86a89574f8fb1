/*
 * Base XML model for a wrapped piece of content. It holds identity, texts, media links, an item
 * count, a publisher, timestamps, a wrapper type, and lists of sport names and of ContentSource
 * entries that point at the underlying content. The Simple framework reads and writes it through
 * the annotated fields, and attributes without required = false must be present. Subclasses call
 * the full constructor and build their single source entry with the static list helpers.
 * setBasicMetaData derives the sport, source and type fields from the id that is already set.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;
import com.wellarel.commons.dictionary.Sport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ContentWrapper
{

    /**
     * Starts both lists empty rather than null, so code that adds to getSports or
     * getContentSources on a fresh object works.
     */
    public ContentWrapper()
    {
        this.sports = new ArrayList<String>();
        this.contentSources = new ArrayList<ContentSource>();
    }

    /**
     * Stores every argument as given. The two lists are kept by reference, so later changes to the
     * caller's lists show up here.
     */
    public ContentWrapper(String id, String name, String summary, String description, String imageUrl, String videoUrl,
        int itemCount, String publisherId, Date modifed_at, Date created_at, ContentDefines.ContentWrapperType contentWrapperType,
        List<String> sports, List<ContentSource> contentSources)
    {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.description = description;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.itemCount = itemCount;
        this.publisherId = publisherId;
        this.modifed_at = modifed_at;
        this.created_at = created_at;
        this.contentWrapperType = contentWrapperType;
        this.sports = sports;
        this.contentSources = contentSources;
    }

    /**
     * id, name and summary are required attributes. Reading fails without them.
     */
    @Attribute
    String id;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    @Attribute
    String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Attribute
    String summary;

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    @Attribute(required = false)
    String description;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Attribute(required = false)
    String imageUrl;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    @Attribute(required = false)
    String videoUrl;

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    /**
     * Optional attribute. When it is absent, the count stays 0.
     */
    @Attribute(required = false)
    int itemCount;

    public int getItemCount()
    {
        return itemCount;
    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    @Attribute
    String publisherId;

    public String getPublisherId()
    {
        return publisherId;
    }

    public void setPublisherId(String publisherId)
    {
        this.publisherId = publisherId;
    }

    /**
     * Required Date attributes. The Simple framework converts them to and from text.
     */
    @Attribute
    Date modifed_at;

    public Date getModifed_at()
    {
        return modifed_at;
    }

    public void setModifed_at(Date modifed_at)
    {
        this.modifed_at = modifed_at;
    }

    @Attribute
    Date created_at;

    public Date getCreated_at()
    {
        return created_at;
    }

    public void setCreated_at(Date created_at)
    {
        this.created_at = created_at;
    }

    @Attribute
    ContentDefines.ContentWrapperType contentWrapperType;

    public ContentDefines.ContentWrapperType getContentWrapperType()
    {
        return contentWrapperType;
    }

    public void setContentWrapperType(ContentDefines.ContentWrapperType contentWrapperType)
    {
        this.contentWrapperType = contentWrapperType;
    }

    /**
     * Element lists are required by default, so both sports and contentSources must appear when
     * reading.
     */
    @ElementList
    List<String> sports;

    public List<String> getSports()
    {
        return sports;
    }

    public void setSports(List<String> sport)
    {
        this.sports = sport;
    }

    @ElementList
    List<ContentSource> contentSources;

    public List<ContentSource> getContentSources()
    {
        return contentSources;
    }

    public void setContentSources(List<ContentSource> contentSources)
    {
        this.contentSources = contentSources;
    }

    /**
     * Optional flag that is false unless set, so wrappers are active by default.
     */
    @Attribute(required = false)
    boolean inactive = false;

    public boolean isInactive()
    {
        return inactive;
    }

    public void setInactive(boolean inactive)
    {
        this.inactive = inactive;
    }

    /**
     * Static so that subclass constructors can call it inside their super(...) argument list,
     * where no instance method is yet usable. Returns a new mutable list holding the one entry.
     */
    public static List<ContentSource> contentSourceAsList(ContentSource contentSource)
    {
        List<ContentSource> result = new ArrayList<ContentSource>();
        result.add(contentSource);
        return result;
    }

    /**
     * Same pattern for a single sport name. The returned list can be grown later.
     */
    public static List<String> contentSportAsList(String sport)
    {
        List<String> result = new ArrayList<String>();
        result.add(sport);
        return result;
    }

    /**
     * Replaces the sports and source lists rather than adding to them. It reads the current id for
     * the source entry, so setId must run first, or the source gets a null sourceId. Example: with
     * id "42" and type Drill, sports becomes a list holding sport.toString(), and contentSources
     * holds one entry (Drill, "42"). A null sport throws NullPointerException at toString.
     */
    public void setBasicMetaData(Sport sport, ContentDefines.ContentType contentType)
    {
        List<String> sports = new ArrayList<String>();
        sports.add(sport.toString());
        setSports(sports);
        List<ContentSource> contentSources = new ArrayList<ContentSource>();
        contentSources.add(new ContentSource(contentType, id));
        setContentSources(contentSources);
        // Sets the field directly to Item, whatever type the wrapper had before.
        contentWrapperType = ContentDefines.ContentWrapperType.Item;
    }
}
