package com.wellarel.api.contentStore.xml;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * POJO describing a listing of content items from the WellaRel Portal.
 */
@Root(strict = false)
public class ContentListing extends PaginatedResponse {

    /**
     * Optional attribute; with strict=false, unknown XML is ignored, and a listing may carry only
     * a message and no items.
     */
    @Attribute(required = false)
    private String message;

    /**
     * Inline list of ContentSummary entries with no wrapper element; it stays null when the
     * response has no entries.
     */
    @ElementList(inline = true, required = false, type = ContentSummary.class, entry = "ContentSummary")
    private List<ContentSummary> content;

    /**
     * Needed by the Simple XML framework to build instances before it fills the fields by
     * reflection.
     */
    @SuppressWarnings("unused")
    private ContentListing() {
    }

    /**
     * Creates a <code>ContentListing</code> describing an error or other message returned from the WellaRel
     * Portal.
     * 
     * @param message The message to include in the listing
     */
    public ContentListing(String message) {
        // Paging fields and content stay null on this path.
        this.message = message;
    }

    /**
     * Creates a <code>ContentListing</code> describing a listing of content items returned from the
     * WellaRel Portal.
     *
     * @param totalCount The total number of records available from the listing
     * @param nextStart  The starting point from which to fetch the next collection of items from
     * @param content    List of <code>ContentSummary</code> containing summary items from the listing
     */
    public ContentListing(Integer totalCount,
                          Integer nextStart,
                          List<ContentSummary> content) {
        super(totalCount, nextStart);
        // The list is stored as given, not copied.
        this.content = content;
    }

    /**
     * Returns any message that may have been included with the response.
     * 
     * @return String containing the response message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the list of content summaries returned in the response.
     *
     * @return List of <code>ContentSummary</code> containing the content summaries returned in the response
     */
    public List<ContentSummary> getContent() {
        return content;
    }
}
