package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Abstract base representation of a request from the WellaRel Portal that returns listings of content
 * or contributors.
 */
public abstract class GetItemsRequest extends PaginatedRequest {

    /**
     * No-argument constructor for subclasses and the request framework; every filter stays null.
     */
    protected GetItemsRequest() {
    }

    /**
     * stripMarkup is not set here and stays null until setStripMarkup is called.
     */
    protected GetItemsRequest(String tag, FeedType feedType, Integer start, Integer limit) {
        super(start, limit);
        this.tag = tag;
        this.feedType = feedType;
    }

    /**
     * Optional filter; null means no tag filter is applied.
     */
    private String tag;

    /**
     * Returns the tags filter.
     *
     * @return String containing the tags filter
     */
    @RequestObject.RequestParameter(optional = true)
    public String getTag() {
        return tag;
    }

    /**
     * Sets the tags filter.
     *
     * @param tags String containing the tags to be set
     */
    public void setTag(String tags) {
        this.tag = tags;
    }

    /**
     * Optional filter; null means results are not limited to one feed type.
     */
    private FeedType feedType;

    /**
     * Returns the feed type filter.
     *
     * @return <code>FeedType</code> to filter by WellaRel or community
     */
    @RequestObject.RequestParameter(optional = true)
    public FeedType getFeedType() {
        return feedType;
    }

    /**
     * Sets the feed type filter.
     *
     * @param type FeedType to filter by WellaRel or community
     */
    public void setFeedType(FeedType type) {
        this.feedType = type;
    }
    
    /**
     * Nullable so that an unset flag can be left out of the request instead of being sent as
     * false.
     */
    private Boolean stripMarkup;

    /**
     * If set to true, the summary for search and the summary, tagline, and thumbnail summary for content
     * will return without markup.
     *
     * @return True or false
     */
    @RequestObject.RequestParameter(optional = true)
    public Boolean getStripMarkup() {
        return stripMarkup;
    }

    /**
     * Gets the state of the strip markup flag.
     *
     * @return boolean indicating whether to strip markup, false if not specified
     */
    public boolean stripMarkup() {

        // Null is read as false, which gives a primitive answer while getStripMarkup still shows
        // whether the flag was set.
        return (stripMarkup == null) ? false : stripMarkup.booleanValue();
    }
    
    /**
     * If set to true, the summary for search and the summary, tagline, and thumbnail summary for content
     * will return without markup.
     *
     * @param stripMarkup True or false
     */
    public void setStripMarkup(Boolean stripMarkup) {
        this.stripMarkup = stripMarkup;
    }
}
