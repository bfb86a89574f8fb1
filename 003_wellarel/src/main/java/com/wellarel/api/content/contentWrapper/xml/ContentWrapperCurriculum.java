/*
 * Curriculum wrapper that adds a collection of practice entries, each a UserContentWrapper, to the
 * base content fields. Its constructor fixes the wrapper type to Item and builds the one-entry
 * source list from contentSourceId.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class ContentWrapperCurriculum
    extends ContentWrapper
{
    public ContentWrapperCurriculum()
    {
    }

    public ContentWrapperCurriculum(String id, String name, String summary, String description, String imageUrl,
        String videoUrl, int itemCount, String publisherId, Date modifed_at, Date created_at, List<String> sports,
        String contentSourceId, Collection<UserContentWrapper> practices)
    {
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at,
            ContentDefines.ContentWrapperType.Item, sports, contentSourceAsList(new ContentSource(ContentDefines.ContentType.Drill, contentSourceId)));
        this.practices = practices;
    }

    /**
     * Has no initializer, so it is null after the empty constructor until set or read. As a
     * required element list, it must be present in the XML.
     */
    @ElementList
    Collection<UserContentWrapper> practices;

    public Collection<UserContentWrapper> getPractices()
    {
        return practices;
    }

    public void setPractices(Collection<UserContentWrapper> practices)
    {
        this.practices = practices;
    }
}
