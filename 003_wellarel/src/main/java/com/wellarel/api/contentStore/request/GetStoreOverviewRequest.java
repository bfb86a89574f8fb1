/*
 * Requests a store overview, with tag, feedType and segmentLimit all marked optional and possibly
 * null. feedType holds one of the FeedType constants ALL, WELLAREL or COMMUNITY. The constructor
 * leaves stripMarkup null, so it only gets a value if setStripMarkup is called before the request
 * is used.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request for the "get-store-overview" action.
 */
public class GetStoreOverviewRequest extends AbstractContentStoreRequest {

    private String tag;
    private FeedType feedType;
    private Integer segmentLimit;
    private Boolean stripMarkup;

    public GetStoreOverviewRequest(String tag, FeedType feedType, Integer segmentLimit) {
        this.tag = tag;
        this.feedType = feedType;
        this.segmentLimit = segmentLimit;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getTag() {
        return tag;
    }

    @RequestObject.RequestParameter(optional = true)
    public FeedType getFeedType() {
        return feedType;
    }

    @RequestObject.RequestParameter(optional = true)
    public Integer getSegmentLimit() {
        return segmentLimit;
    }

    @RequestObject.RequestParameter(optional = true)
    public Boolean getStripMarkup() {
        return stripMarkup;
    }

    public void setStripMarkup(Boolean stripMarkup) {
        this.stripMarkup = stripMarkup;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-store-overview";
    }
}
