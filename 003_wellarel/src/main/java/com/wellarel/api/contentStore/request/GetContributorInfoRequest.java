/*
 * Asks for contributor details, either by one id or by a list of ids. Every parameter except the
 * action is marked optional, so any of them may be null. The list getter names its parameter
 * explicitly as contributorIds. stripHtml is a nullable Boolean, which gives callers a third,
 * unset state besides true and false.
 */
package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

import java.util.List;

/**
 * Request for the "get-contributor-info" action.
 */
public class GetContributorInfoRequest extends AbstractContentStoreRequest {

    private String contributorId;
    private List<String> contributorIds;
    private Boolean stripHtml;

    public GetContributorInfoRequest(String contributorId, List<String> contributorIds, Boolean stripHtml) {
        this.contributorId = contributorId;
        this.contributorIds = contributorIds;
        this.stripHtml = stripHtml;
    }

    @RequestObject.RequestParameter(optional = true)
    public String getContributorId() {
        return contributorId;
    }

    @RequestObject.RequestParameter(optional = true, name = "contributorIds")
    public List<String> getContributorIds() {
        return contributorIds;
    }

    @RequestObject.RequestParameter(optional = true)
    public Boolean getStripHtml() {
        return stripHtml;
    }

    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        return "get-contributor-info";
    }
}
