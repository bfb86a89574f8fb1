/*
 * Reads a feed-list XML reply with Simple XML. Unknown content is tolerated because strict is
 * false, and errMessage is an optional attribute.
 */
package com.wellarel.api.content.contentWrapper.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class GetFeedsResponse {

    @Attribute(required = false)
    private String errMessage;

    /**
     * Feed entries sit inline as repeated feed children. With none present, the list may be null
     * rather than empty.
     */
    @ElementList(inline = true, entry = "feed", required = false)
    private List<ContentWrapperFeed> feeds;

    public String getErrMessage() {
        return errMessage;
    }

    public List<ContentWrapperFeed> getFeeds() {
        return feeds;
    }
}
