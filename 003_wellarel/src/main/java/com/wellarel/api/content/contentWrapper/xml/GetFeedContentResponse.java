/*
 * Maps an XML reply that lists feed items, using Simple XML. Because strict is false, unknown
 * elements and attributes are skipped instead of failing the read.
 */
package com.wellarel.api.content.contentWrapper.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetFeedContentResponse {

    @Attribute(required = false)
    private String errMessage;

    /**
     * Items appear as repeated feedItem children with no wrapping element. The list may be null
     * when the reply has none.
     */
    @ElementList(inline = true, entry = "feedItem", required = false)
    private List<ContentWrapperFeedItem> feedItems;

    public String getErrMessage() {
        return errMessage;
    }

    public List<ContentWrapperFeedItem> getFeedItems() {
        return feedItems;
    }
}
