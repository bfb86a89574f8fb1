/*
 * Drill wrapper that adds a default duration and a collection of DrillComponent entries to the
 * base fields. The constructor fixes the wrapper type to Item and builds the single source entry
 * from contentSourceId through the base class's static helper.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class ContentWrapperDrill
    extends ContentWrapper
{
    public ContentWrapperDrill()
    {
    }

    public ContentWrapperDrill(String id, String name, String summary, String description, String imageUrl,
        String videoUrl, int itemCount, String publisherId, Date modifed_at, Date created_at, List<String> sports,
        String contentSourceId, Collection<DrillComponent> drillComponents, int defaultDuration)
    {
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at,
            ContentDefines.ContentWrapperType.Item, sports, contentSourceAsList(new ContentSource(ContentDefines.ContentType.Drill, contentSourceId)));
        this.drillComponents = drillComponents;
        this.defaultDuration = defaultDuration;
    }

    /**
     * Required int attribute, so reading XML without it fails.
     */
    @Attribute
    private int defaultDuration;

    public int getDefaultDuration()
    {
        return defaultDuration;
    }

    public void setDefaultDuration(int defaultDuration)
    {
        this.defaultDuration = defaultDuration;
    }

    /**
     * Starts as an empty list, so the empty constructor leaves it non-null. The full constructor
     * replaces it with the caller's collection by reference.
     */
    @ElementList
    private Collection<DrillComponent> drillComponents = new ArrayList<DrillComponent>();

    public Collection<DrillComponent> getDrillComponents()
    {
        return drillComponents;
    }

    public void setDrillComponents(Collection<DrillComponent> drillComponents)
    {
        this.drillComponents = drillComponents;
    }
}
