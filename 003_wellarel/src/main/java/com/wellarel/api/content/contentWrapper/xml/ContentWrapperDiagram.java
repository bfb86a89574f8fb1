/*
 * Diagram wrapper whose constructor fixes the wrapper type to Item and records one Diagram source
 * entry pointing at contentSourceId. It also carries an int fastTradeId.
 */
package com.wellarel.api.content.contentWrapper.xml;

import com.wellarel.api.content.ContentDefines;

import java.util.Date;
import java.util.List;

public class ContentWrapperDiagram
    extends ContentWrapper
{
    public ContentWrapperDiagram()
    {
    }

    public ContentWrapperDiagram(String id, String name, String summary, String description, String imageUrl,
        String videoUrl, int itemCount, String publisherId, Date modifed_at, Date created_at, List<String> sports,
        String contentSourceId)
    {
        super(id, name, summary, description, imageUrl, videoUrl, itemCount, publisherId, modifed_at, created_at,
            ContentDefines.ContentWrapperType.Item, sports, contentSourceAsList(new ContentSource(ContentDefines.ContentType.Diagram, contentSourceId)));
    }

    /**
     * Carries no Simple annotation, unlike the serialized fields, so the framework does not read
     * or write it. It defaults to 0.
     */
    private int fastTradeId;

    public int getFastTradeId()
    {
        return fastTradeId;
    }

    public void setFastTradeId(int fastTradeId)
    {
        this.fastTradeId = fastTradeId;
    }
}
