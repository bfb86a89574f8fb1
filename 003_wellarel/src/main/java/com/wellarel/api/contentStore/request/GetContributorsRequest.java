package com.wellarel.api.contentStore.request;

import com.wellarel.api.webapi.RequestObject;

/**
 * Request definition for getting contributor listings from the WellaRel Portal.
 */
public class GetContributorsRequest extends PaginatedRequest {

    /**
     * No-argument constructor for the request framework; paging values come from the parent
     * defaults.
     */
    protected GetContributorsRequest() {
    }

    /**
     * Creates a <code>GetContributorsRequest</code> to get a listing of contributors from the WellaRel
     * Portal.
     *
     * @param start The starting position within the listing
     * @param limit The maximum number of records to get in a single request
     */
    public GetContributorsRequest(Integer start, Integer limit) {
        // The query stays null here, and as an optional parameter it can then be left out of the
        // request.
        super(start, limit);
    }

    /**
     * Creates a <code>GetContributorsRequest</code> to get a listing of contributors from the WellaRel
     * Portal.
     *
     * @param query Filter to apply to the query
     * @param start The starting position within the listing
     * @param limit The maximum number of records to get in a single request
     */
    public GetContributorsRequest(String query, Integer start, Integer limit) {
        super(start, limit);
        this.query = query;
    }

    /**
     * Optional filter; null means the listing is not filtered by query.
     */
    private String query;

    /**
     * Returns the query to apply to the contributors.
     *
     * @return String containing the query to apply to the contributors
     */
    @RequestObject.RequestParameter(optional = true)
    public String getQuery() {
        return query;
    }

    /**
     * Sets the query to apply to the contributors.
     *
     * @param query String containing the query to be set
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @RequestObject.RequestParameter
    public String getAction() {
        // Fixed action value that selects the contributor listing on the content-store endpoint.
        return "get-contributors";
    }
}
